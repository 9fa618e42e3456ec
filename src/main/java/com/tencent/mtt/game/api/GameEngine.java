/*
 * Calls the game view makes on the game player: load a game from its JSON config, forward pause,
 * resume, start, stop, audio and screen changes, hand over the pay API, and stop the engine.
 */
package com.tencent.mtt.game.api;

import android.os.Bundle;

import com.tencent.mtt.game.api.util.model.GameInfo;

import org.json.JSONObject;

/**
 * The game player as its view drives it.
 */
public interface GameEngine {
	Object invokeMethod(String method, Bundle param);

	void onReset();

	void loadGame(JSONObject config);

	void onPause();

	void onResume();

	GameInfo getGameInfo();

	void initApis(GamePayApi api);

	GamePayApi getGamePayApi();

	JSONObject getEngineInfo();

	void stopEngine();

	void onScreenChanged();

	String getNickname();

	void onStop();

	void onStart();

	void setAudioEnabled(boolean enabled);
}
