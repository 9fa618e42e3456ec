package com.tencent.mtt.game.api;

import com.tencent.mtt.game.bridge.GameJsBridge;
import com.tencent.mtt.game.util.model.GameUserInfo;

/**
 * The account service the player view holds beside GamePayApi: the launch info of the running
 * game, the host's bridge, and the stored user of an open id.
 */
public interface GameService {
    GameInfo getConfig();

    void setConfig(GameInfo gameInfo);

    GameJsBridge getBridge();

    /**
     * Keyed by the qb open id, the same value LoginResult carries as qbOpenId.
     */
    GameUserInfo getUserInfo(String qbOpenId);
}
