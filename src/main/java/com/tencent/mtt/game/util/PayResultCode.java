package com.tencent.mtt.game.util;

/**
 * Result codes given to the game for pay and account calls.
 */
public class PayResultCode {
    /**
     * Every code but SUCCESS is negative, and -2 has no name here.
     */
    public static final int SUCCESS = 0;
    public static final int FAILED = -1;
    public static final int CANCEL = -3;
    public static final int NEED_RELOGIN = -4;
    public static final int REFRESH_TOKEN = -5;
    public static final int RISK_CONTROL = -6;
}
