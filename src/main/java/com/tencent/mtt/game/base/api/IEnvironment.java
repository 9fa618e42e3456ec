/*
 * The application context, app version, QUA string, debug flag and game environment the game layer
 * runs in.
 */
package com.tencent.mtt.game.base.api;

import android.content.Context;

public interface IEnvironment
{
    void setApplicationContext(Context context);

    void release();

    Context getAppContext();

    String getAppVersion();

    String getQUA();

    boolean isDebugMode();

    int getGameEnv();
}
