package com.tencent.mtt.game.api.common.model;

/**
 * Result code of an API call that found no service to handle it. It shares its code space with
 * util.PayResultCode.
 */
public class ResultCode {
    /**
     * PayResultCode shares this code space, so its codes must avoid -100.
     */
    public static final int ERROR_SERVICE_UNAVAILABLE = -100;
}
