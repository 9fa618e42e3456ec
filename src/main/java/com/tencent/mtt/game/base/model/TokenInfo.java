package com.tencent.mtt.game.base.model;

/** A platform token sent with the game-center calls: its type (1 QQ, 2 WeChat), the token and its app id. */
public class TokenInfo {
    /**
     * A plain int with no range check. The known values are listed above.
     */
    public int type;
    public String token;
    public String appId;
}
