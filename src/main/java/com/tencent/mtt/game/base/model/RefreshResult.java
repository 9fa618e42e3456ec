package com.tencent.mtt.game.base.model;

/** New open key of GameWupService.refresh. */
public class RefreshResult {
    /**
     * Seconds, as with iExpireIn of QBGameCenterRefreshResponse.
     */
    public int expireIn;
    public String qbOpenKey, responseSignature;
}
