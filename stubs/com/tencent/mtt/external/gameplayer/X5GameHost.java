/*
 * Stand-in for the browser host's own game API (its sign-in, share and billing SDKs): it logs in
 * through the plug-in's LoginLauncher, shares to app 1 only, and its billing answers unpaid.
 * init() hands this API to the plug-in's GameHostEnvironment once.
 */
package com.tencent.mtt.external.gameplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.ValueCallback;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.game.outhost.LoginLauncher;
import com.tencent.mtt.game.outhost.bridge.GameHostApi;
import com.tencent.mtt.game.outhost.bridge.GameHostInitializer;
import com.tencent.mtt.game.outhost.bridge.LoginResult;
import com.tencent.mtt.game.outhost.bridge.PayResult;
import com.tencent.mtt.game.outhost.bridge.PaymentApi;
import com.tencent.mtt.game.outhost.bridge.ShareApi;
import com.tencent.mtt.game.outhost.bridge.ShareResult;
import com.tencent.mtt.game.outhost.bridge.TokenRefreshResult;
import com.tencent.mtt.game.outhost.bridge.host.GameHostEnvironment;

public class X5GameHost implements GameHostApi, ShareApi, PaymentApi {
    public static final String APP_ID = "1000";

    /** Gives the bridge environment this API once. */
    public static synchronized void init(Context context) {
        if (GameHostEnvironment.getInstance() == null) {
            X5GameHost host = new X5GameHost();
            GameHostInitializer.initialize(context.getApplicationContext(), APP_ID, "key", host, host, host);
        }
    }

    public void login(int appId, int loginType, ValueCallback<LoginResult> callback) {
        loginWithContext(ContextHolder.getAppContext(), appId, loginType, callback);
    }

    public void loginWithContext(Context context, int appId, int loginType, ValueCallback<LoginResult> callback) {
        LoginLauncher.login(context, loginType, callback);
    }

    public void requestSignature(int appId, int loginType, String data, ValueCallback<String> callback) {
        callback.onReceiveValue(null);
    }

    public void refreshToken(int appId, int loginType, String token, ValueCallback<TokenRefreshResult> callback) {
        callback.onReceiveValue(TokenRefreshResult.reloginRequired(0));
    }

    public boolean isShareSupported() {
        return true;
    }

    public boolean isAppInstalled(String packageName) {
        return PackageUtils.getPackageInfo(packageName, ContextHolder.getAppContext()) != null;
    }

    public boolean canShareTo(String target) {
        return "1".equals(target);
    }

    public void saveImage(String key, Bitmap bitmap, String name, ValueCallback<Boolean> callback) {
        callback.onReceiveValue(false);
    }

    public void share(Context context, int shareType, String url, String iconUrl, String title, String message, int toApp, ValueCallback<ShareResult> callback) {
        callback.onReceiveValue(canShareTo(String.valueOf(toApp)) ? ShareResult.success(toApp) : ShareResult.failed(-3));
    }

    public void pay(Context context, String uin, String offerId, String tokenUrl, boolean sandbox, ValueCallback<PayResult> callback) {
        callback.onReceiveValue(PayResult.failed());
    }

    public String getAppId() {
        return APP_ID;
    }

    public String getConfigValue(String key) {
        return null;
    }
}
