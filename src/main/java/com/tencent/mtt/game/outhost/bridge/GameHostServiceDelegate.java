/*
 * Supplies the binder for a bridge service. A bind with the expected action gets the shared
 * GameHostEnvironment, which is itself the returned IBinder; any other action gets null.
 */
package com.tencent.mtt.game.outhost.bridge;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.mtt.game.outhost.bridge.host.GameHostEnvironment;

public class GameHostServiceDelegate {
	private Service service;

	public GameHostServiceDelegate(Service service) {
		this.service = service;
	}

	protected void checkEnvironment() {
		if (GameHostEnvironment.getInstance() == null){
			throw new IllegalStateException("GameHostBridgeService is used without GameHostEnvironment initialed.");
		}
	}

	/**
	 * When the matching action arrives before any environment exists, checkEnvironment throws
	 * IllegalStateException instead of returning null.
	 */
	public IBinder onBind(Intent intent) {
		GameHostEnvironment environment;
		if ("com.tencent.tbs.gamesdk.ACTION_GAME_HOST_BRIDGE_SERVICE".equals(intent.getAction())) {
			if (GameHostEnvironment.getInstance() == null)  {
				checkEnvironment();
			}
			environment = GameHostEnvironment.getInstance();
		} else {
			environment = null;
		}
		return environment;
	}
}
