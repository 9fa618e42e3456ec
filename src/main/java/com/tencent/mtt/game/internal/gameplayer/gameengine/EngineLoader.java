/*
 * Base class for loaders that move through a small numbered state machine and report each change
 * to a Listener. load() moves state 0 to 1, which runs prepare() and fires onStart. After a
 * release it moves state 4 to 2, which runs prepare() again. Subclasses report a started download,
 * loaded pages and errors through the protected helpers, and each helper ends in setState.
 * release() moves to state 4 and, if coming from state 2, runs checkReady() and fires onClose.
 * prepare() and checkReady() run on TaskRunner when async is true, otherwise inline inside the
 * synchronized setState.
 */
package com.tencent.mtt.game.internal.gameplayer.gameengine;

import android.content.Context;
import android.webkit.ValueCallback;

import com.tencent.mtt.game.base.task.TaskRunner;
import com.tencent.mtt.game.internal.gameplayer.EngineConfig;

/**
 * 游戏引擎加载器的基类
 *
 */
public abstract class EngineLoader
{
	public static class LoadInfo
	{
		public String pluginName;
		public int downloadState;
		public int downloadSize;
	}

	public interface Listener
	{
		boolean tryHandle(EngineConfig config, ValueCallback<Boolean> callback);

		void onStart(EngineConfig config);

		void onProgress(EngineConfig config, int progress);

		void onError(EngineConfig config, int code, int rawCode);

		void onDownloadStarted(EngineConfig config);

		void onClose(EngineConfig config);

		void onPagesLoaded(EngineConfig config);
	}

	protected Context context;
	protected Listener listener;
	protected EngineConfig plugin;
	protected int errorCode = 0;
	protected int rawCode = 0;
	protected String message = "";
	/**
	 * Defaults to false, so prepare() and checkReady() run on the calling thread while this
	 * loader's lock is held.
	 */
	protected boolean async;
	/**
	 * Starts at 0. Only setState writes it, and load() reads it to choose between the first load
	 * and a reload.
	 */
	private int state = 0;

	public EngineLoader(Context context, EngineConfig plugin, Listener listener)
	{
		this.context = context;
		this.plugin = plugin;
		this.listener = listener;
	}

	public abstract LoadInfo createLoadInfo(EngineConfig config);

	protected abstract boolean prepare();

	protected abstract boolean checkReady();

	/**
	 * Each target state accepts only certain current states, and any other request is ignored. For
	 * example, setState(2) while in state 0 does nothing, and setState(5) is accepted only from
	 * state 1 or 2. States 3 and 4 are stored whatever the current state is, although their
	 * callbacks fire only from the listed states. Listener calls happen while the lock is held.
	 */
	public synchronized void setState(int newState)
	{
		if (newState == 1)
		{
			if (state == 0)
			{
				// prepare() is dispatched before onStart. With async false it finishes before the
				// listener hears onStart.
				dispatchLoad();
				listener.onStart(plugin);
				state = newState;
			}
		}
		if (newState == 2)
		{
			if (state == 1 || state == 3)
			{
				listener.onDownloadStarted(plugin);
				state = newState;
			}
			else if (state == 4)
			{
				dispatchLoad();
				state = newState;
			}
		}
		else if (newState == 3)
		{
			// The error is reported only from state 1, 2 or 3, using the codes that notifyError
			// stored just before.
			if (state == 2 || state == 1 || state == 3)
				listener.onError(plugin, errorCode, rawCode);
			state = newState;
		}
		else if (newState == 4)
		{
			if (state == 2)
			{
				dispatchUnload();
				listener.onClose(plugin);
			}
			state = newState;
		}
		else if (newState == 5)
		{
			if (state == 2 || state == 1)
			{
				listener.onPagesLoaded(plugin);
				state = newState;
			}
		}
	}

	/**
	 * Progress is forwarded only in state 2 and is dropped in every other state.
	 */
	protected void notifyProgress(EngineConfig config, int progress)
	{
		if (state == 2)
			listener.onProgress(config, progress);
	}

	protected void notifyError(EngineConfig config, int code, int rawCode)
	{
		// The codes are stored before setState(3) because setState passes the fields, not
		// arguments, to onError.
		this.errorCode = code;
		this.rawCode = rawCode;
		setState(3);
	}

	protected void onDownloadStarted(EngineConfig config)
	{
		setState(2);
	}

	protected void onPagesLoaded(EngineConfig config)
	{
		setState(5);
	}

	/**
	 * A call in state 1, 2, 3 or 5 does nothing.
	 */
	public void load()
	{
		if (state == 0)
			setState(1);
		else if (state == 4)
			setState(2);
	}

	public void release()
	{
		setState(4);
	}

	private void dispatchLoad()
	{
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				prepare();
			}
		};
		if (async)
			TaskRunner.getInstance().execute(runnable);
		else
			runnable.run();
	}

	private void dispatchUnload()
	{
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				checkReady();
			}
		};
		if (async)
			TaskRunner.getInstance().execute(runnable);
		else
			runnable.run();
	}
}
