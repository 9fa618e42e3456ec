/*
 * Stateless device lookups: the active network type from a context, the SDK level, and the system
 * display metrics, whose density dp2px multiplies by to turn density-independent pixels into
 * pixels.
 */
package com.tencent.mtt.game.base.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

public class DeviceUtils {

	/**
	 * The type of the active network (ConnectivityManager.TYPE_*), -1 when there is none.
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null ? info.getType() : -1;
	}

	/**
	 * Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 +
	 * 0.5, which becomes 28 px.
	 */
	public static int dp2px(int dp) {
		return (int) (dp * getScreenInfo().density + 0.5f);
	}

	public static int getSdkInt() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * The screen's size and density.
	 */
	public static DisplayMetrics getScreenInfo() {
		return Resources.getSystem().getDisplayMetrics();
	}
}
