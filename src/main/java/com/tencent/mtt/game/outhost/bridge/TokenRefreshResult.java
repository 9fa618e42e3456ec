/*
 * Holds a token-refresh outcome and converts it to JSON in which every non-success is reported as
 * result -2, told apart by need_relogin. Status -2 asks for a relogin, 0 is success, and -1 is
 * failure and the default.
 */
package com.tencent.mtt.game.outhost.bridge;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRefreshResult {
	private int status;
	private String token;
	private int errorCode;

	private TokenRefreshResult() {
		this.status = -1;
		this.token = "";
	}

	public static TokenRefreshResult reloginRequired(int code) {
		TokenRefreshResult result = new TokenRefreshResult();
		result.status = -2;
		result.errorCode = code;
		return result;
	}

	/**
	 * A success with a null or empty token is reported by toJson as a failed refresh with
	 * errorCode 0.
	 */
	public static TokenRefreshResult success(String freshToken) {
		TokenRefreshResult result = new TokenRefreshResult();
		result.status = 0;
		result.token = freshToken;
		return result;
	}

	public static TokenRefreshResult failed(int code) {
		TokenRefreshResult result = new TokenRefreshResult();
		result.status = -1;
		result.errorCode = code;
		return result;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// Example: failed(7) gives result -2, need_relogin false, the msg and errorCode 7;
			// reloginRequired(7) gives result -2, need_relogin true and errorCode 7.
			if(status == -2){
				// 需要重新登录
				json.put("result", -2);
				json.put("need_relogin", true);
				json.put("errorCode", errorCode);
			} else if(status == 0 && !TextUtils.isEmpty(token)) {
				// 刷新成功
				json.put("result", 0);
				json.put("token", token);
			} else {
				// 刷新失败
				json.put("result", -2);
				json.put("need_relogin", false);
				json.put("msg", "token refresh failed");
				json.put("errorCode", errorCode);
			}
		} catch (JSONException e) {
		}
		return json;
	}
}
