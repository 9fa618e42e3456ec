/*
 * Stand-in for the browser host's event counter: it writes each counted event to the log.
 */
package com.tencent.mtt.base.stat;

import android.util.Log;

public class StatManager {
    private static final StatManager instance = new StatManager();

    public static StatManager getInstance() {
        return instance;
    }

    public void countEvent(String event) {
        Log.i("StatManager", event);
    }
}
