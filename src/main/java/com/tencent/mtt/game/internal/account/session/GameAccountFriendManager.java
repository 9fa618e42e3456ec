/*
 * getFriends queues the caller's callback under the openId and looks the user up in
 * AccountManager. It then fetches a platform token through AccountApi and the bridge, and sends a
 * signed FriendsRequest via GameCenterWupClient with this object as the RequestCallback. Every
 * reply, failure or cancellation reaches handleResponse, which maps the reply code and drains the
 * queue for the request's qbOpenId. The userInfo, bridge and config fields are overwritten by each
 * getFriends and read later, so they reflect the most recent call. Only pendingCallbacks is
 * guarded by a lock.
 */
package com.tencent.mtt.game.internal.account.session;

import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.tencent.mtt.game.api.GameInfo;
import com.tencent.mtt.game.api.GamePayApi;
import com.tencent.mtt.game.api.GamePayApi.FriendListResult;
import com.tencent.mtt.game.base.api.RequestCallback;
import com.tencent.mtt.game.base.impl.wup.GameCenterWupClient;
import com.tencent.mtt.game.base.model.FriendsRequest;
import com.tencent.mtt.game.base.model.FriendsResult;
import com.tencent.mtt.game.base.model.TokenInfo;
import com.tencent.mtt.game.base.util.CryptoUtil;
import com.tencent.mtt.game.bridge.GameJsBridge;
import com.tencent.mtt.game.internal.account.session.result.LoginError;
import com.tencent.mtt.game.internal.account.session.result.LoginResult;
import com.tencent.mtt.game.stat.GameStatReporter;
import com.tencent.mtt.game.util.GameUtils;
import com.tencent.mtt.game.util.model.GameUserInfo;
import com.tencent.mtt.game.util.PayResultCode;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Singleton that fetches a platform token and sends a signed FriendsRequest for the friend list. It
 * then delivers the outcome to every callback queued under the same openId. A code 10 reply
 * triggers a token refresh and resends the request with the new token.
 */
public class GameAccountFriendManager implements RequestCallback<FriendsRequest, FriendsResult>{

    /**
     * Set from the AccountManager cache by each getFriends that starts a request. A later call for
     * another openId replaces it, and a pending refresh for the first openId then fails its match
     * check.
     */
    GameUserInfo userInfo;
    GameJsBridge bridge;
    GameInfo config;
    private static String TAG = "GameAccountFriendManager";

    /**
     * Made for each code 10 reply. It holds the failed request, so its appId, openId, key and
     * token type can be reused in the rebuilt request.
     */
    private class TokenRefresher {
        FriendsRequest request;

        public void refreshToken(final String openId) {
            // The refresh continues only if the cached user is still the one this openId belongs
            // to. Otherwise every queued callback for the openId gets NEED_RELOGIN.
            if (userInfo == null || TextUtils.isEmpty(openId)
                    || !openId.equals(userInfo.qbOpenId)) {
                notifyFailure(openId, PayResultCode.NEED_RELOGIN, "need relogin!");
                GameStatReporter.getInstance().reportEventBasic(12,
                    1, 1305, 0,
                    "retry account not match");
                return;
            }
            // Captured so the callbacks keep this user even if userInfo is reassigned before they
            // run.
            final GameUserInfo user = userInfo;
            final String platformName;
            // type 1 selects the qq platform and any other value selects wx; buildRequest and
            // getFriends use the same rule.
            if (userInfo.type == 1) {
                platformName = "qq";
            } else {
                platformName = "wx";
            }

            ValueCallback<String> tokenCallback = new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String token) {
                    onToken(token);
                }

                private void onToken(String token) {
                    user.tencentToken = token;
                    bridge.postWithArg(platformName, user.tencentUin,
                            new ValueCallback<JSONObject>() {
                                @Override
                                public void onReceiveValue(JSONObject object) {
                                    onResult(object);
                                }

                                private void onResult(JSONObject object) {
                                    // A reply without a result field reads as -2 and takes the
                                    // relogin path.
                                    int result = object.optInt("result", -2);
                                    if (result == 0) {
                                        user.tencentToken = object.optString("token");
                                        // The request is built again with the new token, so
                                        // its signature covers that token.
                                        request = buildRequest(request.appId, request.qbOpenId,
                                                request.qbOpenKey, request.token.type, user.tencentToken);
                                        // The resent request reports back through this object's
                                        // callbacks. Its reply therefore passes through
                                        // handleResponse again while the callbacks are still
                                        // queued.
                                        GameCenterWupClient.getInstance().getFriends(request, GameUtils.isQqUser(config),
                                                GameAccountFriendManager.this);
                                    } else {
                                        notifyFailure(openId, PayResultCode.NEED_RELOGIN,
                                                "need relogin!");
                                        GameStatReporter.getInstance().reportEventBasic(
                                            12, 1,
                                            1305,
                                            object.optInt("result", -2), object.optString("msg"));
                                    }
                                }
                            });
                }
            };
            AccountApi.fetchToken(bridge, platformName, userInfo.tencentUin, tokenCallback);
        }
    }

    private static GameAccountFriendManager instance = null;
    /**
     * Maps an openId to the callbacks waiting for it. A non-empty list marks a request in flight,
     * and the entry is removed once a result is delivered.
     */
    private HashMap<String, ArrayList<ValueCallback<GamePayApi.FriendListResult>>> pendingCallbacks = new HashMap<String, ArrayList<ValueCallback<GamePayApi.FriendListResult>>>();

    private GameAccountFriendManager() {
    }

    private FriendsRequest buildRequest(String appId, String openId, String appKey, int type,
            String token) {
        FriendsRequest request = new FriendsRequest();
        request.appId = appId;
        request.qbOpenId = openId;
        request.qbOpenKey = appKey;
        // sign is an HMAC over the digest of the joined request fields
        String signRaw = appId + "&" + openId +  "&" + appKey + "&" + type + "&" + token;
        String midSign = CryptoUtil.digest(signRaw);
        String secretKey = "YOUR_SIGN_KEY";
        request.signature = CryptoUtil.hmac(secretKey.getBytes(), midSign.getBytes());
        request.token = new TokenInfo();
        request.token.type = type;
        request.token.token = token;
        if(userInfo != null) {
            // The token's appId is read from the bridge parameter for the user's platform. It
            // stays unset when no user is cached.
            request.token.appId = bridge
                    .getParam(userInfo.type == 1 ? "qq"
                            : "wx");
        }
        return request;
    }

    public static synchronized GameAccountFriendManager getInstance() {
        if (instance == null) {
            instance = new GameAccountFriendManager();
        }
        return instance;
    }

    private void handleResponse(FriendsRequest request, LoginResult result) {
        final String qbOpenId = request.qbOpenId;
        // A null result stands for a cancellation, a transport failure or an empty response, and
        // it fails every waiting callback.
        if (result == null) {
            notifyFailure(qbOpenId, PayResultCode.FAILED, "Wup Failed");
            GameStatReporter.getInstance().reportEventBasic(12,
                1, 1300, 0, "wup failed");
        } else {
            switch (result.code) {
                case 0:
                    // The code is rewritten to PayResultCode.SUCCESS before the callbacks see it.
                    result.code = PayResultCode.SUCCESS;
                    dispatchResult(qbOpenId, result);
                    GameStatReporter.getInstance().reportEventBasic(12,
                        0, -1, result.subCode, result.message);
                    break;
                case 10:

                    // Nothing is delivered here. The callbacks stay queued and are answered either
                    // by the refreshed request or by the refresher's failure.
                    TokenRefresher refresher = new TokenRefresher();
                    refresher.request = request;
                    refresher.refreshToken(qbOpenId);
                    GameStatReporter.getInstance().reportEventBasic(12,
                        2, 1301, result.subCode,
                        result.message);
                    break;
                case 6:
                case 7:
                    // Codes 6 and 7 tell the caller to refresh its token, instead of starting the
                    // internal refresh.
                    notifyFailure(qbOpenId, PayResultCode.REFRESH_TOKEN,
                            "need refresh token");
                    GameStatReporter.getInstance().reportEventBasic(12,
                        1, 1302, result.subCode,
                        result.message);
                    break;
                default:
                    // Any other code fails with an empty message; the original code and message go
                    // only to the stat report.
                    notifyFailure(qbOpenId, PayResultCode.FAILED, "");
                    GameStatReporter.getInstance().reportEventBasic(12,
                        1, 1300, result.subCode, result.message);
                    break;
            }
        }
    }

    private void notifyCallbacks(String qbOpenId, FriendListResult result) {
        synchronized (pendingCallbacks) {
            // The callbacks run while the lock is held, and the entry is then removed so the next
            // getFriends for this openId starts a new request. A reply for an openId with no entry
            // delivers nothing.
            ArrayList<ValueCallback<FriendListResult>> callbacks = pendingCallbacks.get(qbOpenId);
            if (callbacks != null) {
                for (ValueCallback<FriendListResult> callback : callbacks) {
                    callback.onReceiveValue(result);
                }
                callbacks.clear();
                pendingCallbacks.remove(qbOpenId);
            }
        }
    }

    private void dispatchResult(String qbOpenId, LoginResult result) {
        notifyCallbacks(qbOpenId,
                new FriendListResult(result.code, result.message, result.data));
    }

    void notifyFailure(String openId, int code, String message) {
        notifyCallbacks(openId, new FriendListResult(code, message, null));
    }

    /**
     * Only the first caller per openId starts a request; later callers just queue their callback.
     * bridge and config are overwritten on every call and shared by all requests.
     */
    public void getFriends(String appId, String openId, String appKey, GameJsBridge bridge,
            ValueCallback<FriendListResult> valueCallback, GameInfo config) {
        this.bridge = bridge;
        this.config = config;
        boolean inProgress = false;
        synchronized (pendingCallbacks) {
            // The lookup and the insert happen under one lock. Of two concurrent first calls for
            // the same openId, only one sees no list and starts the request.
            ArrayList<ValueCallback<FriendListResult>> list = pendingCallbacks.get(openId);
            if (list == null) {
                list = new ArrayList<ValueCallback<FriendListResult>>();
                pendingCallbacks.put(openId, list);
            } else if (list.size() > 0) {
                // request in process
                inProgress = true;
            }
            // The same callback object is queued only once, so it is called once per delivery even
            // if it is passed again.
            if (!list.contains(valueCallback)) {
                list.add(valueCallback);
            }
        }
        if (inProgress) {
            return;
        }
        GameStatReporter.getInstance().reportEventBasic(12,
            2, -1, 0, "");
        // Overwrites the shared userInfo that buildRequest and TokenRefresher read later.
        userInfo = AccountManager.getInstance().getUser(openId);
        final GameUserInfo user = userInfo;
        if (userInfo != null) {
            final String platform = userInfo.type == 1 ? "qq"
                    : "wx";
            ValueCallback<String> tokenCallback = new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String token) {
                    onToken(token);
                }

                private void onToken(String token) {
                    user.tencentToken = token;
                    // If the user fails hasIdentity, the whole queue fails with FAILED and no
                    // request is sent.
                    if (!user.hasIdentity()) {
                        notifyFailure(openId, PayResultCode.FAILED, "");
                    } else {
                        // The token type is 1 for qq users and 2 otherwise. It goes into both the
                        // request token and the signature.
                        int type = (user.type == 1 ? 1 : 2);
                        FriendsRequest request = buildRequest(appId, openId, appKey, type,
                                user.tencentToken);
                        GameCenterWupClient.getInstance().getFriends(request, GameUtils.isQqUser(config),
                                GameAccountFriendManager.this);
                    }
                }
            };
            AccountApi.fetchToken(this.bridge, platform, userInfo.tencentUin, tokenCallback);
        } else {
            // An openId with no cached user fails at once, including the callback that was just
            // queued.
            notifyFailure(openId, PayResultCode.FAILED, "");
        }
    }

    @Override
    public void onCancelled(FriendsRequest request) {
        // Cancellation and failure both become a null result, so callers get FAILED with the
        // message Wup Failed.
        handleResponse(request, null);
    }

    @Override
    public void onFail(FriendsRequest request, int error, String message) {
        handleResponse(request, null);
    }

    @Override
    public void onError(FriendsRequest request, int error, String message) {
        // The WUP error code and message are wrapped in a LoginResult and go through the same code
        // switch as a reply.
        handleResponse(request, new LoginResult(new LoginError(error, message), "", null));
    }

    @Override
    public void onSuccess(FriendsRequest request, FriendsResult response) {
        // An empty response is handled the same way as a transport failure.
        if (response == null) {
            handleResponse(request, null);
        } else {
            handleResponse(request,
                    new LoginResult(new LoginError(PayResultCode.SUCCESS, ""),
                            response.qbOpenId, response.openIds));
        }
    }

}
