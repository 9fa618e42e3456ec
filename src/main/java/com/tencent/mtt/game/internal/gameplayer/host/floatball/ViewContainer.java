package com.tencent.mtt.game.internal.gameplayer.host.floatball;

import android.view.View;

import org.json.JSONObject;

/**
 * The game view as the float-ball menu sees it: it shows panels over the game and performs the
 * menu items that belong to the view.
 */
public interface ViewContainer {
    void attachView(View view, JSONObject params);

    void detachView(View view, JSONObject params);

    void requestLogin();

    void openUserCenter(String qbId);

    void openUserCenter(String qbId, String nickName);
}
