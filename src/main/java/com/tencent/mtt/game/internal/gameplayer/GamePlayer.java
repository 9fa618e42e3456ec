/*
 * Runs one game session. loadGame parses the config into gameInfo and subscribes to EngineManager,
 * which calls back through the EngineLoadListener methods as the engine downloads and loads.
 * dispatchStatus turns each stage into a numeric status, records the sequence in startSteps,
 * notifies the GameEngineListener and feeds PlayTimeStat. onEngineReady hands the engine to the
 * main-looper handler as message 100, and startEngine wires in a GameEngineProxy, initializes the
 * engine and attaches its view. initApis must run before login, pay or share requests, and reset
 * tears everything down so loadGame can run again.
 */
package com.tencent.mtt.game.internal.gameplayer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;

import com.tencent.mtt.game.api.GameEngine;
import com.tencent.mtt.game.api.GameEngineListener;
import com.tencent.mtt.game.api.GamePayApi;
import com.tencent.mtt.game.api.OverlayHelper;
import com.tencent.mtt.game.util.GameUtils;
import com.tencent.mtt.game.util.model.GameUserInfo;
import com.tencent.mtt.game.api.util.model.GameInfo;
import com.tencent.mtt.game.base.util.DeviceUtils;
import com.tencent.mtt.game.base.task.TaskRunner;
import com.tencent.mtt.game.internal.account.session.AccountManager;
import com.tencent.mtt.game.internal.gameplayer.gameengine.EngineLoadListener;
import com.tencent.mtt.game.internal.gameplayer.gameengine.EngineManager;
import com.tencent.mtt.game.internal.gameplayer.gameengine.EngineLoader.LoadInfo;
import com.tencent.mtt.game.internal.gameplayer.gameengine.sandbox.SandboxManager;
import com.tencent.mtt.game.internal.gameplayer.floatball.TopicCircleBridge;
import com.tencent.mtt.game.internal.gameplayer.login.LoginProxy;
import com.tencent.mtt.game.internal.gameplayer.pay.PayProxy;
import com.tencent.mtt.game.internal.gameplayer.share.ShareProxy;
import com.tencent.mtt.game.internal.gameplayer.stat.PlayTimeStat;
import com.tencent.mtt.game.internal.gameplayer.util.EngineUtils;
import com.tencent.smtt.gameengine.IGameEngine;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePlayer implements Handler.Callback, GameEngine,
		GameEngineListener.EngineCallback ,EngineLoadListener{

	/**
	 * Engine config from the latest onLoadStart or onEngineReady; source of the jar path, lib dir
	 * and plugin version.
	 */
	private EngineConfig loadTask;
	private View gameView;
	private GamePayApi gamePayApi;
	GameEngineListener listener;
	private Context context;
	private IGameEngine engine;
	private GameEngineProxy proxy;
	/**
	 * Guards loadGame against running twice; cleared by reset and by any startEngine failure so
	 * the game can be loaded again.
	 */
	private boolean configLoaded;
	/**
	 * Set by onPause, so onResume only resumes an engine that was actually paused.
	 */
	private boolean paused;

	private LoginProxy userApi;
	private PayProxy payApi;
	private ShareProxy shareApi;

	// 1 for local debug, 2 when a path is registered for the engine
	private int loadMode = 0;



	/**
	 * Replaced by a new instance in reset, so callers still holding the old reference keep the old
	 * game's data.
	 */
	public GameInfo gameInfo = new GameInfo();
	//跟踪游戏加载过程中经过的状态
	public ArrayList<Integer> startSteps = new ArrayList<>();

	private OverlayHelper overlayHelper = null;

	PlayTimeStat stats;

	public GamePlayer(Context activity, GameEngineListener listener) {
		context = activity;
		this.listener = listener;
		stats = new PlayTimeStat();
		overlayHelper = new OverlayHelper(context);
	}

	
	private void startEngine() {
		Throwable eThrowable = null;
		boolean failed = true;
		String data = gameInfo.configJson;
		stats.reset();
		try {
			// The proxy is set before game_engine_init so the engine can call back into it during
			// initialization.
			engine.game_engine_set_runtime_proxy(proxy);
			engine.game_engine_init(data);
			gameView = engine.game_engine_get_view();
			failed = false;

		} catch (Throwable e) {
			failed = true;
			eThrowable = e;
		}
		
		if (!failed) {
			if (gameView != null) {
				listener.attachView(gameView,getEngineInfo());
			} else {
				// A null view counts as a start failure and reports status -6, the same status as
				// a thrown error.
				dispatchStatus(-6, 0, gameInfo.gameName,
						"mView is null");
				configLoaded = false;
			}
		} else {

			// The stack trace is flattened to one line and URL-encoded before it becomes the -6
			// reason.
			String errMsg = EngineUtils.getStackTraceString(eThrowable);

			if (!TextUtils.isEmpty(errMsg)) {
				errMsg = errMsg.replace("\n", " ");

				try {
					errMsg = URLEncoder.encode(errMsg, "utf-8");

				} catch (UnsupportedEncodingException e) {
				}
			}
			dispatchStatus(-6, 0, gameInfo.gameName, errMsg);
			configLoaded = false;

		}
	}

	/**
	 * The jar path's properties become top-level string fields; when the lib dir is non-empty and
	 * differs, ignoring case, from the jar path, its properties are nested under SoPluginInfo. For
	 * example {a=1} and {b=2} give a=1 plus SoPluginInfo holding b=2. Returns null without a
	 * loadTask or on any exception.
	 */
	private JSONObject buildEngineInfo() {
		if (loadTask != null) {
			try {
				JSONObject engMsg = new JSONObject();

				String configPath = loadTask.getJarPath();
				String soPath = loadTask.getLibDir();
				Properties pro = EngineUtils.loadProperties(configPath);
				if (pro != null) {
					for (Map.Entry<Object, Object> entry : pro.entrySet()) {
						engMsg.put(((String) entry.getKey()), (String) entry.getValue());
					}
				}
				if (!TextUtils.isEmpty(soPath) && !soPath.equalsIgnoreCase(configPath)) {
					Properties soPro = EngineUtils.loadProperties(soPath);


					if (soPro != null) {
						JSONObject soJsonMsgObj = new JSONObject();
						for (Map.Entry<Object, Object> entry : soPro.entrySet()) {
							soJsonMsgObj.put(((String) entry.getKey()), (String) entry.getValue());
						}
						engMsg.put("SoPluginInfo", soJsonMsgObj);

					}
				}

				return engMsg;
			} catch (Exception e) {

			}
		}
		return null;


	}

	@Override
	public Object invokeMethod(String method, Bundle param) {

		Object result = null;

		// Framework queries are answered here; any other method goes to the engine, and a missing
		// engine or a thrown error yields null.
		if ("x5gameframework_getEngineInfo".equals(method)) {

			result = buildEngineInfo();
		}  else if ("x5gameframework_setQua".equals(method)) {
			// accepted without effect
		} else if ("x5gameframework_getStartStep".equals(method)) {
			result = PlayTimeStat.joinIds(startSteps);

		} else if ("x5gameframework_getPluginVersion".equals(method)) {
			result = getPluginVersion();
		}else {
			try {
				if (engine != null) {
					result = engine.game_engine_invoke_method(method, param);
				}
			} catch (Throwable e) {

			}
		}
		return result;
	}

	@Override
	public void stopEngine() {
		stats.stop();
		// Play time is captured and reported before reset replaces gameInfo.
		gameInfo.playTime = stats.getActiveTime();
		PlayTimeStat.reportPlayTime(context, gameInfo.playTime,stats);
		reset();

		// Called after reset, so the engine info passed is that of the fresh GameInfo, not of the
		// stopped game.
		listener.onLoginFinished(getEngineInfo());
	}

	public void reportProgress(final int progress) {
		// Progress is reported as status 7 only once startEngine has obtained a view.
		if (gameView != null) {
			dispatchStatus(7, progress, gameInfo.gameName, "");
		}
	}

	public void dispatchStatus(final int status, final int progress,
			final String gameName,final String reason) {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				// Consecutive duplicates are collapsed: statuses 3, 3, 3, 5 arriving in that order
				// leave 3, 5 in startSteps.
				int last = startSteps.size();
				if (last <= 0) {
					startSteps.add(status);
				} else {
					Integer lastInt = startSteps.get(last - 1);
					if (lastInt != null && lastInt != status) {
						startSteps.add(status);
					}
				}
				listener.onEngineMessage(status, progress, gameName, GamePlayer.this,getEngineInfo());

				stats.handleEvent(status, progress, reason, PlayTimeStat.joinIds(startSteps), getPluginVersion(),
						gameInfo != null ? gameInfo.engineName : "");
			}
		};

		// Runs inline on the main thread and otherwise posts to the main-looper handler, so
		// startSteps and the listener are only touched on the main thread.
		if (GameUtils.isMainThread()) {
			r.run();
		} else {
			handler.post(r);
		}
	}

	public void postMessage(int what, Object obj) {
		Message msg = handler.obtainMessage(what);
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	@Override
	public void loadGame(JSONObject config) {
		// Ignored while a config is already loaded; reset or a start failure clears the flag.
		if (!configLoaded) {
			try {
				gameInfo.engineName = config.getString("engineName");
				gameInfo.gameId = config.optString("gameId");
				gameInfo.url = "http://arcade.example/h5Detail.html?gameId=" + gameInfo.gameId;
				String enginePath = null;
				String engineKey = gameInfo.engineName;
				// Both cocos variants share one key for the local engine path lookup.
				if ("cocos-v2".equals(engineKey) || "cocos-v3".equals(engineKey)) {
					engineKey = "cocos";
				}
				if (EngineConfig.localEnginePaths != null && EngineConfig.localEnginePaths.containsKey(engineKey)) {
					enginePath = EngineConfig.localEnginePaths.get(engineKey);
				}
				boolean hasEnginePath = enginePath != null && enginePath.length() > 0;
				// localDebug takes precedence over a registered path; with neither, loadMode keeps
				// its current value, which reset sets to 0.
				if (config.optBoolean("localDebug")) {
					loadMode = 1;
				} else if (hasEnginePath) {
					loadMode = 2;
				}
				String orientation = config.optString("orientation");
				// Any other orientation value leaves gameInfo.orientation unchanged.
				if (orientation.equals("portrait")) {
					gameInfo.orientation = 1;
				} else if (orientation.equals("landscape")) {
					gameInfo.orientation = 0;
				}
				gameInfo.gameName = config.getString("gameName");
				gameInfo.gameIconUrl = config.getString("gameIconUrl");
				gameInfo.gameUrl = config.getString("gameUrl");
				gameInfo.runUrl = config.optString("runUrl");
				configLoaded = true;
				gameInfo.configJson = config.toString();
			} catch (JSONException e) {
				// A missing required field reports -2, and nothing is loaded with the fields set
				// so far.
				dispatchStatus(-2, 0, gameInfo.gameName, e.getMessage());
				return;
			}
			// One proxy is kept per player and only renamed on later loads, so its directory roots
			// are computed once.
			if (proxy == null) {
				proxy = new GameEngineProxy(this, context, gameInfo.engineName);
			} else {
				proxy.setEngineName(gameInfo.engineName);
			}
			EngineManager.getInstance().subscribe(context, gameInfo.engineName, this, loadMode);
		}
	}

	@Override
	public void onHoverMenuChanged(boolean shown) {
		try {
			JSONObject msg = new JSONObject();
			if (shown) {
				msg.put("type", "hover_menu_show");
			} else {
				msg.put("type", "hover_menu_hide");
			}
			if (engine != null) {
				engine.game_engine_send_msg(msg);
			}
		} catch (JSONException e) {
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Message 100 carries the IGameEngine from onEngineReady; handling it here keeps
		// startEngine on the main thread.
		switch (msg.what) {
		case 100:
			engine = (IGameEngine) msg.obj;
			startEngine();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void share() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("title", gameInfo.gameName);
			jsonObject.put("description", "我正在玩" + gameInfo.gameName
					+ "快来和我一块玩吧!");
			jsonObject.put("img_title", gameInfo.gameName);
			jsonObject.put("img_url", gameInfo.gameIconUrl);
			jsonObject.put("url", gameInfo.gameUrl);
			jsonObject.put("from_where",18);
			jsonObject.put("type",0);

		} catch (JSONException e) {
		}

		// shareApi is only assigned in initApis, which must have run first.
		shareApi.share(jsonObject.toString(),null,gameInfo);


		
	}

	/**
	 * Main-looper handler with this player as callback, used by postMessage and by dispatchStatus
	 * off the main thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper(), this);

	@Override
	public JSONObject getEngineInfo() {

		return gameInfo == null? null:gameInfo.engineInfo;
	}


	@Override
	public GamePayApi getGamePayApi() {
		return gamePayApi;
	}

	@Override
	public void initApis(GamePayApi api) {
		gamePayApi = api;
		// All three proxies are built from the api given here; reset clears gamePayApi but leaves
		// these proxies in place.
		userApi = new LoginProxy(gamePayApi);
		shareApi = new ShareProxy(this);
		payApi = new PayProxy(gamePayApi);
	}

	@Override
	public void onLoadStart(EngineConfig task) {
		this.loadTask = task;
		dispatchStatus(1, 0, task.getEngineName(),"");
	}

	@Override
	public void onProgress(EngineConfig task, int progress) {
		dispatchStatus(3, progress, task.getEngineName(),"");
	}

	@Override
	public void onEngineLoadStart(EngineConfig task) {
		dispatchStatus(4, 0, task.getEngineName(),"");
	}

	@Override
	public void onLoadError(EngineConfig task, int code, int rawCode) {
		// Code 0 is ignored. -10 reports status -3 with the network type as reason, -2 reports -1
		// with reason canceled, and any other code reports -1; rawCode travels in the progress
		// slot.
		if ( code != 0) {
			if (code == -10) {
				dispatchStatus(-3, rawCode, task.getEngineName(), String.valueOf(DeviceUtils.getNetworkType(context)));

			} else if ( code == -2){
				dispatchStatus(-1, rawCode, task.getEngineName(), "canceled");
			} else {
				dispatchStatus(-1, rawCode, task.getEngineName(), "");
			}

		}
	}

	@Override
	public void onPagesLoaded(EngineConfig task) {

	}

	@Override
	public void onDownloadStarted(EngineConfig task) {
		// The total byte count is cast to int, so sizes above Integer.MAX_VALUE wrap.
		dispatchStatus(2, (int)task.getTotalBytes(), task.getEngineName(),"");
	}

	@Override
	public void onEngineReady(EngineConfig task, IGameEngine engine) {

		this.loadTask = task;
		// Engine info and proxy paths are set before the engine is posted, so they are in place
		// when startEngine runs. Because postMessage queues message 100, status 5 below is
		// dispatched before startEngine when this runs on the main thread.
		gameInfo.engineInfo = buildEngineInfo();
		this.proxy.setJarPathAndLibDir(task.getJarPath(),task.getLibDir());
		this.postMessage(100,engine);

		dispatchStatus(5, 0, task.getEngineName(),"");

	}

	@Override
	public void onResume() {
		// Resumes only an engine paused by onPause; stats resume either way.
		if (engine != null && paused) {
			engine.game_engine_onResume();
		}
		paused = false;
		stats.resume();
	}

	@Override
	public void onPause() {
		if (engine != null) {
			engine.game_engine_onPause();
		}
		paused = true;
		stats.pause();
	}

	@Override
	public void onReset() {
		reset();

	}

	public void reset() {
		// The session is stopped and the view detached while gameInfo still describes the old
		// game, and gameInfo is replaced last.
		unloadEngine();
		if (engine != null) {
			try {
				engine.game_engine_onPause();
				engine.game_engine_onStop();

			} catch (Exception e) {
			}
			engine = null;
		}
		SandboxManager.clear();
		listener.detachView(gameView,getEngineInfo());
		configLoaded = false;
		loadMode = 0;
		startSteps.clear();
		gamePayApi = null;
		gameView = null;
		gameInfo = new GameInfo();
	}

	@Override
	public GameInfo getGameInfo() {
		return gameInfo;
	}

	@Override
	public boolean tryLoad(LoadInfo info,final ValueCallback<Boolean> valueCallback) {
		if (this.overlayHelper != null&& info != null) {
			// A load tip is shown only for a positive download size and a download state other
			// than 1. States 2 and 3 select the tip's alternate form. A true return means the
			// caller waits for valueCallback.
			if(info.downloadSize > 0 && info.downloadState != 1) {
				this.overlayHelper.showLoadTip(info.downloadSize, info.downloadState == 2 || info.downloadState == 3, this,valueCallback);
				return true;
			}

		}

		return false;
	}

	@Override
	public void onLoadPaused(EngineConfig task) {

	}

	@Override
	public void onEngineError(EngineConfig task, int reason) {
		dispatchStatus(-5, 0, task.getEngineName(),"");
	}


	public void onLoadFinished() {
		dispatchStatus(8, 0, gameInfo.gameName,"");


		// The icon is loaded through TaskRunner after status 8; x5GamePlayer_send_to_desktop reads
		// gameInfo.icon later.
		TaskRunner.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				loadIconBitmap();
			}
		});

	}

	public void onNetworkError() {
		dispatchStatus(-2, 0, gameInfo.gameName,"");

	}
	@Override
	public void reloadGame(){
		if(engine == null){
			// 游戏没有在运行时，重新载入引擎
			reloadEngine();
		} else {
			// 游戏正在运行时，发出重载游戏的指令，交给游戏引擎重载当前的游戏内容
			try {
				JSONObject msg = new JSONObject();
				msg.put("type","reload_game");
				engine.game_engine_send_msg(msg);
			}catch (JSONException e){

			}
		}
	}
	@Override
	public void stopGame(){
		// Stops the EngineManager session only; unlike reset it clears no player state.
		EngineManager.getInstance().stopSession(this.gameInfo.engineName);
	}



	public void unloadEngine() {
		EngineManager.getInstance().stopSession(this.gameInfo.engineName);
	}

	public void reloadEngine() {
		EngineManager.getInstance().subscribe(context,gameInfo.engineName,this,loadMode);
	}


	void loadIconBitmap(){
		String small_iconUrl = gameInfo.gameIconUrl;
		if(!TextUtils.isEmpty(small_iconUrl)){
			gameInfo.icon = GameUtils.loadGameIcon(context,small_iconUrl);
		}
	}

	public GameEngineListener getListener() {
		return listener;
	}

	public PayProxy getPayApi() {
		return  payApi;
	}

	public ShareProxy getShareApi() {
		return shareApi;
	}

	public LoginProxy getUserApi() {
		return userApi;
	}

	@Override
	public void openTopicCircle() {
		// Without a known topic url the bridge is asked to fetch one with this player as host;
		// otherwise the url opens through the listener.
		if(TextUtils.isEmpty(gameInfo.topicUrl)){
			TopicCircleBridge.getInstance().setHost(this);
			TopicCircleBridge.getInstance().setGameId(gameInfo.gameId);
			TopicCircleBridge.getInstance().requestCircleUrl();
		}else {
			if(listener != null){
				listener.onOpenUrl(gameInfo.topicUrl,getEngineInfo());
			}

		}


	}

	public String getPluginVersion() {
        // Empty until a load task has been recorded.
        return loadTask != null ? loadTask.version : "";

    }

	// The engine has no hooks for these.
	@Override
	public void onScreenChanged() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void setAudioEnabled(boolean enabled) {
	}

	@Override
	public String getNickname() {
		// openId is set when login resolves in GameEngineProxy; before that the lookup uses
		// whatever openId gameInfo holds.
		GameUserInfo user = AccountManager.getInstance().getUser(gameInfo.openId);
		return user != null ? user.nickName : "";
	}


}
