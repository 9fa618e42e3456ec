package com.tencent.mtt.game.outhost.bridge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.ValueCallback;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.game.outhost.LoginLauncher;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** A host app as it uses the plug-in: it logs in through LoginLauncher, shares to app 1 only and its billing answers unpaid. */
public class TestHost implements GameHostApi, ShareApi, PaymentApi {
    public int calls;

    public static TestHost install(Context context) {
        TestHost host = new TestHost();
        ContextHolder.setAppContext(context);
        GameHostInitializer.initialize(context, "1000", "key", host, host, host);
        return host;
    }

    /** Runs the main looper's clock until done holds (the login checks its account on a worker thread). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (!done.getAsBoolean()) Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    public void login(int appId, int loginType, ValueCallback<LoginResult> callback) {
        loginWithContext(ContextHolder.getAppContext(), appId, loginType, callback);
    }

    public void loginWithContext(Context context, int appId, int loginType, ValueCallback<LoginResult> callback) {
        calls++;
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
        return false;
    }

    public boolean canShareTo(String target) {
        return "1".equals(target);
    }

    public void saveImage(String key, Bitmap bitmap, String name, ValueCallback<Boolean> callback) {
        callback.onReceiveValue(false);
    }

    public void share(Context context, int shareType, String url, String iconUrl, String title, String message, int toApp, ValueCallback<ShareResult> callback) {
        calls++;
        callback.onReceiveValue(canShareTo(String.valueOf(toApp)) ? ShareResult.success(toApp) : ShareResult.failed(-3));
    }

    public void pay(Context context, String uin, String offerId, String tokenUrl, boolean sandbox, ValueCallback<PayResult> callback) {
        calls++;
        callback.onReceiveValue(PayResult.failed());
    }

    public String getAppId() {
        return "1000";
    }

    public String getConfigValue(String key) {
        return null;
    }
}
