package com.tencent.mtt.game.base.net;

/**
 * Result of one GameHttpsSender.send: success with the response, failure (the code is on the request),
 * or an SSL handshake failure, after which the caller may send again.
 */
public interface HttpCallback
{
    void onRequestSuccess(GameHttpsRequest request, GameHttpsResponse response);

    /**
     * The code comes from request.getErrorCode() and the reason from getErrorMsg().
     */
    void onRequestFailed(GameHttpsRequest request);

    void onRequestRetry(GameHttpsRequest request);
}
