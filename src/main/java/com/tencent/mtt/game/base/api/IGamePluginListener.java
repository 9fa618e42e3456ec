/*
 * Every callback names the plugin it reports on, so one listener can follow several plugins.
 * onError passes both a code and a raw code.
 */
package com.tencent.mtt.game.base.api;

/**
 * Events of one IGamePlugin's preparation, download and load.
 */
public interface IGamePluginListener
{
    void onPluginLoaded(IGamePlugin plugin, String path);

    void onPrepareStart(IGamePlugin plugin);

    void onError(IGamePlugin plugin, int code, int rawCode);

    void onPrepareSuccess(IGamePlugin plugin);

    void onNeedDownloadNotify(IGamePlugin plugin, boolean need);

    void onDownloadStart(IGamePlugin plugin, int size);

    void onDownloadSuccess(IGamePlugin plugin, String path);

    void onDownloadProgress(IGamePlugin plugin, int progress);
}
