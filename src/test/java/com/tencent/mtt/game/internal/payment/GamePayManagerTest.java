/*
 * Runs GamePayManager payments against a BillingServer that is started before each test and
 * stopped after it, with a saved user of "game1" whose open id is "open1" and qb id "qb1". Results
 * reach collect, which adds them to a synchronized list because answers can come from network
 * threads. await idles the main looper with 10 ms sleeps for up to 3000 rounds, then idles once
 * more and asserts. Tests that need Back pressed before the server answers hold the server's
 * monitor, which holds back its answer until they let go.
 */
package com.tencent.mtt.game.internal.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.game.api.GameInfo;
import com.tencent.mtt.game.api.GamePayApi.PayResultData;
import com.tencent.mtt.game.base.net.GameHttpsRequest;
import com.tencent.mtt.game.bridge.GameJsBridge;
import com.tencent.mtt.game.internal.account.session.AccountManagerTest;
import com.tencent.mtt.game.outhost.LoadingDialog;
import com.tencent.mtt.game.util.PayResultCode;
import com.tencent.mtt.game.util.model.GameUserInfo;
import com.tencent.mtt.pay.BillingServer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GamePayManagerTest {
    private BillingServer server;
    private Activity activity;
    /**
     * Synchronized because results can be added from threads other than the test thread.
     */
    private final List<PayResultData> results = Collections.synchronizedList(new ArrayList<PayResultData>());
    /**
     * Each result is appended in the order it arrives, so results.get(0) is the first one.
     */
    private final ValueCallback<PayResultData> collect = results::add;

    @Before
    public void setUp() throws Exception {
        ContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        server = BillingServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameUserInfo user = new GameUserInfo();
        user.qbOpenId = "open1";
        user.qbId = "qb1";
        // This makes "open1" a known account with a qb id; the relogin test relies on that.
        AccountManagerTest.fresh().saveUser("game1", user);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private GamePayManager pay(String openId, String customMeta) {
        // The dynamic proxy answers hasAppId with TRUE and every other bridge method with "app1".
        GameJsBridge bridge = (GameJsBridge) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {GameJsBridge.class}, (proxy, method, args) ->
                        method.getName().equals("hasAppId") ? Boolean.TRUE : "app1");
        GamePayManager manager = new GamePayManager(activity, bridge, new GameInfo());
        // customMeta decides the flow in these tests: "cashier":true leads to the cashier, and
        // "coupons":[5] offers a coupon worth 5. The last argument is JSON that carries the game
        // name.
        manager.startPaymentWithResult("game1", "sig", openId, "key", "item", "100 gems", 10, 1L,
                customMeta, collect, "{\"gameName\":\"Gems\",\"url\":\"u\"}");
        return manager;
    }

    /** Runs the main looper until the condition holds. */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The final idle runs anything posted by the last answer before the condition is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private PayResultData firstResult() throws InterruptedException {
        await(() -> !results.isEmpty());
        return results.get(0);
    }

    private View find(String text) {
        ArrayList<View> views = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Returns the first view whose text contains the given text, or null when there is none.
        return views.isEmpty() ? null : views.get(0);
    }

    @Test
    public void aPaidOrderSucceedsAndEachStepIsReported() throws Exception {
        server.setPaid(true);
        pay("open1", "");
        // The loading dialog is already showing when pay returns.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertEquals(PayResultCode.SUCCESS, firstResult().code);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // The server saw exactly these two calls, in this order.
        assertEquals(Arrays.asList("createOrder", "receiveDeductConfirm"), server.calls);
        String log = ShadowLog.getLogsForTag("QBServiceProxy").toString();
        for (String type : new String[] {"4", "7"}) {
            // The assertion message names the event type that is missing.
            assertTrue(type, log.contains("event_type=" + type));
        }
    }

    @Test
    public void cashierPaysWithTheChosenCoupon() throws Exception {
        server.setPaid(true);
        pay("open1", "{\"coupons\":[5],\"cashier\":true}");
        await(() -> find("Pay with a coupon (saves 5)") != null);
        find("Pay with a coupon (saves 5)").performClick();
        PayResultData result = firstResult();
        assertEquals(PayResultCode.SUCCESS, result.code);
        // Paying with the coupon reports the 5 it saved.
        assertEquals(5, result.realSaveNum);
    }

    @Test
    public void backWhileLoadingCancelsTheOrderWithoutOpeningTheCashier() throws Exception {
        // The stand-in answers under its lock, so the order arrives only after Back.
        synchronized (server) {
            // While the monitor is held, the order can't arrive, so Back cancels at once and the
            // first result is CANCEL.
            pay("open1", "{\"cashier\":true}");
            Dialog loading = ShadowDialog.getLatestDialog();
            loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(PayResultCode.CANCEL, results.get(0).code);
        }
        // Once the lock is released, the order that arrives late is cancelled with the server.
        // That yields a second CANCEL, and no cashier is opened.
        await(() -> server.calls.contains("userCancelOrder") && results.size() == 2);
        assertEquals(PayResultCode.CANCEL, results.get(1).code);
        assertEquals(null, find("Close"));
    }

    @Test
    public void backAfterTheOrderArrivesButBeforeTheCashierShowsCancelsTheOrder() throws Exception {
        synchronized (server) {
            GamePayManager manager = pay("open1", "");
            // The order answer is delivered from its own thread and joined, so it has been handled
            // before Back is pressed, even though it asks for the cashier.
            Thread network = new Thread(() -> manager.handleRequestResponse(
                    "{\"iResult\":0,\"sOrderNo\":\"order9\",\"bNeedCashier\":true}", (byte) 7));
            network.start();
            network.join();
            ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        await(() -> server.calls.contains("userCancelOrder"));
        assertEquals(PayResultCode.CANCEL, results.get(0).code);
        assertEquals(null, find("Close"));
    }

    @Test
    public void backAfterTheLoadingBounceStartedEndsTheBounce() throws Exception {
        synchronized (server) {
            pay("open1", "");
            Dialog loading = ShadowDialog.getLatestDialog();
            shadowOf(Looper.getMainLooper()).idle();
            // The focus change starts the loading bounce, and runOneTask runs its first queued
            // task so that an animator is running.
            loading.onWindowFocusChanged(true);
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertTrue(ValueAnimator.getCurrentAnimationsCount() > 0);
            loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // Back ends the bounce, leaving no running animators.
            assertEquals(0, ValueAnimator.getCurrentAnimationsCount());
        }
        await(() -> server.calls.contains("userCancelOrder"));
    }

    @Test
    public void closingTheCashierCancelsTheOrder() throws Exception {
        pay("open1", "{\"coupons\":[5],\"cashier\":true}");
        // This test doesn't mark the order paid; closing the cashier is what ends it.
        await(() -> find("Close") != null);
        find("Close").performClick();
        assertEquals(PayResultCode.CANCEL, firstResult().code);
        assertTrue(server.calls.contains("userCancelOrder"));
    }

    @Test
    public void guestPaysAndALoggedInUserWithoutQbIdMustRelogin() throws Exception {
        pay("", "");
        // An empty open id ends with the message "pay failed".
        assertEquals("pay failed", firstResult().msg);

        results.clear();
        // "open2" is not the saved user, so the payment asks for a new login and explains that the
        // qb id is empty.
        pay("open2", "");
        PayResultData relogin = firstResult();
        assertEquals(PayResultCode.NEED_RELOGIN, relogin.code);
        assertEquals("QbId is empty.", relogin.msg);
    }

    @Test
    public void serverFailureEndsInFailed() throws Exception {
        // With the server stopped before the payment, the request fails and the result is FAILED.
        server.stop();
        pay("open1", "");
        assertEquals(PayResultCode.FAILED, firstResult().code);
    }

    /** A manager whose request could not be built: its callback is set and no request is out. */
    private GamePayManager unsent() {
        // With a null bridge and a body that isn't JSON, no request goes out. Any result this
        // produced is cleared so that the callers start with an empty list.
        GamePayManager manager = new GamePayManager(activity, null, new GameInfo());
        manager.startPaymentWithResult("", "", "", "", "", "", 0, 0, "", collect, "not json");
        results.clear();
        return manager;
    }

    @Test
    public void createOrderAndDeductCodesMapToResults() throws Exception {
        // Each row holds a request type, an iResult and the expected result code.
        int[][] cases = {{7, 3, PayResultCode.RISK_CONTROL}, {7, 1, PayResultCode.FAILED},
                {9, 0, PayResultCode.SUCCESS}, {9, 3, PayResultCode.RISK_CONTROL}, {9, 1, PayResultCode.FAILED}};
        for (int[] c : cases) {
            unsent().handleRequestResponse("{\"iResult\":" + c[1] + "}", (byte) c[0]);
            assertEquals(c[0] + "/" + c[1], c[2], results.remove(0).code);
        }
        // 0 and 9 go on to the cashier.
        unsent().handleRequestResponse("{\"iResult\":0,\"bNeedCashier\":true}", (byte) 7);
        unsent().handleRequestResponse("{\"iResult\":9,\"bNeedCashier\":true}", (byte) 7);
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> cashiers = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(cashiers, "Close", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(2, cashiers.size());
        assertTrue(results.isEmpty());
    }

    @Test
    public void aHandshakeFailureResendsTheRequestOnceThenFails() throws Exception {
        GamePayManager manager = unsent();
        GameHttpsRequest request = new GameHttpsRequest();
        request.setCallback(manager);
        request.setRequestType((byte) 8);
        request.setData(new JSONObject().put("func", "userCancelOrder").put("data", new JSONObject()));
        // The first retry sends the request again and its answer gives one result. The second
        // retry gives a failure without reaching the server, which sees a single call.
        manager.onRequestRetry(request);
        await(() -> results.size() == 1);
        manager.onRequestRetry(request);
        await(() -> results.size() == 2);
        assertEquals(Arrays.asList("userCancelOrder"), server.calls);
    }
}
