/*
 * Stand-in for the browser host's debug statistics sink: it writes each report to the log.
 */
package com.tencent.mtt.base.stat;

import android.util.Log;

import java.util.Map;

public class DebugStatReporter {
    private static final DebugStatReporter instance = new DebugStatReporter();

    public static DebugStatReporter getInstance() {
        return instance;
    }

    public void report(String eventId, Map<String, String> params) {
        Log.i("DebugStatReporter", eventId + " " + params);
    }
}
