/*
 * Turns a game's JSON payment request into one GamePayApi.pay call, treating null params as empty
 * and forwarding the whole params string alongside the extracted fields. Without a service, the
 * callback receives ERROR_SERVICE_UNAVAILABLE at once and the method returns.
 */
package com.tencent.mtt.game.internal.gameplayer.pay;

import android.webkit.ValueCallback;

import com.tencent.mtt.game.api.GamePayApi;
import com.tencent.mtt.game.api.GamePayApi.PayResultData;
import com.tencent.mtt.game.api.common.model.ResultCode;

import org.json.JSONObject;

public class PayProxy
{
    private GamePayApi service;
    public static String TAG = "GamePlayerPayProxy";

    public PayProxy(GamePayApi service)
    {
        this.service = service;
    }

    public void pay(JSONObject params, ValueCallback<PayResultData> callback)
    {
        if (params == null)
        {
            params = new JSONObject();
        }
        if (service == null)
        {
            // Called directly, so the callback must not be null when the service is missing.
            callback.onReceiveValue(new GamePayApi.PayResultData(ResultCode.ERROR_SERVICE_UNAVAILABLE,
                    "service not available", 0));
            return;
        }

        String appid = params.optString("appid");
        String appsig = params.optString("appsig");
        String qbOpenid = params.optString("qbopenid");
        String qbOpenkey = params.optString("qbopenkey");
        String payItem = params.optString("payItem");
        String payInfo = params.optString("payInfo");
        // Absent keys give 0 for payAmount and reqTime and "" for the string fields.
        int payAmount = params.optInt("payAmount");
        long reqTime = params.optLong("reqTime");
        String customMeta = params.optString("customMeta");

        service.pay(appid, appsig, qbOpenid, qbOpenkey, payItem, payInfo,
                payAmount, reqTime, customMeta, callback, params.toString());
    }
}
