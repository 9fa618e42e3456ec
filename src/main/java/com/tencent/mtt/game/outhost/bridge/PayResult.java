/*
 * Holds a payment outcome from the static factories and renders the JSON pay reply. Result 0 is
 * success with paidAmount, -1 failed, -2 error (also the constructor default) and -3 cancelled.
 * Non-zero results write errorCode, which stays 0 unless error(code) set it.
 */
package com.tencent.mtt.game.outhost.bridge;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResult {
	private int errorCode;
	private int paidAmount;
	private int result;

	private PayResult() {
		this.result = -2;
	}

	public static PayResult cancelled() {
		PayResult payResult = new PayResult();
		payResult.result = -3;
		return payResult;
	}

	public static PayResult success(int amount) {
		PayResult payResult = new PayResult();
		payResult.result = 0;
		payResult.paidAmount = amount;
		return payResult;
	}

	public static PayResult failed() {
		PayResult payResult = new PayResult();
		payResult.result = -1;
		return payResult;
	}

	public static PayResult error(int code) {
		PayResult payResult = new PayResult();
		payResult.result = -2;
		payResult.errorCode = code;
		return payResult;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("result", this.result);
			if (this.result == 0) {
				json.put("paidAmount", this.paidAmount);
			} else {
				json.put("errorCode", this.errorCode);
			}
		} catch (JSONException e) {
		}
		return json;
	}
}
