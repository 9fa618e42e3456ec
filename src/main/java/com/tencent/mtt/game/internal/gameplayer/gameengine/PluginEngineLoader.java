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
		// Entries of kind 1 get only the external path, kind 2 only the internal plugin path, and
		// any other kind gets both.
		EngineConfig.FileEntry[] entries = pluginInfo.getFileEntries();
		if (entries != null)
		{
			for (EngineConfig.FileEntry entry : entries)
			{
				try
				{
					String path1 = context.getFilesDir().getAbsolutePath() + "/plugins/com.tencent.qb.plugin."
							+ pluginInfo.getPluginId() + File.separator;
					String path2 = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

					if (entry.kind == 1)
						entry.externalPath = path2;
					else if (entry.kind == 2)
						entry.internalPath = path1;
					else
					{
						entry.externalPath = path2;
						entry.internalPath = path1;
					}
				}
				catch (SecurityException e)
				{
					// One failing entry stops setup for all entries; entries already handled keep
					// their paths.
					return false;
				}
			}
		}
		return true;
	}

	@Override
	protected IGameEngine createEngine()
	{
		return instantiateEngine(pluginInfo.getPluginPath(), pluginInfo.getLibraryPath());
	}

}
