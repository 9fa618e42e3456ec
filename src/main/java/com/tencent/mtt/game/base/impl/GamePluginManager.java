package com.tencent.mtt.game.base.impl;

import com.tencent.mtt.game.base.api.IPluginManager;

/**
 * The plugin manager the factory hands out: a lazy singleton, not thread-safe.
 */
public class GamePluginManager implements IPluginManager
{
    private static GamePluginManager instance;

    public static GamePluginManager getInstance()
    {
        // This check is unsynchronized, so call getInstance from one thread, or two instances may
        // appear.
        if (instance == null)
            instance = new GamePluginManager();
        return instance;
    }
}
