/*
 * Runs a GamePlayerView inside a Robolectric activity and checks what the user sees and what the
 * view sends out. The engine callback, the navigator and the JS bridge are replaced by objects
 * that append one word per call to the shared calls buffer, so a test can compare the exact
 * sequence of calls. Some answers come from other threads, so until alternates looper idles with
 * real sleeps. await then asserts and prints every visible text if it fails. open brings the
 * catalogue game past its engine-download dialog, and most tests start from there.
 */
package com.tencent.mtt.game.internal.gameplayer.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mtt.base.functionwindow.FunctionWindowActivity;
import com.tencent.mtt.browser.account.AccountJsBridge;
import com.tencent.mtt.game.api.DeviceInfo;
import com.tencent.mtt.game.api.GameEngineListener;
import com.tencent.mtt.game.api.GameInfo;
import com.tencent.mtt.game.api.GameNavigator;
import com.tencent.mtt.game.base.event.ActionEvent;
import com.tencent.mtt.game.base.impl.GameSystemImpl;
import com.tencent.mtt.game.internal.account.session.AccountManager;
import com.tencent.mtt.game.internal.gameplayer.config.GameConfig;
import com.tencent.mtt.game.internal.gameplayer.tips.GameTipsManager;
import com.tencent.mtt.game.util.model.GameUserInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GamePlayerViewTest {
    /**
     * Space-separated record of engine, navigator and bridge calls, in the order they happen.
     */
    private final StringBuilder calls = new StringBuilder();
    /**
     * Only reloadGame and stopGame leave a trace; the other callbacks do nothing.
     */
    private final GameEngineListener.EngineCallback engine = new GameEngineListener.EngineCallback() {
        public void reloadGame() { calls.append("reload "); }
        public void stopGame() { calls.append("stop "); }
        public void share() { }
        public void openTopicCircle() { }
        public void onHoverMenuChanged(boolean shown) { }
    };
    private Activity activity;
    private GamePlayerView view;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameSystemImpl.getInstance().setApplicationContext(activity.getApplicationContext());
        view = new GamePlayerView(activity, new DeviceInfo(activity, 1));
        activity.setContentView(view);
        // no tips of an earlier game hide the stages
        GameConfig.getInstance().setSplashTipsTimeStamp(0);
        // Time 1 is newer than the 0 stored above, so the empty list clears any leftover tips.
        GameTipsManager.getInstance().updateTips(new ArrayList<String>(), 1);
        // openUrl reports success, and the two navigateTo overloads are told apart in the record
        // as "leave" and "exit", each followed by its finish flag.
        view.setNavigator(new GameNavigator() {
            public boolean openUrl(String url) { calls.append("open " + url + " "); return true; }
            public void navigateTo(JSONObject data, boolean finish) { calls.append("leave " + finish + " "); }
            public void navigateTo(Intent intent, boolean finish) { calls.append("exit " + finish + " "); }
        });
        // Each post is recorded with its API name and argument and is then passed on to the real
        // bridge, so the game still gets its answer.
        view.onBridgeReady(new AccountJsBridge() {
            public void postWithArg(String apiName, String arg, android.webkit.ValueCallback<JSONObject> cb) {
                calls.append(apiName + " " + arg + " ");
                super.postWithArg(apiName, arg, cb);
            }
        });
    }

    private void start(String gameId) {
        GameInfo info = new GameInfo();
        info.gameId = gameId;
        // These two values are expected back in the run's config JSON as x5custom and ch.
        info.customData = "cd";
        info.channel = "ch1";
        view.startGame(info);
    }

    /** runs the main looper until the condition holds, answers from other threads included */
    private void until(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 3000 rounds of 50 ms looper time plus 10 ms real sleep, roughly 30 s of
        // real time. It returns quietly when time runs out, so callers must assert afterwards.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    private void await(final String text) throws InterruptedException {
        until(() -> texts(activity.getWindow().getDecorView()).contains(text));
        // Texts are read again so that a failed assertion prints everything that was on screen.
        String shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown, shown.contains(text));
    }

    /**
     * Walks the tree depth first. An invisible view drops its whole subtree, each TextView
     * (buttons included) adds its text in brackets, and other leaf views add nothing. A message
     * followed by its button therefore reads as "[message][ button ]".
     */
    private static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return "[" + ((TextView) v).getText() + "]";
        String s = "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    private void click(int id) {
        // Views that were added to the window outside the player view, such as overlays, are found
        // through the decor view instead.
        View v = view.findViewById(id);
        (v != null ? v : activity.getWindow().getDecorView().findViewById(id)).performClick();
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
    }

    private void tapTheBall() {
        // The first child of the share panel is the floating ball. A DOWN and an UP at (1,1) make
        // one tap.
        View ball = ((ViewGroup) view.sharePanel.getView()).getChildAt(0);
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** the catalogue game, its engine download agreed to, until the engine reports it loaded */
    private void open() throws InterruptedException {
        start("1003");
        // Starting the game first brings up a dialog. Its button with id 100 agrees to the
        // download, and the game's name then shows once the engine reports it loaded.
        until(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(100).performClick();
        await("Laya Tanks");
    }

    @Test
    public void errorsShowTheirButtonsAndRetry() throws Exception {
        // An unknown game id makes the information request fail, and the view with id 0 then shows
        // as the retry button.
        start("9999");
        until(() -> view.findViewById(0) != null && view.findViewById(0).isShown());
        // the reload asks for the game again: the information stage shows before the answer
        view.findViewById(0).performClick();
        // runOneTask runs only the first queued task, so the information stage is visible before
        // the failure answer is processed.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(texts(view).contains("正在获取游戏信息"));
        await("游戏信息获取失败");
        // Passing the engine callback here is what lets later button presses reach the recorded
        // stopGame and reloadGame.
        view.onEngineMessage(2, 1572864, "egret", engine, null);
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        // back while loading is taken: it pauses the game and reports the exit
        assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        click(2);
        await("继续");
        click(2);
        view.onEngineMessage(-1, 0, "egret", engine, null);
        // The error text and its button sit next to each other in tree order.
        await("[游戏引擎加载失败][ 重新加载 ]");
        click(0);
        view.onEngineMessage(-3, 0, "", engine, null);
        await("[存储空间不足，请清理后再运行游戏][ 关闭 ]");
        click(0);
        view.onEngineUnsupported();
        await("[该设备暂不能支持运行本游戏，欢迎体验其它游戏][ 关闭 ]");
        click(0);
        // The expected string lists every engine and navigator call of the whole test, in order.
        assertEquals("stop reload reload leave false leave false ", calls.toString());
    }

    @Test
    public void theRunInfoCarriesCustomDataAndChannelAndAShareCarriesTheGame() throws Exception {
        open();
        // configJson is built at start and carries the custom data and the channel given in start.
        JSONObject run = new JSONObject(view.getGameInfo().configJson);
        assertEquals("cd", run.getString("x5custom"));
        assertEquals("ch1", run.getString("ch"));
        // Cleared so that only the calls made by the share action remain.
        calls.setLength(0);
        view.sharePanel.performAction(0, 0, "share", "");
        // The share goes out through the bridge as a "share" post whose JSON argument names the
        // game.
        assertTrue(calls.toString(), calls.toString().startsWith("share {") && calls.toString().contains("Laya Tanks"));
    }

    @Test
    public void displayModesTheOverlayAndKeys() throws Exception {
        open();
        // Orientation value 2 brings up the overlay whose text is awaited here.
        view.setScreenOrientation(2);
        await("返回游戏");
        click(1000);
        // Two seconds let the overlay's exit finish; the player view itself stays visible.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(texts(activity.getWindow().getDecorView()).contains("返回游戏"));
        assertEquals(View.VISIBLE, view.getVisibility());
        view.onKeyboardHidden();
        // Hiding the keyboard restores the immersive sticky flag on the view.
        assertTrue((view.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        tapTheBall();
        await("个人中心");
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(texts(activity.getWindow().getDecorView()).contains("个人中心"));
    }

    @Test
    public void loginAndActionEvents() throws Exception {
        open();
        // no user yet: the login view
        view.requestLogin();
        await("登录后继续游戏");
        // the game's user: its open id filters the events, its qb id opens the user center
        GameUserInfo user = new GameUserInfo();
        user.qbId = "q1";
        // The game's open id and the user's are set together, so the listener notification below
        // matches this user.
        user.qbOpenId = view.getGameInfo().openId = "o1";
        user.valid = 0;
        user.type = 1;
        AccountManager.getInstance().saveUser("1003", user);
        // Tells listeners that user "o1" of game "1003" is current, so the view picks up the user
        // saved just above.
        AccountManager.getInstance().notifyListeners("1003", "", "o1");
        ActionEvent event = new ActionEvent();
        event.filterMode = 1;
        // In mode 1 a list without "o1" refuses the event. Mode 2 compares the qb id instead, so
        // "q2" is refused and "q1" is accepted.
        event.filterIds = Arrays.asList("o2");
        assertFalse(view.onActionEvent(event));
        event.filterMode = 2;
        event.qbId = "q2";
        assertFalse(view.onActionEvent(event));
        event.qbId = "q1";
        assertTrue(view.onActionEvent(event));
        ShadowLooper.idleMainLooper();
        // The accepted event opens the user center through the navigator, with the user's qb id in
        // the URL.
        assertTrue(calls.toString(), calls.toString().contains("open http://games.example/?ch=003503&qbid=q1#/usercenter"));
        // the known user logs in again with its own type: QQ without the QQ app opens the login window
        view.requestLogin();
        // The login is expected to start a FunctionWindowActivity.
        assertEquals(FunctionWindowActivity.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hiddenBeforeTheGameLoadedShowsTheOverlay() throws Exception {
        // Setting the orientation before any game has loaded still shows the overlay.
        view.setScreenOrientation(2);
        await("返回游戏");
    }
}
