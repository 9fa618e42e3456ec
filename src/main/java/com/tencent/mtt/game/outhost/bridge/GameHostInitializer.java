/*
 * Public entry point that passes the host's app id, key and three API implementations straight to
 * GameHostEnvironment.initialize.
 */
package com.tencent.mtt.game.outhost.bridge;

import android.content.Context;

import com.tencent.mtt.game.outhost.bridge.host.GameHostEnvironment;

public class GameHostInitializer {
	public static void initialize(Context context, String appId, String appKey, GameHostApi gameHostApi, ShareApi shareApi, PaymentApi paymentApi) {
		GameHostEnvironment.initialize(context, appId, appKey, gameHostApi, shareApi, paymentApi);
	}
}
