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

/**
 * Adapter that forwards GameService and GamePayApi calls to the account, payment and upload
 * helpers, passing along the stored context and bridge. config stays null until setConfig runs, so
 * the methods that read env check it for null first.
 */
public class GameBridge implements GameService ,GamePayApi {
	private Context context;
	private GameInfo config;

	private GameJsBridge gameInfo;

	public GameBridge(Context context,GameJsBridge gameInfo) {
		this.context = context;
		this.gameInfo = gameInfo;
	}

	@Override
	public GameInfo getConfig() {
		return config;
	}

	@Override
	public void getAppInfo(String gameId, ValueCallback<AppInfoResult> callback, String tag) {
		AccountApi.fetchUserInfo(context, gameInfo, gameId, callback, tag);
	}

	@Override
	public void getUserInfo(String action, String param, String message, ValueCallback<UserInfoResult> callback,String tag) {

		// The object is built from tag, not from action, param or message. A tag that JSONObject
		// rejects falls back to an empty object.
		JSONObject object = null;
		try {
			object = new JSONObject(tag);
		}catch (JSONException e){
			object = new JSONObject();
		}
		AccountApi.dispatch(object, callback);
	}

	@Override
	public void login(String gameId, String appSecret, String openId, String sessionTag, ValueCallback<LoginResult> valueCallback, String tag) {
	    // The toast appears whenever env is 1. It is skipped while config is still null.
	    if (config != null && config.env == 1) {
            GameUtils.showToast(context, "沙箱环境");
        }
		AccountApi.login(context, gameInfo, gameId, appSecret, openId, sessionTag, valueCallback, tag, config);
	}

	@Override
	public void pay(String username, String orderId, String appKey, String orderInfo, String roleTag, String roleName, int professionTag,long amount, String params, ValueCallback<PayResultData> callback, String tag) {
	    if (config != null && config.env == 1) {
            GameUtils.showToast(context, "沙箱环境");
        }
		new GamePayManager((Activity) context, gameInfo, config).startPaymentWithResult(username, orderId, appKey, orderInfo, roleTag, roleName, professionTag, amount, params, callback, tag);
	}

	@Override
	public void share(String gameId, String fileType,String base64, String fileTag, String fileName, String type, int quality, ValueCallback<ShareResult> callback, String tag) {
		ImageUploader.uploadFile(context, gameInfo, gameId,fileType,base64, fileTag, fileName, type, quality, callback, tag);
	}

	@Override
	public GameJsBridge getGameInfo() {
		return gameInfo;
	}

	@Override
	public void shareImage(String util, Bitmap bitmap, ValueCallback<ShareImageResult> resultValueCallback, String tag) {
		ImageUploader.upload(context,gameInfo, util,bitmap, resultValueCallback, tag);
	}

	@Override
	public void setConfig(GameInfo gameInfo) {
		if(gameInfo != null){
			this.config = gameInfo;
		}else{
			config = new GameInfo();
		}
		if (config.env == 1) {
			GameUtils.showToast(context, "沙箱环境");
		}
	}

	@Override
	public void refreshToken(String gameId, String gameTag, String recordTag, ValueCallback<RefreshTokenResult> callback, String tag) {
		AccountApi.fetchRecord(gameInfo, gameId, gameTag, recordTag, callback, tag,config);
	}

	@Override
	public void verifyOpenKey(String username, String appSecret, String token, String gameTag, ValueCallback<FriendListResult> valueCallback, String tag) {
		// Arguments are remapped. username becomes appId, token becomes openId and gameTag becomes
		// appKey, so pending friend-list callbacks and the user lookup are keyed by token.
		// appSecret and tag are not passed on.
		GameAccountFriendManager.getInstance().login(username, token, gameTag, gameInfo, valueCallback, config);
	}

    @Override
    public void getUserProfile(String username, String appSecret, String achievement, ValueCallback<UserProfileResult> valueCallback, String tag) {
        AccountApi.fetchAchievements(gameInfo, username, appSecret, achievement,  valueCallback, tag);
    }

    @Override
	public GameUserInfo getUserInfo(String qbOpenId) {
		return AccountManager.getInstance().getUser(qbOpenId);
	}

	/** The login type of the game, 0 until setConfig runs. */
	public int getPayType() {
		return config != null ? config.loginType : 0;
	}
}
