/*
 * Uses an engine whose files need no installing: setupFiles always succeeds, and createEngine
 * loads the engine from the config's jar path and library directory.
 */
package com.tencent.mtt.game.internal.gameplayer.gameengine;

import android.content.Context;

import com.tencent.mtt.game.internal.gameplayer.EngineConfig;
import com.tencent.smtt.gameengine.IGameEngine;

public class ShippedEngine extends GameEngineBase {

    public ShippedEngine(Context context, EngineConfig info, EngineCallback callback) {
        super(context, info, callback);
    }

    @Override
    protected boolean setupFiles() {
        // Nothing is copied or extracted here.
        return true;
    }

    @Override
    protected IGameEngine createEngine() {
        return instantiateEngine(pluginInfo.getJarPath(), pluginInfo.getLibDir());
    }
}
