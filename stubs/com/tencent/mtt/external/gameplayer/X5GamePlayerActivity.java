/*
 * Stand-in for the browser host's game player activity: it sets up the host's game API once and
 * hands its launch intent and lifecycle to the plug-in's player activity body. It is the host's
 * GameJsBridge too, answered by the host's account bridge (AccountJsBridge).
 */
package com.tencent.mtt.external.gameplayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.ValueCallback;

import com.tencent.mtt.browser.account.AccountJsBridge;
import com.tencent.mtt.external.gameplayer.inhost.IQBGamePlayerFakeActivity;
import com.tencent.mtt.game.bridge.GameJsBridge;
import com.tencent.mtt.game.outhost.QBGamePlayerFakeActivityManager;

import org.json.JSONObject;

public class X5GamePlayerActivity extends Activity implements GameJsBridge {
    private IQBGamePlayerFakeActivity body;
    private final GameJsBridge bridge = new AccountJsBridge();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        X5GameHost.init(this);
        body = QBGamePlayerFakeActivityManager.getInstance().createQBPlayerFakeActivity(this);
        body.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        body.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        body.onResume();
    }

    @Override
    protected void onPause() {
        body.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        body.onStop();
        super.onStop();
    }

    public boolean isReady() {
        return bridge.isReady();
    }

    public boolean isAvailable() {
        return bridge.isAvailable();
    }

    public boolean hasAppId() {
        return bridge.hasAppId();
    }

    public String getAppId() {
        return bridge.getAppId();
    }

    public String getParam(String param) {
        return bridge.getParam(param);
    }

    public String getOption(String option) {
        return bridge.getOption(option);
    }

    public String getAppInfo() {
        return bridge.getAppInfo();
    }

    public void requestData(String apiName, ValueCallback<JSONObject> cb) {
        bridge.requestData(apiName, cb);
    }

    public void requestWithArg(String apiName, String arg, ValueCallback<JSONObject> callback) {
        bridge.requestWithArg(apiName, arg, callback);
    }

    public void requestWithFlag(String apiName, String arg1, String arg2, String arg3, boolean async, ValueCallback<JSONObject> callback) {
        bridge.requestWithFlag(apiName, arg1, arg2, arg3, async, callback);
    }

    public void requestWithOptions(String apiName, String arg1, String arg2, String arg3, int async, ValueCallback<JSONObject> callback) {
        bridge.requestWithOptions(apiName, arg1, arg2, arg3, async, callback);
    }

    public void requestWithToggle(String apiName, String arg1, boolean async, ValueCallback<JSONObject> callback) {
        bridge.requestWithToggle(apiName, arg1, async, callback);
    }

    public void postData(String apiName, ValueCallback<JSONObject> cb) {
        bridge.postData(apiName, cb);
    }

    public void postWithArg(String apiName, String arg, ValueCallback<JSONObject> callback) {
        bridge.postWithArg(apiName, arg, callback);
    }

    public void postWithOptions(String apiName, String arg1, String arg2, String arg3, int async, ValueCallback<JSONObject> callback) {
        bridge.postWithOptions(apiName, arg1, arg2, arg3, async, callback);
    }

    public void saveImage(String param, Bitmap bmp, String filename, ValueCallback<JSONObject> callback) {
        bridge.saveImage(param, bmp, filename, callback);
    }
}
