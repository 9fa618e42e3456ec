/*
 * Stand-in for the browser host's function window manager: opens a function window (here only the
 * login window 0x89) as a FunctionWindowActivity with the caller's extras.
 */
package com.tencent.mtt.base.functionwindow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mtt.ContextHolder;

public class FunctionWindowManager {
    private static FunctionWindowManager instance;

    public static synchronized FunctionWindowManager getInstance() {
        if (instance == null) {
            instance = new FunctionWindowManager();
        }
        return instance;
    }

    /**
     * This host runs no restricted mode.
     */
    public static boolean isRestricted() {
        return false;
    }

    public void openWindow(int windowId, Bundle args, int flags) {
        Context context = ContextHolder.getAppContext();
        Intent intent = new Intent(context, FunctionWindowActivity.class);
        intent.putExtras(args);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | flags);
        context.startActivity(intent);
    }
}
