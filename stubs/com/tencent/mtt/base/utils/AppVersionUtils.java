/*
 * Stand-in for the browser host's AppVersionUtils: the app's version name from the PackageManager.
 */
package com.tencent.mtt.base.utils;

import android.content.Context;

import com.tencent.mtt.ContextHolder;

public class AppVersionUtils {
    public static String getAppVersion() {
        Context context = ContextHolder.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }
}
