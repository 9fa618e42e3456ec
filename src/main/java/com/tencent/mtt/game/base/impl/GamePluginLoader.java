/*
 * Drives one game plugin through the host plugin system. loadPlugin either reports an already
 * prepared plugin at once or starts an asynchronous use request. The plugin system's callbacks are
 * forwarded to the game listener, with this loader named as the source. This object is also the
 * load callback, whose load() hands the listener the unpacked directory. Version and package size
 * are cached from the first plugin record that supplies them. reload, stopLoad and loadLocal
 * report error -20 when no plugin system was obtained.
 */
package com.tencent.mtt.game.base.impl;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.common.plugin.IQBPluginSystemCallback;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.plugin.QBPluginSystem;
import com.tencent.mtt.game.base.api.IGamePlugin;
import com.tencent.mtt.game.base.api.IGamePluginListener;

import java.io.File;

public class GamePluginLoader implements QBPluginSystem.ILoadPluginCallback, IGamePlugin {

    private String pluginId = "";
    private QBPluginSystem pluginSystem;
    /**
     * Set only by loadPlugin, and replaced on each call to it, so stopLoad and loadLocal pass null
     * until loadPlugin has run once.
     */
    private IQBPluginSystemCallback callback;
    private String version = "";
    private int packageSize;

    IGamePluginListener listener;

    public GamePluginLoader(Context context, String gameId, IGamePluginListener callback) {
        this.listener = callback;

        if (pluginSystem == null)
            pluginSystem = QBPluginSystem.getInstance(context);

        // The game id is appended to a fixed prefix to form the id the plugin system knows.
        pluginId = "com.tencent.qb.plugin." + gameId;
    }

    /**
     * Fills each value only while it is still unset (an empty version, or a size of zero or less),
     * so later records never overwrite it. A size that fails to parse stays unset and is tried
     * again on the next record.
     */
    private void updateInfo(QBPluginItemInfo info) {
        if (info != null) {
            if (TextUtils.isEmpty(version))
                version = info.mVersion;
            if (packageSize <= 0) {
                try {
                    packageSize = Integer.valueOf(info.mPackageSize);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public int load(String pluginId, QBPluginItemInfo info, int status) {
        int ret = 0;
        // Returns 2 without calling the listener when there is no unpacked directory, and 0
        // otherwise. For an unzip dir "/x/p" the listener gets "/x/p/".
        if (info == null || TextUtils.isEmpty(info.mUnzipDir))
            ret = 2;
        else {
            String path = info.mUnzipDir + File.separator;
            if (listener != null)
                listener.onPluginLoaded(this, path);
        }
        return ret;
    }

    @Override
    public void loadPlugin() {
        callback = new IQBPluginSystemCallback() {

            @Override
            public void onPrepareStart(String pluginId) {
                if (listener != null)
                    listener.onPrepareStart(GamePluginLoader.this);
            }

            @Override
            public void onPrepareFinished(String pluginId, QBPluginItemInfo info,
                    int status, int errorCode) {
                if (listener != null) {
                    // The cached version and size are updated only when a listener is attached, as
                    // is every forwarded event.
                    updateInfo(info);
                    // Nonzero codes are mapped for the listener: 3014 becomes -10, 3010 becomes
                    // -2, and anything else becomes -1, with the raw code passed along too. Zero
                    // means success.
                    if (errorCode != 0) {
                        if (errorCode == 3014) {
                            listener.onError(GamePluginLoader.this,
                                    -10, errorCode);
                        } else if (errorCode == 3010) {
                            listener.onError(GamePluginLoader.this,
                                    -2, errorCode);
                        } else {
                            listener.onError(GamePluginLoader.this,
                                    -1, errorCode);
                        }
                    } else {
                        listener.onPrepareSuccess(GamePluginLoader.this);
                    }
                }
            }

            @Override
            public void onPackageRemove(String pluginId, int status) {

            }

            @Override
            public void onPackageAdd(String pluginId, int status) {

            }

            @Override
            public void onNeedDownloadNotify(String pluginId, boolean need) {
                if (listener != null)
                    listener.onNeedDownloadNotify(GamePluginLoader.this, need);
            }

            @Override
            public void onDownloadStart(String pluginId, int size) {
                if (listener != null)
                    listener.onDownloadStart(GamePluginLoader.this, size);
            }

            @Override
            public void onDownloadSuccessed(String pluginId, String path) {
                if (listener != null)
                    listener.onDownloadSuccess(GamePluginLoader.this, path);
            }

            @Override
            public void onDownloadProgress(String pluginId, int progress, int size) {
                // Only the progress value is forwarded; the size argument is dropped.
                if (listener != null)
                    listener.onDownloadProgress(GamePluginLoader.this, progress);

            }

            @Override
            public void onDownloadCreateed(String pluginId, String path) {

            }
        };
        QBPluginSystem.PluginInfo info = null;
        try {
            // A remote failure leaves info null, which falls through to the asynchronous request
            // below.
            info = pluginSystem.getPluginInfo(pluginId);
        } catch (RemoteException e) {
        }
        if (info != null)
            updateInfo(info.mPluginItemInfo);

        // use status 10: plugin is already prepared, report it at once
        if (info != null && info.mPluginUseStatus == 10) {
            {
                if (callback != null)
                    callback.onPrepareFinished(pluginId, info.mPluginItemInfo,
                            0, 0);
            }
        } else
            pluginSystem.usePluginAsync(pluginId, 1, callback,
                    this, null);
    }

    @Override
    public void reload() {
        if (pluginSystem == null) {
            if (listener != null)
                listener.onError(this, -20, 0);
        } else
            loadPlugin();
    }

    @Override
    public void stopLoad() {
        if (pluginSystem == null) {
            if (listener != null)
                listener.onError(this, -20, 0);
        } else
            pluginSystem.stopPluginTask(pluginId, callback, true);
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public int getPackageSize() {
        // Before a load the size comes from the plugin service's record, so a download can be
        // announced with its size.
        if (packageSize <= 0 && pluginSystem != null) {
            try {
                QBPluginSystem.PluginInfo info = pluginSystem.getPluginInfo(pluginId);
                if (info != null)
                    updateInfo(info.mPluginItemInfo);
            } catch (RemoteException e) {
            }
        }
        return packageSize;
    }

    @Override
    public int getDownloadState() {
        int state = -1;
        if (pluginSystem != null)
            switch (pluginSystem.isPluginNeedDownload(pluginId, 1)) {
                case 0:
                    state = 0;
                    break;
                case 1:
                    state = 1;
                    break;
                case 2:
                    state = 2;
                    break;
                case 3:
                    state = 3;
                    break;
                case -2:
                    state = -2;
                    break;
            }
        return state;
    }

    @Override
    public void loadLocal() {
        if (pluginSystem == null) {
            if (listener != null)
                listener.onError(this, -20, 0);
        } else
            pluginSystem.LoadLocalPlugin(pluginId, callback, null);

    }
}
