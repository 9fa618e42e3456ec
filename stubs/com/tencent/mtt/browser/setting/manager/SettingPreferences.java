/*
 * Stand-in for the browser host's settings: the app's default SharedPreferences.
 */
package com.tencent.mtt.browser.setting.manager;

import android.preference.PreferenceManager;

import com.tencent.mtt.ContextHolder;

public class SettingPreferences {
    private static final SettingPreferences instance = new SettingPreferences();

    public static SettingPreferences getInstance() {
        return instance;
    }

    public int getInt(String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(ContextHolder.getAppContext()).getInt(key, defaultValue);
    }
}
