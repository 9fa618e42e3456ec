package com.tencent.mtt.game.outhost.bridge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.ValueCallback;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.external.gameplayer.X5GameHost;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The host's game API (X5GameHost), counting the calls that reach it. */
public class TestHost extends X5GameHost {
    public int calls;

    public static TestHost install(Context context) {
        TestHost host = new TestHost();
        ContextHolder.setAppContext(context);
        GameHostInitializer.initialize(context, APP_ID, "key", host, host, host);
        return host;
    }

    /** Runs the main looper's clock until done holds (the login checks its account on a worker thread). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (!done.getAsBoolean()) Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    public void loginWithContext(Context context, int appId, int loginType, ValueCallback<LoginResult> callback) {
        calls++;
        super.loginWithContext(context, appId, loginType, callback);
    }

    public void share(Context context, int shareType, String url, String iconUrl, String title, String message, int toApp, ValueCallback<ShareResult> callback) {
        calls++;
        super.share(context, shareType, url, iconUrl, title, message, toApp, callback);
    }

    public void pay(Context context, String uin, String offerId, String tokenUrl, boolean sandbox, ValueCallback<PayResult> callback) {
        calls++;
        super.pay(context, uin, offerId, tokenUrl, sandbox, callback);
    }
}
