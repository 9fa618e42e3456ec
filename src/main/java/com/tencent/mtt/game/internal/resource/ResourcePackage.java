/*
 * Keeps one server-hosted resource package per app id and package version up to date. The update
 * runs as a chain of handler messages on a dedicated background thread. A request either asks the
 * server for the newest version through the WUP client, which answers in onSuccess, or takes an
 * UpdateInfo directly. The zip is then reused from the download directory or downloaded, and its
 * hash and archive form are checked. Its per-entry digests are recorded and it is unzipped into a
 * staging directory. Staged files are copied into the package directory, the JSON manifest is
 * written last, and every listed file is re-hashed before listeners hear onLatest or onError. The
 * state field mirrors the last posted step, so requestUpdateWithInfo can attach new listeners to a
 * running update instead of starting a second one.
 */
package com.tencent.mtt.game.internal.resource;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.tencent.mtt.game.base.api.IDownloadListener;
import com.tencent.mtt.game.base.api.IDownloader;
import com.tencent.mtt.game.base.api.RequestCallback;
import com.tencent.mtt.game.base.impl.GameFactoryImpl;
import com.tencent.mtt.game.base.impl.wup.GameCenterWupClient;
import com.tencent.mtt.game.base.model.H5AppResRequest;
import com.tencent.mtt.game.base.model.H5AppResResult;
import com.tencent.mtt.game.base.util.FileUtils;
import com.tencent.mtt.game.util.model.GameEventData;
import com.tencent.mtt.game.stat.GameStatReporter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程资源包
 * <p>
 * 为 H5 游戏提供从服务器下载资源包的能力。
 * </p>
 */
public class ResourcePackage implements IDownloadListener, RequestCallback<H5AppResRequest, H5AppResResult> {

    /**
     * One package object per (appId, packageVersion) pair, guarded by the synchronized
     * getInstance; in this class entries are only ever added.
     */
    private static Map<CacheKey, ResourcePackage> instances = new HashMap<CacheKey, ResourcePackage>();

    /**
     * The MSG_* values serve both as handler message codes and as values of the state field.
     * MSG_IDLE is only the state of a package that has never run; after a run the state stays
     * MSG_VERIFY or MSG_ERROR.
     */
    private static final int MSG_IDLE = -1;
    private static final int MSG_CHECK = 0;
    private static final int MSG_DOWNLOAD_PACKAGE = 1;
    private static final int MSG_VERIFY_PACKAGE = 2;
    private static final int MSG_GO_ONLINE = 3;
    private static final int MSG_READY = 4;
    private static final int MSG_VERIFY = 5;
    private static final int MSG_ERROR = 1000;

    /**
     * Error statistics are reported as this offset plus the error code, so a SHA1 mismatch (33) is
     * reported as 1533.
     */
    private static final int STAT_EVENT_PACKAGE_UPDATING = 13;
    private static final int STAT_ERROR_CODE_OFFSET = 1500;

    /**
     * Error codes reach listeners unchanged through onError and reach statistics shifted by
     * STAT_ERROR_CODE_OFFSET.
     */
    private static final int ERROR_FINALIZE_CONFIGURE = 2;
    private static final int ERROR_DOWNLOAD_OPERATION_FAILURE = 3;
    private static final int ERROR_DOWNLOAD_START_UNREADY = 4;
    private static final int ERROR_VERIFY_AND_EXTRACT_UNREADY = 4;
    private static final int ERROR_INIT_CHECK_VERSION = 10;
    private static final int ERROR_CHECK_VERSION_RESULT = 11;
    private static final int ERROR_OPERATION_LOST_PROTOCOL_FAILURE = 12;
    private static final int ERROR_DOWNLOAD_URL_NOT_PROVIDED = 13;
    private static final int ERROR_DOWNLOAD_FAILED = 20;
    private static final int ERROR_DOWNLOAD_NO_FILE = 21;
    private static final int ERROR_FILE_SEEMS_COMPLETE_BUT_NOT = 22;
    private static final int ERROR_DOWNLOAD_CANNOT_START = 23;
    private static final int ERROR_FINALIZE_INITIALIZE = 30;
    private static final int ERROR_VERIFY_NO_PACKAGE_PATH = 31;
    private static final int ERROR_VERIFY_PACKAGE_NOT_READY = 32;
    private static final int ERROR_VERIFY_PACKAGE_SHA1_MISMATCH = 33;
    private static final int ERROR_VERIFY_PACKAGE_NOT_JAR = 34;
    private static final int ERROR_VERIFY_PACKAGE_BROKEN = 38;
    private static final int ERROR_OPERATION_INCONSISTENT_VERSION = 40;
    private static final int ERROR_OPERATION_COMMIT_UPDATE = 41;
    private static final int ERROR_OPERATION_SAVE_MANIFEST = 42;
    private static final int ERROR_VERIFY_RESOURCES_BROKEN = 50;
    private static final int ERROR_VERIFY_UNREADY = 51;

    private Context appContext;
    String appId;
    String packageVersion;

    /**
     * Target version from the server or UpdateInfo; it stays -1 until one arrives.
     */
    int newVersion = -1;
    /**
     * Version of the committed manifest on disk; -1 when there is none or after clearCache.
     */
    int currentVersion;
    /**
     * Requested minimum, clamped to zero or above by requestUpdateWithInfo.
     */
    int minVersion;
    String expectedSha1 = "";
    String downloadUrl = "";
    /**
     * Resource paths are built by appending names to these directory strings (packageDir + name),
     * so they act as path prefixes.
     */
    String packageDir = "";
    String manifestDir = "";
    String unpackDir = "";
    String cacheDir = "";
    String zipPath = "";

    private Handler handler;
    private HandlerThread handlerThread;
    /**
     * Last step posted or error reported. It is written from caller, WUP and downloader threads as
     * well as the handler thread.
     */
    private int state = MSG_IDLE;
    /**
     * A copy-on-write list lets the handler thread iterate listeners while callers add new ones.
     */
    List<ResourceListener> listeners = new CopyOnWriteArrayList<ResourceListener>();
    ResourceManifest manifest;
    /**
     * Accumulates each handled message code as digits, so a full server-driven run logs "012345".
     * It is sent with the finish or error statistic and then reset.
     */
    String log = "";
    /**
     * URL of the download this package started; downloader callbacks for any other path are
     * ignored.
     */
    String pendingUrl = "";

    IDownloader downloader;

    long unzipStartTime;
    long downloadStartTime;

    /**
     * The application context is preferred so a cached package does not hold an activity. The
     * local manifest is loaded at once, so getVersion is meaningful before any update.
     */
    private ResourcePackage(Context context, String appId, String packageVersion) {
        Context appContext = context.getApplicationContext();
        this.appContext = appContext != null ? appContext : context;
        this.appId = appId;
        this.packageVersion = packageVersion;

        manifestDir = ResourceConfig.getInstance().getManifestDir(appId);
        packageDir = ResourceConfig.getInstance().getPackageDir(appId);
        cacheDir = ResourceConfig.getInstance().getCacheDir(appId);
        unpackDir = ResourceConfig.getInstance().getUnpackDir(appId);
        state = MSG_IDLE;

        loadLocalManifest();
    }

    /**
     * Returns an empty manifest with version -1 when the file is missing, unreadable or not valid
     * JSON, because every exception is swallowed.
     */
    private ResourceManifest loadManifest(File manifestFile) {
        ResourceManifest manifest = new ResourceManifest();
        if (manifestFile.exists() && manifestFile.isFile()) {
            try {
                String json = FileUtils.readString(manifestFile);
                manifest.fromJson(new JSONObject(json));
                // Registers the loaded resource names with the shared config so lookups can find
                // them.
                ResourceConfig.getInstance().updateResourceNames(appId, manifest.resources.keySet());
            } catch (Throwable e) {
            }
        }
        return manifest;
    }

    /**
     * 获取包对象，多个包对象可以并存。
     */
    public static synchronized ResourcePackage getInstance(Context context, String appId, String packageVersion) {
        // CacheKey compares appId and packageVersion by value, so equal strings from different
        // callers share one package.
        CacheKey key = new CacheKey(appId, packageVersion);

        ResourcePackage result = null;

        if (instances.containsKey(key)) {
            result = instances.get(key);
        }

        // Created only on the first request for a key; later calls return the same object and the
        // state it carries.
        if (result == null) {
            synchronized (ResourcePackage.class) {
                result = new ResourcePackage(context, appId, packageVersion);
                instances.put(key, result);
            }
        }

        return result;
    }

    /**
     * Null listeners and listeners already present (by equals) are ignored, so a repeated request
     * does not get duplicate callbacks.
     */
    private void addListener(ResourceListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Emits the "updating" statistic and starts a fresh step log. Without info the handler first
     * asks the server (MSG_CHECK). With info the check is skipped and applyUpdate posts the
     * download step from the calling thread.
     */
    private void startUpdate(UpdateInfo info) {
        GameEventData data = GameEventData.create(STAT_EVENT_PACKAGE_UPDATING);
        data.expand = packageVersion;
        log = "";
        GameStatReporter.getInstance().reportEventInfo(data);

        ensureHandler();
        if (info == null) {
            postMessage(MSG_CHECK);
        }
        else {
            applyUpdate(info);
        }
    }

    /**
     * Runs on the handler thread from verifyAndExtract. It streams every file entry into outDir,
     * reports progress against the manifest entry count, stamps the manifest with newVersion and
     * posts MSG_GO_ONLINE. Any exception ends the run with ERROR_FINALIZE_INITIALIZE.
     */
    private void unzipPackage(final File zipFile, final File outDir, final int totalFiles) {
        unzipStartTime = System.currentTimeMillis();
        for (ResourceListener l : listeners) {
            l.onUnzipStart();
        }

        ZipInputStream zipInputStream = null;

        try {
            zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
            ZipEntry entry;
            int totalUnpacked = 0;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    String entryName = entry.getName();
                    // META-INF holds the jar's manifest and signature files, which are read from
                    // the archive in verifyAndExtract and are not resources to stage.
                    if (!TextUtils.isEmpty(entryName) && !entryName.startsWith("META-INF")) {
                        File mFile = new File(outDir, entryName);
                        // Canonical resolution makes a name such as "../x" land outside outDir;
                        // the thrown IOException aborts the whole extraction.
                        if (!isWithinDir(outDir, mFile)) {
                            throw new IOException("Entry is outside of the target dir: " + entryName);
                        }
                        mFile.getParentFile().mkdirs();
                        // Opened with append=false so a file left by an earlier extraction is
                        // overwritten rather than extended.
                        FileOutputStream outputStream = new FileOutputStream(mFile, false);
                        byte[] buffer = new byte[32 * 1024];
                        int bRead;
                        try {
                            while ((bRead = zipInputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, bRead);
                            }
                            totalUnpacked++;
                            // Small packages report every file. Larger ones report when the
                            // remaining count is a multiple of a tenth of the total. With 25 files
                            // the step is 2, so after file 1 (24 left) it reports 4%, and after
                            // file 2 (23 left) it stays silent.
                            if (totalFiles < 10 || ((totalFiles - totalUnpacked) % (totalFiles / 10) == 0)) {
                                for (ResourceListener l : listeners) {
                                    l.onUnzipProgress(totalUnpacked * 100 / totalFiles);
                                }
                            }
                        } catch (IOException e) {
                            throw e;
                        } finally {
                            try { outputStream.close(); } catch (Exception e) { throw e; }
                        }
                    }
                }
                else {
                    File dirMaker = new File(outDir, entry.getName());
                    if (!isWithinDir(outDir, dirMaker)) {
                        throw new IOException("Entry is outside of the target dir: " + entry.getName());
                    }
                    dirMaker.mkdirs();
                }
            }
            // The version is set only after every entry is written; commitUpdate refuses to
            // proceed unless it equals newVersion.
            manifest.version = newVersion;
            GameEventData data = GameEventData.createWithDuration(STAT_EVENT_PACKAGE_UPDATING, 1, System.currentTimeMillis() - unzipStartTime);
            GameStatReporter.getInstance().reportEventInfo(data);
            for (ResourceListener l : listeners) {
                l.onUnzipComplete();
            }
            postMessage(MSG_GO_ONLINE);
        } catch (Exception e) {
            reportError(ERROR_FINALIZE_INITIALIZE);
        } finally {
            // If the stream could not be opened, zipInputStream is still null here and there is
            // nothing to close.
            try { if (zipInputStream != null) zipInputStream.close(); } catch (IOException e) {}
        }
    }

    /**
     * Copies each jar-manifest entry's SHA1-Digest into manifest.resources, keyed by the entry's
     * relative path. It merges into the existing map, so names from earlier versions remain until
     * removeStaleResources prunes them.
     */
    private void readManifestHashes(Manifest mf) {
        Map<String, Attributes> attrs = mf.getEntries();
        Attributes.Name dName = new Attributes.Name("SHA1-Digest");

        String k;
        for (Iterator iterator = attrs.keySet().iterator(); iterator.hasNext(); ) {
            k = (String)iterator.next();
            // resources.list is the keep-list read by removeStaleResources, not a resource to
            // install or verify.
            if ("resources.list".equals(k))
                continue;
            Attributes v = attrs.get(k);
            if (v == null)
                continue;
            String sha1 = "";
            if (v.containsKey(dName)) {
                sha1 = v.getValue(dName);
            }
            else {
                // Fall back to any attribute whose name mentions sha1
                Object nonStd = null;
                // Scans for any attribute whose name contains "sha1" in any case, such as
                // "x-SHA1-Digest". nonStd is reset to null on each miss, so it is non-null after
                // the loop only when the loop broke on a match.
                for (Iterator it = v.keySet().iterator(); it.hasNext(); ) {
                    nonStd = it.next();
                    if (nonStd != null && nonStd instanceof Attributes.Name && nonStd.toString().toLowerCase().contains("sha1"))
                        break;
                    nonStd = null;
                }
                sha1 = nonStd == null ? "" : v.getValue((Attributes.Name)nonStd);
            }
            // Entries with no hash or no name are dropped. So is any name that would resolve
            // outside the unpack or package directory once appended to them.
            if (!TextUtils.isEmpty(sha1) && !TextUtils.isEmpty(k)
                    && isWithinDir(new File(unpackDir), new File(unpackDir + k))
                    && isWithinDir(new File(packageDir), new File(packageDir + k)))
                manifest.resources.put(k, sha1);
        }
        // Re-registers the possibly enlarged name set so the config matches the manifest being
        // installed.
        ResourceConfig.getInstance().updateResourceNames(appId, manifest.resources.keySet());
    }

    /**
     * Compares canonical paths, which resolves "..". The trailing-separator prefix keeps "/a/pkg2"
     * from counting as inside "/a/pkg". The directory itself counts as inside. A canonicalisation
     * failure counts as outside.
     */
    private static boolean isWithinDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.equals(base) || path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sets the error state at once on the calling thread and sends the statistic with the step
     * log. It posts MSG_ERROR with the code in arg1, bypassing postMessage. When no handler exists
     * yet, only state and statistics change and no listener is told.
     */
    private void reportError(int errCode) {
        state = MSG_ERROR;
        GameEventData data = GameEventData.create(STAT_EVENT_PACKAGE_UPDATING, STAT_ERROR_CODE_OFFSET + errCode);
        data.expand = log;
        log = "";
        GameStatReporter.getInstance().reportEventInfo(data);
        if (handler != null) {
            handler.obtainMessage(MSG_ERROR, errCode, 0, null).sendToTarget();
        }
    }

    /**
     * Runs on whichever thread delivers the info. clearExisting deletes the current package files
     * and manifest first. The target version, URL and expected hash are then stored before the
     * download step is posted, so the handler sees them.
     */
    private void applyUpdate(UpdateInfo info) {
        if (info.clearExisting)
            clearCache();

        newVersion = info.version;
        downloadUrl = info.url;
        expectedSha1 = info.sha1;

        postMessage(MSG_DOWNLOAD_PACKAGE);
    }

	/**
	 * Creates the worker thread lazily; clearState tears it down, so each run after a finished one
	 * gets a new thread. handleMessage dispatches one step per message code, and each step posts
	 * the next.
	 */
	private void ensureHandler() {
		if (handlerThread == null) {
			handlerThread = new HandlerThread("H5GameResPackageHandler");
			handlerThread.start();
			handler = new Handler(handlerThread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
                    // Records every handled step, including MSG_ERROR, for the statistics.
                    log += msg.what;
					if (msg.what == MSG_CHECK) {
						// Reloads from disk when nothing is loaded, none was found, or the
						// in-memory manifest has drifted from currentVersion.
						if (manifest == null || currentVersion < 0
                            || currentVersion != manifest.version) {
							loadLocalManifest();
						}
                        // Skips the server only when a positive minimum equals the local version.
                        // For example, minVersion 3 with currentVersion 3 goes straight to
                        // MSG_READY, while minVersion 0 always checks.
                        if (minVersion <= 0 || minVersion != currentVersion) {
                            checkForUpdate();
                        }
                        else {
                            postMessage(MSG_READY);
                        }
					}
					else if (msg.what == MSG_DOWNLOAD_PACKAGE) {
                        // Downloads only when the target is positive and newer. If the server
                        // reports 5 and 5 is installed, the run goes to MSG_READY, which
                        // re-verifies the existing files.
                        if (newVersion > 0 && newVersion > currentVersion) {
						    downloadPackage();
                        }
                        else {
                            postMessage(MSG_READY);
                        }
					}
					else if (msg.what == MSG_VERIFY_PACKAGE) {
						verifyAndExtract();
					}
					else if (msg.what == MSG_GO_ONLINE) {
                        // Prunes files the new package no longer lists before the commit writes
                        // the new manifest, so pruned names are not saved.
                        removeStaleResources();
						commitUpdate();
					}
					else if (msg.what == MSG_READY) {
						// Listeners hear onReady before the installed files are re-hashed;
						// onLatest or onError follows once verifyFiles finishes.
						for (ResourceListener l : listeners) {
							l.onReady(manifest.version);
						}
                        verifyFiles();
					}
					else if (msg.what == MSG_VERIFY) {
						GameEventData data = GameEventData.createFinished(STAT_EVENT_PACKAGE_UPDATING);
                        data.expand = log;
                        log = "";
						GameStatReporter.getInstance().reportEventInfo(data);
						for (ResourceListener l : listeners) {
							l.onLatest(manifest.version);
						}
						clearState();
					}
					else if (msg.what == MSG_ERROR) {
						// arg1 carries the error code set by reportError.
						int code = msg.arg1;
						for (ResourceListener l : listeners) {
							l.onError(code);
						}
						clearState();
					}
				}
			};
		}
	}

    private boolean isConfigured() {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(packageVersion) && appContext != null;
    }

    /**
     * The version test passes when newVersion is 0 or greater than currentVersion. For example, 0
     * passes, and 3 passes only if currentVersion is below 3. Every directory, the URL and the
     * expected hash must also be set. The download, extraction and manifest-save steps all require
     * this.
     */
    private boolean isReadyToUpdate() {
        return isConfigured() && manifest != null && newVersion >= 0 && (newVersion <= 0 || newVersion > currentVersion)
            && !TextUtils.isEmpty(packageDir) && !TextUtils.isEmpty(manifestDir)
            && !TextUtils.isEmpty(unpackDir) && !TextUtils.isEmpty(cacheDir)
            && !TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(expectedSha1);
    }

    /**
     * Writes the in-memory manifest as JSON to cacheDir/<packageVersion>.json as a staging copy
     * that commitUpdate then copies into manifestDir. It returns null when the package is not
     * ready to update or the write fails.
     */
    private File saveManifestFile() throws JSONException {
        File result = null;
        if (isReadyToUpdate()) {
            File manifestDir = new File(cacheDir);
            if (!manifestDir.exists()) {
                manifestDir.mkdirs();
            }

            File manifestFile = new File(manifestDir, packageVersion + ".json");
            byte[] data = manifest.toJson().toString().getBytes();
            OutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(manifestFile);
                outputStream.write(data);
                result = manifestFile;
            } catch (IOException e) {
                return null;
            } finally {
                if (outputStream != null) {
                    try { outputStream.close(); } catch (IOException e) {}
                }
            }
        }

        return result;
    }

    /**
     * Deletes every package file the manifest lists and the committed manifest file. It then
     * resets the manifest to version -1 and makes currentVersion match. The staging and unpack
     * directories are not touched.
     */
    private void clearCache() {
        if (manifest != null) {
            for (String name : manifest.resources.keySet()) {
                FileUtils.delete(new File(packageDir + name));
            }
            FileUtils.delete(new File(manifestDir, packageVersion + ".json"));
            manifest.reset();
            currentVersion = manifest.version;
        }
    }

    /**
     * Changes only when a commit finishes, the local manifest is reloaded, or clearCache runs.
     */
    public int getVersion() {
        return currentVersion;
    }

    void postMessage(int what) {
        // The state is recorded even when no handler exists, so requestUpdate can still see what
        // the package is doing. It is set before posting, so a caller's or downloader's thread
        // never overwrites a later step's state after the worker has moved on.
        state = what;
        if (handler != null) {
            handler.obtainMessage(what).sendToTarget();
        }
    }

    /**
     * 申请更新资源包。
     * <p>
     * 申请是单向的，并没有 pause/resume/cancel 的接口支持。
     * 更新流程在一个单独的 Handler 线程中执行。
     * </p>
     * @param minVersion    最低版本号。
     *                      <br/><br/>如果最低版本和本地版本相同，则不再检查更新。
     *                      <br/><br/>任何小于等于 0 的值都会被认为是 0，这时候表示要直接更新到最新版本。
     * @param listener      监听器。
     *
     */
    public void requestUpdate(int minVersion, ResourceListener listener) {
        // A null UpdateInfo makes the run start with a server version check.
        requestUpdateWithInfo(minVersion, null, listener);
    }

    /**
     * 直接通过 UpdateInfo 提供资源包更新信息，进行更新。
     * @param minVersion 实际请通过 {@link ResourcePackage#requestUpdate} 文档阅读
     * @param info 资源包更新的信息
     * @param listener 更新的监听器
     */
    public synchronized void requestUpdateWithInfo(int minVersion, UpdateInfo info, ResourceListener listener) {
        // Any value of zero or below becomes 0, meaning "update to the latest".
        if (minVersion > 0) {
            this.minVersion = minVersion;
        }
        else {
            this.minVersion = 0;
        }
        // The last recorded step decides the outcome. A running update (check through ready) only
        // gains the listener, and at MSG_READY the listener is also told onReady at once. After a
        // successful run a new run starts only if more is required. MSG_IDLE and MSG_ERROR start a
        // new run.
        switch (state) {
            case MSG_CHECK:
            case MSG_DOWNLOAD_PACKAGE:
            case MSG_VERIFY_PACKAGE:
            case MSG_GO_ONLINE:
            case MSG_READY:
                if (state == MSG_READY) {
                    if (listener != null) {
                        listener.onReady(manifest.version);
                    }
                }
                addListener(listener);
                break;
            case MSG_VERIFY:
                // Compares the raw argument with the installed version. With version 4 installed,
                // minVersion 6 starts a new run, while 0 answers onLatest(4) at once without
                // registering the listener.
                if (manifest == null || minVersion > manifest.version) {
                    addListener(listener);
                    // The listener is added before the configuration error so it can hear onError
                    // if a handler already exists.
                    if (!isConfigured()) {
                        reportError(ERROR_FINALIZE_CONFIGURE);
                    }
                    else {
                        startUpdate(info);
                    }
                }
                else {
                    if (listener != null) {
                        listener.onLatest(manifest.version);
                    }
                    break;
                }
                break;
            default:
                addListener(listener);
                if (!isConfigured()) {
                    reportError(ERROR_FINALIZE_CONFIGURE);
                }
                else {
                    startUpdate(info);
                }
        }
    }

    @Override
    public void onCancelled(H5AppResRequest request) {
        // A cancelled version query is reported with the same code as a failed one.
        reportError(ERROR_INIT_CHECK_VERSION);
    }

    @Override
    public void onFail(H5AppResRequest request, int statusCode, String statusText) {
        reportError(ERROR_INIT_CHECK_VERSION);
    }

    @Override
    public void onSuccess(H5AppResRequest request, H5AppResResult response) {
        // A null server answer ends the run. Otherwise the answer's fields become an UpdateInfo. A
        // non-zero validFlag means the existing files are cleared before downloading.
        if (response == null) {
            reportError(ERROR_CHECK_VERSION_RESULT);
        }
        else {
            UpdateInfo info = new UpdateInfo();
            info.version = response.newResVersion;
            info.url = response.zipUrl;
            info.sha1 = response.zipMd5;
            info.clearExisting = response.validFlag != 0;
            applyUpdate(info);
        }
    }

    @Override
    public void onDownloadStarted(String filePath) {
    }

    /**
     * Forwards the cancellation to listeners only; no step is posted and the state is left as it
     * is.
     */
    public void onDownloadCanceled(String filePath) {
        // One downloader may serve many downloads, so only callbacks whose path equals the URL
        // this package started are handled.
        if (!TextUtils.isEmpty(filePath) && filePath.equals(pendingUrl)) {
            for (ResourceListener l : listeners) {
                l.onCancel();
            }
        }
    }

    @Override
    public void onDownloadProgress(String filePath, int progress) {
        if (!TextUtils.isEmpty(filePath) && filePath.equals(pendingUrl)) {
            for (ResourceListener l : listeners) {
                l.onDownloadProgress(progress);
            }
        }
    }

    @Override
    public void onDownloadCompleted(String filePath, String dir, String fileName) {
        // The reported directory and name must point to an existing file. onPackageReady then
        // posts the verify step from the downloader's thread.
        if (!TextUtils.isEmpty(filePath) && filePath.equals(pendingUrl)) {
            if (!TextUtils.isEmpty(dir) && !TextUtils.isEmpty(fileName)) {
                File file = new File(dir, fileName);
                if (!file.exists()) {
                    reportError(ERROR_FILE_SEEMS_COMPLETE_BUT_NOT);
                }
                else {
                    for (ResourceListener l : listeners) {
                        l.onDownloadComplete();
                    }
                    onPackageReady(file.getAbsolutePath());
                }
            }
            else {
                reportError(ERROR_DOWNLOAD_NO_FILE);
            }
        }
    }

    @Override
    public void onDownloadFailed(String filePath) {
        // Failures of other downloads are ignored, as with the other callbacks.
        if (!TextUtils.isEmpty(filePath) && filePath.equals(pendingUrl)) {
            reportError(ERROR_DOWNLOAD_FAILED);
        }
    }

    @Override
    public void onError(H5AppResRequest request, int statusCode, String statusText) {
        reportError(ERROR_OPERATION_LOST_PROTOCOL_FAILURE);
    }

	/**
	 * A missing or unparseable manifest yields version -1. In that case an existing file is
	 * deleted so a corrupt manifest cannot be loaded again.
	 */
	void loadLocalManifest() {
		File manifestFile = new File(manifestDir + packageVersion + ".json");
		manifest = loadManifest(manifestFile);
		currentVersion = manifest.version;
		if (currentVersion < 0) {
			if (manifestFile.exists()) {
				FileUtils.delete(manifestFile);
			}
		}
	}

	/**
	 * Sends the local version and package name. The reply arrives in onSuccess, onFail,
	 * onCancelled or onError.
	 */
	void checkForUpdate() {
		H5AppResRequest query = new H5AppResRequest();
		query.appId = appId;
		query.localResVersion = currentVersion;
		query.resName = packageVersion;

		GameCenterWupClient.getInstance().getH5AppRes(query, this);
	}

    /**
     * Duration is reported only when a real download set downloadStartTime; a reused zip leaves it
     * 0. zipPath is stored before the step is posted so the handler reads the right file.
     */
    void onPackageReady(String filePath) {
        if (downloadStartTime > 0) {
            GameEventData data = GameEventData.createWithDuration(STAT_EVENT_PACKAGE_UPDATING, 0, System.currentTimeMillis() - downloadStartTime);
            GameStatReporter.getInstance().reportEventInfo(data);
            downloadStartTime = 0;
        }

        zipPath = filePath;
        postMessage(MSG_VERIFY_PACKAGE);
    }

    /**
     * Tries three sources in order. First a verified zip already saved under the name
     * appId_packageVersion_newVersion.zip (for example "g1_res_7.zip" for app "g1", package "res",
     * version 7). Next a verified file the downloader already holds for the URL. Last a fresh
     * download whose completion arrives in onDownloadCompleted.
     */
    void downloadPackage() {
        if (!isReadyToUpdate()) {
            reportError(ERROR_DOWNLOAD_START_UNREADY);
            return;
        }

        File downloadDir = new File(ResourceConfig.getInstance().getDownloadDir());
        if (!downloadDir.exists()) {
            if (!downloadDir.mkdirs()) {
                reportError(ERROR_DOWNLOAD_OPERATION_FAILURE);
                return;
            }
        }

        final String url = downloadUrl;
        if (TextUtils.isEmpty(url)) {
            reportError(ERROR_DOWNLOAD_URL_NOT_PROVIDED);
            return;
        }

        final String savePath = ResourceConfig.getInstance().getDownloadDir();
        final String fileName = appId + "_" + packageVersion + "_" + newVersion + ".zip";

        File file = new File(savePath, fileName);
        if (file.exists() && file.isFile()) {
            // A saved zip with the wrong hash is deleted so it is not picked up again.
            if (ResourceVerifier.verifyFileHash(file, expectedSha1)) {
                for (ResourceListener l : listeners) {
                    l.onDownloadComplete();
                }
                onPackageReady(file.getAbsolutePath());
                return;
            }
            else {
                FileUtils.delete(file);
            }
        }

        // Fetched once and kept for later runs.
        if (downloader == null) {
            downloader = GameFactoryImpl.create().getDownloader();
        }

        final File zipFile = file;
        downloader.getDownloadedFile(url, new ValueCallback() {
            @Override
            public void onReceiveValue(Object o) {
                handleDownloaded((File)o);
            }

            public void handleDownloaded(File file) {
                // The downloader's file is used only if it differs from the local zip just
                // rejected or found missing, exists, and matches the expected hash.
                if (file != null && !zipFile.equals(file) && file.exists() && file.isFile()
                        && ResourceVerifier.verifyFileHash(file, expectedSha1)) {
                    for (ResourceListener l : listeners) {
                        l.onDownloadComplete();
                    }
                    onPackageReady(file.getAbsolutePath());
                }
                else {
                    // pendingUrl and the start time are set before starting so that progress and
                    // completion callbacks for this URL are matched.
                    downloadStartTime = System.currentTimeMillis();
                    pendingUrl = url;

                    // The file name is left to the downloader; onDownloadCompleted receives the
                    // directory and name it chose.
                    if (!downloader.startDownload(url, savePath, null, ResourcePackage.this)) {
                        downloadStartTime = 0;
                        reportError(ERROR_DOWNLOAD_CANNOT_START);
                    }
                }
            }
        });
    }

    /**
     * Checks the package in order: readiness, path given, file present, whole-file hash, and
     * archive validity. Each failure reports its own code. The jar is then opened only to read
     * entry count and digests, and closed before the stream-based extraction.
     */
    void verifyAndExtract() {
        if (!isReadyToUpdate()) {
            reportError(ERROR_VERIFY_AND_EXTRACT_UNREADY);
        }
        else {
            if (TextUtils.isEmpty(zipPath)) {
                reportError(ERROR_VERIFY_NO_PACKAGE_PATH);
                return;
            }

            File zipFile = new File(zipPath);
            if (!zipFile.exists()) {
                reportError(ERROR_VERIFY_PACKAGE_NOT_READY);
            } else if (!ResourceVerifier.verifyFileHash(zipFile, expectedSha1)) {
                reportError(ERROR_VERIFY_PACKAGE_SHA1_MISMATCH);
            } else if (!ResourceVerifier.verifyArchive(zipFile)) {
                reportError(ERROR_VERIFY_PACKAGE_NOT_JAR);
            } else {
                JarFile zip = null;
                int totalFiles;
                try {
                    zip = new JarFile(zipPath);
                    Manifest mf = zip.getManifest();
                    // The jar-manifest entry count is used as the progress total, not the number
                    // of zip entries.
                    totalFiles = mf.getEntries() == null ? 0 : mf.getEntries().size();
                    // Kept inside the try so an archive without a manifest (getManifest returns
                    // null) or any read failure reports ERROR_VERIFY_PACKAGE_BROKEN.
                    readManifestHashes(mf);
                } catch (Throwable t) {
                    reportError(ERROR_VERIFY_PACKAGE_BROKEN);
                    return;
                } finally {
                    if (zip != null) {
                        try {
                            zip.close();
                        } catch (IOException e) {
                        }
                    }
                }
                File out = new File(unpackDir);
                unzipPackage(zipFile, out, totalFiles);
            }
        }
    }

    /**
     * Reads resources.list from the unpacked package, one path per line, with CRLF and surrounding
     * spaces tolerated. Manifest names not listed are deleted from the package directory. For
     * example, with a manifest {a.png, b.png} and the list "a.png\r\n", b.png is deleted. A name
     * leaves the manifest only if its file was deleted. Returns false, changing nothing, when
     * there is no list or reading fails.
     */
    boolean removeStaleResources() {
        boolean result = false;
        if (manifest != null) {
            File resList = new File(unpackDir + "resources.list");
            if (resList.exists()) {
                try {
                    String txt = FileUtils.readString(resList);
                    String[] lines = txt.split("\\r?\\n");
                    Set<String> entries = new HashSet<String>();
                    for (String line : lines) {
                        entries.add(line.trim());
                    }
                    Set<String> toRemove = new HashSet<String>();
                    for (String name : manifest.resources.keySet()) {
                        if (!entries.contains(name)) {
                            toRemove.add(name);
                        }
                    }
                    for (String name : toRemove) {
                        if (FileUtils.delete(new File(packageDir + name))) {
                            manifest.resources.remove(name);
                        }
                    }
                    ResourceConfig.getInstance().removeResourceNames(appId, toRemove);
                    result = true;
                } catch (Throwable te) {
                }
            }
        }
        return result;
    }

    /**
     * Proceeds only for the manifest stamped at the end of extraction. Names with no staged file
     * are skipped, such as entries kept from an earlier version whose files are already installed.
     */
    void commitUpdate() {
        if (manifest == null || manifest.version != newVersion) {
            reportError(ERROR_OPERATION_INCONSISTENT_VERSION);
            return;
        }

        // Copy each file listed in the manifest first.
        for (String name : manifest.resources.keySet()) {
            File src = new File(unpackDir + name);
            if (!src.exists()) {
                continue;
            }

            File dst = new File(packageDir + name);
            File parent = dst.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }

            if (!FileUtils.copy(src, dst)) {
                reportError(ERROR_OPERATION_COMMIT_UPDATE);
                return;
            }
        }

        // After files being copied, manifests the last.
        try {
            // Writing the manifest after all file copies means a commit that stops part-way leaves
            // the previous manifest on disk.
            File manifestFile = saveManifestFile();
            if (manifestFile != null && manifestFile.exists()) {
                File target = new File(manifestDir, packageVersion + ".json");
                File parent = target.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                if (FileUtils.copy(manifestFile, target)) {
                    // currentVersion advances only after the manifest copy succeeds, so an earlier
                    // failure leaves the old version reported.
                    currentVersion = manifest.version;
                    postMessage(MSG_READY);
                }
                else {
                    reportError(ERROR_OPERATION_COMMIT_UPDATE);
                }
            }
            else {
                reportError(ERROR_OPERATION_SAVE_MANIFEST);
            }
        } catch (JSONException e) {
            reportError(ERROR_OPERATION_COMMIT_UPDATE);
        }
    }

    /**
     * Re-hashes every listed file in the package directory and deletes those that are missing or
     * mismatched, though their names stay in the manifest. The run succeeds if at least half
     * (integer division) are intact. With 7 resources, 3 valid files pass and 2 fail. An empty
     * manifest passes.
     */
    void verifyFiles() {
        if (manifest == null) {
            reportError(ERROR_VERIFY_UNREADY);
            return;
        }

        int total = 0;
        for (String name : manifest.resources.keySet()) {
            String chk = manifest.resources.get(name);
            File file = new File(packageDir + name);
            if (!file.exists() || !ResourceVerifier.verifyEntryHash(file, chk)) {
                FileUtils.delete(file);
            }
            else {
                total++;
            }
        }

        if (total < manifest.resources.size() / 2) {
            reportError(ERROR_VERIFY_RESOURCES_BROKEN);
            clearCache();
        }
        else {
            postMessage(MSG_VERIFY);
        }
    }

    /**
     * Ends a run. Listeners are dropped, temporary directories are deleted and the handler thread
     * quits, so the next request creates a fresh thread. A request that started a new run after
     * the final step was posted keeps all of these for its run.
     */
    synchronized void clearState() {
        // The guard works as described above: once a request posts a new step, the state moves on
        // and this call returns without touching that run.
        if (state != MSG_VERIFY && state != MSG_ERROR)
            return;
        listeners.clear();
        // Removes the staged manifest copy and the unpacked files; committed files in the package
        // directory stay.
        FileUtils.delete(new File(cacheDir));
        FileUtils.delete(new File(unpackDir));
        if (handlerThread != null) {
            try {
                // Drops queued steps before quitting the looper so none run on the old thread.
                handler.removeMessages(MSG_IDLE);
                handler.removeMessages(MSG_CHECK);
                handler.removeMessages(MSG_DOWNLOAD_PACKAGE);
                handler.removeMessages(MSG_VERIFY_PACKAGE);
                handler.removeMessages(MSG_GO_ONLINE);
                handler.removeMessages(MSG_READY);
                handler.removeMessages(MSG_ERROR);
                handlerThread.getLooper().quit();
            } catch (Throwable e) {
            }
            handler = null;
            handlerThread = null;
        }
    }

    /**
     * Update target supplied by a caller or built from the server answer. The sha1 field is the
     * expected hash of the whole zip. clearExisting deletes the installed files and manifest
     * before downloading.
     */
    public static class UpdateInfo {

        public int version;
        public String url;
        public String sha1;
        public boolean clearExisting;
    }

    /**
     * Cache key for getInstance. equals compares both strings, and hashCode hashes their
     * underscore-joined form.
     */
    public static class CacheKey {
        String appId;
        String packageVersion;

        CacheKey(String appId, String packageVersion) {
            this.appId = appId;
            this.packageVersion = packageVersion;
        }

        @Override
        public boolean equals(Object o) {
            return o != null && o instanceof CacheKey && appId != null && packageVersion != null
                    && appId.equals(((CacheKey)o).appId)
                    && packageVersion.equals(((CacheKey)o).packageVersion);
        }

        @Override
        public int hashCode() {
            return (appId + "_" + packageVersion).hashCode();
        }
    }

    /**
     * A version of -1 means no manifest. resources maps each path relative to the package
     * directory to its expected SHA1.
     */
    public static class ResourceManifest {

        int version = -1;
        Map<String, String> resources = new HashMap<String, String>();

        /**
         * Produces the form {"version":3,"resources":[{"path":"img/a.png","sha1":"..."}]} and
         * omits entries with an empty path or hash.
         */
        JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("version", version);
            JSONArray list = new JSONArray();
            for (String name : resources.keySet()) {
                String sha1 = resources.get(name);
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(sha1)) {
                    continue;
                }
                JSONObject e = new JSONObject();
                e.put("path", name);
                e.put("sha1", sha1);
                list.put(e);
            }
            json.put("resources", list);

            return json;
        }

        /**
         * Throws JSONException when "version", "resources" or an entry's fields are missing.
         * Entries with an empty path or hash are skipped.
         */
        void fromJson(JSONObject json) throws JSONException {
            version = json.getInt("version");
            JSONArray array = json.getJSONArray("resources");
            resources.clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject e = array.getJSONObject(i);
                String path = e.getString("path");
                String sha1 = e.getString("sha1");
                if (TextUtils.isEmpty(path) || TextUtils.isEmpty(sha1)) {
                    continue;
                }
                resources.put(path, sha1);
            }
        }

        /**
         * Returns the manifest to its initial state: no version and no resources.
         */
        public void reset() {
            version = -1;
            resources.clear();
        }
    }
}
