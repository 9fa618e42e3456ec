package com.tencent.mtt.game.base.api;

import android.content.Context;

/**
 * Hands out the game layer's services: create* makes a new object, get* returns the shared one.
 */
public interface IGameFactory
{
    /**
     * Each call gives a new plugin, bound to the listener passed here.
     */
    IGamePlugin createPlugin(Context context, String pluginId, IGamePluginListener callback);

    IPathProvider createPathProvider(Context context);

    IGameDialog createDialog(Context context);

    /**
     * The get* objects are shared, so a state change made through one is seen by every caller.
     */
    ISystemInfo getSystemInfo();

    IStatistics getStatistics();

    IWebView createWebView(Context context);

    IResources getResources();

    IEnvironment getEnvironment();

    GameWupService getWupClient();

    ISecurity getSecurity();

    IDownloader getDownloader();

    IPluginManager getPluginManager();

    IDeviceInfo getDeviceInfo();

    IFileSystem getFileSystem();
}
