/*
 * Process-wide singleton that shares one EngineSession per plugin id among any number of
 * listeners. subscribe records the listener and then opens the session for that id, or reuses the
 * existing one. The manager itself is the callback of every session it creates. Each callback is
 * passed on, in subscription order, to the listeners registered under the config's plugin id,
 * while the listenersByPlugin lock is held. Load error, engine ready and engine error are final
 * outcomes, while start, progress, download, pages-loaded and paused keep the listeners. tryLoad
 * asks the listeners one by one and stops at the first that accepts.
 */
package com.tencent.mtt.game.internal.gameplayer.gameengine;

import android.content.Context;
import android.webkit.ValueCallback;

import com.tencent.mtt.game.internal.gameplayer.EngineConfig;
import com.tencent.smtt.gameengine.IGameEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 游戏引擎加载管理类，负责引擎加载会话的合并和复用。
 */
public class EngineManager implements EngineLoadListener
{
	/**
	 * Guarded by synchronizing on the map itself. Each list keeps subscription order and holds no
	 * duplicates, as judged by equals.
	 */
	private HashMap<String, ArrayList<EngineLoadListener>> listenersByPlugin = new HashMap<String, ArrayList<EngineLoadListener>>();
	private Map<String, EngineSession> sessionsByPlugin = Collections.synchronizedMap(new HashMap<String, EngineSession>());

	private static EngineManager instance = null;

	/**
	 * The instance is created lazily on the first call, and the class lock makes sure only one is
	 * made.
	 */
	public synchronized static EngineManager getInstance()
	{
		if (instance == null)
			instance = new EngineManager();
		return instance;
	}

	private EngineManager()
	{
	}

	private void openSession(Context context, String pluginId, int flags)
	{
		// Locks sessionsByPlugin here; the final callbacks remove from this synchronized map
		// under the same lock, while they hold the listenersByPlugin lock. The session is started
		// after the lock is let go, as its loaders may call back into those callbacks.
		EngineSession session;
		synchronized (sessionsByPlugin)
		{
			session = sessionsByPlugin.get(pluginId);
			if (session == null)
			{
				EngineConfig config = new EngineConfig(pluginId);
				// The flags apply only when a session is created. Bit 1 sets preload, and bit 2
				// sets offline only when bit 1 is clear, so flags 3 give preload only. A later
				// subscribe with different flags reuses the existing config unchanged.
				if ((flags & 1) == 1)
					config.preload = true;
				else if ((flags & 2) == 2)
					config.offline = true;
				session = new EngineSession(context, config, this);
				sessionsByPlugin.put(pluginId, session);
			}
		}
		// start() is called for reused sessions too. EngineSession.start acts only in its state 0,
		// so a running session is left alone and a stopped one is started again.
		session.start();
	}

	public void subscribe(Context context, String pluginId, EngineLoadListener listener,
			int flags)
	{
		synchronized (listenersByPlugin)
		{
			ArrayList<EngineLoadListener> listeners = listenersByPlugin.get(pluginId);
			if (listeners == null)
			{
				listeners = new ArrayList<EngineLoadListener>();
				listenersByPlugin.put(pluginId, listeners);
			}
			if (!listeners.contains(listener))
				listeners.add(listener);
		}
		// The listener is registered before the session opens, so callbacks fired during start
		// already reach it.
		openSession(context, pluginId, flags);
	}

	@Override
	public void onLoadStart(EngineConfig config)
	{
		synchronized (listenersByPlugin)
		{
			ArrayList<EngineLoadListener> listeners = listenersByPlugin.get(config.getPluginId());
			// With no listener list for this id, the event is dropped.
			if (listeners != null)
			{
				for (EngineLoadListener l : listeners)
					l.onLoadStart(config);
			}
		}
	}

	@Override
	public void onProgress(EngineConfig config, int progress)
	{
		synchronized (listenersByPlugin)
		{
			ArrayList<EngineLoadListener> listeners = listenersByPlugin.get(config.getPluginId());
			if (listeners != null)
			{
				for (EngineLoadListener l : listeners)
					l.onProgress(config, progress);
			}
		}
	}

	@Override
	public void onLoadError(EngineConfig config, int code, int rawCode)
	{
		synchronized (listenersByPlugin)
		{
			ArrayList<EngineLoadListener> listeners = listenersByPlugin.get(config.getPluginId());
			if (listeners != null)
			{
				for (EngineLoadListener l : listeners)
					l.onLoadError(config, code, rawCode);
				// Final outcomes (load error, ready, engine error) drop the listeners and the
				// session, so the next subscribe starts a new session.
				listenersByPlugin.remove(config.getPluginId());
				sessionsByPlugin.remove(config.getPluginId());
			}
		}
	}

	@Override
	public void onEngineReady(EngineConfig config, IGameEngine engine)
	{
		synchronized (listenersByPlugin)
		{
			ArrayList<EngineLoadListener> listeners = listenersByPlugin.get(config.getPluginId());
			if (listeners != null)
			{
				for (EngineLoadListener l : listeners)
					l.onEngineReady(config, engine);
				listenersByPlugin.remove(config.getPluginId());
				sessionsByPlugin.remove(config.getPluginId());
			}
		}
	}

	/**
	 * An unknown id does nothing. The session stays in the map, so the next subscribe reuses it
	 * and restarts it.
	 */
	public void stopSession(String pluginId)
	{
		// As in openSession, the session is stopped after the lock is let go.
		EngineSession session;
		synchronized (sessionsByPlugin)
		{
			session = sessionsByPlugin.get(pluginId);
		}
		if (session != null)
			session.stop();
	}

	@Override
	public boolean tryLoad(EngineLoader.LoadInfo info, ValueCallback<Boolean> callback)
	{
		synchronized (listenersByPlugin)
		{
			// The list is looked up by the LoadInfo's pluginName, not by a config id. The first
			// listener that returns true wins, and later listeners are not asked. The result is
			// false if there is no list or every listener declines.
			ArrayList<EngineLoadListener> listeners = listenersByPlugin.get(info.pluginName);
			if (listeners != null)
			{
				for (EngineLoadListener l : listeners)
				{
					if (l.tryLoad(info, callback))
						return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onDownloadStarted(EngineConfig config)
	{
		synchronized (listenersByPlugin)
		{
			ArrayList<EngineLoadListener> listeners = listenersByPlugin.get(config.getPluginId());
			if (listeners != null)
			{
				for (EngineLoadListener l : listeners)
					l.onDownloadStarted(config);
			}
		}
	}

	@Override
	public void onEngineError(EngineConfig config, int reason)
	{
		synchronized (listenersByPlugin)
		{
			ArrayList<EngineLoadListener> listeners = listenersByPlugin.get(config.getPluginId());
			if (listeners != null)
			{
				for (EngineLoadListener l : listeners)
					l.onEngineError(config, reason);
				listenersByPlugin.remove(config.getPluginId());
				sessionsByPlugin.remove(config.getPluginId());
			}
		}
	}

	/**
	 * A pause is not final, so the listeners and the session are kept for a later resume.
	 */
	@Override
	public void onLoadPaused(EngineConfig config)
	{
		synchronized (listenersByPlugin)
		{
			ArrayList<EngineLoadListener> listeners = listenersByPlugin.get(config.getPluginId());
			if (listeners != null)
			{
				for (EngineLoadListener l : listeners)
					l.onLoadPaused(config);
			}
		}
	}

	@Override
	public void onPagesLoaded(EngineConfig config)
	{
		synchronized (listenersByPlugin)
		{
			ArrayList<EngineLoadListener> listeners = listenersByPlugin.get(config.getPluginId());
			if (listeners != null)
			{
				for (EngineLoadListener l : listeners)
					l.onPagesLoaded(config);
			}
		}
	}

	@Override
	public void onEngineLoadStart(EngineConfig config)
	{
		synchronized (listenersByPlugin)
		{
			ArrayList<EngineLoadListener> listeners = listenersByPlugin.get(config.getPluginId());
			if (listeners != null)
			{
				for (EngineLoadListener l : listeners)
					l.onEngineLoadStart(config);
			}
		}
	}

}
