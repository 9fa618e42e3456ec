package com.tencent.mtt.game.fake;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mtt.external.gameplayer.inhost.IQBGamePlayerFakeActivity;
import com.tencent.mtt.game.api.GameInfo;
import com.tencent.mtt.game.api.GameNavigator;
import com.tencent.mtt.game.base.impl.GameFactoryImpl;
import com.tencent.mtt.game.bridge.GameJsBridge;
import com.tencent.mtt.game.internal.gameplayer.host.GamePlayerView;

import org.json.JSONObject;

/**
 * The body of the host's player activity: gives the plug-in's environment the app context, shows
 * the game player view, navigates for it, and starts the game its launch intent names (gameId,
 * channel and customData extras).
 */
public class QBGamePlayerFakeActivityImpl implements IQBGamePlayerFakeActivity, GameNavigator {
	private final Activity activity;
	private GamePlayerView view;

	public QBGamePlayerFakeActivityImpl(Activity activity) {
		this.activity = activity;
		// Set in the constructor, so the environment has a context before onCreate builds the
		// view.
		GameFactoryImpl.create().getEnvironment().setApplicationContext(activity.getApplicationContext());
	}

	/**
	 * The host's bridge goes to the view before the game starts, so that its payment handler gets
	 * the game's info.
	 */
	public void onCreate(Bundle savedInstanceState) {
		view = new GamePlayerView(activity);
		activity.setContentView(view);
		// The navigator is set before startGame, so the game can leave or open links from its
		// first moment.
		view.setNavigator(this);
		if (activity instanceof GameJsBridge) {
			view.onBridgeReady((GameJsBridge) activity);
		}
		Intent intent = activity.getIntent();
		GameInfo info = new GameInfo();
		// A missing extra leaves its field null.
		info.gameId = intent.getStringExtra("gameId");
		info.channel = intent.getStringExtra("channel");
		info.customData = intent.getStringExtra("customData");
		view.startGame(info);
	}

	public void onStart() {
		view.onActivityStart();
	}

	public void onResume() {
		view.onResume();
	}

	public void onPause() {
		view.onPause();
	}

	public void onStop() {
		view.onActivityStop();
	}

	public boolean openUrl(String url) {
		// A URL no app can open makes startActivity throw. Otherwise the answer is always true.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return true;
	}

	public void navigateTo(JSONObject data, boolean finish) {
		// The data is not read. This only leaves the game, by finishing it or by moving it to the
		// back.
		navigateTo((Intent) null, finish);
	}

	/** Leaves the game: starts a given intent, then closes the game or moves it to the back. */
	public void navigateTo(Intent intent, boolean finish) {
		if (intent != null) {
			activity.startActivity(intent);
		}
		if (finish) {
			activity.finish();
		} else {
			// true moves the whole task back even when this activity is not its root.
			activity.moveTaskToBack(true);
		}
	}
}
