/*
 * start tells the callback that paying began and that it should drop its loading view, builds a
 * receiveDeductConfirm request and hands it to GameHttpsSender with this task as its callback.
 * Each outcome ends in report: a JSON build error or a refused send at once, a server reply in
 * onRequestSuccess, and a transport failure in onRequestFailed. A retry goes to PayRequestSender,
 * which sends the request once more; a second retry or a refused resend comes back to
 * onRequestFailed through the default listener.
 */
package com.tencent.mtt.game.internal.payment;

import android.app.Activity;

import com.tencent.mtt.game.api.GameInfo;
import com.tencent.mtt.game.base.impl.upload.GameHttpsSender;
import com.tencent.mtt.game.base.net.GameHttpsRequest;
import com.tencent.mtt.game.base.net.GameHttpsResponse;
import com.tencent.mtt.game.base.net.HttpCallback;
import com.tencent.mtt.game.bridge.GameJsBridge;
import com.tencent.mtt.game.internal.payment.net.PayRequestSender;
import com.tencent.mtt.game.util.GameUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays one order on the pay server (receiveDeductConfirm with the user's qbId and the chosen
 * coupon) and reports {result, realSaveNum} through onPayResult: result 0 when paid, -1 when not.
 */
public class PayTask implements HttpCallback {

    public interface Callback {
        void onPayCancel();

        void onDismissLoading();

        void onQueryResult(JSONObject info);

        void onPayStart();

        void onPayResult(JSONObject info);
    }

    private final Callback callback;
    private final Activity activity;
    private final GameInfo gameInfo;

    public PayTask(Callback callback, Activity activity, GameJsBridge bridge, GameInfo gameInfo) {
        this.callback = callback;
        this.activity = activity;
        this.gameInfo = gameInfo;
    }

    /** qbId is null for a guest; the last flag is not used by this task. */
    public void start(PayOrder order, JSONObject userInfo, Coupon coupon, String qbId, boolean retry) {
        // Both callbacks run before any network work, on the caller's thread.
        callback.onPayStart();
        callback.onDismissLoading();
        GameHttpsRequest request = new GameHttpsRequest();
        try {
            JSONObject data = new JSONObject();
            data.put("sOrderNo", order.orderNo);
            data.put("lReqTime", System.currentTimeMillis());
            // putOpt skips a null value, so a guest's request carries no sQBId key.
            data.putOpt("sQBId", qbId);
            if (coupon != null) {
                // Only the chosen coupon's id is sent, as a one-element array.
                data.put("vPaymentCoupon", new JSONArray().put(coupon.id));
            }
            data.put("stUserInfo", userInfo);
            request.setData(new JSONObject().put("obj", GameUtils.getServiceObj(gameInfo))
                    .put("func", "receiveDeductConfirm").put("data", data));
        } catch (JSONException e) {
            // The request was never sent, so this reports result -1 with realSaveNum 0 straight
            // away.
            onRequestFailed(request);
            return;
        }
        request.setServiceObj(GameUtils.getServiceObj(gameInfo));
        request.setFuncName("receiveDeductConfirm");
        request.setCallback(this);
        request.setOpenId(userInfo.optString("sQBOpenid"));
        request.setRequestType((byte) 9);
        if (!GameHttpsSender.send(request)) {
            onRequestFailed(request);
        }
    }

    @Override
    public void onRequestSuccess(GameHttpsRequest request, GameHttpsResponse response) {
        JSONObject rsp;
        try {
            // A reply that does not parse as a JSON object leaves an empty object, which then
            // reads as iResult -1.
            rsp = new JSONObject(String.valueOf(response.get("rsp")));
        } catch (JSONException e) {
            rsp = new JSONObject();
        }
        // Any non-zero iResult collapses to -1: iResult 0 with iRealSaveNum 5 reports result 0 and
        // realSaveNum 5, while iResult 2 reports result -1.
        report(rsp.optInt("iResult", -1) == 0 ? 0 : -1, rsp.optInt("iRealSaveNum"));
    }

    @Override
    public void onRequestFailed(GameHttpsRequest request) {
        report(-1, 0);
    }

    @Override
    public void onRequestRetry(GameHttpsRequest request) {
        PayRequestSender.resend(activity, request, PayRequestSender.getDefaultListener());
    }

    private void report(int result, int realSaveNum) {
        try {
            callback.onPayResult(new JSONObject().put("result", result).put("realSaveNum", realSaveNum));
        } catch (JSONException ignored) {
        }
    }
}
