/*
 * Hosts a game engine inside a frame layout and drives it from launch to exit: the constructor
 * attaches a loading panel, creates the engine and the launch controller, and `startGame` hands
 * the game to that controller. The controller's callbacks feed `onGameReady`, which loads the game
 * with the run parameters. Engine messages update the load phase and the loading panel until
 * message 8 removes the panel and schedules creation of the share panel on the main-thread
 * handler. `gameParams`, `sharePanel`, `loadingPanel`, `loadPhase`, `progress` and `startTime` are
 * shared between these callbacks and the stat reports. Key events, window focus and display-mode
 * changes adjust the overlay and immersive flags, and a login result clears input-method
 * references by reflection.
 */
package com.tencent.mtt.game.internal.gameplayer.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.tencent.mtt.game.api.BaseGameView;
import com.tencent.mtt.game.api.DeviceInfo;
import com.tencent.mtt.game.api.GameEngine;
import com.tencent.mtt.game.api.GameEngineListener;
import com.tencent.mtt.game.api.GameEventListener;
import com.tencent.mtt.game.api.GameInfo;
import com.tencent.mtt.game.api.GameModeListener;
import com.tencent.mtt.game.api.GameNavigator;
import com.tencent.mtt.game.bridge.GameJsBridge;
import com.tencent.mtt.game.stat.GameStatReporter;
import com.tencent.mtt.game.util.model.GameEventData;
import com.tencent.mtt.game.util.model.GameUserInfo;
import com.tencent.mtt.game.base.event.ActionEvent;
import com.tencent.mtt.game.base.util.DeviceUtils;
import com.tencent.mtt.game.util.GameUtils;
import com.tencent.mtt.game.base.utils.UrlUtils;
import com.tencent.mtt.game.internal.gameplayer.GamePlayer;
import com.tencent.mtt.game.internal.gameplayer.view.GameViewController;
import com.tencent.mtt.game.internal.gameplayer.floatball.FloatBallHost;
import com.tencent.mtt.game.internal.gameplayer.host.floatball.OverlayView;
import com.tencent.mtt.game.internal.gameplayer.host.floatball.ViewContainer;
import com.tencent.mtt.game.internal.gameplayer.stat.StatManager;
import com.tencent.mtt.game.internal.gameplayer.thread.MainThreadExecutor;
import com.tencent.mtt.game.internal.account.GameBridge;
import com.tencent.mtt.game.internal.account.session.AccountManager;
import com.tencent.mtt.game.internal.user.login.LoginHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All the UI for games
 * 
 */
public class GamePlayerView extends BaseGameView implements Handler.Callback,
		GameEngineListener, GameEventListener,
		GamePlayerController.GameStateListener, OverlayView.OverlayListener,
		ViewContainer, KeyboardVisibilityDetector.KeyboardListener,
		GameResultListener, GameActionListener {
	/**
	 * View last passed to `attachView`; while the loading panel is detached, back-key presses are
	 * offered to it first, and `detachView` clears it.
	 */
	private View contentView;

	/**
	 * Source of the platform type; only type 1 shows or schedules the floating overlay.
	 */
	private DeviceInfo gameConfig;
	/**
	 * A controller for view display and activity handling
	 */
	private GameViewController displayController;

	/**
	 * Controller for game launch process
	 */
	private GamePlayerController launchManager;

	/**
	 * Overlay shown while the game is loading in floating mode
	 */
	protected OverlayView overlayView;
	/**
	 * A panel for displaying various status while opening the game
	 */
	GameLoadingPanel loadingPanel;
	/**
	 * A panel for share functions, and share panel performs actions when
	 * engine ready
	 */
	FloatBallHost sharePanel;

	/**
	 * Copied from `GameInfo` at the end of `startGame`; `onGameReady` writes it as "x5custom", or
	 * removes that key when it is empty.
	 */
	private String customData = "";
	/**
	 * Copied from `GameInfo` with `customData`; written to `gameParams` as "ch", or removed when
	 * empty.
	 */
	private String channel = "";

	/**
	 * The game engine
	 */
	protected GameEngine gameEngine;

	/**
	 * Set through `setNavigator`; `onExit` and `onLogin` check it for null before use.
	 */
	private GameNavigator navigator;
	/**
	 * Created in `onBridgeReady`; until then the `setConfig` call in `startGame`, the qbId check
	 * in `onActionEvent` and the stored-user login path in `requestLogin` are all skipped.
	 */
	GameBridge paymentHandler;

	/**
	 * Receives the status changes forwarded by this view
	 */
	protected GameEventListener eventListener;
	/**
	 * The constructor points this at the view itself, so engine-info results merge into
	 * `gameParams` unless `setResultListener` replaces it.
	 */
	protected GameResultListener resultListener;

	/**
	 * When null, a click on the overlay switches the display mode to 1 itself instead of reporting
	 * the current mode.
	 */
	protected GameModeListener modeListener;
	/**
	 * Built with this view as its listener, so keyboard changes arrive at `onKeyboardHidden` and
	 * `onKeyboardShown`.
	 */
	protected KeyboardVisibilityDetector keyboardDetector;

	/**
	 * Run info from the launch controller, with "x5custom" and "ch" adjusted in `onGameReady`.
	 * `onRestart` reloads it, `onLogin` and `requestLogin` pass it on, and `onResult` merges
	 * engine info into it.
	 */
	private JSONObject gameParams;

	/**
	 * Construction time in ms. The load-finished report measures cost from it, and
	 * `reportExitStat` zeroes it, so only the first exit report carries a cost.
	 */
	private long startTime;
	/**
	 * Stays 0 until engine message 1, 2 or 7 arrives.
	 */
	private int loadPhase = 0;
	/**
	 * Stays -1 until a phase message arrives; `buildStatusString` leaves progress out unless it is
	 * above 0.
	 */
	private int progress = -1;

	@Override
	public void setNavigator(GameNavigator navigator) {
		this.navigator = navigator;
	}

	public void setResultListener(GameResultListener listener) {
		this.resultListener = listener;
	}

	/**
	 * Builds a default `DeviceInfo` from the same context.
	 */
	public GamePlayerView(Context context) {
		this(context, new DeviceInfo(context));
	}

	public GamePlayerView(Context context, DeviceInfo config) {
		super(context);
		// Taken first, so the reported costs include panel and engine setup.
		startTime = System.currentTimeMillis();
		// Must be assigned before `initLoadingPanel` and `GamePlayer`, since both read this field.
		this.context = context;
		this.gameConfig = config;
		this.displayController = new GameViewController(this, gameConfig, this);

		keyboardDetector = new KeyboardVisibilityDetector(this, this);

		this.setFocusableInTouchMode(true);
		this.setBackgroundColor(Color.WHITE);
		// The loading panel is attached before the engine exists, so it covers the view from the
		// start.
		this.initLoadingPanel();

		this.gameEngine = new GamePlayer(this.context, this);
		// Registers this view as the controller's callback for launch state changes.
		launchManager = new GamePlayerController(context);
		launchManager.setCallback(this);

		this.setResultListener(this);

	}

	/**
	 * Queries engine info on the `StatManager` executor. Only a non-null `JSONObject` result is
	 * passed on, and `resultListener` is checked inside the task, so a listener that is missing at
	 * run time drops the result.
	 */
	private void reportEngineInfo() {
		Runnable task = new Runnable() {
			public void run() {
				if (gameEngine != null && resultListener != null) {
					final Object result = gameEngine.invokeMethod(
							"x5gameframework_getEngineInfo", null);
					if (result != null && result instanceof JSONObject) {
						// The result is merged into gameParams on the main thread, which reads
						// and replaces it.
						MainThreadExecutor.post(new Runnable() {
							public void run() {
								resultListener.onResult(0, result);
							}
						});
					}
				}
			}
		};

		StatManager.getInstance().execute(task);

	}

	/**
	 * Returns the engine's start step, or "" when the engine is null or returns a non-string. It
	 * is used as `stepStatus` in exit reports and as `expand` in the load-finished report.
	 */
	private String getStartStep() {

		if (gameEngine != null) {
			Object obj = gameEngine.invokeMethod(
					"x5gameframework_getStartStep", null);
			if (obj != null && obj instanceof String)
				return ((String) obj);
		}
		return "";
	}

	/**
	 * Same pattern as `getStartStep`: a non-string or null result becomes "".
	 */
	private String getPluginVersion() {

		if (gameEngine != null) {
			Object obj = gameEngine.invokeMethod(
					"x5gameframework_getPluginVersion", null);
			if (obj != null && obj instanceof String)
				return ((String) obj);
		}
		return "";
	}

	/**
	 * Reports leaving during loading, with the cost, the last load phase and a status string. Once
	 * `startTime` has been zeroed, later calls send no cost.
	 */
	private void reportExitStat() {
		GameEventData data = GameEventData.create(10, 0);
		if (startTime > 0) {
			data.cost = System.currentTimeMillis() - startTime;
			startTime = 0;
		}
		String result = getStartStep();
		data.phase = loadPhase;
		// `oldExpand` is always "" here, so it is never included. For example, step "s", progress
		// 40 and version "v" give "stepStatus:s,progress:40,pluginVersion:v".
		data.expand = buildStatusString("", result, progress, getPluginVersion());
		data.realTime = true;
		GameStatReporter.getInstance().reportEventInfo(data);
	}

	private String buildStatusString(String oldExpand, String stepStatus,
			int progress, String pluginVersion) {
		// Adds only non-empty parts, in a fixed order and separated by commas. A progress of 0 or
		// -1 is dropped, and when every part is empty the result is "".
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(oldExpand))
			sb.append("oldExpand:" + oldExpand);
		if (!TextUtils.isEmpty(stepStatus)) {
			if (sb.length() > 0)
				sb.append(",");
			sb.append("stepStatus:" + stepStatus);
		}

		if (progress > 0) {
			if (sb.length() > 0)
				sb.append(",");
			sb.append("progress:" + progress);
		}

		if (!TextUtils.isEmpty(pluginVersion)) {
			if (sb.length() > 0)
				sb.append(",");
			sb.append("pluginVersion:" + pluginVersion);
		}
		return sb.toString();
	}

	/**
	 * Clear the input method service
	 * 
	 * @param c
	 */
	private void clearInputMethodViews(Context c) {
		// Lookups are by reflection, and every `Throwable` is swallowed. When `context` is not an
		// `Activity`, the failed cast ends the `windowDismissed` attempt, but field clearing still
		// runs.
		if (c == null) {
			return;
		}
		// Private `InputMethodManager` field names. Each field is tried in its own try block, so a
		// field missing on one platform version does not stop the others.
		String[] viewPath = { "mCurRootView", "mServedView", "mNextServedView" };
		InputMethodManager imm = (InputMethodManager) c
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// The input method service would still keep a reference to the
		// container view
		// we need to free it
		if (imm != null) {
			try {
				Method method = imm.getClass().getMethod("windowDismissed",
						IBinder.class);
				method.invoke(
						imm,
						((Activity) context).getWindow().getDecorView()
								.getWindowToken());
			} catch (Throwable e) {
			}

			for (String viewName : viewPath) {
				try {
					Field field = imm.getClass().getDeclaredField(viewName);
					if (!field.isAccessible()) {
						field.setAccessible(true);
					}
					Object view = field.get(imm);
					// Only views whose context is `c` are cleared, so references belonging to
					// other windows stay in place.
					if (view != null && view instanceof View
							&& ((View) view).getContext() == c) {
						field.set(imm, null);
					}
				} catch (Throwable e) {
				}
			}
		}
	}

	/**
	 * startGame a game in the view
	 * 
	 * @param info
	 */
	@Override
	public void startGame(GameInfo info) {
		// A null info or an empty `gameId` does nothing. After the id comparison, 1 resets state
		// before launching, 0 returns, and any other value launches without a reset.
		if (info == null || TextUtils.isEmpty(info.gameId)) {
			return;
		}

		if (this.gameEngine != null && launchManager != null) {
			int result = launchManager.compareGameId(info.gameId);
			// 1: reset the share panel and the engine, 0: nothing to do
			if (result == 1) {
				// With the share panel cleared, the next engine message 8 builds a new one in
				// `handleMessage`.
				this.sharePanel = null;
				AccountManager.getInstance().reset();

				// The engine is released before initLoadingPanel re-attaches the loading panel, so the
				// panel goes up over an engine that is no longer running.
				this.gameEngine.onReset();
				this.initLoadingPanel();

			} else if (result == 0) {
				return;
			}

		}
		// The entry event is reported before the controller starts loading.
		applyEntry(info);
		if (paymentHandler != null)
			paymentHandler.setConfig(info);
		// start loading the game
		launchManager.startGame(info);

		customData = info.customData;
		channel = info.channel;

	}

	/**
	 * Points the stat reporter at the new game id and channel, then reports event 10 carrying the
	 * game id. The local `channel` shadows the field.
	 */
	private void applyEntry(GameInfo info) {
		// initialize stat report manager and report launch event
		String gameId = info.gameId;
		String channel = info.channel;
		GameStatReporter.getInstance().setGameId(gameId);
		GameStatReporter.getInstance().setChannel(channel);

		GameEventData data = GameEventData.create(10);
		data.gameId = gameId;
		GameStatReporter.getInstance().reportEventInfo(data);
	}

	/**
	 * Hide the share panel
	 */
	@Override
	public void onHide() {
		if (this.sharePanel != null)
			this.sharePanel.setVisibility(View.GONE);
	}

	/**
	 * Show the share panel and drop the loading overlay
	 */
	@Override
	public void onShow() {
		if (this.sharePanel != null)
			this.sharePanel.setVisibility(View.VISIBLE);

		// Dropping the reference lets showOverlay build a fresh OverlayView with id 1000 the
		// next time the floating loading overlay is needed.
		this.overlayView = null;
	}

	@Override
	public void onEngineReady() {
		int orientation = this.launchManager.getOrientation();
		// Game orientation 0 gets orientation 2. Game orientation 1 and every other value get
		// orientation 3.
		if (orientation == 1) {
			this.displayController.setOrientation(3);
		} else if (orientation == 0) {
			this.displayController.setOrientation(2);
		} else {
			this.displayController.setOrientation(3);
		}
	}

	/**
	 * Enter immersive mode while the display is floating, otherwise leave it
	 */
	public void refreshImmersiveMode() {
		// Called after each status change and whenever window focus returns, so the system UI
		// flags follow the current floating state.
		if (this.displayController.isFloating()) {
			enterImmersiveMode(this);
		} else {
			exitImmersiveMode(this);
		}
	}

	/**
	 * Game is ready to start
	 */
	@Override
	public void onGameReady() {
		if (loadingPanel != null)
			loadingPanel.cancelInfoMessage();
		if (gameEngine != null) {
			// The run-info object is edited in place. Removing empty keys stops a value from an
			// earlier game from reaching the engine.
			gameParams = launchManager.getRunInfo();
			try {
				if (!TextUtils.isEmpty(customData)) {
					gameParams.put("x5custom", customData);

				} else {
					// clear this in the gameParams
					gameParams.remove("x5custom");
				}

				if (!TextUtils.isEmpty(channel)) {
					gameParams.put("ch", channel);
				} else {
					gameParams.remove("ch");
				}
			} catch (JSONException e) {
			}
			// `onRestart` reloads the engine with this same `gameParams` object.
			gameEngine.loadGame(gameParams);
			GameUtils.mergeJson(this.gameParams, null);
		}
	}

	@Override
	public void onGameError() {
		if (loadingPanel != null)
			loadingPanel.showGameInfoError();
	}

	@Override
	public void onEngineUnsupported() {
		if (loadingPanel != null)
			loadingPanel.showCpuUnsupported();
	}

	/**
	 * Handle pause
	 */
	@Override
	public void onPause() {
		this.gameEngine.onPause();
	}

	/**
	 * Handle resume
	 */
	@Override
	public void onResume() {
		this.gameEngine.onResume();
	}

	/**
	 * A game is loading, call the controller to update its status
	 * 
	 * @param oldMode
	 */
	@Override
	public void onStatusChanged(int oldMode, int newMode) {
		// New modes 0 and 1 react only to old mode 2, and new mode 2 reacts only to old modes 0 and
		// 1. Every other pair still refreshes immersive mode and is still forwarded to eventListener.
		if (newMode == 0) {
			if (oldMode == 2) {
				onScreenChanged();
				scheduleOverlayHide();
			}
		} else if (newMode == 1) {
			if (oldMode == 2) {
				onScreenChanged();
				scheduleOverlayHide();
			}
		} else if (newMode == 2) {
			if (oldMode == 0) {
				this.onResume();
				this.showOverlay();
			} else if (oldMode == 1) {
				this.onResume();
				this.showOverlay();
			}
		}

		refreshImmersiveMode();

		if (eventListener != null) {
			eventListener.onStatusChanged(oldMode, newMode);
		}
	}

	/**
	 * `updateLoadPhase` runs first for every message, so an exit report sent afterwards carries
	 * the latest phase and progress.
	 */
	@Override
	public void onEngineMessage(int what, int arg1, String arg2,
			GameEngineListener.EngineCallback callback, JSONObject extraData) {
		updateLoadPhase(what, arg1);

		if (what == 8) {
			// The panel is detached and nulled here, so `isTipShowing` turns false and later
			// back-key presses go to the content view or the share panel.
			detachLoadingPanel();
			GameEventData data = GameEventData.createFinished(10);

			data.expand = getStartStep();
			data.cost = System.currentTimeMillis() - startTime;
			GameStatReporter.getInstance().reportEventInfo(data);
			// The share panel is built later through the handler's message 3 on the main looper,
			// not inside this callback.
			this.handler.sendEmptyMessage(3);
		} else {
			// After message 8 the panel is null, so later messages reach only this method.
			if (this.loadingPanel != null)
				this.loadingPanel.onEngineMessage(what, arg1, arg2, callback,
						extraData);
		}

		// Message 5 starts an engine-info query on the stat executor. Its JSON result comes back
		// through onResult with what 0, on the main thread.
		if (what == 5) {
			reportEngineInfo();
		}
	}

	/**
	 * Only messages 1, 2 and 7 change the load phase. Message 1 resets progress to 0, while 2
	 * and 7 take arg1 as the progress.
	 */
	private void updateLoadPhase(int what, int arg1) {
		switch (what) {
		case 1:
			loadPhase = 2;
			progress = 0;
			break;
		case 2:
			// For example, message 2 with arg1 40 sets phase 1 and progress 40, and an exit report
			// then contains "progress:40".
			loadPhase = 1;
			progress = arg1;
			break;
		case 7:
			loadPhase = 3;
			progress = arg1;
			break;
		default:
			break;
		}
	}

	/**
	 * Only `what` 0 with a `JSONObject` is used; it is merged into `gameParams`. Any other `what`
	 * or payload is ignored.
	 */
	@Override
	public void onResult(int what, Object result) {
		if (what == 0) {
			if (result instanceof JSONObject) {
				GameUtils.mergeJson(gameParams, (JSONObject) result);
			}
		}
	}

	/**
	 * Wraps the code as int "result" and the JSON text as "data" in a Bundle; "data" is left out
	 * when the result is null.
	 */
	@Override
	public void onCustomResult(int what, JSONObject result) {
		if (gameEngine != null) {
			Bundle b = new Bundle();
			b.putInt("result", what);
			if (result != null) {
				b.putString("data", result.toString());
			}
			gameEngine.invokeMethod("onCustomResult", b);
		}
	}

	/**
	 * True while the loading panel is attached. This decides how the back key is handled and what
	 * flag is passed to `navigateTo`.
	 */
	public boolean isTipShowing() {
		return loadingPanel != null ? loadingPanel.isAttached() : false;
	}

	/**
	 * A callback from engine to handle JS events
	 * 
	 * @param event
	 * @return
	 */
	@Override
	public boolean onActionEvent(final ActionEvent event) {
		// With filterMode 2, listed openIds are rejected; with filterMode 1, only listed openIds
		// pass. Null `filterIds` or any other mode skips the filter. Any exception, such as a
		// failed game-info lookup, rejects the event.
		try {

			String openId = getGameInfo().openId;

			if (event.filterMode == 2) {
				if (event.filterIds != null
						&& event.filterIds.contains(openId)) {

					return false;
				}

			} else if (event.filterMode == 1) {

				if (event.filterIds != null
						&& !event.filterIds.contains(openId)) {

					return false;
				}

			}

			// verify the QB id of the user
			if (!TextUtils.isEmpty(event.qbId) && paymentHandler != null) {
				GameUserInfo userInfo = paymentHandler.getUserInfo(openId);
				// The event is rejected when the user is unknown, when `valid` equals 1, or when
				// the stored qbId differs from the event's.
				if (userInfo == null || userInfo.valid == 1
						|| !event.qbId.equals(userInfo.qbId)) {
					return false;
				}
			}

		} catch (Throwable e) {
			return false;
		}

		// Handling is posted to the main thread. The `true` returned only means the event was
		// accepted, not that the action succeeded.
		MainThreadExecutor.post(new Runnable() {
			public void run() {
				handleAction(event);
			}
		});
		return true;
	}

	/**
	 * Types 1, 2, 5 and unknown types map to an empty target. Every type except 1 still reaches
	 * `performAction`, even with an empty target, provided the share panel exists.
	 */
	public void handleAction(ActionEvent actionEvent) {
		String target = "";
		switch (actionEvent.type) {
		case 0:
			target = "usercenter";
			break;
		case 1:
			target = "";
			break;
		case 2:
			target = "";
			break;
		case 3:
			target = "community";
			break;
		case 4:
			target = "share";
			break;
		case 5:
			target = "";
			break;
		default:
			break;
		}
		// type 1 performs no panel action
		if (actionEvent.type != 1 && sharePanel != null) {
			sharePanel.performAction(actionEvent.actionId, actionEvent.code,
					target, actionEvent.extra);
		}
	}

	/**
	 * Reads the current configuration orientation for the display controller, then notifies the
	 * engine.
	 */
	@Override
	public void onScreenChanged() {
		this.displayController.onOrientationChanged(context.getResources()
				.getConfiguration().orientation);
		this.gameEngine.onScreenChanged();
	}

	/**
	 * Open a page with url
	 * 
	 * @param url
	 * @param data
	 * @return
	 */
	@Override
	public boolean onOpenUrl(String url, JSONObject data) {
		// The `data` argument is ignored; only the URL is passed to the navigator.
		return this.navigator.openUrl(url);
	}

	/**
	 * Set orientation of current view
	 * 
	 * @param orientation
	 */
	public void setScreenOrientation(final int orientation) {
		// Passes the value to the controller's `setMode`. `onOverlayClick` passes 1 and
		// `onLoginFinished` passes 0.
		displayController.setMode(orientation);
	}

	@Override
	public void onLoadStart() {
		if (loadingPanel != null)
			loadingPanel.showGameInformation();
	}

	/**
	 * Reacts only to the overlay with id 1000, the id `showOverlay` assigns.
	 */
	@Override
	public void onOverlayClick(View overlay) {
		if (overlay.getId() == 1000) {
			if (this.modeListener == null) {
				this.setScreenOrientation(1);
			} else {
				this.modeListener
						.onModeChanged(this.displayController.mode);
			}
		}
	}

	/**
	 * Request login
	 */
	@Override
	public void requestLogin() {
		// Requires an `Activity` context. When a stored user exists for the configured game id,
		// the login helper is launched directly. Otherwise a login view is built and attached as
		// the content view.
		if (this.getContext() == null || !(this.getContext() instanceof Activity))
			return;

		if (paymentHandler != null) {
			GameInfo gameInfo = paymentHandler.getConfig();
			if (gameInfo != null && !TextUtils.isEmpty(gameInfo.gameId)) {
				GameUserInfo userInfo = AccountManager.getInstance()
						.getUserByGameId(gameInfo.gameId);
				if (userInfo != null) {
					LoginHelper.getInstance().launch(gameInfo,
							paymentHandler.getLoginType(), userInfo,
							(Activity) this.getContext());
					return;
				}
			}
		}
		LoginHelper.getInstance().setGame(paymentHandler);
		View view = LoginHelper.buildLoginView("", "");
		attachView(view, gameParams);

	}

	/**
	 * Login is finished, navigate with the data and release the share panel
	 * 
	 * @param data
	 */
	@Override
	public void onLoginFinished(JSONObject data) {
		// Runs in order: reset stats, navigate (the flag is true once the loading panel is gone),
		// set display mode 0, free input-method references, then drop the share panel from account
		// listening.
		GameStatReporter.getInstance().reset();
		this.navigator.navigateTo(data, loadingPanel == null
				|| !loadingPanel.isAttached());
		setScreenOrientation(0);

		clearInputMethodViews(this.context);

		// Reset account info and share button
		AccountManager.getInstance().removeListener(sharePanel);
		this.sharePanel = null;
	}

	/**
	 * Nulling the panel makes a later `initLoadingPanel` create a fresh one.
	 */
	void detachLoadingPanel() {
		if (loadingPanel != null) {
			loadingPanel.detachFrom(this);
			loadingPanel = null;
		}
	}

	void attachLoadingPanel() {
		if (loadingPanel != null) {
			loadingPanel.attachTo(this,
					new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Reuses an existing panel and creates one only when it is null; the panel is attached on each
	 * call.
	 */
	void initLoadingPanel() {
		if (loadingPanel == null) {
			loadingPanel = new GameLoadingPanel(context);
			loadingPanel.setActionListener(this);
		}
		attachLoadingPanel();

	}

	/**
	 * On KitKat and later, applies sticky immersive mode, which hides both the status bar and the
	 * navigation bar.
	 */
	public void enterImmersiveMode(View decor) {
		if (DeviceUtils.getSdkInt() >= Build.VERSION_CODES.KITKAT) {
			if (decor != null) {
				int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				applySystemUiFlags(decor, flags);
			}
		}
	}

	public void exitImmersiveMode(View decor) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (decor != null) {
				int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				// All flags are cleared only when any of these five is set. For example, with only
				// `FULLSCREEN` set, the AND is non-zero and visibility becomes 0; with none set,
				// nothing changes.
				boolean isFullViewMode = (decor.getSystemUiVisibility() & flags) != 0;
				if (isFullViewMode) {
					applySystemUiFlags(decor, 0);
				}
			}
		}
	}

	/**
	 * Exceptions from `setSystemUiVisibility` are swallowed.
	 */
	private void applySystemUiFlags(View decor, int flag) {
		if (decor != null)
			try {
				decor.setSystemUiVisibility(flag);
			} catch (Exception e) {
			}
	}

	/**
	 * A game-information error reruns the whole launch. Any other state, including having no panel
	 * (treated as `NONE`), reloads the engine with the previous `gameParams`.
	 */
	@Override
	public void onRestart() {
		GameLoadingPanel.ErrorState error = loadingPanel != null ? loadingPanel
				.getErrorState() : GameLoadingPanel.ErrorState.NONE;
		if (error == GameLoadingPanel.ErrorState.ERROR_GAME_IMFORATION) {
			launchManager.relaunch();
		} else if (gameEngine != null) {
			gameEngine.loadGame(gameParams);
		}
	}

	/**
	 * 点击了退出游戏
	 */
	@Override
	public void onExit() {
		// Navigates with a null intent and the flag set to true.
		if (this.navigator != null)
			this.navigator.navigateTo((Intent) null, true);
	}

	/**
	 * Screen orientation is changed
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// Only the display controller is updated here; `onScreenChanged` is what also notifies the
		// engine.
		super.onConfigurationChanged(newConfig);
		this.displayController.onOrientationChanged(newConfig.orientation);
	}

	/**
	 * Getter of game information
	 * 
	 * @return
	 */
	public com.tencent.mtt.game.api.util.model.GameInfo getGameInfo() {
		// Returns the `api.util.model` `GameInfo` type, not the `GameInfo` that `startGame` takes.
		return gameEngine.getGameInfo();
	}

	/**
	 * Open user center
	 */
	@Override
	public void openUserCenter(String qbId) {
		openUserCenter(qbId, this.gameEngine.getNickname());
	}

	/**
	 * Open a user center
	 * 
	 * @param qbId
	 *            QB id of the current user
	 * @param nickName
	 *            Nick name of the current user
	 */
	@Override
	public void openUserCenter(String qbId, String nickName) {
		// Null or empty values become "", and the nickname is URL-encoded. Environment 0 picks the
		// first template. `String.format` fills the placeholders in order and ignores extra
		// arguments.
		qbId = TextUtils.isEmpty(qbId) ? "" : qbId;
		nickName = TextUtils.isEmpty(nickName) ? "" : UrlUtils.encode(nickName);
		String url = GameUtils.getEnvironment() == 0 ? "http://games.example/?ch=003503&qbid=%s#/usercenter"
				: "http://games-test.example/?ch=003503&qbid=%s&nickname=%s#/usercenter";
		url = String.format(url, qbId, nickName);
		navigator.openUrl(url);
	}

	/**
	 * Handle the back key and swallow the volume keys
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back-key press while the loading panel shows sends the exit report, pauses the engine
		// and consumes the key. Otherwise the content view gets it first, then the share panel is
		// dismissed. Back-key releases fall through to the else branch.
		boolean result = false;

		if (this.gameEngine != null && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (this.isTipShowing()) {
				reportExitStat();
				this.gameEngine.onPause();
				result = true;
			} else {
				if (this.contentView != null) {
					result = this.contentView.dispatchKeyEvent(event);
				}

				if (this.sharePanel != null && !result && event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {

					this.sharePanel.dismiss(true);
					result = true;
				}
			}
		} else {
			// Volume key presses return false without dispatching to child views, so they are
			// never delivered to the game.
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event
							.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)) {
				result = false;
			} else {
				result = super.dispatchKeyEvent(event);
			}
		}
		return result;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) {
			this.refreshImmersiveMode();
			if (DeviceUtils.getSdkInt() >= Build.VERSION_CODES.KITKAT) {
				handler.sendEmptyMessage(MESSAGE_REQUEST_LAYOUT);
			}
		}
	}

	@Override
	public void onLogin() {
		if (this.navigator != null)
			this.navigator.navigateTo(gameParams, loadingPanel == null
					|| !loadingPanel.isAttached());
	}

	@Override
	public void onActivityStop() {
		if (this.gameEngine != null)
			gameEngine.onStop();
	}

	@Override
	public void onActivityStart() {
		if (this.gameEngine != null)
			gameEngine.onStart();
	}

	@Override
	public void onActivityPause() {
		if (this.gameEngine != null)
			gameEngine.onPause();
	}

	@Override
	public void onAudioEnabled() {
		if (this.gameEngine != null)
			gameEngine.setAudioEnabled(true);
	}

	/**
	 * Platform type 1 only. The overlay is created once with id 1000, and a pending hide is
	 * cancelled so it cannot close the overlay just shown.
	 */
	public void showOverlay() {
		if (gameConfig.getPlatformType() == 1) {
			// The share panel exists only after engine message 8, and login clears it.
			if (this.sharePanel != null)
				this.sharePanel.prepareOverlay();
			if (this.overlayView == null) {
				this.overlayView = new OverlayView(this.context,
						DeviceUtils.getScreenInfo(), this);
				this.overlayView.setId(1000);
			}
			this.handler.removeMessages(MESSAGE_HIDE_OVERLAY);
			this.overlayView.show();
		}
	}

	/**
	 * Replaces any pending hide, so repeated calls push the hide back a full delay each time.
	 */
	public void scheduleOverlayHide() {
		if (gameConfig.getPlatformType() == 1) {
			this.handler.removeMessages(MESSAGE_HIDE_OVERLAY);
			this.handler.sendEmptyMessageDelayed(MESSAGE_HIDE_OVERLAY,
					MESSAGE_HIDE_OVERLAY_DELAY);
		}
	}

	/**
	 * Handler message ids; `handleMessage` also handles the literal 3, sent after engine message
	 * 8.
	 */
	private static final int MESSAGE_HIDE_OVERLAY = 1;
	private static final int MESSAGE_REQUEST_LAYOUT = 2;
	/**
	 * Delay in milliseconds, as `sendEmptyMessageDelayed` expects.
	 */
	private static final int MESSAGE_HIDE_OVERLAY_DELAY = 1000;

	/**
	 * The field initializer runs before the constructor body. Messages are handled on the main
	 * looper by `handleMessage`.
	 */
	private Handler handler = new Handler(Looper.getMainLooper(), this);
	private Context context;

	/**
	 * Returns false for message ids it does not handle.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		boolean result = true;

		if (msg.what == MESSAGE_HIDE_OVERLAY) {
			if (overlayView != null)
				overlayView.hide();
		} else if (msg.what == MESSAGE_REQUEST_LAYOUT) {
			if (getParent() != null)
				getParent().requestLayout();
		} else if (msg.what == 3) {
			// The share panel is built only once per launch and registered for account changes.
			// Its view is added only when its ready callback fires.
			if (sharePanel == null) {
				sharePanel = new FloatBallHost((Activity) getContext(),
						gameEngine, this);

				AccountManager.getInstance().addListener(sharePanel);
				sharePanel.setReadyListener(new FloatBallHost.ReadyListener() {
					@Override
					public void onReady() {
						addView(sharePanel.getView());
					}
				});
			}
		} else {
			result = false;

		}
		return result;
	}

	/**
	 * Game is resumed, let the loading panel know
	 */
	@Override
	public void onGameResume() {
		if (loadingPanel != null)
			loadingPanel.onGameResume();
	}

	@Override
	public void onAudioDisabled() {
		if (this.gameEngine != null)
			gameEngine.setAudioEnabled(false);
	}

	@Override
	public void onKeyboardHidden() {
		// Keyboard is hidden, restore the immersive mode
		enterImmersiveMode(this);
	}

	@Override
	public void onKeyboardShown() {

	}

	/**
	 * Keeps the new view as `contentView` without removing the previous one. Adding at index 0
	 * keeps it beneath children added later. `params` is unused.
	 */
	@Override
	public void attachView(View view, JSONObject params) {
		contentView = view;
		view.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (view.getParent() == null) {
			addView(view, 0);
		}
	}

	/**
	 * Removes every child, including the loading panel and the share panel's view, whatever `v`
	 * is.
	 */
	@Override
	public void detachView(View v, JSONObject params) {
		removeAllViews();
		contentView = null;
	}

	/**
	 * The engine receives its APIs through the new `GameBridge`, and from then on `paymentHandler`
	 * is non-null.
	 */
	@Override
	public void onBridgeReady(GameJsBridge bridge) {
		paymentHandler = new GameBridge(context, bridge);
		gameEngine.initApis(paymentHandler);
	}

}
