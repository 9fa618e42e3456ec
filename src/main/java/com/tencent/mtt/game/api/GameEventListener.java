package com.tencent.mtt.game.api;

/**
 * Told when the game view changes its display mode (0 embedded, 1 floating, 2 hidden).
 */
public interface GameEventListener {
    /**
     * Both the previous and the new mode are given, so a listener can act on one transition only.
     */
    void onStatusChanged(int oldMode, int newMode);
}
