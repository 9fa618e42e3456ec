/*
 * Holds a share outcome from the static factories and renders the JSON share reply. Result 0 is
 * success, -1 cancelled, and -2 failed, which is also the constructor default.
 */
package com.tencent.mtt.game.outhost.bridge;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareResult {
	private int errorCode;
	private int result;
	private int targetApp;

	private ShareResult() {
		this.result = -2;
	}

	/**
	 * A cancelled result keeps errorCode 0, so toJson reports {"result":-1,"errorCode":0}.
	 */
	public static ShareResult cancelled() {
		ShareResult shareResult = new ShareResult();
		shareResult.result = -1;
		return shareResult;
	}

	/**
	 * The toApp code is echoed under "toApp" in the success JSON.
	 */
	public static ShareResult success(int toApp) {
		ShareResult shareResult = new ShareResult();
		shareResult.result = 0;
		shareResult.targetApp = toApp;
		return shareResult;
	}

	public static ShareResult failed(int code) {
		ShareResult shareResult = new ShareResult();
		// failed() sets result -2, the error default, so toJson writes the error code.
		shareResult.result = -2;
		shareResult.errorCode = code;
		return shareResult;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("result", this.result);
			if (this.result == 0) {
				// Result 0 writes only toApp; failures write errorCode below.
				json.put("toApp", this.targetApp);
			} else{
				json.put("errorCode", this.errorCode);
			}
		} catch (JSONException e) {
		}
		return json;
	}
}
