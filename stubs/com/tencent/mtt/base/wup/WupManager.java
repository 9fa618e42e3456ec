/*
 * Stand-in for the browser host's WupManager: the QUA string composed from the app and the device,
 * and a device GUID made once and kept in the default preferences.
 */
package com.tencent.mtt.base.wup;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.utils.AppVersionUtils;

import java.util.UUID;

public class WupManager {
    private static final WupManager instance = new WupManager();

    public static WupManager getInstance() {
        return instance;
    }

    public String getQUA() {
        return "PL=ADR&PP=" + ContextHolder.getAppContext().getPackageName() + "&PPVN=" + AppVersionUtils.getAppVersion()
                + "&MO=" + Build.MODEL + "&OS=" + Build.VERSION.RELEASE + "&API=" + Build.VERSION.SDK_INT;
    }

    public synchronized String getGUID() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ContextHolder.getAppContext());
        String guid = prefs.getString("key_guid", null);
        if (guid == null) {
            guid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("key_guid", guid).apply();
        }
        return guid;
    }
}
