package com.tencent.mtt.game.api;

import android.content.Intent;

import org.json.JSONObject;

/**
 * Navigation of the host that shows the game view; the host implements it and hands it to the
 * view with setNavigator.
 */
public interface GameNavigator {
    /**
     * Opens a page, such as the user center or the topic circle, outside the game.
     */
    boolean openUrl(String url);

    /**
     * Leaves the game with its data; finish is true when the host should close the game.
     */
    void navigateTo(JSONObject data, boolean finish);

    /**
     * Leaves the game to the given intent, or back when it is null; finish is true when the host
     * should close the game.
     */
    void navigateTo(Intent intent, boolean finish);
}
