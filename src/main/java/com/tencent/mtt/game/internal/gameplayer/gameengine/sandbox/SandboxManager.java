package com.tencent.mtt.game.internal.gameplayer.gameengine.sandbox;

import com.tencent.mtt.game.internal.gameplayer.EngineConfig;
import com.tencent.mtt.game.stat.GameStatReporter;

import dalvik.system.DexClassLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * The engine class loaders in use, by plugin id. A loader that comes into use is reported once;
 * the player clears the list when it resets.
 */
public class SandboxManager {
	private static final Map<String, DexClassLoader> loaders = new HashMap<String, DexClassLoader>();

	public static synchronized void register(EngineConfig config, DexClassLoader loader) {
		// put returns the previous loader for this id, so the report fires for a new id or a
		// different loader, but not when the same loader is registered again.
		if (loaders.put(config.getPluginId(), loader) != loader) {
			GameStatReporter.getInstance().reportSandbox(true, 0);
		}
	}

	/**
	 * After clearing, a loader registered before is reported again the next time it is registered.
	 */
	public static synchronized void clear() {
		loaders.clear();
	}
}
