package com.tencent.mtt.game.outhost.bridge.host;

import android.content.Context;

import com.tencent.smtt.sdk.ValueCallback;

import org.json.JSONObject;

/**
 * The host's login, pay and share requests as the bridge activity makes them; each answer is the
 * result's JSON (null when the host gave no result).
 */
public interface HostBridge {
	/**
	 * loginType is a number in text form; GameHostEnvironment gives the host -1 when it does not
	 * parse.
	 */
	void login(Context context, String loginType, ValueCallback<JSONObject> callback);

	void pay(Context context, String uin, String offerId, String tokenUrl, boolean sandbox, ValueCallback<JSONObject> callback);

	void share(Context context, int shareType, String url, String iconUrl, String title, String message, int toApp, ValueCallback<JSONObject> callback);
}
