package com.tencent.mtt.game.api;

import android.view.View;

import com.tencent.mtt.game.base.event.ActionEvent;

import org.json.JSONObject;

/**
 * What the game player tells its view: the engine's view, load status, URLs to open and the end
 * of the game.
 */
public interface GameEngineListener {

	/**
	 * Actions of the loading panel and the menu on the player.
	 */
	interface EngineCallback {
		void reloadGame();

		void stopGame();

		void share();

		void openTopicCircle();

		void onHoverMenuChanged(boolean shown);
	}

	/**
	 * attachView and detachView take the same view object, so the listener can pair them.
	 */
	void attachView(View view, JSONObject params);

	void detachView(View view, JSONObject params);

	/**
	 * what names the message; arg1, arg2 and extraData carry its data, and callback lets the panel
	 * reload, stop or share.
	 */
	void onEngineMessage(int what, int arg1, String arg2, EngineCallback callback, JSONObject extraData);

	boolean onOpenUrl(String url, JSONObject data);

	void onLoginFinished(JSONObject data);

	void onGameResume();

	/**
	 * An action the game asks for on its menu; true when it passed the filters.
	 */
	boolean onActionEvent(ActionEvent event);
}
