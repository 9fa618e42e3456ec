/*
 * Tests GamePluginLoader's callback order, reported state and error mapping. The listener records
 * each callback as a short string in one shared list. The tests idle Robolectric's main looper
 * after loadPlugin so that posted work has run before events are read. lastEvent clears the list,
 * loads a fresh loader for one game id and returns the final event. Plugins are placed under the
 * app's "plugins" directory in a folder named from the game id, so a test can plant a plain file
 * there to make a load fail.
 */
package com.tencent.mtt.game.base.impl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.tencent.mtt.game.base.api.IGamePlugin;
import com.tencent.mtt.game.base.api.IGamePluginListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GamePluginLoaderTest {
    private Application app;
    private final List<String> events = new ArrayList<String>();
    private final IGamePluginListener listener = new IGamePluginListener() {
        public void onPluginLoaded(IGamePlugin p, String path) { events.add("loaded " + path); }
        public void onPrepareStart(IGamePlugin p) { events.add("prepare"); }
        // Keeps both the mapped code and the raw host code, e.g. "error -2 3010".
        public void onError(IGamePlugin p, int code, int rawCode) { events.add("error " + code + " " + rawCode); }
        public void onPrepareSuccess(IGamePlugin p) { events.add("success"); }
        public void onNeedDownloadNotify(IGamePlugin p, boolean need) { events.add("need " + need); }
        public void onDownloadStart(IGamePlugin p, int size) { events.add("download " + size); }
        public void onDownloadSuccess(IGamePlugin p, String path) { events.add("downloaded"); }
        public void onDownloadProgress(IGamePlugin p, int progress) { events.add("progress " + progress); }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GameSystemImpl.getInstance().setApplicationContext(app);
    }

    private String lastEvent(String gameId) {
        events.clear();
        new GamePluginLoader(app, gameId, listener).loadPlugin();
        // Without idling, posted callbacks may not have run. The list could then be empty, and
        // get(-1) would throw IndexOutOfBoundsException.
        shadowOf(Looper.getMainLooper()).idle();
        return events.get(events.size() - 1);
    }

    @Test
    public void loadInstallsThenFindsThePluginPrepared() {
        GamePluginLoader plugin = new GamePluginLoader(app, "g1", listener);
        // The state reads 2 before the plugin is installed and 1 after, per the later assertion.
        assertEquals(2, plugin.getDownloadState());
        plugin.loadPlugin();
        shadowOf(Looper.getMainLooper()).idle();
        // The expected install folder: the package-style prefix plus the game id. The loaded event
        // reports this path with a trailing slash.
        String dir = new File(app.getDir("plugins", Context.MODE_PRIVATE), "com.tencent.qb.plugin.g1").getPath();
        assertEquals(Arrays.asList("prepare", "need true", "download 2097152", "progress 100", "downloaded",
                "loaded " + dir + "/", "success"), events);
        assertEquals("1", plugin.getVersion());
        // 2097152 bytes is 2 × 1024 × 1024, the same size the download event reported.
        assertEquals(2097152, plugin.getPackageSize());
        assertEquals(1, plugin.getDownloadState());

        events.clear();
        // Once installed, reload and loadLocal each report just success, with no download events.
        plugin.reload();
        assertEquals(Arrays.asList("success"), events);
        events.clear();
        plugin.loadLocal();
        assertEquals(Arrays.asList("success"), events);
    }

    @Test
    public void hostErrorCodesAreMapped() throws Exception {
        events.clear();
        GamePluginLoader stopped = new GamePluginLoader(app, "g2", listener);
        stopped.loadPlugin();
        // stopLoad runs before the looper is idled, so the load is stopped before its queued work
        // runs. The loader reports -2 with raw code 3010.
        stopped.stopLoad();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("error -2 3010", events.get(events.size() - 1));

        // A plain file occupies the path where the plugin folder would go, and the load fails with
        // -1 and raw code 3001.
        new File(app.getDir("plugins", Context.MODE_PRIVATE), "com.tencent.qb.plugin.g3").createNewFile();
        assertEquals("error -1 3001", lastEvent("g3"));

        // With no active network, loading g4, which this test never installed, gives -10 with raw
        // code 3014.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("error -10 3014", lastEvent("g4"));
    }
}
