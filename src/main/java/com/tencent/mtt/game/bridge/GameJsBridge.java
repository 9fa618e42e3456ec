/*
 * Declares the calls a game page can make into its host: readiness and availability checks, string
 * lookups for params, options, app info and the payment app id, request and post calls that return
 * JSONObject results through a ValueCallback, and saving a Bitmap under a file name.
 */
package com.tencent.mtt.game.bridge;

import android.graphics.Bitmap;
import android.webkit.ValueCallback;

import org.json.JSONObject;

public interface GameJsBridge {
    public boolean isReady();

    public boolean isAvailable();

    public String getParam(String param);

    public String getOption(String option);

    public String getAppInfo();

    /** Whether the host holds the game's payment app id. */
    public boolean hasAppId();

    public String getAppId();

    public void requestData(String apiName, ValueCallback<JSONObject> cb);

    public void requestWithArg(String apiName, String arg,  ValueCallback<JSONObject> callback);

    /**
     * requestWithFlag takes its async switch as a boolean, while requestWithOptions and
     * postWithOptions take it as an int.
     */
    public void requestWithFlag(String apiName, String arg1, String arg2, String arg3, boolean async, ValueCallback<JSONObject> callback);

    public void requestWithOptions(String apiName, String arg1, String arg2, String arg3, int async, ValueCallback<JSONObject> callback);
    public void requestWithToggle(String apiName, String arg1, boolean async,ValueCallback<JSONObject> callback);

    public void postData(String apiName, ValueCallback<JSONObject> cb);

    public void postWithArg(String apiName, String arg,  ValueCallback<JSONObject> callback );

    public void postWithOptions(String apiName, String arg1, String arg2, String arg3, int async, ValueCallback<JSONObject> callback);

    public void saveImage(String param, Bitmap bmp, String filename, ValueCallback<JSONObject> callback);
}
