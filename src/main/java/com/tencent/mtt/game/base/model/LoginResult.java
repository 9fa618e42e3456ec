package com.tencent.mtt.game.base.model;

/** Game-center session of GameWupService.login. */
public class LoginResult {
    /**
     * Seconds, as with iExpireIn of QBGameCenterLoginResponse.
     */
    public int expireIn;
    public String qbOpenId, qbOpenKey, refreshToken, responseSignature;
}
