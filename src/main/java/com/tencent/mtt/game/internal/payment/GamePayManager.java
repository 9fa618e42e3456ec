/*
 * Runs one in-game payment from order creation to the result handed to the game's callback.
 * startPayment stores the buyer and purchase fields and sends a createOrder request. Responses
 * come back through onRequestSuccess or onRequestFailed and are routed by request type: 7 is
 * create, 8 is cancel, 9 is deduct confirm. A created order either opens a PayDialog on the main
 * thread for coupon choice or goes straight to a PayTask, whose callbacks are mapped to
 * PayResultCode values. Every later request reads the fields that startPayment sets, so a new
 * startPayment call replaces the previous payment's state.
 */
package com.tencent.mtt.game.internal.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.tencent.mtt.game.api.GameInfo;
import com.tencent.mtt.game.api.GamePayApi;
import com.tencent.mtt.game.bridge.GameJsBridge;
import com.tencent.mtt.game.stat.GameStatReporter;
import com.tencent.mtt.game.util.GameUtils;
import com.tencent.mtt.game.util.PayResultCode;
import com.tencent.mtt.game.util.model.GameUserInfo;
import com.tencent.mtt.game.base.impl.GameResources;
import com.tencent.mtt.game.base.impl.upload.GameHttpsSender;
import com.tencent.mtt.game.base.net.GameHttpsRequest;
import com.tencent.mtt.game.base.net.GameHttpsResponse;
import com.tencent.mtt.game.base.net.HttpCallback;
import com.tencent.mtt.game.internal.gameplayer.thread.MainThreadExecutor;
import com.tencent.mtt.game.internal.account.session.AccountManager;
import com.tencent.mtt.game.outhost.LoadingDialog;
import com.tencent.mtt.game.internal.payment.net.PayRequestSender;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamePayManager implements Handler.Callback, PayTask.Callback, HttpCallback {
	/**
	 * The stUserInfo object built by buildPayParams; it is sent with every request and passed to
	 * PayTask.
	 */
	private JSONObject userInfo;
	private String openId;
	private String payItem;
	private String qbOpenid;
	private String qbOpenKey;
	private long reqTime;
	private String customMeta;
	/**
	 * Package-private and shown to the user by PayDialog.show together with the order.
	 */
	String payInfo;
	private int coinNum;
	Activity activity;
	private PayTask payTask;
	private ValueCallback<JSONObject> callback;
	private boolean isGuest;
	private String gameName;
	/**
	 * Copied from the last successful request and forwarded to each later request; it starts
	 * false.
	 */
	private boolean needRelogin;
	/**
	 * Set only by the loading dialog's back key in this class and never cleared here, so any later
	 * order is cancelled rather than paid.
	 */
	boolean cancelledWhileLoading;

	private GameJsBridge appInfo;
	private GameInfo gameInfo;
	private LoadingDialog loadingDialog;

	public GamePayManager(Activity activity, GameJsBridge appInfo, GameInfo gInfo) {
		this.activity = activity;
		this.appInfo = appInfo;
		this.gameInfo = gInfo;
	}

	/**
	 * Guests send the literal "nologin" for both key and id, so the empty qb fields that
	 * startPayment sets for guests are never sent.
	 */
	private JSONObject buildPayParams(String appId, String url, String sig) throws JSONException {
		JSONObject object = new JSONObject();
		object.put("sAppSig", sig);
		object.put("sUrl", url);
		object.put("sAppid", appId);
		if(isGuest){
			object.put("sQBOpenKey", "nologin");
			object.put("sQBOpenid", "nologin");
		}else{
			object.put("sQBOpenKey", qbOpenKey);
			object.put("sQBOpenid", qbOpenid);
		}
		return object;
	}

	public void startPayment(String appId, String sig, String openId,
			String openKey, String payItem, String payInfo, int coinNum,
			long reqTime, String customMeta, ValueCallback<JSONObject> callback,
			String gameInfo) {
		showLoadingDialog();
		this.callback = callback;
		try {
			GameStatReporter.getInstance().reportEventBasic(4, 2, -1, 0, "");

			// gameInfo must be a JSON string; a parse failure reports FAILED through
			// finishWithSaveNum, which also dismisses the loading dialog.
			JSONObject jsonObject = new JSONObject(gameInfo);
			gameName = jsonObject.optString("gameName", "");
			String url = jsonObject.optString("url", "");

			// A null or empty openId makes a guest payment, and "nologin" becomes the openId on
			// every request.
			if (TextUtils.isEmpty(openId)) {
				this.isGuest = true;
				
				this.openId = "nologin";
				this.qbOpenid = "";
				this.qbOpenKey = "";
			} else {
				this.isGuest = false;
				this.qbOpenid = openId;
				this.qbOpenKey = openKey;
				this.openId = openId;
			}

			// Must run after the guest decision, because buildPayParams reads isGuest, qbOpenKey
			// and qbOpenid.
			this.userInfo = buildPayParams(appId, url, sig);
			this.payItem = payItem;
			this.payInfo = payInfo;
			this.coinNum = coinNum;
			this.reqTime = reqTime;
			this.customMeta = customMeta;

			// createOrder reads reqTime, customMeta, payInfo and payItem, so those fields must be
			// assigned first.
			createOrder();

		} catch (JSONException e) {
			finishWithSaveNum(PayResultCode.FAILED, "Json parse error", 0);

			// 统计——构造Json参数失败
			GameStatReporter.getInstance().reportEventBasic(4, 1, 500, 0, "json parse error " + e.getMessage());

		}
	}

	public void startPaymentWithResult(String appId, String sig, String openId,
			String openKey, String payItem, String payInfo, int coinNum,
			long reqTime, String customMeta,
			final ValueCallback<GamePayApi.PayResultData> callback, String gameInfo) {
		startPayment(appId, sig, openId, openKey, payItem, payInfo, coinNum,
				reqTime, customMeta, new ValueCallback<JSONObject>() {
					@Override
					public void onReceiveValue(JSONObject value) {
						handleResult(value);
					}

					public void handleResult(JSONObject resultObj) {
						// optInt gives 0 for a missing key, so results from finishWithResult or
						// finishWithCancel, which carry sResult and not realSaveNum, yield
						// realSaveNum 0; a missing result gives -2.
						callback.onReceiveValue(new GamePayApi.PayResultData(resultObj
								.optInt("result", -2), resultObj
								.optString("msg"), resultObj.optInt("realSaveNum")));
					}
				}, gameInfo);
	}

	/**
	 * Builds the dialog only when none exists. The key listener consumes every key, and back
	 * reports CANCEL at once while the createOrder request keeps running.
	 */
	private void showLoadingDialog() {
		if(loadingDialog == null){
			loadingDialog = new LoadingDialog(activity);
			loadingDialog.setLoadingText(GameResources.getInstance().getString("game_player_paying"));
			loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	            @Override
	            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	                if (keyCode == KeyEvent.KEYCODE_BACK) {
	                	cancelledWhileLoading = true;
	                	finishWithSaveNum(PayResultCode.CANCEL, "user cancel", 0);
	                }
	                return true;
	            }
	        });
		}
		loadingDialog.show();
	}
	
	/**
	 * Nulling the field makes the next showLoadingDialog build a fresh dialog with its back-key
	 * listener.
	 */
	private void dismissLoadingDialog(){
		if(loadingDialog != null){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	public void onPayCancel() {
		finishWithSaveNum(PayResultCode.CANCEL, "user cancel", 0);
	}

	@Override
	public void onDismissLoading() {
		dismissLoadingDialog();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false means this callback handles no message.
		return false;
	}

	/**
	 * Returns false when a logged-in user has no qbId; NEED_RELOGIN has then already been
	 * reported.
	 */
	public boolean launchPayTask(PayOrder order, Coupon coupon) {
		String qbId = null;
		if (!isGuest) {
			GameUserInfo userInfo = AccountManager.getInstance().getUser(qbOpenid);
			if (userInfo == null || TextUtils.isEmpty(userInfo.qbId)) {
				finishWithSaveNum(PayResultCode.NEED_RELOGIN, "QbId is empty.", 0);
				return false;
			}
			qbId = userInfo.qbId;
		}

		// The GameUserInfo local exists only inside the if block, so start receives the JSONObject
		// field userInfo.
		payTask = new PayTask(this, activity, appInfo, gameInfo);
		payTask.start(order, userInfo, coupon, qbId, false);

		return true;
	}

	/**
	 * result is the PayResultCode sent to the game, and saveResult is the raw server or error code
	 * stored as sResult.
	 */
	public void finishWithResult(int result, int saveResult, String msg) {
		try {
			JSONObject resultRet = new JSONObject();
			resultRet.put("sResult", saveResult);
			resultRet.put("msg", msg);
			resultRet.put("result", result);
			
			dismissLoadingDialog();

			if (callback != null) {
				callback.onReceiveValue(resultRet);
			}

			// 统计——回调给开发者结果成功
			if (resultRet.optInt("result") == PayResultCode.SUCCESS) {
				GameStatReporter.getInstance().reportEventBasic(6, 0, -1, saveResult, msg);
			}
			// 统计——回调给开发者结果错误
			else {
				GameStatReporter.getInstance().reportEventBasic(6, 1, 700, saveResult, msg);
			}

		} catch (JSONException e) {
			GameStatReporter.getInstance().reportEventBasic(6, 1, 700, 0, "json parse error " + e.getMessage());

			finishWithSaveNum(PayResultCode.FAILED, "json parse failed", 0);
		}
		// Clearing the callback means finish calls made after this one reach no listener.
		callback = null;
	}

	/**
	 * result is always CANCEL, and saveResult carries the server iResult or the request error
	 * code. The callback is not cleared.
	 */
	public void finishWithCancel(int saveResult, String msg) {
		try {
			JSONObject resultRet = new JSONObject();
			resultRet.put("sResult", saveResult);
			resultRet.put("msg", msg);
			resultRet.put("result", PayResultCode.CANCEL);
			
			dismissLoadingDialog();

			if (callback != null) {
				callback.onReceiveValue(resultRet);
			}
		} catch (JSONException e) {
			finishWithSaveNum(PayResultCode.FAILED, "json parse error", 0);
		}
	}

	/**
	 * A put failure is ignored, and the possibly partial object is still delivered.
	 */
	void finishWithSaveNum(int result, String msg, int saveNum) {
		dismissLoadingDialog();

		JSONObject resultRet = new JSONObject();
		try {
			resultRet.put("result", result);
			resultRet.put("msg", msg);
			resultRet.put("realSaveNum", saveNum);
		} catch (JSONException jsone) {
		}
		if (callback != null) {
			callback.onReceiveValue(resultRet);
		}
	}

	@Override
	public void onQueryResult(JSONObject info) {
		onPayQueryResult(info.toString());
	}

	@Override
	public void onPayStart() {
		
	}

	/**
	 * Maps the PayTask result code. For example, {"result":-3,"realSaveNum":0} becomes
	 * NEED_RELOGIN with realSaveNum 0, and 5 becomes FAILED. A missing result key makes getInt
	 * throw, which reports FAILED.
	 */
	public void onPayQueryResult(String jsonStr) {
		int result;
		int realSaveNum;
		try {
			JSONObject retObj = new JSONObject();
			JSONObject jsonObj = new JSONObject(jsonStr);
			result = jsonObj.getInt("result");
			realSaveNum = jsonObj.optInt("realSaveNum");
			if (result == 0) {
				retObj.put("result", PayResultCode.SUCCESS);
				retObj.put("msg", "sucess");
			} else if (result == 2) {
				retObj.put("result", PayResultCode.CANCEL);
				retObj.put("msg", "user cancel");
			} else if (result == -3) {
				retObj.put("result", PayResultCode.NEED_RELOGIN);
				retObj.put("msg", "need relogin");
			} else {
				retObj.put("result", PayResultCode.FAILED);
				retObj.put("msg", "pay failed");
			}
			retObj.put("realSaveNum", realSaveNum);

			if (callback != null) {
				callback.onReceiveValue(retObj);
			}
		} catch (JSONException e) {
			finishWithSaveNum(PayResultCode.FAILED, "json parse error", 0);
		}
	}

	/**
	 * Sends request type 7. Its response reaches handleRequestResponse, whose case 7 opens the
	 * payment step or reports the error.
	 */
	private void createOrder() {
		try {
			JSONObject object = new JSONObject();
			object.put("lReqTime", reqTime);
			object.put("sCustomMeta", customMeta);
			object.put("sPayInfo", payInfo);
			object.put("sPayItem", payItem);
			// Uses the fixed literal when the bridge has no app id or the app id is empty.
			if (!appInfo.hasAppId()) {// 如果取不到appid
				object.put("sMdsAppid", "YOUR_MIDAS_APP_ID");
			} else {
				String appid = appInfo.getAppId();
				if (TextUtils.isEmpty(appid)) {
					object.put("sMdsAppid", "YOUR_MIDAS_APP_ID");
				} else {
					object.put("sMdsAppid", appid);
				}
			}
			
			// sChannel is omitted when gameInfo is null or its channel is empty.
			if (gameInfo != null && !TextUtils.isEmpty(gameInfo.channel)) {
				object.put("sChannel", gameInfo.channel);
			}

			object.put("stUserInfo", userInfo);

			// The envelope repeats the service object and function name that are also set on the
			// request itself.
			JSONObject object1 = new JSONObject();
			object1.put("obj", GameUtils.getServiceObj(gameInfo));
			object1.put("func", "createOrder");
			object1.put("data", object);

			GameHttpsRequest request = new GameHttpsRequest();
			request.setServiceObj(GameUtils.getServiceObj(gameInfo));
			request.setFuncName("createOrder");
			request.setCallback(this);
			request.setOpenId(openId);
			request.setData(object1);
			request.setRequestType((byte) 7);
			request.setNeedRelogin(this.needRelogin);

			GameHttpsSender.send(request);
			
			// The toast is only a notice shown after the send; the request goes out either way.
			if(GameUtils.isSandbox(gameInfo)) {
				GameUtils.showToast(activity, "沙箱环境");
			}
		} catch (JSONException e) {
			finishWithSaveNum(PayResultCode.FAILED, "Json parse error", 0);

			// 统计——创建订单失败
			GameStatReporter.getInstance().reportEventBasic(4, 1, 500, 0, "json parse error " + e.getMessage());
		}
	}

	/**
	 * With no order number there is nothing to cancel on the server, so CANCEL is reported at once
	 * with an empty message.
	 */
	public void cancelPayOrder(PayOrder order) {
		if (order != null && !TextUtils.isEmpty(order.orderNo)) {
			cancelOrder(order.orderNo);
		} else {
			finishWithSaveNum(PayResultCode.CANCEL, "", 0);
		}
	}

	private void cancelOrder(String orderNo) {
		try {
			JSONObject object = new JSONObject();
			object.put("sOrderNo", orderNo);
			object.put("stUserInfo", userInfo);

			JSONObject object1 = new JSONObject();
			object1.put("obj", GameUtils.getServiceObj(gameInfo));
			object1.put("func", "userCancelOrder");
			object1.put("data", object);

			GameHttpsRequest request = new GameHttpsRequest();
			request.setServiceObj(GameUtils.getServiceObj(gameInfo));
			request.setFuncName("userCancelOrder");
			request.setCallback(this);
			request.setOpenId(openId);
			request.setData(object1);
			request.setRequestType((byte) 8);
			request.setNeedRelogin(this.needRelogin);
			GameHttpsSender.send(request);
		} catch (JSONException e) {
			finishWithSaveNum(PayResultCode.FAILED, "json parse error", 0);
		}
	}

	/**
	 * Sends request type 9. Returns false only when building the JSON fails, and that failure has
	 * then already been reported.
	 */
	private boolean confirmDeduct(String orderNo, Coupon coupon) {
		try {
			GameStatReporter.getInstance().reportEventBasic(5, 2, -1, 0, "");

			JSONObject object = new JSONObject();
			object.put("sOrderNo", orderNo);
			// Uses the current time, not the reqTime that the game passed to startPayment.
			object.put("lReqTime", System.currentTimeMillis());
			// At most one coupon is sent, as a one-element array of its id; with no coupon the key
			// is omitted.
			if (coupon != null) {
				JSONArray jsonArr = new JSONArray();
				jsonArr.put(coupon.id);
				object.put("vPaymentCoupon", jsonArr);
			}
			object.put("stUserInfo", userInfo);

			JSONObject object1 = new JSONObject();
			object1.put("obj", GameUtils.getServiceObj(gameInfo));
			object1.put("func", "receiveDeductConfirm");
			object1.put("data", object);

			GameHttpsRequest request = new GameHttpsRequest();
			request.setServiceObj(GameUtils.getServiceObj(gameInfo));
			request.setFuncName("receiveDeductConfirm");
			request.setCallback(this);
			request.setOpenId(openId);
			request.setData(object1);
			request.setRequestType((byte) 9);
			request.setNeedRelogin(this.needRelogin);
			GameHttpsSender.send(request);

			// 统计——提交订单调用成功
			GameStatReporter.getInstance().reportEventBasic(5, 0, -1, 0, "");
		} catch (JSONException e) {
			finishWithSaveNum(PayResultCode.FAILED, "json parse error", 0);

			// 统计——提交订单调用失败，json解析出错
			GameStatReporter.getInstance().reportEventBasic(5, 1, 600, 0, "json parse error " + e.getMessage());
			return false;
		}
		return true;
	}

	@Override
	public void onPayResult(JSONObject info) {
		onPayQueryResult(info.toString());
	}

	@Override
	public void onRequestFailed(GameHttpsRequest request) {
		handleCallbackError(request.getErrorCode(), request.getErrorMsg(), request.getRequestType());
	}

	@Override
	public void onRequestSuccess(GameHttpsRequest request, GameHttpsResponse response) {
		// Saves the request's relogin flag so the cancel and deduct requests that follow carry the
		// same value.
		needRelogin = request.isNeedRelogin();
		// Only the "rsp" part of the response is parsed; its routing depends on the type set when
		// the request was built.
		handleRequestResponse(response.get("rsp").toString(), request.getRequestType());
	}

	void handleRequestResponse(String responde, byte requestCode) {
		try {
			JSONObject jsonObject = new JSONObject(responde);
			switch (requestCode) {
				case 7 : {
					int result = jsonObject.getInt("iResult");
					// 0 and 9 both count as a created order and lead on to the payment step.
					if (result == 0 || result == 9) {
						showPayDialog(new PayOrder(gameName, jsonObject));
					} else if (result == 3) {
						String errorInfo = jsonObject.optString("sErrMsg", "");
						JSONObject resultRet = new JSONObject();
						resultRet.put("msg", errorInfo);
						resultRet.put("result", PayResultCode.RISK_CONTROL);
						resultRet.put("sResult", result);
						if (callback != null) {
							callback.onReceiveValue(resultRet);
						}

						// 统计——创建订单失败
						GameStatReporter.getInstance().reportEventBasic(4, 1, 502, result, errorInfo);
					} else {
						String errorInfo = jsonObject.optString("sErrMsg", "");
						JSONObject resultRet = new JSONObject();
						resultRet.put("msg", errorInfo);
						resultRet.put("result", PayResultCode.FAILED);
						resultRet.put("sResult", result);
						if (callback != null) {
							callback.onReceiveValue(resultRet);
						}

						// 统计——创建订单失败
						GameStatReporter.getInstance().reportEventBasic(4, 1, 500, result, errorInfo);
					}
					// Runs after every create outcome. Once the dialog is gone, back no longer
					// sets cancelledWhileLoading.
					dismissLoadingDialog();
					break;
				}
				case 8 : {
					int cancelResult = jsonObject.getInt("iResult");
					// The cancel response always ends as CANCEL, whatever iResult the server
					// returns.
					finishWithCancel(cancelResult, jsonObject.optString("sErrMsg",
							""));
					break;
				}
				case 9 : {
					// 0 maps to SUCCESS, 3 to RISK_CONTROL and anything else to FAILED. For
					// example, iResult 3 sends result RISK_CONTROL with sResult 3.
					int iResult = jsonObject.getInt("iResult");
					int result = PayResultCode.FAILED;
					if (iResult == 0) {
						result = PayResultCode.SUCCESS;
					} else if (iResult == 3) {
						result = PayResultCode.RISK_CONTROL;
					}
					finishWithResult(result, iResult, jsonObject.optString("sErrMsg", ""));
					break;
				}
			}

		} catch (JSONException e) {
			// Any parse failure, including a missing iResult, reports FAILED. The stat is chosen
			// by request type, and type 8 logs none.
			finishWithSaveNum(PayResultCode.FAILED, "data parse error", 0);

			switch (requestCode) {
				case 7 :// 统计——创建订单失败
					GameStatReporter.getInstance().reportEventBasic(4, 1, 500, 0, "json parse error " + e.getMessage());
					break;
				case 9 : // 提交订单调用失败，回传数据json解析出错
					GameStatReporter.getInstance().reportEventBasic(6, 1, 700, 0, "json parse error " + e.getMessage());
					break;
			}
		}
	}

	/**
	 * Transport failures skip parsing: create reports FAILED with the error code as sResult,
	 * cancel still ends as CANCEL, and deduct ends as FAILED.
	 */
	void handleCallbackError(int callbackResult, String errCallbackMsg,
			byte requestCode) {
		try {
			switch (requestCode) {
				case 7 :// 创建订单
					JSONObject resultRet = new JSONObject();
					resultRet.put("msg", errCallbackMsg);
					resultRet.put("result", PayResultCode.FAILED);
					resultRet.put("sResult", callbackResult);
					if (callback != null) {
						callback.onReceiveValue(resultRet);
					}

					// 统计——创建订单失败
					GameStatReporter.getInstance().reportEventBasic(4, 1, 500, callbackResult, errCallbackMsg);

					dismissLoadingDialog();
					break;
				case 8 :// 取消订单
					finishWithCancel(callbackResult, errCallbackMsg);
					break;
				case 9 : // 提交支付
					finishWithResult(PayResultCode.FAILED, callbackResult, errCallbackMsg);
			}
		} catch (JSONException e) {
			finishWithSaveNum(PayResultCode.FAILED, "json parse error", 0);
		}
	}

	@Override
	public void onRequestRetry(GameHttpsRequest request) {
		// Retries are handed to PayRequestSender with its default listener instead of this
		// instance, so a retried request is not routed back here.
		PayRequestSender.resend(activity, request, PayRequestSender.getDefaultListener());
	}

	/**
	 * Receives each created order from handleRequestResponse. The dialog path is posted to the
	 * main thread, and the direct path runs on the calling thread.
	 */
	public void showPayDialog(final PayOrder order) {
		if (this.activity != null) {
			// The flag is checked here and again inside the posted task, because back can arrive
			// between the two checks.
			if (order.needsDialog() && !cancelledWhileLoading) {
				// 需要展示收银台
				MainThreadExecutor.post(new Runnable() {
					@Override
					public void run() {
						// Back may have come after the check above and before this runs.
						if (cancelledWhileLoading) {
							cancelPayOrder(order);
							return;
						}
						// The dialog is attached to the window's decor view, which is cast to
						// FrameLayout.
						final FrameLayout rootView = (FrameLayout) activity.getWindow()
								.getDecorView();
						final PayDialog dialog = new PayDialog(activity, new PayDialogListener() {
							@Override
							public void onCouponSelected(boolean isSelected, Coupon coupon) {
								// A selected coupon pays through PayTask; otherwise the server is
								// asked to confirm the deduction with the coupon passed in.
								if (isSelected) {
									payWithCoupon(order, coupon);
								} else {
									submitDeduct(order, coupon);
								}
							}

							@Override
							public void onConfirm() {
								// This listener cancels the order and logs the cancellation under
								// 7 when the order has coupons, or under 5 when it has none.
								cancelPayOrder(order);

								if (order.hasCoupon()) {
									// 统计——支付取消
									GameStatReporter.getInstance().reportEventBasic(7, 2, -1, 0, "");

									GameStatReporter.getInstance().reportEventBasic(7, 1, 0, 0, "");
								} else {
									// 统计——提交订单取消
									GameStatReporter.getInstance().reportEventBasic(5, 2, -1, 0, "");

									GameStatReporter.getInstance().reportEventBasic(5, 1, 0, 0, "");
								}
							}
						});
						dialog.show(order, payInfo);
						dialog.attachTo(rootView);
					}
				});

			} else {
				// 不需要展示收银台
				if (!cancelledWhileLoading) {
					// Without a dialog, payment goes straight to PayTask with no coupon.
					payWithCoupon(order, null);
				} else {
					cancelPayOrder(order);
					// 统计——支付取消
					GameStatReporter.getInstance().reportEventBasic(7, 2, -1, 0, "");
					GameStatReporter.getInstance().reportEventBasic(7, 1, 0, 0, "Canceled when loading");
				}
			}
			// 统计——请求收银台成功
			GameStatReporter.getInstance().reportEventBasic(4, 0, -1, 0,
					(order == null || order.coupons == null ? "" : "coupons:"
							+ order.coupons.size()));
		}
	}

	/**
	 * A missing order number fails at once. The success stat is logged only once confirmDeduct has
	 * sent the request.
	 */
	void submitDeduct(PayOrder order, Coupon coupon) {
		if (order != null && !TextUtils.isEmpty(order.orderNo)) {
			boolean result = confirmDeduct(order.orderNo, coupon);
			if (result) {
				// 统计——提交订单调用成功，等待回调给游戏结果
				GameStatReporter.getInstance().reportEventBasic(6, 2, -1, 0, "");
			}
		} else {
			finishWithSaveNum(PayResultCode.FAILED, "order number is empty", 0);
		}
	}

	/**
	 * Any exception from launchPayTask, including one from PayTask.start, is reported as FAILED.
	 */
	void payWithCoupon(PayOrder order, Coupon coupon) {
		try {
			GameStatReporter.getInstance().reportEventBasic(7, 2, -1, 0, "");
			boolean taskStarted = launchPayTask(order, coupon);
			// launchPayTask returns false only when a logged-in user's qbId is missing.
			if (taskStarted == true) {
				GameStatReporter.getInstance().reportEventBasic(7, 0, -1, 0, (coupon == null ? "" : coupon.id + ":"
								+ coupon.value));
			} else {
				// 统计——骰子抵扣失败，QbId为空
				GameStatReporter.getInstance().reportEventBasic(7, 1, 800,
						0, "Qbid is empty");
			}
		} catch (Exception e) {
			finishWithSaveNum(PayResultCode.FAILED, "json parse error", 0);
			// 统计——构造Json数据出错
			GameStatReporter.getInstance().reportEventBasic(7, 1, 800, 0, "json parse error " + e.getMessage());
		}

	}
}
