/*
 * Stand-in for the host's service proxy, used here as a statistics sink: it logs the user-behaviour and
 * debug events it is given.
 */
package com.tencent.common.wup;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class QBServiceProxy {
    private static final QBServiceProxy instance = new QBServiceProxy();

    public static QBServiceProxy getInstance(Context context) {
        return instance;
    }

    public void userBehaviorStatistics(String message) {
        Log.i("QBServiceProxy", "user behaviour " + message);
    }

    public void statDebugEvent(String eventId, Map<String, String> params) {
        Log.i("QBServiceProxy", "debug event " + eventId + " " + params);
    }
}
