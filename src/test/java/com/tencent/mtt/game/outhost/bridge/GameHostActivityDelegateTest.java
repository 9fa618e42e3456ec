/*
 * Launches X5GamePlayerBridgeActivity with intents whose actions and extras use the PREFIX
 * namespace, and checks how each login, share or pay request finishes. finished() waits until the
 * activity is finishing, compares its result code, and parses the named JSON extra from the result
 * intent when a name is given. TestHost installs the host before each test, so the delegate has an
 * environment to call.
 */
package com.tencent.mtt.game.outhost.bridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.tencent.mtt.external.gameplayer.X5GamePlayerBridgeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameHostActivityDelegateTest {
    static final String PREFIX = "com.tencent.tbs.gamesdk.";

    @Before
    public void setUp() {
        TestHost.install(RuntimeEnvironment.getApplication());
    }

    private Activity launch(Intent intent) {
        return Robolectric.buildActivity(X5GamePlayerBridgeActivity.class, intent).setup().get();
    }

    /** Waits for the activity to finish and returns its result code, or the JSON extra's "result" on -1. */
    private JSONObject finished(Activity activity, int code, String extra) throws Exception {
        TestHost.await(activity::isFinishing);
        assertEquals(code, shadowOf(activity).getResultCode());
        // A null extra skips the result intent, for codes that carry no JSON.
        return extra == null ? null : new JSONObject(shadowOf(activity).getResultIntent().getStringExtra(PREFIX + extra));
    }

    @Test
    public void loadingBackKeyCancelsLogin() throws Exception {
        // The login type travels as the string "2"; back on the loading dialog ends with code -1
        // and result -1 in the account JSON.
        Activity activity = launch(new Intent(PREFIX + "ACTION_LOGIN").putExtra(PREFIX + "EXTRA_LOGIN_TYPE", "2"));
        ShadowDialog.getLatestDialog().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(-1, finished(activity, -1, "EXTRA_ACCOUNT_INFO").getInt("result"));
    }

    @Test
    public void aRefusedShareReportsItsError() throws Exception {
        Intent share = new Intent(PREFIX + "ACTION_SHARE").putExtra(PREFIX + "EXTRA_SHARE_URL", "https://game/")
                .putExtra(PREFIX + "EXTRA_SHARE_ICON", "").putExtra(PREFIX + "EXTRA_SHARE_TITLE", "t");
        // With share target 2 the activity still finishes with code -1, while the share JSON
        // reports result -2 and errorCode -3.
        JSONObject json = finished(launch(new Intent(share).putExtra(PREFIX + "EXTRA_SHARE_TO_APP", 2)), -1, "EXTRA_SHARE_RESULT");
        assertEquals(-2, json.getInt("result"));
        assertEquals(-3, json.getInt("errorCode"));
    }

    @Test
    public void badRequestsFinishWithTheirCode() throws Exception {
        // Per the asserts, login without a type gives -2, pay with an empty token URL gives -11,
        // and share with only a URL gives -6.
        finished(launch(new Intent(PREFIX + "ACTION_LOGIN")), -2, null);
        finished(launch(new Intent(PREFIX + "ACTION_PAY").putExtra(PREFIX + "EXTRA_PAY_TOKEN_URL", "")), -11, null);
        finished(launch(new Intent(PREFIX + "ACTION_SHARE").putExtra(PREFIX + "EXTRA_SHARE_URL", "https://game/")), -6, null);
    }
}
