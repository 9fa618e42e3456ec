/*
 * Stand-in for the host SDK's game engine interface: what the player calls on a loaded engine.
 */
package com.tencent.smtt.gameengine;

import android.os.Bundle;
import android.view.View;

import org.json.JSONObject;

public interface IGameEngine {
    void game_engine_set_runtime_proxy(IGameEngineRuntimeProxy proxy);

    void game_engine_init(String configJson);

    View game_engine_get_view();

    Object game_engine_invoke_method(String method, Bundle param);

    void game_engine_send_msg(JSONObject msg);

    void game_engine_onResume();

    void game_engine_onPause();

    void game_engine_onStop();
}
