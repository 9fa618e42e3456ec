/*
 * Tests LoginLauncher and NormalLoginController against the host installed by TestHost, with
 * Robolectric shadows for the package manager and for started activities. Each LoginResult
 * reaching the callback is turned into JSON and collected in results, and result() advances the
 * main looper until the first one arrives. With the app package from installQQ present, login
 * completes in place; without it, type 1 opens a FunctionWindowActivity whose panel and dialogs
 * the tests drive.
 */
package com.tencent.mtt.game.outhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.tencent.mtt.base.functionwindow.FunctionWindowActivity;
import com.tencent.mtt.browser.account.LoginPanel;
import com.tencent.mtt.game.outhost.bridge.LoginResult;
import com.tencent.mtt.game.outhost.bridge.TestHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginLauncherTest {
    Application app;
    /**
     * Filled by callback; result() returns only the first entry, so the loop below clears it
     * between rounds.
     */
    final List<JSONObject> results = new ArrayList<>();
    final ValueCallback<LoginResult> callback = new ValueCallback<LoginResult>() {
        public void onReceiveValue(LoginResult result) {
            results.add(result.toJson());
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestHost.install(app);
    }

    private void installQQ(String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mobileqq";
        info.versionName = versionName;
        // Installing under the same package name again changes the version the next check sees, as
        // qqVersionRule relies on.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Type 1 without the QQ app: the login window opens with the callback's id; returns it with its panel. */
    private Activity openWindow() {
        LoginLauncher.login(app, 1, callback);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FunctionWindowActivity.class.getName(), intent.getComponent().getClassName());
        // The window carries the callback's index in an extra; the test only requires it to be at
        // least 100.
        assertTrue(intent.getIntExtra("com.tencent.mtt.game.EXTRA_CALLBACK_IDX", 0) >= 100);
        return Robolectric.buildActivity(FunctionWindowActivity.class, intent).setup().get();
    }

    private LoginPanel panel(Activity window) {
        // The panel is the first child of the content view; its own first child is the control the
        // back-key test clicks.
        return (LoginPanel) ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
    }

    private JSONObject result() throws Exception {
        TestHost.await(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void loadingBackKeyKeepsTheWindowAndBackCancels() throws Exception {
        Activity window = openWindow();
        // The click is expected to show a loading dialog; back on that dialog closes it without
        // reporting a result or finishing the window.
        panel(window).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(results.isEmpty());
        assertFalse(window.isFinishing());
        // Back on the window itself then reports -1 and finishes it.
        window.onBackPressed();
        assertEquals(-1, result().getInt("result"));
        assertTrue(window.isFinishing());
    }

    @Test
    public void withQQAppTheControllerLogsIn() throws Exception {
        installQQ("10.2");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginLauncher.login(activity, 1, callback);
        // No activity is started; the result arrives directly with result 0, loginType 1 and a
        // numeric uin.
        assertNull(shadowOf(app).getNextStartedActivity());
        JSONObject json = result();
        assertEquals(0, json.getInt("result"));
        assertEquals(1, json.getInt("loginType"));
        assertTrue(json.getString("uin").matches("\\d+"));
    }

    @Test
    public void qqVersionRule() {
        // The asserts pin the rule: 4.5.9 is refused while 4.6.0 and 12.0 pass, so 12.0 is
        // compared as a number, not as text (as text, "1" sorts below "4"). A null context gives
        // false.
        installQQ("4.5.9");
        assertFalse(LoginLauncher.isQQLoginSupported(app));
        installQQ("4.6.0");
        assertTrue(LoginLauncher.isQQLoginSupported(app));
        installQQ("12.0");
        assertTrue(LoginLauncher.isQQLoginSupported(app));
        assertFalse(LoginLauncher.isQQLoginSupported(null));
    }

    @Test
    public void initFailureAndCommandsEndTheLogin() throws Exception {
        // A null activity fails initialisation, which is reported as result -2.
        LoginLauncher.login(null, 2, callback);
        assertEquals(-2, result().getInt("result"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (int command : new int[] {-7643123, 1}) {
            results.clear();
            NormalLoginController controller = new NormalLoginController(activity);
            controller.startLogin(2, callback);
            // Command 1 ends the login with -2 and the other value with -1; idling one more second
            // then checks that no second result follows.
            controller.onCommand("login", command, null);
            assertEquals(command == 1 ? -2 : -1, result().getInt("result"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(1, results.size());
        }
    }
}
