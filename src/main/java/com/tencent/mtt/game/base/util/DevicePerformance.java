package com.tencent.mtt.game.base.util;

import android.app.ActivityManager;
import android.content.Context;

import com.tencent.mtt.ContextHolder;

/**
 * The device's tier from its memory: the loading panel rotates no tips on a low-end device until
 * the game itself loads.
 */
public class DevicePerformance {
    private static ActivityManager activityManager() {
        Context context = ContextHolder.getAppContext();
        // Null until the app context is set, so both checks below answer false before then.
        return context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * A per-app heap of 192 MB or more.
     */
    public static boolean isHighEnd() {
        ActivityManager am = activityManager();
        // getMemoryClass is in megabytes: a 256 MB heap counts as high end, 128 does not.
        return am != null && am.getMemoryClass() >= 192;
    }

    /**
     * A device the system marks as low on memory.
     */
    public static boolean isLowEnd() {
        ActivityManager am = activityManager();
        return am != null && am.isLowRamDevice();
    }
}
