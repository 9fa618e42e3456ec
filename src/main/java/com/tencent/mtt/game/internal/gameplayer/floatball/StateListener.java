package com.tencent.mtt.game.internal.gameplayer.floatball;

/**
 * Told each time the float ball changes its state.
 */
public interface StateListener {
    /**
     * Both states are passed so a listener can react to the transition without keeping its own
     * copy of the last state.
     */
    void onStateChanged(FloatBallHost.State oldState, FloatBallHost.State newState);
}
