/*
 * Plain holder for login input; privileges and token start null until they are set.
 */
package com.tencent.mtt.game.base.model;

import java.util.ArrayList;

/** Input of GameWupService.login. */
public class LoginRequest {
    public String appId, url, appData, qbId, id, signature, channel;
    public ArrayList<String> privileges;
    public TokenInfo token;
}
