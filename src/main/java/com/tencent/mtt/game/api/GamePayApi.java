/*
 * Declares the login, pay and share calls a game makes through the player, and the result types
 * their callbacks answer with. Each result carries a code and a message. Its toJson builds the
 * JSON the game receives, and subclasses add their own fields on top of the base keys. Results
 * built with null data leave "data" out entirely.
 */
package com.tencent.mtt.game.api;

import android.graphics.Bitmap;
import android.webkit.ValueCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login, pay and share services a game reaches through the player. Every call answers once
 * through its callback; the last argument is the caller's whole request as JSON.
 */
public interface GamePayApi {

    /**
     * The LoginResult it answers with holds the open id, the open key with its expiry, a refresh
     * token and a sig, which refreshToken and verifyOpenKey take back as arguments.
     */
    void login(String appid, String appsig, String appsigData, String loginType,
            ValueCallback<LoginResult> callback, String json);

    void getUserInfo(String appid, String qbOpenid, String loginType,
            ValueCallback<UserInfoResult> callback, String json);

    /**
     * Answers with a new open key, its expiry and a sig, but no new refresh token, so the caller
     * keeps the refresh token it already has.
     */
    void refreshToken(String appid, String refreshToken, String qbOpenid,
            ValueCallback<RefreshTokenResult> callback, String json);

    void verifyOpenKey(String appid, String appsig, String qbOpenid, String qbOpenkey,
            ValueCallback<FriendListResult> callback, String json);

    void getAppInfo(String appid, ValueCallback<AppInfoResult> callback, String json);

    void getUserProfile(String appid, String qbOpenid, String qbOpenkey,
            ValueCallback<UserProfileResult> callback, String json);

    void pay(String appid, String appsig, String qbOpenid, String qbOpenkey, String payItem,
            String payInfo, int payAmount, long reqTime, String customMeta,
            ValueCallback<PayResultData> callback, String json);

    void share(String url, String title, String desc, String imgUrl, String imgTitle,
            String cusTxt, int toApp, ValueCallback<ShareResult> callback, String json);

    /**
     * Unlike share, the image is passed as an in-memory Bitmap, not as a URL.
     */
    void shareImage(String gameName, Bitmap image, ValueCallback<ShareImageResult> callback,
            String json);

    /** A result code, its message and, for some calls, a payload given to the game as "data". */
    abstract class ApiResult {
        /**
         * Written to JSON under the key "result", not "code".
         */
        public int code;
        public String msg;
        public Object data;

        /**
         * Package-private, so only result types in this package can extend ApiResult.
         */
        ApiResult(int code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("result", code);
            json.put("msg", msg);
            // putOpt skips a null value, so results built with null data, such as LoginResult,
            // carry only "result" and "msg" from this method.
            json.putOpt("data", data);
            return json;
        }
    }

    class LoginResult extends ApiResult {
        public String qbOpenId;
        public String nickName;
        public String avatarUrl;
        public String qbOpenKey;
        public int expireIn;
        public String refreshToken;
        public String sig;

        public LoginResult(int code, String msg, String qbOpenId, String nickName,
                String avatarUrl, String qbOpenKey, int expireIn, String refreshToken, String sig) {
            super(code, msg, null);
            this.qbOpenId = qbOpenId;
            this.nickName = nickName;
            this.avatarUrl = avatarUrl;
            this.qbOpenKey = qbOpenKey;
            this.expireIn = expireIn;
            this.refreshToken = refreshToken;
            this.sig = sig;
        }

        @Override
        public JSONObject toJson() throws JSONException {
            // org.json's put removes a key whose value is null, so a login without a nickname
            // gives JSON with no "nickName" key. The int expireIn is always written. The keys
            // "qbopenid" and "qbopenkey" are lower-case, unlike the field names.
            return super.toJson().put("qbopenid", qbOpenId).put("nickName", nickName)
                    .put("avatarUrl", avatarUrl).put("qbopenkey", qbOpenKey)
                    .put("expireIn", expireIn).put("refreshToken", refreshToken).put("sig", sig);
        }
    }

    class UserInfoResult extends ApiResult {
        public UserInfoResult(int code, String msg) {
            super(code, msg, null);
        }
    }

    class RefreshTokenResult extends ApiResult {
        public String qbOpenKey;
        public int expireIn;
        public String sig;

        public RefreshTokenResult(int code, String msg, String qbOpenKey, int expireIn, String sig) {
            super(code, msg, null);
            this.qbOpenKey = qbOpenKey;
            this.expireIn = expireIn;
            this.sig = sig;
        }

        @Override
        public JSONObject toJson() throws JSONException {
            // As in LoginResult, a null key or sig is dropped from the JSON, while expireIn is
            // always present.
            return super.toJson().put("qbopenkey", qbOpenKey).put("expireIn", expireIn).put("sig", sig);
        }
    }

    /** The friends of the user, or null data on failure. */
    class FriendListResult extends ApiResult {
        public FriendListResult(int code, String msg, Object data) {
            super(code, msg, data);
        }
    }

    class AppInfoResult extends ApiResult {
        public AppInfoResult(int code, String msg, Object data) {
            super(code, msg, data);
        }
    }

    class UserProfileResult extends ApiResult {
        public UserProfileResult(int code, String msg, Object data) {
            super(code, msg, data);
        }
    }

    /** The pay result, its message and the amount the user saved (coupons). */
    class PayResultData extends ApiResult {
        public int realSaveNum;

        public PayResultData(int result, String msg, int realSaveNum) {
            super(result, msg, null);
            this.realSaveNum = realSaveNum;
        }

        @Override
        public JSONObject toJson() throws JSONException {
            // Example: new PayResultData(0, "ok", 5).toJson() gives result 0, msg "ok" and
            // realSaveNum 5, with no "data" key.
            return super.toJson().put("realSaveNum", realSaveNum);
        }
    }

    class ShareResult extends ApiResult {
        public int toApp;

        public ShareResult(int code, int toApp) {
            // The message is always the empty string, so the JSON carries "msg" as "" and the
            // target app under "to_app".
            super(code, "", null);
            this.toApp = toApp;
        }

        @Override
        public JSONObject toJson() throws JSONException {
            return super.toJson().put("to_app", toApp);
        }
    }

    class ShareImageResult extends ApiResult {
        public ShareImageResult(int code, String msg) {
            super(code, msg, null);
        }
    }
}
