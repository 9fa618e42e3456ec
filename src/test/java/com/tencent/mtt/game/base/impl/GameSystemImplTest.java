/*
 * Tests the GameSystemImpl instance against Robolectric's shadowed Android services. The first
 * test covers network type, screen metrics, QUA, the game environment switch and package
 * signatures. The second sends statistics and reads them back from ShadowLog by tag. setUp points
 * the instance at each test's application, because every method that reads system services goes
 * through that context.
 */
package com.tencent.mtt.game.base.impl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import com.tencent.mtt.game.base.api.IStatistics;
import com.tencent.mtt.game.outhost.GameConfig;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class GameSystemImplTest {
    /**
     * The instance comes from getInstance(), so a context or preference left by one test class can
     * be seen by the next; setUp resets the context but not stored preferences.
     */
    private final GameSystemImpl sys = GameSystemImpl.getInstance();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sys.setApplicationContext(app);
    }

    @Test
    public void networkScreenEnvironmentAndSignatures() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected TYPE_MOBILE network with subtype LTE is expected to read as 4G only, with
        // every other mode false.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertTrue(sys.isNetworkAvailable());
        assertTrue(sys.is4GMode());
        assertFalse(sys.isWifiMode() || sys.is3GMode() || sys.is2GMode());
        // With no active NetworkInfo, isNetworkAvailable must report false rather than fail on the
        // null.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(sys.isNetworkAvailable());

        assertTrue(sys.getScreenWidth() > 0 && sys.getScreenHeight() > 0 && sys.getScreenDensity() > 0);
        assertTrue(sys.getQUA().contains(app.getPackageName()));

        // Before "key_game_env" is stored, the environment is 0 and GameConfig gives its release
        // name and app id.
        assertEquals(0, sys.getGameEnv());
        assertEquals("release", GameConfig.getEnvName());
        assertEquals("YOUR_RELEASE_APP_ID", GameConfig.getAppId());
        // commit() writes synchronously, and no call on sys follows it, so sys and GameConfig must
        // read the preference on each call for the next asserts to see 1 and the test values.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("key_game_env", 1).commit();
        assertEquals(1, sys.getGameEnv());
        assertEquals("test", GameConfig.getEnvName());
        assertEquals("YOUR_TEST_APP_ID", GameConfig.getAppId());

        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.signed";
        info.signatures = new Signature[] {new Signature("0a0b")};
        // The shadow package manager registers the package with its signature array, and
        // getSignatures must return equal contents for that package name.
        shadowOf(app.getPackageManager()).installPackage(info);
        assertArrayEquals(info.signatures, sys.getSignatures("com.example.signed"));
    }

    @Test
    public void statisticsReachTheSinks() throws Exception {
        // Each report is expected to log under a fixed tag: the proxy tag gets the user behaviour
        // first and the debug event second, in call order.
        sys.reportUserBehavior("tap");
        IStatistics.StatParam p = new IStatistics.StatParam();
        p.key = "k";
        p.value = "v";
        IStatistics.StatParam empty = new IStatistics.StatParam();
        empty.key = "dropped";
        // Only the pair with both key and value survives: the entry whose value was never set and
        // the null element are expected to be left out, giving "{k=v}".
        sys.reportDebugEvent("ev", Arrays.asList(p, empty, null), true);
        // The input field engineName is expected to come out as gameEngineName, and with a null
        // second argument gameDuration is expected to be 0.
        sys.reportGameStart(new JSONObject("{\"gameId\":\"g1\",\"engineName\":\"e\"}"), null);

        assertEquals("userBehavior tap", ShadowLog.getLogsForTag("QBServiceProxy").get(0).msg);
        assertEquals("debugEvent ev {k=v}", ShadowLog.getLogsForTag("QBServiceProxy").get(1).msg);
        assertEquals("ev {k=v}", ShadowLog.getLogsForTag("DebugStatReporter").get(0).msg);
        // The reporter logs "gameStart " followed by JSON, so the prefix is cut off before
        // parsing.
        JSONObject start = new JSONObject(ShadowLog.getLogsForTag("GameStatReporter").get(0).msg.substring("gameStart ".length()));
        assertEquals("g1", start.get("gameId"));
        assertEquals("e", start.get("gameEngineName"));
        assertEquals(0, start.get("gameDuration"));
    }
}
