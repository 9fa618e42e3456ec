/*
 * Plain field holder with no behavior; token starts null until the caller sets it.
 */
package com.tencent.mtt.game.base.model;

/** Input of GameWupService.getFriends. */
public class FriendsRequest {
    public String appId, qbOpenId, qbOpenKey, signature;
    public TokenInfo token;
}
