/*
 * Sharing operations the host implements. The capability checks return booleans at once, while
 * saveImage and share report completion through callbacks, share with a ShareResult.
 */
package com.tencent.mtt.game.outhost.bridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.ValueCallback;

public abstract interface ShareApi {
	public abstract boolean isShareSupported();

	public abstract boolean isAppInstalled(String packageName);

	public abstract boolean canShareTo(String target);

	public abstract void saveImage(String key, Bitmap bitmap, String name, ValueCallback<Boolean> callback);

	public abstract void share(Context context, int shareType, String url, String iconUrl, String title, String message, int toApp, ValueCallback<ShareResult> callback);
}
