/*
 * Base class for engine loaders: it prepares files in the background, then creates the IGameEngine
 * and reports the outcome through EngineCallback. start() sets state 1, which fires onLoadStart
 * and runs setupFiles on TaskRunner. The result is posted to a main-looper Handler as message 0 to
 * continue or message 2 to fail. Message 0 runs loadEngine, which calls createEngine inline when
 * onMainThread is set and on TaskRunner otherwise. Success reaches setState(4) and failure
 * setState(2), through the Handler when not already on the main thread. DexClassLoaders are cached
 * by plugin path in a static map shared by all instances.
 */
package com.tencent.mtt.game.internal.gameplayer.gameengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.mtt.game.base.task.TaskRunner;
import com.tencent.mtt.game.internal.gameplayer.EngineConfig;
import com.tencent.mtt.game.internal.gameplayer.gameengine.sandbox.SandboxClassLoader;
import com.tencent.mtt.game.internal.gameplayer.gameengine.sandbox.SandboxManager;
import com.tencent.smtt.gameengine.IGameEngine;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 处理文件准备和引擎创建，异步
 *
 */
public abstract class GameEngineBase implements Handler.Callback
{

	public interface EngineCallback
	{
		void onLoadStart(EngineConfig config);

		void onLoadError(EngineConfig config, int reason);

		void onEngineReady(EngineConfig config, IGameEngine engine);
	}

	/**
	 * Shared by all loaders and keyed by plugin path. An entry is dropped when creating an engine
	 * from it fails.
	 */
	protected static Map<String, DexClassLoader> loaderCache = Collections.synchronizedMap(new HashMap<String, DexClassLoader>());

	protected Context context;
	protected EngineConfig pluginInfo;
	protected EngineCallback callback;
	protected IGameEngine engine;

	protected int errorCode = 0;
	protected String lastError = "";
	protected Handler handler;

	private int state = 0;
	/**
	 * Defaults to false, so createEngine runs on TaskRunner unless a subclass sets it.
	 */
	private boolean onMainThread;

	public GameEngineBase(Context context, EngineConfig pluginInfo, EngineCallback callback)
	{
		this.context = context;
		this.pluginInfo = pluginInfo;
		this.callback = callback;
		handler = new Handler(Looper.getMainLooper(), this);
	}

	/**
	 * Loads the engine class by a fixed name from the plugin and calls its constructor that takes
	 * a Context. Any Throwable leaves the result null, and the cached class loader is then removed
	 * so the next attempt builds a new one.
	 */
	protected IGameEngine instantiateEngine(String pluginPath, String libraryPath)
	{
		IGameEngine engine = null;
		try
		{
			DexClassLoader loader = getClassLoader(context, pluginPath, libraryPath);
			Class<?> engineClass = loader.loadClass("com.tencent.qb.plugin.gameengine.GameEngine");
			Constructor<?> c = engineClass.getConstructor(Context.class);
			// 用带Context参数的构造函数创建
			engine = (IGameEngine) c.newInstance(context);
		}
		catch (Throwable th)
		{
		}
		if (engine == null)
			loaderCache.remove(pluginPath);
		return engine;
	}

	protected abstract IGameEngine createEngine();

	protected abstract boolean setupFiles();

	private void loadEngine()
	{
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				engine = createEngine();
				if (engine != null)
				{
					if (isMainThread())
						setState(4);
					else
					{
						// Removing pending messages before sending keeps at most one message of
						// each kind queued.
						handler.removeMessages(1);
						handler.sendEmptyMessage(1);
					}
				}
				else if (isMainThread())
					setState(2);
				else
				{
					handler.removeMessages(2);
					handler.sendEmptyMessage(2);
				}
			}
		};
		if (onMainThread)
			runnable.run();
		else
			TaskRunner.getInstance().execute(runnable);
	}

	private void prepareAsync()
	{
		Runnable task = new Runnable()
		{
			@Override
			public void run()
			{
				if (setupFiles())
				{
					handler.removeMessages(0);
					handler.sendEmptyMessage(0);
				}
				else
				{
					handler.removeMessages(2);
					handler.sendEmptyMessage(2);
				}
			}
		};
		TaskRunner.getInstance().execute(task);
	}

	/**
	 * onLoadError and onEngineReady fire only when moving out of state 1, and the new state is
	 * stored either way. Once the first outcome has moved the state off 1, a later error or ready
	 * report fires nothing. A second start() also sees state 1 and fires nothing.
	 */
	public synchronized void setState(int newState)
	{
		if (newState == 1)
		{
			if (state == 0)
			{
				callback.onLoadStart(pluginInfo);
				prepareAsync();
			}
		}
		else if (newState == 2)
		{
			if (state == 1)
			{
				callback.onLoadError(pluginInfo, this.errorCode);
			}
		}
		else if (newState == 4)
		{
			if (state == 1)
				callback.onEngineReady(pluginInfo, engine);
		}
		state = newState;
	}

	public void start()
	{
		setState(1);
	}

	/**
	 * Returns false on a thread without a looper, and also if the looper check throws.
	 */
	protected boolean isMainThread()
	{
		try
		{
			if (Looper.getMainLooper() == Looper.myLooper())
				return true;
		}
		catch (Exception e)
		{
		}
		return false;
	}

	/**
	 * Message 0 continues to engine creation, 1 reports ready and 2 reports failure. Any other
	 * code is left unhandled.
	 */
	@Override
	public boolean handleMessage(Message msg)
	{
		if (msg.what == 0)
		{
			loadEngine();
			return true;
		}
		else if (msg.what == 2)
		{
			setState(2);
			return true;
		}
		else if (msg.what == 1)
		{
			setState(4);
			return true;
		}
		else
			return false;
	}

	/**
	 * On a cache miss, the optimized dex directory is a private per-plugin-id directory taken from
	 * this.context. The loader is registered with SandboxManager on every call, including cache
	 * hits.
	 */
	protected DexClassLoader getClassLoader(Context context, String pluginPath, String libraryPath)
	{
		DexClassLoader cl = loaderCache.get(pluginPath);
		if (cl == null)
		{
			File engineDir = this.context.getDir("game_engine_" + pluginInfo.getPluginId(), Context.MODE_PRIVATE);
			cl = new SandboxClassLoader(pluginPath, engineDir.getAbsolutePath(), libraryPath);
			if (cl != null)
				loaderCache.put(pluginPath, cl);
		}
		SandboxManager.register(pluginInfo, cl);
		return cl;
	}
}
