/*
 * Plain holder that mirrors QBGameCenterRefreshRequest, with the token as a TokenInfo.
 */
package com.tencent.mtt.game.base.model;

/** Input of GameWupService.refresh. */
public class RefreshRequest {
    public String appId, qbOpenId, refreshToken, signature, channel, qbId, id;
    public TokenInfo token;
}
