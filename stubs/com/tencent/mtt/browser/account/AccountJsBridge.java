/*
 * Stand-in for the browser host's account bridge (the host's GameJsBridge, a sign-in service): it
 * answers the game's account requests from the host's stand-in account (AccountService): login by
 * type, the platform token ("qq"/"wx") and its refresh, the login types, logout, a share, and the
 * icon of a desktop shortcut, which it saves as a PNG in the app's cache.
 */
package com.tencent.mtt.browser.account;

import android.graphics.Bitmap;
import android.webkit.ValueCallback;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.game.bridge.GameJsBridge;
import com.tencent.mtt.game.outhost.bridge.ShareResult;
import com.tencent.mtt.game.outhost.bridge.TokenRefreshResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountJsBridge implements GameJsBridge {
    private final SecureRandom random = new SecureRandom();

    public boolean isReady() {
        return true;
    }

    /** The host's payment app id; the stand-in has none, so payment uses its placeholder. */
    public boolean hasAppId() {
        return false;
    }

    public String getAppId() {
        return "";
    }

    public boolean isAvailable() {
        return true;
    }

    /** The host's app id on a platform; the stand-in has none. */
    public String getParam(String param) {
        return "";
    }

    public String getOption(String option) {
        return "";
    }

    public String getAppInfo() {
        return "";
    }

    public void requestData(String apiName, ValueCallback<JSONObject> cb) {
        requestWithArg(apiName, "", cb);
    }

    /** "login" with the type 1 (QQ) or 2 (WeChat); "getAvailableLoginType"; "qq"/"wx" with the uin: its token. */
    public void requestWithArg(String apiName, String arg, ValueCallback<JSONObject> callback) {
        JSONObject reply = new JSONObject();
        try {
            if ("login".equals(apiName) && ("1".equals(arg) || "2".equals(arg))) {
                AccountInfo info = AccountService.getInstance().login("2".equals(arg) ? 4 : 3);
                reply.put("result", 0).put("type", Integer.parseInt(arg)).put("id", uin(info))
                        .put("token", token(info)).put("nickName", info.nickName)
                        .put("avatarUrl", info.iconUrl).put("qbid", info.qbId);
            } else if ("getAvailableLoginType".equals(apiName)) {
                reply.put("result", 0).put("loginTypes", new JSONArray().put(1).put(2));
            } else if (account(apiName, arg) != null) {
                reply.put("result", 0).put("token", token(account(apiName, arg)));
            } else {
                reply.put("result", -2).put("msg", "refused: " + apiName);
            }
        } catch (JSONException e) {
        }
        callback.onReceiveValue(reply);
    }

    public void requestWithFlag(String apiName, String arg1, String arg2, String arg3, boolean async, ValueCallback<JSONObject> callback) {
        requestWithArg(apiName, arg1, callback);
    }

    public void requestWithOptions(String apiName, String arg1, String arg2, String arg3, int async, ValueCallback<JSONObject> callback) {
        requestWithArg(apiName, arg1, callback);
    }

    public void requestWithToggle(String apiName, String arg1, boolean async, ValueCallback<JSONObject> callback) {
        requestWithArg(apiName, arg1, callback);
    }

    public void postData(String apiName, ValueCallback<JSONObject> cb) {
        postWithArg(apiName, "", cb);
    }

    /** "qq"/"wx" with the uin: a fresh token; "logout"; "share" with the share's JSON (needs a url). */
    public void postWithArg(String apiName, String arg, ValueCallback<JSONObject> callback) {
        JSONObject reply = new JSONObject();
        AccountInfo info = account(apiName, arg);
        try {
            if (info != null) {
                String token = Long.toHexString(random.nextLong());
                if ("qq".equals(apiName)) {
                    info.skey = token;
                } else {
                    info.access_token = token;
                }
                reply = TokenRefreshResult.success(token).toJson();
            } else if ("qq".equals(apiName) || "wx".equals(apiName)) {
                reply = TokenRefreshResult.reloginRequired(-1).toJson();
            } else if ("logout".equals(apiName)) {
                AccountService.getInstance().logout();
                reply.put("result", 0);
            } else if ("share".equals(apiName)) {
                JSONObject share = new JSONObject(arg);
                reply = share.optString("url").isEmpty() ? ShareResult.failed(-1).toJson()
                        : ShareResult.success(share.optInt("to_app", -1)).toJson();
            } else {
                reply.put("result", -2).put("msg", "refused: " + apiName);
            }
        } catch (JSONException e) {
            reply = ShareResult.failed(-2).toJson();
        }
        callback.onReceiveValue(reply);
    }

    public void postWithOptions(String apiName, String arg1, String arg2, String arg3, int async, ValueCallback<JSONObject> callback) {
        postWithArg(apiName, arg1, callback);
    }

    /** A desktop shortcut's icon: saves bmp as "<filename>.png" under the cache's shortcuts folder. */
    public void saveImage(String param, Bitmap bmp, String filename, ValueCallback<JSONObject> callback) {
        JSONObject reply = new JSONObject();
        try {
            if (bmp == null) {
                reply.put("result", -2).put("msg", "no icon");
            } else {
                File dir = new File(ContextHolder.getAppContext().getCacheDir(), "shortcuts");
                dir.mkdirs();
                File icon = new File(dir, filename + ".png");
                OutputStream out = new FileOutputStream(icon);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                reply.put("result", 0).put("msg", icon.getPath());
            }
        } catch (Exception e) {
            reply = new JSONObject();
        }
        callback.onReceiveValue(reply);
    }

    /** The signed-in account when apiName is its platform and arg its uin, else null. */
    private static AccountInfo account(String apiName, String arg) {
        AccountInfo info = AccountService.getInstance().getAccount();
        boolean qq = info != null && info.qq != null;
        if (info == null || !(qq ? "qq" : "wx").equals(apiName) || !uin(info).equals(arg)) {
            return null;
        }
        return info;
    }

    private static String uin(AccountInfo info) {
        return info.qq != null ? info.qq : info.openid;
    }

    private static String token(AccountInfo info) {
        return info.qq != null ? info.skey : info.access_token;
    }
}
