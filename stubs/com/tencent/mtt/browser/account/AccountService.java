/*
 * Stand-in for the browser host's account service (a sign-in service): it signs in a local guest
 * account with fresh keys and keeps it until logout.
 */
package com.tencent.mtt.browser.account;

import com.tencent.mtt.base.account.AccountInfo;

import java.security.SecureRandom;
import java.util.UUID;

public class AccountService {
    private static AccountService instance;
    private final SecureRandom random = new SecureRandom();
    private AccountInfo account;

    public static synchronized AccountService getInstance() {
        if (instance == null) {
            instance = new AccountService();
        }
        return instance;
    }

    /**
     * Channel 4 signs in a WeChat account (openid, access_token); any other a QQ account (qq, skey).
     */
    synchronized AccountInfo login(int channel) {
        AccountInfo info = new AccountInfo();
        info.qbId = UUID.randomUUID().toString();
        if (channel == 4) {
            info.openid = UUID.randomUUID().toString().replace("-", "");
            info.access_token = Long.toHexString(random.nextLong());
        } else {
            info.qq = String.valueOf(10000 + random.nextInt(Integer.MAX_VALUE - 10000));
            info.skey = Long.toHexString(random.nextLong());
        }
        info.nickName = "Guest";
        info.iconUrl = "";
        account = info;
        return info;
    }

    synchronized AccountInfo getAccount() {
        return account;
    }

    public synchronized void logout() {
        account = null;
    }
}
