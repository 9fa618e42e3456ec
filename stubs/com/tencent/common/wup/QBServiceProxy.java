/*
 * Stand-in for the browser host's service proxy as a statistics sink: it writes each report to the log.
 */
package com.tencent.common.wup;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class QBServiceProxy {
    private static QBServiceProxy instance;

    public static synchronized QBServiceProxy getInstance(Context context) {
        if (instance == null)
            instance = new QBServiceProxy();
        return instance;
    }

    public void userBehaviorStatistics(String message) {
        Log.i("QBServiceProxy", "userBehavior " + message);
    }

    public void statDebugEvent(String eventId, Map<String, String> params) {
        Log.i("QBServiceProxy", "debugEvent " + eventId + " " + params);
    }
}
