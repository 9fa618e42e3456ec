/*
 * Stand-in for the browser host's ResUtils: resources by id from the application context.
 */
package com.tencent.mtt.base.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.tencent.mtt.ContextHolder;

public class ResUtils {
    public static String getString(int id) {
        return ContextHolder.getAppContext().getResources().getString(id);
    }

    public static Drawable getDrawable(int id) {
        return ContextHolder.getAppContext().getResources().getDrawable(id, null);
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
