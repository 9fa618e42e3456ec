/*
 * The single entry point through which game code gets host services. Per-context objects (plugin
 * loaders, path providers, dialogs and web views) are built fresh on every call. Resources, the
 * WUP client, the downloader and the plugin manager come from their shared instances. Six getters
 * return the same GameSystemImpl instance, each typed as a different interface, so state set
 * through one of them is visible through the others.
 */
package com.tencent.mtt.game.base.impl;

import android.content.Context;

import com.tencent.mtt.game.base.api.GameWupService;
import com.tencent.mtt.game.base.api.IDeviceInfo;
import com.tencent.mtt.game.base.api.IDownloader;
import com.tencent.mtt.game.base.api.IEnvironment;
import com.tencent.mtt.game.base.api.IFileSystem;
import com.tencent.mtt.game.base.api.IGameDialog;
import com.tencent.mtt.game.base.api.IGameFactory;
import com.tencent.mtt.game.base.api.IGamePlugin;
import com.tencent.mtt.game.base.api.IGamePluginListener;
import com.tencent.mtt.game.base.api.IPathProvider;
import com.tencent.mtt.game.base.api.IPluginManager;
import com.tencent.mtt.game.base.api.IResources;
import com.tencent.mtt.game.base.api.ISecurity;
import com.tencent.mtt.game.base.api.IStatistics;
import com.tencent.mtt.game.base.api.ISystemInfo;
import com.tencent.mtt.game.base.api.IWebView;
import com.tencent.mtt.game.base.impl.wup.GameCenterWupClient;

public class GameFactoryImpl implements IGameFactory
{
    
    /**
     * The factory holds no state, so every instance it returns behaves the same.
     */
    public static IGameFactory create()
    {
        return new GameFactoryImpl();
    }
    
    @Override
    public IGamePlugin createPlugin(Context context, String pluginId, IGamePluginListener callback)
    {
        // Each call makes a new loader, so loaders for the same game id keep separate listeners
        // and separately cached version and size.
        return new GamePluginLoader(context, pluginId, callback);
    }
    
    @Override
    public IPathProvider createPathProvider(Context context)
    {
        return new GamePathProvider(context);
    }
    
    @Override
    public IGameDialog createDialog(Context context)
    {
        return new GameDialog(context);
    }
    
    @Override
    public ISystemInfo getSystemInfo()
    {
        return GameSystemImpl.getInstance();
    }
    
    @Override
    public IStatistics getStatistics()
    {
        return GameSystemImpl.getInstance();
    }
    
    @Override
    public IWebView createWebView(Context context)
    {
        return new GameWebView(context);
    }
    
    @Override
    public IResources getResources()
    {
        return GameResources.getInstance();
    }
    
    @Override
    public IEnvironment getEnvironment()
    {
        return GameSystemImpl.getInstance();
    }
    
    @Override
    public GameWupService getWupClient()
    {
        return GameCenterWupClient.getInstance();
    }

    @Override
    public ISecurity getSecurity()
    {
        return GameSystemImpl.getInstance();
    }

    @Override
    public IDownloader getDownloader()
    {
        return GameDownloader.getInstance();
    }
    
    @Override
    public IPluginManager getPluginManager()
    {
        return GamePluginManager.getInstance();
    }

    @Override
    public IDeviceInfo getDeviceInfo()
    {
        return GameSystemImpl.getInstance();
    }

    @Override
    public IFileSystem getFileSystem() {
        return GameSystemImpl.getInstance();
    }
}
