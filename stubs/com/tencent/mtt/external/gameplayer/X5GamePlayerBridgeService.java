/*
 * Stand-in for the browser host's bridge service: it hands its binding to the plug-in's bridge
 * service body, which binds the host environment for the bridge action.
 */
package com.tencent.mtt.external.gameplayer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.mtt.external.gameplayer.inhost.IQBGamePlayerFakeBridgeService;
import com.tencent.mtt.game.outhost.QBGamePlayerFakeActivityManager;

public class X5GamePlayerBridgeService extends Service {
    private final IQBGamePlayerFakeBridgeService body = QBGamePlayerFakeActivityManager.getInstance().createQBPlayerFakeBridgeService(this);

    @Override
    public IBinder onBind(Intent intent) {
        return body.onBind(intent);
    }
}
