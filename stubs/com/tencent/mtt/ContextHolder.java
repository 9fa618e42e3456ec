/*
 * Stand-in for the browser host's ContextHolder: holds the application context the host sets at start.
 */
package com.tencent.mtt;

import android.content.Context;

public class ContextHolder {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context == null ? null : (context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
