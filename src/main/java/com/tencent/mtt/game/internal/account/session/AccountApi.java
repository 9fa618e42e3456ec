/*
 * Carries out the game's account requests as a chain of two round trips: the host bridge signs the
 * user in and replies with a platform account and token, and GameCenterWupClient exchanges that
 * account for an open id, open key and refresh token. AccountManager is the shared state: login
 * stores the user under the game id and notifies listeners, logout marks that entry invalid, and
 * getUserInfo reads a user back by open id. Wherever a bridge reply's result is read, a missing
 * field gives the code -2.
 */
package com.tencent.mtt.game.internal.account.session;

import android.content.Context;
import android.webkit.ValueCallback;

import com.tencent.mtt.game.api.GameInfo;
import com.tencent.mtt.game.api.GamePayApi;
import com.tencent.mtt.game.base.api.RequestCallback;
import com.tencent.mtt.game.base.impl.wup.GameCenterWupClient;
import com.tencent.mtt.game.base.model.LoginRequest;
import com.tencent.mtt.game.base.model.RefreshRequest;
import com.tencent.mtt.game.base.model.RefreshResult;
import com.tencent.mtt.game.base.model.TokenInfo;
import com.tencent.mtt.game.bridge.GameJsBridge;
import com.tencent.mtt.game.util.GameUtils;
import com.tencent.mtt.game.util.PayResultCode;
import com.tencent.mtt.game.util.model.GameUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account calls of the game: the host's bridge gives the platform account and its token, the
 * game center turns it into an open id and key, and AccountManager keeps the user. Every call
 * answers its callback once, on the thread the answer arrives on.
 */
public class AccountApi {

    /** The login types the host offers for the game. */
    public static void getAppInfo(Context context, GameJsBridge bridge, String gameId,
            final ValueCallback<GamePayApi.AppInfoResult> callback, String tag) {
        // The game id goes to the host as the argument, and the loginTypes value in the reply is
        // passed on as is, whatever its JSON type.
        bridge.requestWithArg("getAvailableLoginType", gameId, new ValueCallback<JSONObject>() {
            @Override
            public void onReceiveValue(JSONObject reply) {
                // A missing msg gives an empty string, so the callback still gets a result object.
                callback.onReceiveValue(new GamePayApi.AppInfoResult(reply.optInt("result", -2),
                        reply.optString("msg"), reply.opt("loginTypes")));
            }
        });
    }

    /** The stored user of "qbopenid"; an unknown or logged-out user must log in again. */
    public static void getUserInfo(JSONObject params, ValueCallback<GamePayApi.UserInfoResult> callback) {
        // An absent qbopenid is looked up as the empty string.
        GameUserInfo user = AccountManager.getInstance().getUser(params.optString("qbopenid"));
        // A valid field of 1 counts the same as a missing user: both answer NEED_RELOGIN and
        // return before any profile is built.
        if (user == null || user.valid == 1) {
            callback.onReceiveValue(new GamePayApi.UserInfoResult(PayResultCode.NEED_RELOGIN, "need relogin!"));
            return;
        }
        GamePayApi.UserInfoResult result = new GamePayApi.UserInfoResult(PayResultCode.SUCCESS, "");
        try {
            // The keys are fixed strings and loginType is an int, so no JSONException is expected;
            // if one were thrown, data would stay unset and the success would still be sent.
            result.data = new JSONObject().put("qbopenid", user.qbOpenId).put("nickName", user.nickName)
                    .put("avatarUrl", user.avatarUrl).put("loginType", user.type);
        } catch (JSONException e) {
        }
        callback.onReceiveValue(result);
    }

    /**
     * Signs in on the host with the login type, logs the account in to the game center (its test
     * server for a sandbox game) and stores the user under the game id.
     */
    public static void login(Context context, final GameJsBridge bridge, final String appId, final String appSig,
            final String appSigData, String loginType, final ValueCallback<GamePayApi.LoginResult> callback,
            final String tag, final GameInfo config) {
        // In the first round trip the host signs in with the chosen login type, and GameUserInfo
        // is built from its reply.
        bridge.requestWithArg("login", loginType, new ValueCallback<JSONObject>() {
            @Override
            public void onReceiveValue(JSONObject reply) {
                int result = reply.optInt("result", -2);
                // Any nonzero host code, including -2 for a reply with no result, ends the login
                // here with the host's code and message, before the game center is asked.
                if (result != 0) {
                    callback.onReceiveValue(loginFailed(result, reply.optString("msg")));
                    return;
                }
                final GameUserInfo user = new GameUserInfo(reply);
                LoginRequest request = new LoginRequest();
                request.appId = appId;
                try {
                    // tag is a JSON string whose game_run_url becomes the request URL; a tag that
                    // fails to parse, or lacks that key, leaves the URL empty.
                    request.url = new JSONObject(tag).optString("game_run_url");
                } catch (JSONException e) {
                    request.url = "";
                }
                request.appData = appSigData;
                request.qbId = user.qbId;
                request.id = user.tencentUin;
                request.signature = appSig;
                // Without a GameInfo the channel is sent as an empty string.
                request.channel = config != null ? config.channel : "";
                request.token = new TokenInfo();
                request.token.type = user.type;
                request.token.token = user.tencentToken;
                // Login type 1 is QQ, so its app id comes from the bridge's qq parameter; any
                // other type uses wx.
                request.token.appId = bridge.getParam(user.type == 1 ? "qq" : "wx");
                // In the second round trip each callback below turns its outcome into a
                // LoginResult, and only onSuccess with a response changes AccountManager.
                GameCenterWupClient.getInstance().login(request, GameUtils.isSandbox(config),
                        new RequestCallback<LoginRequest, com.tencent.mtt.game.base.model.LoginResult>() {
                            @Override
                            public void onSuccess(LoginRequest request, com.tencent.mtt.game.base.model.LoginResult response) {
                                // A success with no body is reported as a failure, and nothing is
                                // stored.
                                if (response == null) {
                                    callback.onReceiveValue(loginFailed(PayResultCode.FAILED, "empty response"));
                                    return;
                                }
                                AccountManager accounts = AccountManager.getInstance();
                                // The previous user is read before saveUser stores the new one
                                // under the same game id, so the listeners can be given the old
                                // open id.
                                GameUserInfo old = accounts.getUserByGameId(appId);
                                // The open id exists only after the game center replies, so it is
                                // copied onto the user built from the host reply before that user
                                // is saved.
                                user.qbOpenId = response.qbOpenId;
                                accounts.saveUser(appId, user);
                                // A game with no earlier user reports its old account as an empty
                                // string.
                                accounts.notifyListeners(appId, old != null ? old.qbOpenId : "", user.qbOpenId);
                                // Nickname and avatar come from the host's reply; the key, expiry,
                                // refresh token and signature come from the game center.
                                callback.onReceiveValue(new GamePayApi.LoginResult(PayResultCode.SUCCESS, "",
                                        response.qbOpenId, user.nickName, user.avatarUrl, response.qbOpenKey,
                                        response.expireIn, response.refreshToken, response.responseSignature));
                            }

                            @Override
                            public void onFail(LoginRequest request, int status, String reason) {
                                // The status is not passed on: the game gets FAILED and the reason
                                // text.
                                callback.onReceiveValue(loginFailed(PayResultCode.FAILED, reason));
                            }

                            @Override
                            public void onError(LoginRequest request, int code, String message) {
                                // Unlike onFail, this passes the game center's own code through
                                // unchanged.
                                callback.onReceiveValue(loginFailed(code, message));
                            }

                            @Override
                            public void onCancelled(LoginRequest request) {
                                // A cancelled request is reported as a plain failure.
                                callback.onReceiveValue(loginFailed(PayResultCode.FAILED, "cancelled"));
                            }
                        });
            }
        });
    }

    /** A new open key for the refresh token; a refresh the game center refuses needs a new login. */
    public static void refreshToken(GameJsBridge bridge, String appId, String refreshToken, String qbOpenId,
            final ValueCallback<GamePayApi.RefreshTokenResult> callback, String tag, GameInfo config) {
        RefreshRequest request = new RefreshRequest();
        request.appId = appId;
        request.qbOpenId = qbOpenId;
        request.refreshToken = refreshToken;
        // Only the game center is asked here, with no host round trip, and it uses the test server
        // for a sandbox game.
        GameCenterWupClient.getInstance().refresh(request, GameUtils.isSandbox(config),
                new RequestCallback<RefreshRequest, RefreshResult>() {
                    @Override
                    public void onSuccess(RefreshRequest request, RefreshResult response) {
                        if (response == null) {
                            // An empty success and a cancellation both go through onFail with
                            // status 0, so the game sees FAILED, as for a transport failure.
                            onFail(request, 0, "empty response");
                        } else {
                            callback.onReceiveValue(new GamePayApi.RefreshTokenResult(PayResultCode.SUCCESS, "",
                                    response.qbOpenKey, response.expireIn, response.responseSignature));
                        }
                    }

                    @Override
                    public void onFail(RefreshRequest request, int status, String reason) {
                        // A failed result carries an empty key and signature and an expiry of 0.
                        callback.onReceiveValue(new GamePayApi.RefreshTokenResult(PayResultCode.FAILED, reason, "", 0, ""));
                    }

                    @Override
                    public void onError(RefreshRequest request, int code, String message) {
                        // An error from the game center is the one case answered with
                        // NEED_RELOGIN; its message is passed on and its code is dropped.
                        callback.onReceiveValue(new GamePayApi.RefreshTokenResult(PayResultCode.NEED_RELOGIN, message, "", 0, ""));
                    }

                    @Override
                    public void onCancelled(RefreshRequest request) {
                        onFail(request, 0, "cancelled");
                    }
                });
    }

    /** Logout: the stored user of the game turns invalid and the host signs the account out. */
    public static void logout(GameJsBridge bridge, String appId, String qbOpenId, String qbOpenKey,
            final ValueCallback<GamePayApi.UserProfileResult> callback, String tag) {
        // The local account is marked before the host is asked, so it is marked whatever the host
        // answers.
        AccountManager.getInstance().markInvalid(appId);
        // The host gets the open id to sign out; its reply's result and msg come back with no
        // profile data.
        bridge.postWithArg("logout", qbOpenId, new ValueCallback<JSONObject>() {
            @Override
            public void onReceiveValue(JSONObject reply) {
                callback.onReceiveValue(new GamePayApi.UserProfileResult(reply.optInt("result", -2),
                        reply.optString("msg"), null));
            }
        });
    }

    /** The host's current token of the platform ("qq" or "wx") account uin; "" when it has none. */
    public static void fetchToken(GameJsBridge bridge, String platform, String uin, final ValueCallback<String> token) {
        bridge.requestWithArg(platform, uin, new ValueCallback<JSONObject>() {
            @Override
            public void onReceiveValue(JSONObject reply) {
                // A reply without a token gives the empty string, which is how an account with no
                // token is reported.
                token.onReceiveValue(reply.optString("token"));
            }
        });
    }

    private static GamePayApi.LoginResult loginFailed(int code, String msg) {
        // Every text field is empty and expireIn is 0, so only the code and message carry meaning.
        return new GamePayApi.LoginResult(code, msg, "", "", "", "", 0, "", "");
    }
}
