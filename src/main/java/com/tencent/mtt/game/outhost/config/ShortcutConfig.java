/*
 * A lazily created singleton that records in private SharedPreferences whether the desktop
 * shortcut has been created. ContextHolder must supply an app context before the first getInstance
 * call.
 */
package com.tencent.mtt.game.outhost.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.ContextHolder;

public class ShortcutConfig {
	private static ShortcutConfig instance;
	private SharedPreferences prefs;

	private ShortcutConfig() {
		prefs = ContextHolder.getAppContext().getSharedPreferences("x5_gameplayer_config", Context.MODE_PRIVATE);
	}

	public static synchronized ShortcutConfig getInstance() {
		if (instance == null) {
			instance = new ShortcutConfig();
		}
		return instance;
	}

	/**
	 * commit writes synchronously, so the flag is persisted before the method returns.
	 */
	public void markDesktopShortcutCreated() {
		prefs.edit().putBoolean("portal_desktop_shortcut", true).commit();
	}

	public boolean isDesktopShortcutCreated() {
		return prefs.getBoolean("portal_desktop_shortcut", false);
	}
}
