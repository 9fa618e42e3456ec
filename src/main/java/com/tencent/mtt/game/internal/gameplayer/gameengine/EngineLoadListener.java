/*
 * Callbacks that an engine loader reports to as an engine moves from load start, through download
 * progress, pauses and errors, to readiness. tryLoad lets the receiver decide whether a load
 * proceeds, answering through the Boolean callback.
 */
package com.tencent.mtt.game.internal.gameplayer.gameengine;

import android.webkit.ValueCallback;

import com.tencent.mtt.game.internal.gameplayer.EngineConfig;
import com.tencent.smtt.gameengine.IGameEngine;

public interface EngineLoadListener {

    public void onLoadStart(EngineConfig info);

    public void onProgress(EngineConfig info, int percent);

    public void onLoadError(EngineConfig info, int error, int detailedCause);

    public void onEngineReady(EngineConfig info, IGameEngine engine);

    /**
     * The boolean result and the Boolean passed to the callback are two separate answers from the
     * implementer.
     */
    public boolean tryLoad(EngineLoader.LoadInfo loadInfo, ValueCallback<Boolean> callback);


    public void onDownloadStarted(EngineConfig plugin);


    public void onEngineError(EngineConfig plugin, int reason);

    public void onLoadPaused(EngineConfig plugin);

    public void onPagesLoaded(EngineConfig plugin);

    void onEngineLoadStart(EngineConfig info);
}
