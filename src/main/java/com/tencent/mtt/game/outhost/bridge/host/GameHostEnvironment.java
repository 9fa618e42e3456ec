/*
 * Adapts the host app's login, pay and share APIs to the bridge's HostBridge calls. initialize
 * builds the one shared instance, and each bridge call forwards its arguments to the matching host
 * API, then turns that API's typed result into JSON for the caller's callback. The instance is a
 * static field that is written and read under the class lock. getInstance returns whichever
 * instance the last initialize built.
 */
package com.tencent.mtt.game.outhost.bridge.host;

import android.content.Context;
import android.os.Binder;

import com.tencent.mtt.game.outhost.bridge.GameHostApi;
import com.tencent.mtt.game.outhost.bridge.LoginResult;
import com.tencent.mtt.game.outhost.bridge.PayResult;
import com.tencent.mtt.game.outhost.bridge.PaymentApi;
import com.tencent.mtt.game.outhost.bridge.ShareApi;
import com.tencent.mtt.game.outhost.bridge.ShareResult;
import com.tencent.smtt.sdk.ValueCallback;

import org.json.JSONObject;

/**
 * The host app's environment, set once by GameHostInitializer: it carries the bridge requests to
 * the host's APIs and is the binder the bridge service hands out.
 */
public class GameHostEnvironment extends Binder implements HostBridge {
	/**
	 * Replaced on every initialize call. Both the write and the read are synchronized, so a reader
	 * on any thread sees the latest instance.
	 */
	private static GameHostEnvironment instance;

	private final String appId;
	private final GameHostApi gameHostApi;
	private final ShareApi shareApi;
	private final PaymentApi paymentApi;

	private GameHostEnvironment(String appId, GameHostApi gameHostApi, ShareApi shareApi, PaymentApi paymentApi) {
		this.appId = appId;
		this.gameHostApi = gameHostApi;
		this.shareApi = shareApi;
		this.paymentApi = paymentApi;
	}

	/**
	 * Builds a fresh environment on each call. An instance fetched earlier keeps using the APIs it
	 * was built with.
	 */
	public static synchronized void initialize(Context context, String appId, String appKey, GameHostApi gameHostApi, ShareApi shareApi, PaymentApi paymentApi) {
		instance = new GameHostEnvironment(appId, gameHostApi, shareApi, paymentApi);
	}

	/**
	 * Null until initialize has run.
	 */
	public static synchronized GameHostEnvironment getInstance() {
		return instance;
	}

	// App id and login type travel as strings; the host API takes numbers (-1 for one that is not).
	private static int toInt(String value) {
		// Integer.parseInt throws NumberFormatException for null too, so a missing value also maps
		// to -1.
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public void login(Context context, String loginType, final ValueCallback<JSONObject> callback) {
		// appId and loginType are parsed on every call. For example, loginType "2" becomes 2,
		// while "qq" or null becomes -1.
		gameHostApi.loginWithContext(context, toInt(appId), toInt(loginType), new android.webkit.ValueCallback<LoginResult>() {
			public void onReceiveValue(LoginResult result) {
				// Adapts the host's android.webkit callback to the SDK callback. A null result is
				// passed on as null instead of calling toJson on it.
				callback.onReceiveValue(result == null ? null : result.toJson());
			}
		});
	}

	public void pay(Context context, String uin, String offerId, String tokenUrl, boolean sandbox, final ValueCallback<JSONObject> callback) {
		// Pay arguments go to the host unchanged, and only the result is converted.
		paymentApi.pay(context, uin, offerId, tokenUrl, sandbox, new android.webkit.ValueCallback<PayResult>() {
			public void onReceiveValue(PayResult result) {
				callback.onReceiveValue(result == null ? null : result.toJson());
			}
		});
	}

	public void share(Context context, int shareType, String url, String iconUrl, String title, String message, int toApp, final ValueCallback<JSONObject> callback) {
		// Share arguments go to the host unchanged. The result is converted to JSON, or stays
		// null, in the same way as login.
		shareApi.share(context, shareType, url, iconUrl, title, message, toApp, new android.webkit.ValueCallback<ShareResult>() {
			public void onReceiveValue(ShareResult result) {
				callback.onReceiveValue(result == null ? null : result.toJson());
			}
		});
	}
}
