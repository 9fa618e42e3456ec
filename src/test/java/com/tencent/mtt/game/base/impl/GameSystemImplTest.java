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
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.game.base.api.IStatistics;
import com.tencent.mtt.game.outhost.GameConfig;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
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
    private final GameSystemImpl sys = GameSystemImpl.getInstance();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sys.setApplicationContext(app);
    }

    @Test
    public void filesHashesAndCodecs() throws Exception {
        File dir = new File(sys.getFilesDir(app), "t");
        File file = new File(dir, "a.txt");
        try (OutputStream out = sys.openOutputStream(file)) {
            out.write("hello".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("hello", sys.readFileText(file));
        assertEquals("5d41402abc4b2a76b9719d911017c592", sys.md5Text("hello"));
        assertEquals(sys.md5Text("hello"), sys.md5File(file));
        sys.chmod(file, "640");
        assertEquals("rw-r-----", PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath())));
        File moved = new File(dir, "b.txt");
        assertTrue(sys.renameFile(file, moved));
        assertEquals(5, sys.openInputStream(moved).available());
        assertTrue(sys.getFreeDiskSpace(app) > 0);
        assertTrue(sys.clearDirectory(dir));
        assertEquals(0, dir.list().length);
        assertTrue(sys.deleteFileQuietly(dir));
        assertFalse(dir.exists());

        byte[] data = "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa".getBytes(StandardCharsets.UTF_8);
        byte[] packed = sys.compress(data);
        assertTrue(packed.length < data.length);
        assertArrayEquals(data, sys.decompress(packed));
        assertEquals("aGk=", sys.encodeBase64("hi".getBytes(StandardCharsets.UTF_8)));
        // TEA known answer: zero key, zero block -> 41ea3a0a94baa940, then the padding block
        String hex = new String(Base64.decode(sys.encryptToBase64(new byte[16], new byte[8]), 0), StandardCharsets.US_ASCII);
        assertEquals(32, hex.length());
        assertTrue(hex.startsWith("41ea3a0a94baa940"));
        assertEquals("a b&c", sys.urlDecode("a+b%26c"));
    }

    @Test
    public void networkScreenEnvironmentAndSignatures() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertTrue(sys.isNetworkAvailable());
        assertTrue(sys.is4GMode());
        assertFalse(sys.isWifiMode() || sys.is3GMode() || sys.is2GMode());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(sys.isNetworkAvailable());

        assertTrue(sys.getScreenWidth() > 0 && sys.getScreenHeight() > 0 && sys.getScreenDensity() > 0);
        assertSame(app, ContextHolder.getAppContext());
        assertSame(app, sys.getAppContext());
        assertTrue(sys.getQUA().contains(app.getPackageName()));

        assertEquals(0, sys.getGameEnv());
        assertEquals("release", GameConfig.getEnvName());
        assertEquals("YOUR_RELEASE_APP_ID", GameConfig.getAppId());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("key_game_env", 1).commit();
        assertEquals(1, sys.getGameEnv());
        assertEquals("test", GameConfig.getEnvName());
        assertEquals("YOUR_TEST_APP_ID", GameConfig.getAppId());

        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.signed";
        info.signatures = new Signature[] {new Signature("0a0b")};
        shadowOf(app.getPackageManager()).installPackage(info);
        assertArrayEquals(info.signatures, sys.getSignatures("com.example.signed"));
    }

    @Test
    public void statisticsReachTheSinks() throws Exception {
        sys.reportUserBehavior("tap");
        IStatistics.StatParam p = new IStatistics.StatParam();
        p.key = "k";
        p.value = "v";
        IStatistics.StatParam empty = new IStatistics.StatParam();
        empty.key = "dropped";
        sys.reportDebugEvent("ev", Arrays.asList(p, empty, null), true);
        sys.reportGameStart(new JSONObject("{\"gameId\":\"g1\",\"engineName\":\"e\"}"), null);

        assertEquals("userBehavior tap", ShadowLog.getLogsForTag("QBServiceProxy").get(0).msg);
        assertEquals("debugEvent ev {k=v}", ShadowLog.getLogsForTag("QBServiceProxy").get(1).msg);
        assertEquals("ev {k=v}", ShadowLog.getLogsForTag("DebugStatReporter").get(0).msg);
        JSONObject start = new JSONObject(ShadowLog.getLogsForTag("GameStatReporter").get(0).msg.substring("gameStart ".length()));
        assertEquals("g1", start.get("gameId"));
        assertEquals("e", start.get("gameEngineName"));
        assertEquals(0, start.get("gameDuration"));
    }
}
