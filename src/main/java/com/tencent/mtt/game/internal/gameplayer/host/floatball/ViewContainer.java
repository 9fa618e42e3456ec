package com.tencent.mtt.game.internal.gameplayer.host.floatball;

/**
 * The game view as the float-ball menu sees it: it performs the menu items that belong to the view.
 */
public interface ViewContainer {
    void requestLogin();

    void openUserCenter(String qbId);

    void openUserCenter(String qbId, String nickName);
}
