/*
 * Stand-in for the browser host's bridge service: it sets up the host's game API once and hands its
 * binding to the plug-in's bridge service body, which binds the host environment for the bridge
 * action.
 */
package com.tencent.mtt.external.gameplayer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.mtt.external.gameplayer.inhost.IQBGamePlayerFakeBridgeService;
import com.tencent.mtt.game.outhost.QBGamePlayerFakeActivityManager;

public class X5GamePlayerBridgeService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        X5GameHost.init(this);
        IQBGamePlayerFakeBridgeService body = QBGamePlayerFakeActivityManager.getInstance().createQBPlayerFakeBridgeService(this);
        return body.onBind(intent);
    }
}
