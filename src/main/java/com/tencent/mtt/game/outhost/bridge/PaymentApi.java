/*
 * The payment side the host implements: pay reports a PayResult through the callback, and the
 * getters expose the app id and config values by key.
 */
package com.tencent.mtt.game.outhost.bridge;

import android.content.Context;
import android.webkit.ValueCallback;

public abstract interface PaymentApi {
	public abstract void pay(Context context, String uin, String offerId, String tokenUrl, boolean sandbox, ValueCallback<PayResult> callback);

	public abstract String getAppId();

	public abstract String getConfigValue(String key);
}
