/*
 * Drives the account calls as the engine makes them. A call goes from LoginProxy or PayProxy
 * through GameBridge to the host's AccountJsBridge, then to the in-process game center in
 * WupTaskSender.server or to a BillingServer. Answers come through ValueCallback, so the await
 * helper runs the Robolectric main looper until an answer is set. HeldServer holds getFriends
 * answers and can return code 10 for the first calls. This checks that verifyOpenKey calls for one
 * open id share a single request, and that code 10 refreshes the token and resends. It also checks
 * that code 10 asks for relogin when the host has no account. tearDown puts back a default game
 * center so a held server cannot block later tests.
 */
package com.tencent.mtt.game.internal.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.ValueCallback;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.wup.GameCenterServer;
import com.tencent.mtt.base.wup.WupTaskSender;
import com.tencent.mtt.browser.account.AccountJsBridge;
import com.tencent.mtt.game.api.GameInfo;
import com.tencent.mtt.game.api.GamePayApi.ApiResult;
import com.tencent.mtt.game.api.GamePayApi.AppInfoResult;
import com.tencent.mtt.game.api.GamePayApi.FriendListResult;
import com.tencent.mtt.game.api.GamePayApi.LoginResult;
import com.tencent.mtt.game.api.GamePayApi.PayResultData;
import com.tencent.mtt.game.api.GamePayApi.RefreshTokenResult;
import com.tencent.mtt.game.api.GamePayApi.ShareImageResult;
import com.tencent.mtt.game.api.GamePayApi.ShareResult;
import com.tencent.mtt.game.api.GamePayApi.UserInfoResult;
import com.tencent.mtt.game.api.GamePayApi.UserProfileResult;
import com.tencent.mtt.game.api.common.model.ResultCode;
import com.tencent.mtt.game.base.impl.wup.MTT.QBGameCenterFriendsRequest;
import com.tencent.mtt.game.base.impl.wup.MTT.QBGameCenterFriendsResponse;
import com.tencent.mtt.game.base.impl.wup.MTT.QBGameCenterResult;
import com.tencent.mtt.game.internal.account.session.AccountManager;
import com.tencent.mtt.game.internal.gameplayer.login.LoginProxy;
import com.tencent.mtt.game.internal.gameplayer.pay.PayProxy;
import com.tencent.mtt.game.util.PayResultCode;
import com.tencent.mtt.game.util.model.GameUserInfo;
import com.tencent.mtt.pay.BillingServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account calls as the engine starts them: the proxies, GameBridge, the host bridge and the game center. */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {
    private GameBridge bridge;
    private LoginProxy login;

    /** A game center whose getFriends waits until opened, and answers code 10 to the first `expired` ones. */
    static class HeldServer extends GameCenterServer {
        /**
         * Every getFriends call blocks on this latch; serve counts it down at once unless the test
         * asks to hold.
         */
        final CountDownLatch open = new CountDownLatch(1);
        /**
         * Synchronized because answer runs on sender threads while the test thread reads the
         * lists.
         */
        final List<String> tokens = Collections.synchronizedList(new ArrayList<String>());
        final List<String> signatures = Collections.synchronizedList(new ArrayList<String>());
        /**
         * For example, with expired = 1 the first call sees size 1 ≤ 1 and gets code 10, and the
         * second sees 2 and gets the normal answer.
         */
        int expired;

        @Override
        protected Map<String, Object> answer(String funcName, Map<String, Object> request) throws Exception {
            if (funcName.equals("getFriends")) {
                // On timeout await returns false instead of throwing, and the call then proceeds
                // as if opened.
                open.await(60, TimeUnit.SECONDS);
                tokens.add(((QBGameCenterFriendsRequest) request.get("req")).stToken.sToken);
                signatures.add(((QBGameCenterFriendsRequest) request.get("req")).sSignature);
                if (tokens.size() <= expired) {
                    QBGameCenterFriendsResponse rsp = new QBGameCenterFriendsResponse();
                    rsp.stResult = new QBGameCenterResult();
                    rsp.stResult.iResult = 10;
                    rsp.stResult.sMessage = "token expired";
                    return Collections.<String, Object>singletonMap("resp", rsp);
                }
            }
            // All other functions, and getFriends after the expired calls, get the default
            // server's answer.
            return super.answer(funcName, request);
        }
    }

    @Before
    public void setUp() {
        // The host bridge uses ContextHolder, so the app context is set before GameBridge is
        // built.
        ContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        bridge = new GameBridge(Robolectric.buildActivity(Activity.class).setup().get(), new AccountJsBridge());
        bridge.setConfig(new GameInfo());
        login = new LoginProxy(bridge);
    }

    @After
    public void tearDown() {
        WupTaskSender.server = new GameCenterServer();
    }

    /**
     * Arguments alternate key and value; JSONException is wrapped as unchecked so the helper can
     * be used inside lambdas.
     */
    private static JSONObject json(Object... pairs) {
        try {
            JSONObject json = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
            return json;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Starts a call and runs the main looper until its answer arrives. */
    private static <T> T await(Consumer<ValueCallback<T>> call) throws InterruptedException {
        // A null answer counts as not yet arrived, so a callback given null would fail the
        // assertNotNull.
        final AtomicReference<T> answer = new AtomicReference<T>();
        call.accept(answer::set);
        // At most 3000 passes of 10 ms, about 30 seconds, each one running what was posted to the
        // main looper.
        for (int i = 0; i < 3000 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(answer.get());
        return answer.get();
    }

    private LoginResult signIn(String loginType) throws InterruptedException {
        return await(cb -> login.login(json("appid", "1001", "loginType", loginType), cb));
    }

    /** Puts a HeldServer in the game center's place, answering code 10 `expired` times; held until opened. */
    private static HeldServer serve(int expired, boolean held) {
        HeldServer server = new HeldServer();
        server.expired = expired;
        // An unheld server opens its latch now, so getFriends answers without waiting.
        if (!held) {
            server.open.countDown();
        }
        // The server is static, so the swap applies to every bridge in the test until tearDown.
        WupTaskSender.server = server;
        return server;
    }

    private JSONObject friendsOf(LoginResult user) {
        return json("appid", "1001", "qbopenid", user.qbOpenId, "qbopenkey", user.qbOpenKey);
    }

    @Test
    public void loginStoresTheHostAccountAndAnswersItsKeys() throws Exception {
        // Login type "2" gives a host account of type 2 with a two-hour expiry, and it is stored
        // both by open id and under game 1001.
        LoginResult result = signIn("2");
        assertEquals(PayResultCode.SUCCESS, result.code);
        assertEquals(7200, result.expireIn);
        assertFalse(result.refreshToken.isEmpty());
        assertEquals(result.qbOpenId, result.toJson().getString("qbopenid"));
        GameUserInfo user = bridge.getUserInfo(result.qbOpenId);
        assertEquals(2, user.type);
        assertFalse(user.qbId.isEmpty());
        assertSame(user, AccountManager.getInstance().getUserByGameId("1001"));

        // The unsupported login type "9" is answered with code -2.
        assertEquals(-2, signIn("9").code);
    }

    @Test
    public void userInfoIsTheStoredUserElseRelogin() throws Exception {
        LoginResult user = signIn("1");
        UserInfoResult info = await(cb -> login.getUserInfo(json("qbopenid", user.qbOpenId), cb));
        assertEquals(PayResultCode.SUCCESS, info.code);
        // A type 1 login is expected to give the nickname "Guest".
        assertEquals("Guest", info.toJson().getJSONObject("data").getString("nickName"));
        UserInfoResult unknown = await(cb -> login.getUserInfo(json("qbopenid", "nobody"), cb));
        assertEquals(PayResultCode.NEED_RELOGIN, unknown.code);
    }

    @Test
    public void refreshGivesANewKeyAndARefusedRefreshAsksForRelogin() throws Exception {
        LoginResult user = signIn("2");
        RefreshTokenResult fresh = await(cb -> login.refreshToken(json("appid", "1001",
                "refreshToken", user.refreshToken, "qbopenid", user.qbOpenId), cb));
        assertEquals(PayResultCode.SUCCESS, fresh.code);
        // A refresh with the issued token gives a new open key, and an unknown refresh token asks
        // for relogin.
        assertNotEquals(user.qbOpenKey, fresh.qbOpenKey);
        RefreshTokenResult refused = await(cb -> login.refreshToken(json("appid", "1001",
                "refreshToken", "stale", "qbopenid", user.qbOpenId), cb));
        assertEquals(PayResultCode.NEED_RELOGIN, refused.code);
    }

    @Test
    public void loginTypesComeFromTheHost() throws Exception {
        AppInfoResult types = await(cb -> login.getAppInfo(json("appid", "1001"), cb));
        assertEquals(PayResultCode.SUCCESS, types.code);
        // The host is expected to offer login types 1 and 2, in that order.
        assertEquals(new JSONArray("[1,2]").toString(), types.toJson().getJSONArray("data").toString());
    }

    @Test
    public void logoutInvalidatesTheUserAndSignsOutTheHost() throws Exception {
        LoginResult user = signIn("1");
        // getUserProfile acts as logout here: afterwards the stored user is gone and getUserInfo
        // asks for relogin.
        UserProfileResult out = await(cb -> login.getUserProfile(json("appid", "1001", "qbopenid", user.qbOpenId), cb));
        assertEquals(PayResultCode.SUCCESS, out.code);
        UserInfoResult info = await(cb -> login.getUserInfo(json("qbopenid", user.qbOpenId), cb));
        assertEquals(PayResultCode.NEED_RELOGIN, info.code);
    }

    @Test
    public void payOfALoggedInUserReachesTheBillingServer() throws Exception {
        // The billing server is stopped in finally so its state does not reach other tests.
        BillingServer server = BillingServer.start();
        try {
            LoginResult user = signIn("2");
            PayResultData paid = await(cb -> new PayProxy(bridge).pay(json("appid", "1001",
                    "qbopenid", user.qbOpenId, "qbopenkey", user.qbOpenKey, "payItem", "gems",
                    "payInfo", "100 gems", "payAmount", 10, "gameName", "Star Jump", "url", "u"), cb));
            // Both billing calls, createOrder and then receiveDeductConfirm, are expected to reach
            // the server, yet the pay result is expected to be FAILED.
            assertEquals(PayResultCode.FAILED, paid.code);
            assertEquals(Arrays.asList("createOrder", "receiveDeductConfirm"), server.calls);
        } finally {
            server.stop();
        }
    }

    @Test
    public void shareGoesToTheHostAndNeedsAUrl() throws Exception {
        String share = json("url", "http://game/1001", "title", "Star Jump", "to_app", 1).toString();
        ShareResult shared = await(cb -> bridge.share("http://game/1001", "Star Jump", "", "", "", "", 1, cb, share));
        assertEquals(0, shared.code);
        assertEquals(1, shared.toJson().getInt("to_app"));
        // An empty url makes the share fail with a non-zero code.
        ShareResult refused = await(cb -> bridge.share("", "", "", "", "", "", 1, cb, "{}"));
        assertNotEquals(0, refused.code);
    }

    @Test
    public void sendToDesktopHandsTheIconAndLinkToTheHost() throws Exception {
        String link = json("gameName", "Star Jump", "url", "http://game/1001", "gameId", "1001").toString();
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ShareImageResult saved = await(cb -> bridge.shareImage("Star Jump", icon, cb, link));
        assertEquals(0, saved.code);
        // Without an icon the desktop shortcut is refused with a non-zero code.
        ShareImageResult noIcon = await(cb -> bridge.shareImage("Star Jump", null, cb, link));
        assertNotEquals(0, noIcon.code);
    }

    @Test
    public void friendCallbacksWaitPerOpenIdAndAreAllReleased() throws Exception {
        LoginResult user = signIn("2");
        // Held, with no expired answers, so the first getFriends stays blocked until the latch
        // opens.
        HeldServer server = serve(0, true);
        final List<FriendListResult> got = Collections.synchronizedList(new ArrayList<FriendListResult>());
        // Two calls for the same open id while the request is held: the second must wait on the
        // first request, not send its own.
        login.verifyOpenKey(friendsOf(user), r -> got.add(r));
        login.verifyOpenKey(friendsOf(user), r -> got.add(r));
        // A call for an unknown open id answers FAILED at once, without waiting behind the held
        // request.
        FriendListResult other = await(cb -> login.verifyOpenKey(json("qbopenid", "nobody"), cb));
        assertEquals(PayResultCode.FAILED, other.code);
        assertTrue(got.isEmpty());

        server.open.countDown();
        for (int i = 0; i < 3000 && got.size() < 2; i++) {
            Thread.sleep(10);
        }
        assertEquals(2, got.size());
        // Both waiting callbacks get the same result object from the single request the server
        // saw.
        assertSame(got.get(0), got.get(1));
        assertEquals(1, server.tokens.size());
        // Once released, a new call for the same open id sends a new request, bringing the count
        // to 2.
        FriendListResult again = await(cb -> login.verifyOpenKey(friendsOf(user), cb));
        assertEquals(PayResultCode.SUCCESS, again.code);
        assertEquals(2, server.tokens.size());
    }

    @Test
    public void code10RefreshesTheTokenAndResends() throws Exception {
        LoginResult user = signIn("2");
        // The first getFriends gets code 10, and the second gets a normal answer.
        HeldServer server = serve(1, false);
        FriendListResult friends = await(cb -> login.verifyOpenKey(friendsOf(user), cb));
        assertEquals(PayResultCode.SUCCESS, friends.code);
        assertEquals(2, server.tokens.size());
        // After code 10 the token is refreshed and the call resent, so the second request carries
        // a different token and signature.
        assertNotEquals(server.tokens.get(0), server.tokens.get(1));
        assertNotEquals(server.signatures.get(0), server.signatures.get(1));
    }

    @Test
    public void aLoginOfAnotherOpenIdBeforeTheTokenArrivesLeavesThisOneItsUser() throws Exception {
        LoginResult user = signIn("2");
        final List<Runnable> held = new ArrayList<Runnable>();
        // This host bridge keeps each request in held and sends it only when the test runs it.
        GameBridge slow = new GameBridge(Robolectric.buildActivity(Activity.class).setup().get(), new AccountJsBridge() {
            @Override
            public void requestWithArg(String apiName, String arg, ValueCallback<JSONObject> callback) {
                held.add(() -> super.requestWithArg(apiName, arg, callback));
            }
        });
        slow.setConfig(new GameInfo());
        LoginProxy proxy = new LoginProxy(slow);
        // The user's call starts, then a call for another open id, and only then is the user's
        // held host request released; the user's call must still succeed.
        FriendListResult friends = await(cb -> {
            proxy.verifyOpenKey(friendsOf(user), cb);
            proxy.verifyOpenKey(json("qbopenid", "nobody"), r -> { });
            held.get(0).run();
        });
        assertEquals(PayResultCode.SUCCESS, friends.code);
    }

    @Test
    public void code10WithoutAHostAccountAsksForRelogin() throws Exception {
        LoginResult user = signIn("2");
        // The explicit parameter type fixes T because the result is unused; without an open id
        // this call signs out the host account.
        await((ValueCallback<UserProfileResult> cb) -> login.getUserProfile(json("appid", "1001"), cb));
        HeldServer server = serve(1, false);
        FriendListResult friends = await(cb -> login.verifyOpenKey(friendsOf(user), cb));
        assertEquals(PayResultCode.NEED_RELOGIN, friends.code);
        // With no host account after code 10, no token refresh or resend happens: one request and
        // a relogin answer.
        assertEquals(1, server.tokens.size());
    }

    @Test
    public void withoutAServiceEveryCallAnswersUnavailable() {
        // With a null service each call answers ERROR_SERVICE_UNAVAILABLE synchronously, without
        // reading its null arguments, so no looper run is needed before counting.
        LoginProxy none = new LoginProxy(null);
        List<ApiResult> got = new ArrayList<ApiResult>();
        none.login(null, r -> got.add(r));
        none.getUserInfo(null, r -> got.add(r));
        none.refreshToken(null, r -> got.add(r));
        none.verifyOpenKey(null, r -> got.add(r));
        none.getAppInfo(null, r -> got.add(r));
        none.getUserProfile(null, r -> got.add(r));
        new PayProxy(null).pay(null, r -> got.add(r));
        assertEquals(7, got.size());
        for (ApiResult result : got) {
            assertEquals(ResultCode.ERROR_SERVICE_UNAVAILABLE, result.code);
        }
    }
}
