/*
 * Backs the engine with a built-in GameEngineImpl. setupFiles creates it once and runs its setup,
 * and createEngine hands back that same instance.
 */
package com.tencent.mtt.game.internal.gameplayer.gameengine;

import android.content.Context;

import com.tencent.mtt.game.internal.engine.builtin.GameEngineImpl;
import com.tencent.mtt.game.internal.gameplayer.EngineConfig;
import com.tencent.smtt.gameengine.IGameEngine;

/**
 * 代码内置引擎
 */
public class LazyEngine extends GameEngineBase {

    private GameEngineImpl builtinEngine;

    public LazyEngine(Context context, EngineConfig info, EngineCallback callback) {
        super(context, info, callback);
    }


    @Override
    protected boolean setupFiles() {
        // Later calls reuse the instance but run setup again.
        if ( builtinEngine == null ) {
            builtinEngine = new GameEngineImpl(context);
        }
        return builtinEngine.setup();
    }

    @Override
    protected IGameEngine createEngine() {
        // This is null until setupFiles has run, so setupFiles has to come first.
        return builtinEngine;
    }


}
