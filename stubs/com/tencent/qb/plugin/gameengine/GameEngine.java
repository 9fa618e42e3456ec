/*
 * Stand-in for the host's game engine that the player loads by class name: it shows the game's name
 * and, once initialised, reports load start, progress and end to the runtime proxy (again on
 * "reload_game"). It runs no game.
 */
package com.tencent.qb.plugin.gameengine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tencent.smtt.gameengine.IGameEngine;
import com.tencent.smtt.gameengine.IGameEngineRuntimeProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class GameEngine implements IGameEngine {
    private final TextView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IGameEngineRuntimeProxy proxy;

    public GameEngine(Context context) {
        view = new TextView(context);
    }

    @Override
    public void game_engine_set_runtime_proxy(IGameEngineRuntimeProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void game_engine_init(String configJson) {
        try {
            view.setText(new JSONObject(configJson).optString("gameName"));
        } catch (JSONException | NullPointerException e) {
            view.setText("");
        }
        load();
    }

    // Posted, so the reports arrive after the player has taken the view, as from a real engine.
    private void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                send("ge_load_game_start", null);
                send("ge_loading_progress", "50");
                send("ge_loading_progress", "100");
                send("ge_load_game_end", null);
            }
        });
    }

    private void send(String type, String progress) {
        if (proxy == null) {
            return;
        }
        try {
            JSONObject msg = new JSONObject().put("type", type);
            if (progress != null) {
                msg.put("progress", progress);
            }
            proxy.x5GamePlayer_send_msg(msg);
        } catch (JSONException e) {
        }
    }

    @Override
    public View game_engine_get_view() {
        return view;
    }

    @Override
    public Object game_engine_invoke_method(String method, Bundle param) {
        return null;
    }

    @Override
    public void game_engine_send_msg(JSONObject msg) {
        if (msg != null && "reload_game".equals(msg.optString("type"))) {
            load();
        }
    }

    @Override
    public void game_engine_onResume() {
    }

    @Override
    public void game_engine_onPause() {
    }

    @Override
    public void game_engine_onStop() {
    }
}
