/*
 * Stand-in for the browser host's plugin-service callback (method names as the host spells them).
 */
package com.tencent.common.plugin;

public interface IQBPluginSystemCallback {
    void onPrepareStart(String pluginId);

    void onPrepareFinished(String pluginId, QBPluginItemInfo info, int status, int errorCode);

    void onPackageRemove(String pluginId, int status);

    void onPackageAdd(String pluginId, int status);

    void onNeedDownloadNotify(String pluginId, boolean need);

    void onDownloadStart(String pluginId, int size);

    void onDownloadSuccessed(String pluginId, String path);

    void onDownloadProgress(String pluginId, int progress, int size);

    void onDownloadCreateed(String pluginId, String path);
}
