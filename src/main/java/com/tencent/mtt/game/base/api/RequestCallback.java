package com.tencent.mtt.game.base.api;

/**
 * Outcome of one request made with input I: onSuccess with the result (null when the reply held no
 * data of the expected type), onFail when the transport failed (its status and reason), onError when
 * the server answered with a non-success code, onCancelled when the request was dropped.
 */
public interface RequestCallback<I, R> {
    /**
     * Every outcome passes the input back, so callers need not keep it themselves.
     */
    void onSuccess(I input, R result);

    void onFail(I input, int networkStatus, String reason);

    void onError(I input, int code, String message);

    /**
     * onCancelled carries no code or reason.
     */
    void onCancelled(I input);
}
