/*
 * Starts a login of a given type and reports the result through a callback.
 */
package com.tencent.mtt.game.outhost;

import android.webkit.ValueCallback;

import com.tencent.mtt.game.outhost.bridge.LoginResult;

public  interface LoginCallback {
    public void startLogin(int loginType, ValueCallback<LoginResult> callback);
}
