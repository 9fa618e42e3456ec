package com.tencent.mtt.game.outhost.bridge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.external.gameplayer.X5GameHost;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Installs the host's game API (X5GameHost) for the bridge, and waits on the main looper. */
public class TestHost {
    public static void install(Context context) {
        X5GameHost host = new X5GameHost();
        ContextHolder.setAppContext(context);
        // The same X5GameHost object fills all three host roles.
        GameHostInitializer.initialize(context, X5GameHost.APP_ID, "key", host, host, host);
    }

    /** Runs the main looper's clock until done holds (the login checks its account on a worker thread). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // There are at most 3000 rounds of 100 ms looper time, plus up to 30 s of real sleep in
        // total.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives worker threads time to post their results.
            if (!done.getAsBoolean()) Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
