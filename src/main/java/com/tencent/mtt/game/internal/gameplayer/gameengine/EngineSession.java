/*
 * Per-plugin load session that runs either a PluginChainEngine (an EngineLoader) or a
 * GameEngineBase engine loader, and reports both through one EngineLoadListener. Its state goes 0
 * → 1 when start() runs the chain loader, then to 2 when the chain reports pages loaded and the
 * engine loader starts, then to 3 on engine ready. Configs flagged lazy, plugin engine, extract or
 * standalone skip the chain and go straight to state 2. Loader callbacks are forwarded under other
 * names: onStart becomes onLoadStart, onLoadStart becomes onEngineLoadStart, onClose becomes
 * onLoadPaused, and the engine's onLoadError becomes onEngineError. Stop and errors return the
 * session to state 0, from which start() can run again.
 */
package com.tencent.mtt.game.internal.gameplayer.gameengine;

import android.content.Context;
import android.webkit.ValueCallback;

import com.tencent.mtt.game.internal.gameplayer.EngineConfig;
import com.tencent.smtt.gameengine.IGameEngine;

/**
 * 游戏引擎的加载会话，这里处理状态管理。
 * 
 */
public class EngineSession implements EngineLoader.Listener,
		GameEngineBase.EngineCallback
{

	private Context context;
	private int state = 0;
	private EngineConfig plugin = null;
	private EngineLoadListener callback;

	private IGameEngine engine = null;
	private EngineLoader loader = null;
	private GameEngineBase activeLoader = null;
	private long startTime = 0L;
	private boolean downloading = false;

	/**
	 * 创建Session，加载会话是异步的
	 * @param context 上下文
	 * @param plugin 引擎配置
	 * @param callback 加载会话的回调
	 */
	public EngineSession(Context context, EngineConfig plugin,
			EngineLoadListener callback)
	{
		this.context = context;
		this.plugin = plugin;
		this.callback = callback;
	}

	/**
	 * Moving to 0 from state 1 releases the chain loader unless the downloading flag is set, and
	 * clears that flag. From state 2 the session simply returns to 0, and from state 3 the request
	 * is ignored. State 1 is reached only from 0, state 2 only from 0 or 1, and state 3 only from
	 * 2.
	 */
	private synchronized void setState(int newState)
	{
		if (newState == 0)
		{
			if (state == 1)
			{
				if (loader != null && !downloading)
					loader.release();
				state = newState;
				downloading = false;
			}
			else if (state == 2)
				state = newState;
		}
		else if (newState == 1)
		{
			if (state == 0)
			{
				// The state becomes 1 before startLoading. The nested setState(2) that
				// startLoading may make runs on the same thread under the reentrant lock, so it
				// sees 1 and its write of 2 is not overwritten afterwards.
				state = newState;
				startLoading();
			}
		}
		else if (newState == 2)
		{
			if (state == 0 || state == 1)
			{
				// For the non-standalone kinds, startEngineLoader already sets state 2 itself.
				// This line also covers the fallback branch, which does not.
				startEngineLoader();
				state = newState;
			}
		}
		else if (newState == 3)
		{
			if (state == 2)
				state = newState;
		}
	}

	/**
	 * 需要直接加载引擎时转到状态2，否则先用PluginChainEngine加载
	 */
	private void startLoading()
	{
		if (plugin.isLazy() || plugin.isPluginEngine() || plugin.isExtract()
				|| plugin.isStandalone())
			setState(2);
		else
		{
			// The chain loader is kept across restarts, so a second start() calls load() on the
			// same instance.
			if (loader == null)
				loader = new PluginChainEngine(context, plugin, this);
			loader.load();
		}
	}

	/**
	 * 具体实例化loader对应的引擎
	 */
	private void startEngineLoader()
	{
		if (plugin.isLazy())
		{
			// A lazy config gets a new LazyEngine on each start, while the other kinds reuse their
			// existing activeLoader.
			activeLoader = new LazyEngine(context, plugin, this);
			activeLoader.start();
			state = 2;
		}
		else if (plugin.isExtract())
		{
			if (activeLoader == null)
				activeLoader = new PluginExtractEngine(context, plugin, this);
			activeLoader.start();
			state = 2;
		}
		else if (plugin.isPluginEngine())
		{
			if (activeLoader == null)
				activeLoader = new PluginEngineLoader(context, plugin, this);
			activeLoader.start();
			state = 2;
		}
		else
		{
			if (activeLoader == null)
				activeLoader = new ShippedEngine(context, plugin, this);
			activeLoader.start();
		}
	}

	/**
	 * 加载开始
	 */
	public void start()
	{
		if (state == 0)
		{
			startTime = System.currentTimeMillis();

			setState(1);
		}

	}

	/**
	 * 引擎初始化完成
	 */
	@Override
	public void onEngineReady(EngineConfig config, IGameEngine engine)
	{
		setState(3);
		callback.onEngineReady(config, engine);
	}

	@Override
	public void onLoadError(EngineConfig config, int reason)
	{
		setState(0);
		callback.onEngineError(config, reason);
	}

	@Override
	public void onClose(EngineConfig config)
	{
		callback.onLoadPaused(config);
	}

	@Override
	public void onLoadStart(EngineConfig config)
	{
		callback.onEngineLoadStart(config);
	}

	@Override
	public void onDownloadStarted(EngineConfig config)
	{
		callback.onDownloadStarted(config);
	}

	@Override
	public void onStart(EngineConfig config)
	{
		callback.onLoadStart(config);
	}

	/**
	 * 进度改变
	 */
	@Override
	public void onProgress(EngineConfig config, int progress)
	{
		callback.onProgress(config, progress);
	}

	/**
	 * 状态转换为0
	 */
	@Override
	public void onError(EngineConfig config, int code, int rawCode)
	{
		// The flag is set before setState(0) so that the chain loader that just failed is not
		// released. The same transition clears the flag again.
		downloading = true;
		setState(0);
		callback.onLoadError(config, code, rawCode);
	}

	@Override
	public boolean tryHandle(EngineConfig config, ValueCallback<Boolean> callback)
	{
		boolean handled = false;
		// Returns false when there is no config or no chain loader (sessions that start straight
		// in state 2 never create one), or when createLoadInfo returns null.
		if (config != null && loader != null)
		{
			EngineLoader.LoadInfo info = loader.createLoadInfo(config);
			if (info != null)
				handled = this.callback.tryLoad(info, callback);
		}
		return handled;
	}

	public void stop()
	{
		setState(0);
	}

	@Override
	public void onPagesLoaded(EngineConfig config)
	{
		// Moving to state 2 from state 0 or 1 starts the engine loader before the listeners hear
		// that the pages are loaded.
		setState(2);
		callback.onPagesLoaded(config);
	}
}
