/*
 * Stand-in for the browser host's AccountInfo: the signed-in account's fields.
 */
package com.tencent.mtt.base.account;

public class AccountInfo {
    public String qbId;
    public String qq;
    public String skey;
    public String openid;
    public String access_token;
    public String nickName;
    public String iconUrl;
}
