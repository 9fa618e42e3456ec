package com.tencent.mtt.game.base.util;

/**
 * Shared constants.
 */
public class GameConstants {
    /** Login labels: [1] for QQ users (login type 1), [0] for everyone else. */
    public static final String[] LOGIN_LABELS = {"WeChat", "QQ"};
}
