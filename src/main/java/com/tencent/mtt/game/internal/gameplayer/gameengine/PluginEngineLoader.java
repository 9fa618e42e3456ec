/*
 * Engine loader for engines shipped as a plugin. setupFiles gives each page entry its
 * external-storage path and its internal plugin path, and createEngine loads the engine from the
 * config's jar path and library directory through the shared class loader cache.
 */
package com.tencent.mtt.game.internal.gameplayer.gameengine;

import android.content.Context;
import android.os.Environment;

import com.tencent.mtt.game.internal.gameplayer.EngineConfig;
import com.tencent.smtt.gameengine.IGameEngine;

import java.io.File;

/**
 * 插件方式的游戏引擎
 *
 */
public class PluginEngineLoader extends GameEngineBase
{
	public PluginEngineLoader(Context context, EngineConfig pluginInfo, EngineCallback callback)
	{
		super(context, pluginInfo, callback);
	}

	@Override
	protected boolean setupFiles()
	{
		// Entries of type 1 get only the external path, type 2 only the internal plugin path, and
		// any other type gets both.
		EngineConfig.PluginItem[] entries = pluginInfo.getPages();
		// A config with no pages passes setup unchanged.
		if (entries != null)
		{
			for (EngineConfig.PluginItem entry : entries)
			{
				try
				{
					// Both paths are rebuilt for each entry. A SecurityException fails the whole
					// setup, while entries already processed keep the paths they were given.
					String path1 = context.getFilesDir().getAbsolutePath() + "/plugins/com.tencent.qb.plugin."
							+ pluginInfo.getPluginId() + File.separator;
					String path2 = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

					if (entry.type == 1)
						entry.localPath = path2;
					else if (entry.type == 2)
						entry.builtinPath = path1;
					else
					{
						entry.localPath = path2;
						entry.builtinPath = path1;
					}
				}
				catch (SecurityException e)
				{
					return false;
				}
			}
		}
		return true;
	}

	@Override
	protected IGameEngine createEngine()
	{
		// A null result makes GameEngineBase report a load error.
		return instantiateEngine(pluginInfo.getJarPath(), pluginInfo.getLibDir());
	}

}
