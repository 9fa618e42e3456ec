package com.tencent.mtt.game.base.model;

/** Input of GameWupService.getQBId: the account id, its login type ("wx" or "qq") and token. */
public class QbIdQuery {
    public String id, loginType;
    public TokenInfo token;
}
