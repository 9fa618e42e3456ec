/*
 * Stand-in for the browser host's interface of the plug-in's factory: what the host asks the
 * plug-in for (its player activity, bridge activity, bridge service and login window bodies).
 */
package com.tencent.mtt.external.gameplayer.inhost;

import android.app.Activity;
import android.app.Service;
import android.content.Context;

import com.tencent.mtt.base.functionwindow.FunctionWindow;
import com.tencent.mtt.base.functionwindow.FunctionWindowHost;

public interface IQBGamePlayerFakeActivityManager {
    IQBGamePlayerFakeBrigeAcitivity createQBPlayerFakeBrigeActivity(Activity activity);

    IQBGamePlayerFakeActivity createQBPlayerFakeActivity(Activity activity);

    IQBGamePlayerFakeBridgeService createQBPlayerFakeBridgeService(Service service);

    FunctionWindow createQBGameInputLoginWindow(Context context, FunctionWindowHost host);
}
