package com.tencent.mtt.game.internal.gameplayer.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main looper, whatever thread posts it.
 */
public class MainThreadExecutor {
    /**
     * The runnable is always queued, even when posted from the main thread, so it runs after the
     * current work rather than inline.
     */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
