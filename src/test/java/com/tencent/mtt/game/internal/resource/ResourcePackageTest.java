/*
 * Drives ResourcePackage end to end under Robolectric: each test writes a jar whose manifest
 * carries per-entry SHA-1 digests into a temporary folder, hands its file URL, version and SHA-1
 * to requestUpdateWithInfo, and records listener callbacks as short strings such as "ready1" or
 * "error33". The update helper waits on the listener's latch, then joins the package's private
 * handlerThread by reflection, so the next request starts only after the previous run has ended.
 * Instances are cached per game in a static map named instances, which some tests clear so that
 * getInstance must build a new object from what is on disk.
 */
package com.tencent.mtt.game.internal.resource;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.ContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ResourcePackageTest {

    /**
     * Each test gets a fresh folder for its jars and the game-center tree, removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // Sets the shared app context before any ResourcePackage is created in a test.
        ContextHolder.setAppContext(RuntimeEnvironment.getApplication());
    }

    /** Update to version 1, then to version 2 that drops a resource; a later request answers at once. */
    @Test
    public void updatesPublishesAndDropsStaleResources() throws Exception {
        ResourcePackage pkg = ResourcePackage.getInstance(RuntimeEnvironment.getApplication(), "game1", "main");
        // Version 1 lists index.html and old.png in resources.list, separated by a bare newline.
        File v1 = jar("v1.zip", "index.html", "<html>1</html>", "old.png", "old", "resources.list", "index.html\nold.png");
        // minVersion 0 with info for version 1 is expected to log ready then latest, both tagged
        // with version 1.
        assertEquals("ready1 latest1", update(pkg, 0, info(1, v1, sha1Hex(v1))));

        // Version 2 drops old.png, adds img/new.png in a subfolder and separates resources.list
        // with CRLF, so the checks below also cover CRLF lists.
        File v2 = jar("v2.zip", "index.html", "<html>2</html>", "img/new.png", "new", "resources.list", "index.html\r\nimg/new.png");
        assertEquals("ready2 latest2", update(pkg, 2, info(2, v2, sha1Hex(v2))));

        // The package directory is used as a prefix: file names are appended by plain string
        // concatenation.
        String dir = ResourceConfig.getInstance().getPackageDir("game1");
        assertEquals("<html>2</html>", new String(Files.readAllBytes(new File(dir + "index.html").toPath()), UTF_8));
        assertTrue(new File(dir + "img/new.png").isFile());
        // old.png is absent from version 2's resources.list, so it must be gone from the published
        // directory.
        assertFalse(new File(dir + "old.png").exists());
        assertEquals(2, pkg.getVersion());

        // With version 2 published and minVersion 0, a request with null info is expected to
        // report only latest2, with no ready event.
        Events again = new Events();
        pkg.requestUpdateWithInfo(0, null, again);
        assertEquals(Collections.singletonList("latest2"), again.log);

        // A new instance reads the published version back from the manifest.
        Field instances = ResourcePackage.class.getDeclaredField("instances");
        // Clearing the static map makes getInstance build a new object, so the version 2 it
        // reports comes from disk, not from the cache.
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
        assertEquals(2, ResourcePackage.getInstance(RuntimeEnvironment.getApplication(), "game1", "main").getVersion());
    }

    @Test
    public void failuresReportTheirCodes() throws Exception {
        // good.zip's hash is reused below for a URL whose file is never written.
        File good = jar("good.zip", "a.txt", "a");
        assertEquals("error33", failure("bad_sha1", info(1, good, "0000000000000000000000000000000000000000")));
        // The statistics get the code shifted by 1500.
        assertTrue(ShadowLog.getLogsForTag("DebugStatReporter").stream().anyMatch(log -> log.msg.contains("error_code=1533")));

        File missing = new File(tmp.getRoot(), "missing.zip");
        // The URL names a file that was never created; the expected code is 20.
        assertEquals("error20", failure("missing", info(1, missing, sha1Hex(good))));

        File evil = jar("evil.zip", "../evil.txt", "x");
        // The entry ../evil.txt points above the unpack directory; the run ends with 30 and
        // nothing is written one level up.
        assertEquals("error30", failure("outside", info(1, evil, sha1Hex(evil))));
        assertFalse(new File(ResourceConfig.getInstance().getUnpackDir("outside") + "../evil.txt").exists());

        // Without update info the game center is asked: it refuses an unknown game, and names game
        // 1001's package res-3.zip under its base, where a file of other content fails the hash.
        assertEquals("error12", failure("unknown_game", null));
        // Lays out games/1001/res-3.zip under the temp root, holding text that is not the expected
        // package.
        File zip = new File(tmp.newFolder("games", "1001"), "res-3.zip");
        Files.write(zip.toPath(), "hello".getBytes(UTF_8));
        // Points the game center base at the temp root as a file: URL; the finally clears the
        // property so later tests see no override.
        System.setProperty("game.center.base", "file:" + tmp.getRoot().getAbsolutePath());
        try {
            assertEquals("error33", failure("1001", null));
        } finally {
            System.clearProperty("game.center.base");
        }
    }

    /** An archive gone before it is unpacked is an error, and the run ends. */
    @Test
    public void anArchiveGoneBeforeUnpackingIsAnError() throws Exception {
        final ResourcePackage pkg = ResourcePackage.getInstance(RuntimeEnvironment.getApplication(), "gone", "main");
        File zip = jar("gone.zip", "a.txt", "a");
        Events events = new Events() {
            // onUnzipStart fires after the download and before extraction, so deleting pkg.zipPath
            // here removes the archive the unzip step needs.
            public void onUnzipStart() { new File(pkg.zipPath).delete(); }
        };
        pkg.requestUpdateWithInfo(0, info(1, zip, sha1Hex(zip)), events);
        assertTrue(events.done.await(60, TimeUnit.SECONDS));
        // Only error30 is logged: no ready or latest follows the failure.
        assertEquals("[error30]", events.log.toString());
    }

    /** A request made as a run ends, here a retry on its error, gets a run of its own. */
    @Test
    public void aRetryOnAnErrorGetsItsOwnRun() throws Exception {
        final ResourcePackage pkg = ResourcePackage.getInstance(RuntimeEnvironment.getApplication(), "retry", "main");
        File zip = jar("retry.zip", "a.txt", "a");
        final ResourcePackage.UpdateInfo good = info(1, zip, sha1Hex(zip));
        final Events retry = new Events();
        // The first run is expected to end in onError, and the retry is issued from inside that
        // callback, while the run is ending.
        pkg.requestUpdateWithInfo(0, info(1, zip, "0000000000000000000000000000000000000000"), new Events() {
            public void onError(int code) { pkg.requestUpdateWithInfo(0, good, retry); }
        });
        assertTrue(retry.done.await(60, TimeUnit.SECONDS));
        // The retry gets its full ready1, latest1 sequence rather than being dropped along with
        // the ending run.
        assertEquals("[ready1, latest1]", retry.log.toString());
    }

    /** The server asks a new process for a clean install of the version it has: it is installed again. */
    @Test
    public void aCleanInstallOfTheInstalledVersionInstallsItAgain() throws Exception {
        File zip = jar("clean.zip", "index.html", "<html>1</html>");
        ResourcePackage.UpdateInfo info = info(1, zip, sha1Hex(zip));
        assertEquals("ready1 latest1", update(ResourcePackage.getInstance(RuntimeEnvironment.getApplication(), "clean", "main"), 0, info));
        Field instances = ResourcePackage.class.getDeclaredField("instances");
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
        // Same version and same info as the installed one, with clearExisting set on a fresh
        // instance; the run must still report ready1, not only latest1.
        info.clearExisting = true;
        assertEquals("ready1 latest1", update(ResourcePackage.getInstance(RuntimeEnvironment.getApplication(), "clean", "main"), 0, info));
        assertTrue(new File(ResourceConfig.getInstance().getPackageDir("clean") + "index.html").isFile());
    }

    /**
     * Runs one update with minVersion 0 for the given game id and returns its event string; used
     * for the failure cases.
     */
    private String failure(String gameId, ResourcePackage.UpdateInfo info) throws Exception {
        return update(ResourcePackage.getInstance(RuntimeEnvironment.getApplication(), gameId, "main"), 0, info);
    }

    /**
     * Returns the events joined by spaces, for example "ready1 latest1"; if the 60-second wait
     * times out, the assertion message shows the log collected so far.
     */
    private String update(ResourcePackage pkg, int minVersion, ResourcePackage.UpdateInfo info) throws Exception {
        Events events = new Events();
        pkg.requestUpdateWithInfo(minVersion, info, events);
        assertTrue(events.log.toString(), events.done.await(60, TimeUnit.SECONDS));
        // The run ends (its handler thread quits) just after the last event.
        Field field = ResourcePackage.class.getDeclaredField("handlerThread");
        field.setAccessible(true);
        Thread thread = (Thread) field.get(pkg);
        // handlerThread is null when no thread is held; otherwise join waits up to 60 s and the
        // thread must be dead afterwards.
        if (thread != null) {
            thread.join(60000);
            assertFalse(thread.isAlive());
        }
        return String.join(" ", events.log);
    }

    private ResourcePackage.UpdateInfo info(int version, File file, String sha1) {
        ResourcePackage.UpdateInfo info = new ResourcePackage.UpdateInfo();
        info.version = version;
        // toURI gives a file: URL, so the package reads the jar from local disk.
        info.url = file.toURI().toString();
        info.sha1 = sha1;
        return info;
    }

    /** A jar whose manifest holds each entry's SHA1-Digest; arguments are name, content pairs. */
    private File jar(String name, String... entries) throws Exception {
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // Arguments alternate name and content, so i steps by 2 and entries[i + 1] is the content
        // for entries[i].
        for (int i = 0; i < entries.length; i += 2) {
            Attributes attrs = new Attributes();
            // The digest is the Base64 of the SHA-1 of the entry's UTF-8 bytes, the form jar
            // manifests use for SHA1-Digest.
            attrs.putValue("SHA1-Digest", Base64.getEncoder().encodeToString(sha1(entries[i + 1].getBytes(UTF_8))));
            mf.getEntries().put(entries[i], attrs);
        }
        File file = tmp.newFile(name);
        // Passing the manifest to JarOutputStream writes it as the first entry, before the named
        // entries.
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(file), mf)) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }

    private static byte[] sha1(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-1").digest(data);
    }

    private static String sha1Hex(File file) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Lowercase hex of the whole file's SHA-1: 20 bytes give 40 characters, and a byte 0x0a
        // becomes "0a".
        for (byte b : sha1(Files.readAllBytes(file.toPath()))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static class Events implements ResourceListener {
        /**
         * Callbacks arrive on the package's thread while the test thread reads, hence the
         * synchronized list.
         */
        final List<String> log = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Released by the first of onLatest or onError, the two events that end a run.
         */
        final CountDownLatch done = new CountDownLatch(1);

        public void onReady(int version) { log.add("ready" + version); }
        public void onLatest(int version) { log.add("latest" + version); done.countDown(); }
        public void onError(int code) { log.add("error" + code); done.countDown(); }
        public void onDownloadProgress(int progress) {}
        public void onDownloadComplete() {}
        public void onCancel() {}
        public void onUnzipStart() {}
        public void onUnzipProgress(int percent) {}
        public void onUnzipComplete() {}
    }
}
