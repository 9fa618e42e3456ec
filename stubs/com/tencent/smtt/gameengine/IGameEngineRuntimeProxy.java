/*
 * Stand-in for the host SDK's runtime proxy interface: the services an engine asks of the player.
 */
package com.tencent.smtt.gameengine;

import android.os.Bundle;
import android.webkit.ValueCallback;

import org.json.JSONObject;

public interface IGameEngineRuntimeProxy {
    void x5GamePlayer_getAvailableLoginType(JSONObject data, ValueCallback<JSONObject> callback);

    void x5GamePlayer_getUserInfo(JSONObject data, ValueCallback<JSONObject> callback);

    void x5GamePlayer_get_game_friends(JSONObject data, ValueCallback<JSONObject> callback);

    Object x5GamePlayer_get_value(String key);

    boolean x5GamePlayer_set_value(String key, Object value);

    Object x5GamePlayer_invoke_Method(String method, Bundle param);

    void x5GamePlayer_login(JSONObject data, ValueCallback<JSONObject> callback);

    void x5GamePlayer_logout(JSONObject data, ValueCallback<JSONObject> callback);

    void x5GamePlayer_open_topicCircle(JSONObject data, ValueCallback<JSONObject> callback);

    void x5GamePlayer_pay(JSONObject data, ValueCallback<JSONObject> callback);

    void x5GamePlayer_refresh_token(JSONObject data, ValueCallback<JSONObject> callback);

    void x5GamePlayer_send_msg(JSONObject msg);

    void x5GamePlayer_send_to_desktop(JSONObject data, ValueCallback<JSONObject> callback);

    void x5GamePlayer_share(JSONObject data, ValueCallback<JSONObject> callback);

    void x5GamePlayer_stop_game_engine();
}
