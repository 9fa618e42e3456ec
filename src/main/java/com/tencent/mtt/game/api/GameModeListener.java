package com.tencent.mtt.game.api;

/**
 * Lets the host choose the display mode when the minimised overlay is tapped; mode is the
 * current one.
 */
public interface GameModeListener {
    /**
     * Returns nothing, so the host applies the mode it chooses itself.
     */
    void onModeChanged(int mode);
}
