package com.tencent.mtt.game.api;

import android.content.Context;
import android.widget.FrameLayout;

import com.tencent.mtt.game.bridge.GameJsBridge;

import org.json.JSONObject;

/**
 * The game view as the host drives it: the host creates it, hands it its navigator and JS bridge,
 * starts a game and forwards its activity's lifecycle.
 */
public abstract class BaseGameView extends FrameLayout {
    /**
     * The host builds the view first; the navigator, the bridge and the game arrive later through
     * the calls below.
     */
    public BaseGameView(Context context) {
        super(context);
    }

    public abstract void setNavigator(GameNavigator navigator);

    public abstract void onBridgeReady(GameJsBridge bridge);

    /**
     * Comes after setNavigator and onBridgeReady in the host's setup order.
     */
    public abstract void startGame(GameInfo info);

    /** the game window is shown again / hidden by the host */
    public abstract void onShow();

    public abstract void onHide();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onActivityStart();

    public abstract void onActivityStop();

    public abstract void onActivityPause();

    /**
     * Audio comes as two calls here; GameEngine takes the same state as one setAudioEnabled flag.
     */
    public abstract void onAudioEnabled();

    public abstract void onAudioDisabled();

    /** the screen turned or changed size */
    public abstract void onScreenChanged();

    /** a result the host hands back to the game */
    public abstract void onCustomResult(int what, JSONObject result);
}
