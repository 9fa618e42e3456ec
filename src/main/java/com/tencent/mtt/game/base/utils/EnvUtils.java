package com.tencent.mtt.game.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;

import com.tencent.mtt.ContextHolder;

/**
 * Simple mode of the loading view: on a metered network (mobile data) the engine download shows a
 * pause button and the information stage shows no simulated progress.
 */
public class EnvUtils {
    private static ConnectivityManager connectivity() {
        Context context = ContextHolder.getAppContext();
        // Null until the app context is set. Simple mode is then blocked and unsupported.
        return context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Blocked when the network state cannot be read.
     */
    public static boolean isSimpleModeBlocked() {
        return connectivity() == null;
    }

    public static boolean isSimpleModeSupported() {
        ConnectivityManager cm = connectivity();
        // Metered is the system's own judgement, so a metered Wi-Fi also turns simple mode on.
        return cm != null && cm.isActiveNetworkMetered();
    }
}
