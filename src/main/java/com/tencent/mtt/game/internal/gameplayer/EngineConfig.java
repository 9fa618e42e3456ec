package com.tencent.mtt.game.internal.gameplayer;

import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * One engine to load: its plugin id, its pages and where their files are. The kind of loading
 * follows from the id and the flags: the built-in engine for an empty id, the engine shipped with
 * the host, an engine zip registered in localEnginePaths, a local-debug plugin, or else the plugin
 * chain.
 */
public class EngineConfig {

	/**
	 * One plugin page. type 1 uses localPath, type 2 builtinPath, any other type both.
	 */
	public static class PluginItem {
		public String name;
		public int size;
		public int type;
		public String localPath;
		public String builtinPath;

		public PluginItem(String name) {
			this.name = name;
		}

		// The plugin system hands over the folder it installed the page in.
		public void setPath(String dir) {
			// Both paths take the folder, so getDir and getJarPath find it whatever the page's
			// type.
			localPath = dir;
			builtinPath = dir;
		}
	}

	// Engine zips by key; both cocos variants use the key "cocos".
	public static Map<String, String> localEnginePaths = new HashMap<String, String>();

	private static final String SHIPPED_ENGINE = "x5GamePlayer";

	public boolean preload;
	public boolean offline;
	public String version;
	public PluginItem[] pages;
	private String pluginId;

	public EngineConfig(String pluginId) {
		this.pluginId = pluginId;
		// A single page, named after the plugin id.
		pages = new PluginItem[] { new PluginItem(pluginId) };
	}

	/**
	 * The registered zip of a page, else its asset "<name>.zip".
	 */
	public static String resolvePath(String pageName) {
		// "cocos-v3" looks up "cocos". With nothing registered it gives "cocos-v3.zip".
		String key = "cocos-v2".equals(pageName) || "cocos-v3".equals(pageName) ? "cocos" : pageName;
		String path = localEnginePaths.get(key);
		return TextUtils.isEmpty(path) ? pageName + ".zip" : path;
	}

	public String getPluginId() {
		return pluginId;
	}

	public String getEngineName() {
		return pluginId;
	}

	public String getVersion() {
		return version;
	}

	public PluginItem[] getPages() {
		return pages;
	}

	public int getPageSize(int index) {
		// index must lie within pages.
		return pages[index].size;
	}

	public long getTotalBytes() {
		// A long sum, so many int page sizes cannot overflow the total.
		long total = 0;
		for (PluginItem page : pages) {
			total += page.size;
		}
		return total;
	}

	/**
	 * The engine's jar (or apk, dex) in the first page's folders, builtinPath first; the folder
	 * itself while none holds one.
	 */
	public String getJarPath() {
		// The first matching file wins. listFiles gives no fixed order, so a folder with several
		// jars may answer any of them.
		for (String dir : new String[] { pages[0].builtinPath, pages[0].localPath }) {
			File[] files = dir != null ? new File(dir).listFiles() : null;
			if (files != null) {
				for (File file : files) {
					String name = file.getName();
					if (name.endsWith(".jar") || name.endsWith(".apk") || name.endsWith(".dex")) {
						return file.getAbsolutePath();
					}
				}
			}
		}
		// With no jar, the folder is used: builtinPath first, then localPath, then "" when neither
		// is set.
		return getDir(pages[0]);
	}

	// Native libraries live in the last page's folder.
	public String getLibDir() {
		// With the single page the constructor makes, this is the same folder as getJarPath's.
		return getDir(pages[pages.length - 1]);
	}

	private static String getDir(PluginItem page) {
		return !TextUtils.isEmpty(page.builtinPath) ? page.builtinPath
				: (page.localPath != null ? page.localPath : "");
	}

	public boolean isLazy() {
		// A null or empty id means the built-in engine.
		return TextUtils.isEmpty(pluginId);
	}

	public boolean isStandalone() {
		return SHIPPED_ENGINE.equals(pluginId);
	}

	public boolean isExtract() {
		return offline;
	}

	public boolean isPluginEngine() {
		return preload;
	}
}
