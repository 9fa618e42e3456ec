/*
 * Adapts the GameService and GamePayApi calls onto account, payment, sharing and friend-list
 * helpers, handing each of them the same Context and GameJsBridge given at construction. Only
 * setConfig writes the shared GameInfo. login, pay, refreshToken and verifyOpenKey pass it on as
 * it stands, so they pass null if they run before setConfig. getUserInfo(String) reads the local
 * AccountManager cache, while the other lookups go through AccountApi and answer through a
 * callback.
 */
package com.tencent.mtt.game.internal.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.ValueCallback;

import com.tencent.mtt.game.api.GameInfo;
import com.tencent.mtt.game.api.GamePayApi;
import com.tencent.mtt.game.api.GameService;
import com.tencent.mtt.game.bridge.GameJsBridge;
import com.tencent.mtt.game.internal.account.session.AccountApi;
import com.tencent.mtt.game.internal.account.session.AccountManager;
import com.tencent.mtt.game.internal.account.session.GameAccountFriendManager;
import com.tencent.mtt.game.internal.account.upload.ImageUploader;
import com.tencent.mtt.game.internal.payment.GamePayManager;
import com.tencent.mtt.game.util.GameUtils;
import com.tencent.mtt.game.util.model.GameUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GameBridge implements GameService ,GamePayApi {
	private Context context;
	/**
	 * Null until setConfig runs. After any setConfig call it is non-null, because a null argument
	 * is replaced with a fresh GameInfo.
	 */
	private GameInfo config;

	/**
	 * Shared by every helper this class calls; getBridge returns this same instance.
	 */
	private GameJsBridge bridge;

	public GameBridge(Context context,GameJsBridge bridge) {
		this.context = context;
		this.bridge = bridge;
	}

	@Override
	public GameInfo getConfig() {
		return config;
	}

	@Override
	public void getAppInfo(String appId, ValueCallback<AppInfoResult> callback, String tag) {
		AccountApi.getAppInfo(context, bridge, appId, callback, tag);
	}

	@Override
	public void getUserInfo(String appId, String qbOpenId, String loginType, ValueCallback<UserInfoResult> callback,String tag) {

		// The object is built from tag, not from appId, qbOpenId or loginType. A tag that JSONObject
		// rejects falls back to an empty object.
		JSONObject object = null;
		try {
			object = new JSONObject(tag);
		}catch (JSONException e){
			object = new JSONObject();
		}
		AccountApi.getUserInfo(object, callback);
	}

	@Override
	public void login(String appId, String appSig, String appSigData, String loginType, ValueCallback<LoginResult> valueCallback, String tag) {
	    // config may still be null here, so it is checked first. env 1 only adds a toast, and
	    // login goes ahead either way.
	    if (config != null && config.env == 1) {
            GameUtils.showToast(context, "沙箱环境");
        }
		AccountApi.login(context, bridge, appId, appSig, appSigData, loginType, valueCallback, tag, config);
	}

	@Override
	public void pay(String username, String orderId, String appKey, String orderInfo, String roleTag, String roleName, int professionTag,long amount, String params, ValueCallback<PayResultData> callback, String tag) {
	    if (config != null && config.env == 1) {
            GameUtils.showToast(context, "沙箱环境");
        }
		// A new GamePayManager is made for each payment. The cast needs context to be an Activity;
		// any other Context makes pay throw ClassCastException before the payment starts.
		new GamePayManager((Activity) context, bridge, config).startPaymentWithResult(username, orderId, appKey, orderInfo, roleTag, roleName, professionTag, amount, params, callback, tag);
	}

	@Override
	public void share(String url, String title,String desc, String imgUrl, String imgTitle, String cusTxt, int toApp, ValueCallback<ShareResult> callback, String tag) {
		ImageUploader.share(context, bridge, url,title,desc, imgUrl, imgTitle, cusTxt, toApp, callback, tag);
	}

	@Override
	public GameJsBridge getBridge() {
		return bridge;
	}

	@Override
	public void shareImage(String gameName, Bitmap bitmap, ValueCallback<ShareImageResult> resultValueCallback, String tag) {
		ImageUploader.shareImage(context,bridge, gameName,bitmap, resultValueCallback, tag);
	}

	@Override
	public void setConfig(GameInfo gameInfo) {
		if(gameInfo != null){
			this.config = gameInfo;
		}else{
			config = new GameInfo();
		}
		// The check runs on the stored object, so with a null argument it tests the env of the new
		// GameInfo.
		if (config.env == 1) {
			GameUtils.showToast(context, "沙箱环境");
		}
	}

	@Override
	public void refreshToken(String appId, String refreshToken, String qbOpenId, ValueCallback<RefreshTokenResult> callback, String tag) {
		AccountApi.refreshToken(bridge, appId, refreshToken, qbOpenId, callback, tag,config);
	}

	@Override
	public void verifyOpenKey(String appId, String appSig, String qbOpenId, String qbOpenKey, ValueCallback<FriendListResult> valueCallback, String tag) {
		// Pending friend-list callbacks and the user lookup are keyed by qbOpenId.
		// appSig and tag are not passed on.
		GameAccountFriendManager.getInstance().getFriends(appId, qbOpenId, qbOpenKey, bridge, valueCallback, config);
	}

    @Override
    public void getUserProfile(String appId, String qbOpenId, String qbOpenKey, ValueCallback<UserProfileResult> valueCallback, String tag) {
        AccountApi.logout(bridge, appId, qbOpenId, qbOpenKey,  valueCallback, tag);
    }

    @Override
	public GameUserInfo getUserInfo(String qbOpenId) {
		// A synchronous cache read with no network call. It returns null for an openId that
		// saveUser or importUsers never stored, or that the saved file no longer holds.
		return AccountManager.getInstance().getUser(qbOpenId);
	}

	/** The login type of the game, 0 until setConfig runs. */
	public int getLoginType() {
		return config != null ? config.loginType : 0;
	}
}
