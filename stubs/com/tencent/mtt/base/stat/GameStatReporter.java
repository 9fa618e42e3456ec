/*
 * Stand-in for the browser host's game statistics sink: it writes each report to the log.
 */
package com.tencent.mtt.base.stat;

import android.util.Log;

public class GameStatReporter {
    private static final GameStatReporter instance = new GameStatReporter();

    public static GameStatReporter getInstance() {
        return instance;
    }

    public void reportGameStart(String info) {
        Log.i("GameStatReporter", "gameStart " + info);
    }
}
