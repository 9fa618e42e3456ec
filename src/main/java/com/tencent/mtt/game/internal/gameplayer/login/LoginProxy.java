/*
 * Turns game login requests given as JSON into calls on GamePayApi, one method per operation. Each
 * method treats a null params object as empty. It reads the fields with optString, so absent keys
 * become "", and forwards them with the whole params string, so extra keys still reach the
 * service. When no service was supplied, the callback is invoked at once with
 * ERROR_SERVICE_UNAVAILABLE instead. getUserInfo and refreshToken also change the qbopenid held by
 * GameStatReporter.
 */
package com.tencent.mtt.game.internal.gameplayer.login;

import android.webkit.ValueCallback;

import com.tencent.mtt.game.api.GamePayApi;
import com.tencent.mtt.game.api.common.model.ResultCode;
import com.tencent.mtt.game.stat.GameStatReporter;

import org.json.JSONObject;

/**
 * 游戏登录接口代理，游戏业务的接口都在这里
 */
public class LoginProxy
{
	/**
	 * May be null; every method checks it before use and answers through the callback instead.
	 */
	private GamePayApi service;

	public LoginProxy(GamePayApi service)
	{
		this.service = service;
	}

	public void login(JSONObject params,
			ValueCallback<GamePayApi.LoginResult> callback)
	{
		if (params == null)
		{
			params = new JSONObject();
		}
		if (service == null)
		{
			// The callback is called directly on this path, so it must not be null here.
			callback.onReceiveValue(new GamePayApi.LoginResult(ResultCode.ERROR_SERVICE_UNAVAILABLE,
					"service not available", "", "", "", "", 0, "", ""));
		}
		else
		{
			String appid = params.optString("appid");
			String appsig = params.optString("appsig");
			String appsigData = params.optString("appsigData");
			String loginType = params.optString("loginType");

			// The four extracted fields go both as separate arguments and inside
			// params.toString(), so the service sees both forms.
			service.login(appid, appsig, appsigData, loginType, callback,
					params.toString());
		}
	}

	public void getUserInfo(JSONObject params,
			ValueCallback<GamePayApi.UserInfoResult> callback)
	{
		if (params == null)
		{
			params = new JSONObject();
		}
		if (service == null)
		{
			callback.onReceiveValue(new GamePayApi.UserInfoResult(ResultCode.ERROR_SERVICE_UNAVAILABLE,
					"service not available"));
		}
		else
		{
			String appid = params.optString("appid");
			String qbOpenid = params.optString("qbopenid");
			// Defaults to "all" when absent, whereas login passes "" for a missing loginType.
			String loginType = params.optString("loginType", "all");
			service.getUserInfo(appid, qbOpenid, loginType, callback, params.toString());
			// Runs as soon as the request is handed to the service, not when its callback fires.
			GameStatReporter.getInstance().clearQbOpenId();
		}
	}

	public void refreshToken(JSONObject params,
			ValueCallback<GamePayApi.RefreshTokenResult> callback)
	{
		if (params == null)
		{
			params = new JSONObject();
		}
		if (service == null)
		{
			callback.onReceiveValue(new GamePayApi.RefreshTokenResult(ResultCode.ERROR_SERVICE_UNAVAILABLE,
					"service not available", "", 0, ""));
		}
		else
		{
			String appid = params.optString("appid");
			String refreshToken = params.optString("refreshToken");
			String qbOpenid = params.optString("qbopenid");
			service.refreshToken(appid, refreshToken, qbOpenid, callback, params.toString());
			// Records the qbopenid sent with the refresh, which is "" when the key is absent.
			GameStatReporter.getInstance().setQbOpenId(qbOpenid);
		}
	}

	public void verifyOpenKey(JSONObject params,
			ValueCallback<GamePayApi.FriendListResult> callback)
	{
		if (params == null)
		{
			params = new JSONObject();
		}
		if (service == null)
		{
			// The unavailable result passes null as its last argument, so callers should not
			// expect data there.
			callback.onReceiveValue(new GamePayApi.FriendListResult(ResultCode.ERROR_SERVICE_UNAVAILABLE,
					"service not available", null));
		}
		else
		{
			String appid = params.optString("appid");
			String appsig = params.optString("appsig");
			String qbOpenid = params.optString("qbopenid");
			String qbOpenkey = params.optString("qbopenkey");

			service.verifyOpenKey(appid, appsig, qbOpenid, qbOpenkey, callback, params.toString());
		}

	}

	public void getAppInfo(JSONObject params,
			ValueCallback<GamePayApi.AppInfoResult> callback)
	{
		if (params == null)
		{
			params = new JSONObject();
		}
		if (service == null)
		{
			callback.onReceiveValue(new GamePayApi.AppInfoResult(ResultCode.ERROR_SERVICE_UNAVAILABLE,
					"service not available", null));
		}
		else
		{
			String appid = params.optString("appid");

			service.getAppInfo(appid, callback, params.toString());
		}

	}

	public void getUserProfile(JSONObject params,
			ValueCallback<GamePayApi.UserProfileResult> callback)
	{
		if (params == null)
		{
			params = new JSONObject();
		}
		if (service == null)
		{
			callback.onReceiveValue(new GamePayApi.UserProfileResult(ResultCode.ERROR_SERVICE_UNAVAILABLE,
					"service not available", null));
		}
		else
		{
			String appid = params.optString("appid");
			String qbOpenid = params.optString("qbopenid");
			String qbOpenkey = params.optString("qbopenkey");

			service.getUserProfile(appid, qbOpenid, qbOpenkey, callback, params.toString());
		}

	}

}
