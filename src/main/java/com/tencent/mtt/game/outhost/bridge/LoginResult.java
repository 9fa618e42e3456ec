/*
 * Holds the outcome of a login, built only through the static factories, and turns it into the
 * JSON the bridge sends back. Result 0 means success, -1 cancellation and -2 error. toJson writes
 * the account fields only for 0, and errorCode otherwise.
 */
package com.tencent.mtt.game.outhost.bridge;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResult {
	private String avatar;
	private int errorCode;
	private int loginType;
	private String nickName;
	private int result;
	private String token;
	private int tokenType;
	private String uin;
	private String qbid;

	/**
	 * The defaults describe an error: result -2, loginType -1, and empty strings for account
	 * fields a factory does not set.
	 */
	private LoginResult() {
		this.loginType = -1;
		this.uin = "";
		this.tokenType = 0;
		this.token = "";
		this.nickName = "";
		this.avatar = "";
		this.result = -2;
		this.qbid = "";
	}

	public static LoginResult cancelled() {
		LoginResult loginResult = new LoginResult();
		loginResult.result = -1;
		return loginResult;
	}

	public static LoginResult error(int code) {
		LoginResult loginResult = new LoginResult();
		loginResult.result = -2;
		loginResult.errorCode = code;
		return loginResult;
	}

	/**
	 * Type 2 success pairs loginType 2 with tokenType 2, whereas successByType1 pairs loginType 1
	 * with tokenType 5.
	 */
	public static LoginResult successByType2(String uin, String token, String nickName, String avatar) {
		LoginResult loginResult = new LoginResult();
		loginResult.result = 0;
		loginResult.loginType = 2;
		loginResult.uin = uin;
		loginResult.tokenType = 2;
		loginResult.token = token;
		loginResult.nickName = nickName;
		loginResult.avatar = avatar;
		return loginResult;
	}
	
	public static LoginResult successByType1(String uin, String token, String nickName, String avatar) {
		LoginResult loginResult = new LoginResult();
		loginResult.result = 0;
		loginResult.loginType = 1;
		loginResult.uin = uin;
		loginResult.tokenType = 5;
		loginResult.token = token;
		loginResult.nickName = nickName;
		loginResult.avatar = avatar;
		return loginResult;
	}

	/**
	 * The only setter; qbid appears in the JSON only when result is 0.
	 */
	public void setQbid(String qbid) {
		this.qbid = qbid;
	}

	/**
	 * Example: cancelled() gives {"result":-1,"errorCode":0}. Any JSONException is ignored and the
	 * object built so far is returned.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("result", this.result);
			if (this.result == 0) {
				json.put("uin", this.uin);
				json.put("tokenType", this.tokenType);
				json.put("loginType", this.loginType);
				json.put("token", this.token);
				json.put("nickName", this.nickName);
				json.put("avatar", this.avatar);
				json.put("qbid", this.qbid);
			} else {
				json.put("errorCode", this.errorCode);
			}
		} catch (JSONException e) {
		}
		return json;
	}
}
