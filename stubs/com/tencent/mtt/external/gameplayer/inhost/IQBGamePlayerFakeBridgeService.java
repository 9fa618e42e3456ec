/*
 * Stand-in for the browser host's interface of the bridge service's body: the binder its bridge
 * service hands out.
 */
package com.tencent.mtt.external.gameplayer.inhost;

import android.content.Intent;
import android.os.IBinder;

public interface IQBGamePlayerFakeBridgeService {
    IBinder onBind(Intent intent);
}
