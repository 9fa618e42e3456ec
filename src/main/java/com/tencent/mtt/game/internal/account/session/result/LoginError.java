package com.tencent.mtt.game.internal.account.session.result;

/**
 * A result code and its message, as the game center or the transport gave them.
 */
public class LoginError {
    public int code;
    public String message;

    /**
     * Both values are kept as given, a null message included.
     */
    public LoginError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
