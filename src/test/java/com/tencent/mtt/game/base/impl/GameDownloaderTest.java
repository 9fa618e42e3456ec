/*
 * Tests GameDownloader against a loopback HTTP server. The server answers "game data" for paths
 * starting with /ok and 404 for any other path. Every request blocks on a shared latch until the
 * test opens it, so a test can queue several downloads before any of them is answered. setUp
 * resets the downloader's static instance by reflection and gives the game system the Robolectric
 * application. Recorder logs listener events in order and releases its own latch when the download
 * ends either way.
 */
package com.tencent.mtt.game.base.impl;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.game.base.api.IDownloadListener;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameDownloaderTest {
    private HttpServer server;
    private String base;
    private File dir;
    /**
     * Stays closed until a test counts it down. The handler waits at most 60 seconds and then
     * answers anyway.
     */
    private final CountDownLatch gate = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        GameSystemImpl.getInstance().setApplicationContext(RuntimeEnvironment.getApplication());
        // Each test starts from a fresh downloader, as a new process does.
        Field instance = GameDownloader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                // An interrupt is ignored, so the response is still sent.
                gate.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            byte[] body = "game data".getBytes();
            // For example, /ok/game.zip gets 200 with 9 bytes, and /missing gets 404.
            boolean found = exchange.getRequestURI().getPath().startsWith("/ok");
            // A length of -1 tells the server there is no body, used for the 404 case.
            exchange.sendResponseHeaders(found ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_NOT_FOUND, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                // Closing the stream ends the exchange, whether or not a body was written.
                if (found)
                    out.write(body);
            }
        });
        server.start();
        // Port 0 lets the system pick a free port, and base reads back the host and port actually
        // bound.
        base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static class Recorder implements IDownloadListener {
        /**
         * Callbacks may add from another thread while the test thread reads, hence the
         * synchronized list.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Counted down by whichever terminal event arrives, completed or failed.
         */
        final CountDownLatch done = new CountDownLatch(1);

        public void onDownloadStarted(String url) { events.add("started"); }
        public void onDownloadProgress(String url, int progress) { events.add("progress " + progress); }
        public void onDownloadCompleted(String url, String dir, String name) { events.add("completed " + name); done.countDown(); }
        public void onDownloadFailed(String url) { events.add("failed"); done.countDown(); }
    }

    private File downloaded(String url) {
        // A one-element array lets the lambda store the file. The value is read right after
        // getDownloadedFile returns, so a callback that runs later leaves null.
        final File[] file = {null};
        GameDownloader.getInstance().getDownloadedFile(url, f -> file[0] = f);
        return file[0];
    }

    @Test
    public void downloadsIntoTheDirAndFindsTheFile() throws Exception {
        String url = base + "/ok/game.zip";
        assertNull(downloaded(url));
        Recorder rec = new Recorder();
        // Opened before starting, so this single download is answered at once.
        gate.countDown();
        assertTrue(GameDownloader.getInstance().startDownload(url, dir.getPath(), "application/zip", rec));
        assertTrue(rec.done.await(60, TimeUnit.SECONDS));
        assertEquals("started", rec.events.get(0));
        // Only the first and the last two events are fixed. Any progress events between them are
        // not checked.
        assertEquals("progress 100", rec.events.get(rec.events.size() - 2));
        assertEquals("completed game.zip", rec.events.get(rec.events.size() - 1));
        File file = downloaded(url);
        assertEquals(new File(dir, "game.zip"), file);
        assertEquals("game data", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void listenersStayUntilTheLastDownloadEndsThenTheObserverIsRemoved() throws Exception {
        Recorder fails = new Recorder(), succeeds = new Recorder();
        GameDownloader.getInstance().startDownload(base + "/missing", dir.getPath(), null, fails);
        GameDownloader.getInstance().startDownload(base + "/ok/a.bin", dir.getPath(), null, succeeds);
        // Both requests are queued behind the closed gate, then released together, so the two
        // downloads overlap.
        gate.countDown();
        assertTrue(fails.done.await(60, TimeUnit.SECONDS));
        assertTrue(succeeds.done.await(60, TimeUnit.SECONDS));
        assertEquals("failed", fails.events.get(fails.events.size() - 1));
        assertEquals("completed a.bin", succeeds.events.get(succeeds.events.size() - 1));

        // the observer was removed with the last download: a new one registers it once, not twice
        Recorder again = new Recorder();
        // The gate is already open here, so this request is answered immediately.
        GameDownloader.getInstance().startDownload(base + "/ok/b.bin", dir.getPath(), null, again);
        assertTrue(again.done.await(60, TimeUnit.SECONDS));
        // A second registration of the observer would show up as two of each event.
        assertEquals(1, Collections.frequency(again.events, "started"));
        assertEquals(1, Collections.frequency(again.events, "completed b.bin"));
    }
}
