/*
 * Stand-in for the browser host's plugin service. A plugin "installs" by creating its directory under
 * the app's "plugins" dir; once there it is reported as already prepared (use status 10). The steps run
 * on the main looper. Error codes: 3014 no network, 3010 stopped by the caller, 3001 install failed.
 */
package com.tencent.common.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.tencent.common.http.Apn;
import com.tencent.mtt.ContextHolder;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class QBPluginSystem {
    public interface ILoadPluginCallback {
        int load(String pluginId, QBPluginItemInfo info, int status);
    }

    public static class PluginInfo {
        public QBPluginItemInfo mPluginItemInfo;
        public int mPluginUseStatus;
    }

    /** Nominal size in bytes of a plugin package of this stand-in. */
    private static final int PACKAGE_SIZE = 2 * 1024 * 1024;

    private static QBPluginSystem instance;

    private final Set<String> running = new HashSet<String>();

    public static synchronized QBPluginSystem getInstance(Context context) {
        if (instance == null)
            instance = new QBPluginSystem();
        return instance;
    }

    private static File root() {
        return ContextHolder.getAppContext().getDir("plugins", Context.MODE_PRIVATE);
    }

    private QBPluginItemInfo itemInfo(String pluginId) {
        QBPluginItemInfo info = new QBPluginItemInfo();
        info.mVersion = "1";
        info.mPackageSize = String.valueOf(PACKAGE_SIZE);
        info.mUnzipDir = new File(root(), pluginId).getAbsolutePath();
        return info;
    }

    private boolean installed(String pluginId) {
        return new File(root(), pluginId).isDirectory();
    }

    /** The plugin's record (version, size), with status 10 once it is installed. */
    public PluginInfo getPluginInfo(String pluginId) throws RemoteException {
        PluginInfo info = new PluginInfo();
        info.mPluginItemInfo = itemInfo(pluginId);
        info.mPluginUseStatus = installed(pluginId) ? 10 : 0;
        return info;
    }

    /** 1: installed, nothing to download; 2: needs a download; 3: being downloaded. */
    public int isPluginNeedDownload(String pluginId, int mode) {
        return installed(pluginId) ? 1 : running.contains(pluginId) ? 3 : 2;
    }

    public void usePluginAsync(final String pluginId, int mode, final IQBPluginSystemCallback callback,
            final ILoadPluginCallback loader, Object ref) {
        running.add(pluginId);
        callback.onPrepareStart(pluginId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                QBPluginItemInfo info = itemInfo(pluginId);
                int error = 0;
                if (!running.remove(pluginId)) {
                    error = 3010;
                } else if (!installed(pluginId)) {
                    if (!Apn.isNetworkAvailable()) {
                        error = 3014;
                    } else {
                        callback.onNeedDownloadNotify(pluginId, true);
                        callback.onDownloadStart(pluginId, PACKAGE_SIZE);
                        callback.onDownloadProgress(pluginId, 100, PACKAGE_SIZE);
                        if (new File(info.mUnzipDir).mkdirs())
                            callback.onDownloadSuccessed(pluginId, info.mUnzipDir);
                        else
                            error = 3001;
                    }
                }
                if (error == 0 && loader != null)
                    loader.load(pluginId, info, 0);
                callback.onPrepareFinished(pluginId, info, 0, error);
            }
        });
    }

    /** Stops a running prepare: it then finishes with 3010. */
    public void stopPluginTask(String pluginId, IQBPluginSystemCallback callback, boolean notify) {
        running.remove(pluginId);
    }

    /** Reports an installed plugin as prepared, or 3001 for one not installed. */
    public void LoadLocalPlugin(String pluginId, IQBPluginSystemCallback callback, Object ref) {
        if (callback != null)
            callback.onPrepareFinished(pluginId, itemInfo(pluginId), 0, installed(pluginId) ? 0 : 3001);
    }
}
