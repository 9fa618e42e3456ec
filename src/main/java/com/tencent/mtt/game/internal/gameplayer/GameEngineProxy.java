/*
 * Bridges calls from the game engine runtime to the owning GamePlayer. The engine asks for
 * directory paths and settings through x5GamePlayer_get_value, sends load and error events through
 * x5GamePlayer_send_msg, and requests login, payment, sharing and similar actions through the
 * other methods. Most of these action requests are posted through MainThreadExecutor to the
 * player's login, pay or share proxies. Login, pay, logout, token and friend requests are wrapped
 * in a ResultCallback that turns the returned ApiResult into JSON for the engine's callback.
 * Directory roots are computed once in the constructor, while jarPath and libDir stay null until
 * GamePlayer calls setJarPathAndLibDir when the engine is ready.
 */
package com.tencent.mtt.game.internal.gameplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.tencent.mtt.game.api.GamePayApi;
import com.tencent.mtt.game.stat.GameStatReporter;
import com.tencent.mtt.game.base.impl.GameFactoryImpl;
import com.tencent.mtt.game.base.api.IPathProvider;
import com.tencent.mtt.game.internal.gameplayer.thread.MainThreadExecutor;
import com.tencent.smtt.gameengine.IGameEngineRuntimeProxy;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class GameEngineProxy implements IGameEngineRuntimeProxy {
	static String TAG = "GameEngineProxy";
	/**
	 * Directory roots, each ending in a slash; they stay empty if the constructor received a null
	 * context, and then x5GamePlayer_get_value returns paths made only of the engine name and a
	 * separator.
	 */
	private String tokenRoot = "";
	private String cacheRoot = "";
	private String cacheRootSdcard="";
	private String dexDir = "";
	/**
	 * Last progress value parsed from a ge_loading_progress message; kept across messages, so an
	 * unparsable value reports the previous one again.
	 */
	private int progress;

	/**
	 * Adapts a raw ValueCallback result to the engine's JSON callback: onReceiveValue casts the
	 * value to T and resolve delivers result.toJson().
	 */
	static class ResultCallback<T extends GamePayApi.ApiResult> implements ValueCallback {

		private String methodName;
		private ValueCallback<JSONObject> callback;

		ResultCallback(ValueCallback<JSONObject> callback,String methodName){
			this.callback = callback;
			this.methodName = methodName;
		}

		public void resolve(T result){
			// Any Throwable from toJson or from the engine callback is swallowed, so a null result
			// or a failing callback yields no reply at all.
			try {
				callback.onReceiveValue(result.toJson());
			}catch (Throwable e){

			}
		}
		@Override
		public void onReceiveValue(Object value) {
			resolve((T) value);
		}
	}
	GamePlayer player;
	private Context context;
	private String engineName;
	private String jarPath;
	private String libDir;
	private IPathProvider pathProvider;
	public GameEngineProxy(GamePlayer player,Context c,String engineName) {
		this.player = player;
		this.context = c;
		// The path provider must exist before initPaths, which reads its data and external
		// directories.
		pathProvider = GameFactoryImpl.create().createPathProvider(context);
		setEngineName(engineName);
		initPaths(c);
	}

	private void initPaths(Context c) {
		if (c != null) {
			tokenRoot = pathProvider.getDataDir() + "game_token/";
			cacheRoot = pathProvider.getDataDir() + "game_cache/";
			cacheRootSdcard = pathProvider.getExternalDir() + "game_cache/";
			dexDir = pathProvider.getDataDir() + "game_dex/";
			 
		}
	}
	public void setEngineName(String engine) {
		engineName = engine;
	}
	public void setJarPathAndLibDir(String jarPath, String libDir) {
		this.jarPath = jarPath;
		this.libDir = libDir;
	}
	@Override
	public void x5GamePlayer_getAvailableLoginType(final JSONObject jsonObject, final ValueCallback<JSONObject> valueCallback) {
		MainThreadExecutor.post(new Runnable() {
			@Override
			public void run() {
				player.getUserApi().getAppInfo(jsonObject,new ResultCallback<GamePayApi.ApiResult>(valueCallback,"getAvailableLoginType"));
			}
		});

	}
	@Override
	public void x5GamePlayer_getUserInfo(final JSONObject jsonObject, final ValueCallback<JSONObject> valueCallback) {

		MainThreadExecutor.post(new Runnable() {
			@Override
			public void run() {
				player.getUserApi().getUserInfo(jsonObject,new ResultCallback<GamePayApi.ApiResult>(valueCallback,"getUserInfo"));
			}
		});

	}
	@Override
	public void x5GamePlayer_get_game_friends(final JSONObject jsonObject, final ValueCallback<JSONObject> valueCallback) {
		MainThreadExecutor.post(new Runnable() {
			@Override
			public void run() {
				// The engine's friends request is served by verifyOpenKey on the user API.
				player.getUserApi().verifyOpenKey(jsonObject,new ResultCallback<GamePayApi.ApiResult>(valueCallback,"get_game_friends"));
			}
		});
	}
	@Override
	public Object x5GamePlayer_get_value(final String key) {
		Object value = null;
		// Keys are matched ignoring case, except jarPath, which needs an exact match; an unknown
		// key returns null.
		if (key.equalsIgnoreCase("version")) {
			value = 63;

		} else if (key.equalsIgnoreCase("SoPath")
				|| key.equalsIgnoreCase("LibDir")) {
			// Null until GamePlayer.onEngineReady has called setJarPathAndLibDir; the same holds
			// for jarPath.
			value = libDir;
		} else if (key.equalsIgnoreCase("TokenDir")) {
            // Per-engine subdirectory: data dir D and engine cocos give D + game_token/cocos/.
            // Unlike the sdcard cache and dex directories, this one is not created here.
            value = tokenRoot + engineName + File.separator;

		} else if (key.equalsIgnoreCase("CacheDirInSdcard")) {
			// Makes sure the sdcard cache directory exists, with a .nomedia entry in it
			File file = new File(cacheRootSdcard + ".nomedia");
			if (!file.exists()) {
				file.mkdirs();
			}
            value = cacheRootSdcard + engineName + File.separator;
		} else if (key.equalsIgnoreCase("CacheDir")) {
			 
			value = cacheRoot + engineName + File.separator;
		} else if (key.equals("jarPath")) {
			value = jarPath;
		} else if (key.equalsIgnoreCase("DexDir")) {
			value = dexDir;
			// Created on first request with mkdir, so its parent must already exist; a failure is
			// ignored and the path is still returned.
			File file = new File(dexDir);
			if (!file.exists()) {
				try {
					file.mkdir();
				} catch (Exception e) {
				}
			}
		}
		return value;
	}
	@Override
	public boolean x5GamePlayer_set_value(String key, Object value) {
		// Nothing is stored; every key is refused.
		return false;
	}
	@Override
	public Object x5GamePlayer_invoke_Method(String method, Bundle param) {

		// Only loadUrl is handled: param carries a data string holding JSON with a url field, and
		// the listener's onOpenUrl result is returned. A missing listener or param, bad JSON or an
		// empty url returns false; any other method returns null.
		if ("loadUrl".equals(method)) {
			if (player != null && player.getListener() != null && param != null) {
				String data = param.getString("data");
				try {
					JSONObject jsonObject = new JSONObject(data);
					String url = jsonObject.optString("url", "");
					if(!TextUtils.isEmpty(url)){
						return  player.getListener().onOpenUrl(url,player.getEngineInfo());
					}
				} catch (JSONException e) {
				}

			}
			return false;
		}
		return null;
	}
	@Override
	public void x5GamePlayer_login(final JSONObject jsonObject, final ValueCallback<JSONObject> valueCallback) {

		// The caller's JSON is enriched with the game name, icon url and run url before the login
		// request is posted, so the user API sees these fields.
		try {
			jsonObject.put("gameName", player.getGameInfo().gameName);
			jsonObject.put("gameIconUrl", player.getGameInfo().gameIconUrl);
			jsonObject.put("game_run_url", player.getGameInfo().runUrl);
		}catch (JSONException e){

		}
		MainThreadExecutor.post(new Runnable() {
			@Override
			public void run() {
				// The subclass forwards the result first, then records the open id for the session and
				// statistics only when the result is non-null.
				player.getUserApi().login(jsonObject, new ResultCallback<GamePayApi.LoginResult>(valueCallback,"login") {


					@Override
					public void resolve(GamePayApi.LoginResult result) {

						super.resolve(result);
						if(result != null){
							player.getGameInfo().openId = result.qbOpenId;
							GameStatReporter.getInstance().setQbOpenId(result.qbOpenId);
						}
					}

					@Override
					public void onReceiveValue(Object value) {
						resolve((GamePayApi.LoginResult) value);
					}
				});
			}
		});


	}
	@Override
	public void x5GamePlayer_logout(final JSONObject jsonObject, final ValueCallback<JSONObject> valueCallback) {
		MainThreadExecutor.post(new Runnable() {
			@Override
			public void run() {
				// Logout is answered with the user API's getUserProfile result.
				player.getUserApi().getUserProfile(jsonObject,new ResultCallback(valueCallback,"logout"));
			}
		});

	}
	@Override
	public void x5GamePlayer_open_topicCircle(final JSONObject jsonObject, final ValueCallback<JSONObject> valueCallback) {

		MainThreadExecutor.post(new Runnable() {
			@Override
			public void run() {
				if(player != null){
					player.openTopicCircle();
				}

				// The reply is always result 0 with msg OK, whether or not the player opened
				// anything.
				JSONObject retJsonObject = new JSONObject();
				try {
					retJsonObject.put("result", 0);
					retJsonObject.put("msg", "OK");
					if (valueCallback != null) {
						valueCallback.onReceiveValue(retJsonObject);
					}
				} catch (JSONException e) {

				}

			}
		});

	}
	@Override
	public void x5GamePlayer_pay(final JSONObject jsonObject, final ValueCallback<JSONObject> valueCallback) {

		try {
			// Adds the game name and run url to the caller's JSON before the payment is posted.
			jsonObject.put("gameName", player.getGameInfo().gameName);
			jsonObject.put("url", player.getGameInfo().runUrl);
		}catch (JSONException e){

		}
		MainThreadExecutor.post(new Runnable() {
			@Override
			public void run() {
				player.getPayApi().pay(jsonObject, new ResultCallback(valueCallback,"pay"));
			}
		});

	}
	@Override
	public void x5GamePlayer_refresh_token(final JSONObject jsonObject, final ValueCallback<JSONObject> valueCallback) {

		MainThreadExecutor.post(new Runnable() {
			@Override
			public void run() {
				player.getUserApi().refreshToken(jsonObject,new ResultCallback(valueCallback,"refresh_token"));
			}
		});

	}
	@Override
	public void x5GamePlayer_send_msg(JSONObject jsonObject) {
		if(jsonObject == null || player == null){
			return;
		}
		// Load start reports progress 0, load end lets the player dispatch its finished status and
		// fetch the icon, progress strings are forwarded as integers, and network errors go to the
		// player. The last four types only show a long toast on the proxy's context; unknown types
		// are ignored.
		String type = jsonObject.optString("type","");
		if(type.equals("ge_load_game_start")){
			player.reportProgress(0);
		}else if(type.equals("ge_load_game_end")){
			player.onLoadFinished();
		}else if(type.equals("ge_loading_progress")){
			String strProgress = jsonObject.optString("progress","");
			try{
				progress = Integer.parseInt(strProgress);
			}catch (NumberFormatException e){

			}
			player.reportProgress(progress);
		}else if(type.equals("ge_network_err")){
			player.onNetworkError();
		}else if(type.equals("ge_storage_full")){
			Toast.makeText(context, "存储空间不足，请清理后再运行游戏", Toast.LENGTH_LONG).show();
		}else if(type.equals("ge_runtime_check_fail")){
			Toast.makeText(context, "游戏引擎校验失败", Toast.LENGTH_LONG).show();
		}else if(type.equals("ge_game_res_check_fail")){
			Toast.makeText(context, "游戏资源校验失败", Toast.LENGTH_LONG).show();
		}else if(type.equals("ge_game_need_update_runtime")){
			Toast.makeText(context, "请重新启动浏览器", Toast.LENGTH_LONG).show();
		}

	}
	@Override
	public void x5GamePlayer_send_to_desktop(JSONObject jsonObject, final ValueCallback<JSONObject> valueCallback) {
		try {
			// The incoming JSON is discarded and replaced by a new object with the game's name,
			// detail url and id, which reaches shareImage as a string.
			jsonObject = new JSONObject();
			jsonObject.put("gameName",player.gameInfo.gameName);
			jsonObject.put("url",player.gameInfo.url);
			jsonObject.put("gameId",player.gameInfo.gameId);

		} catch (JSONException e) {
		}

		final JSONObject json = jsonObject;
		// The icon is read now, before posting; GamePlayer only sets it in loadIconBitmap after
		// the game finished loading, so an earlier request passes whatever icon the GameInfo
		// holds.
		final Bitmap icon = player.gameInfo.icon;
		MainThreadExecutor.post(new Runnable() {
			@Override
			public void run() {
				player.getShareApi().shareImage(player.gameInfo.gameName, json.toString(), icon,valueCallback);
			}
		});
	}
	@Override
	public void x5GamePlayer_share(final JSONObject jsonObject, final ValueCallback<JSONObject> valueCallback) {
		try {
			// Tags the caller's share JSON with from_where 19 before forwarding it together with
			// the player's game info.
			jsonObject.put("from_where",19);

		} catch (JSONException e) {
		}
		MainThreadExecutor.post(new Runnable() {
			@Override
			public void run() {
				player.getShareApi().share(jsonObject.toString(),valueCallback,player.getGameInfo());
			}
		});

	}
	@Override
	public void x5GamePlayer_stop_game_engine() {
		// Runs on the calling thread rather than through MainThreadExecutor; stopEngine reports
		// play time and resets the player.
		player.stopEngine();

	}
}
