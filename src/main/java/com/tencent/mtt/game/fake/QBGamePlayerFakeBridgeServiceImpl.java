package com.tencent.mtt.game.fake;

import android.app.Service;

import com.tencent.mtt.external.gameplayer.inhost.IQBGamePlayerFakeBridgeService;
import com.tencent.mtt.game.base.impl.GameFactoryImpl;
import com.tencent.mtt.game.outhost.bridge.GameHostServiceDelegate;

/**
 * The body of the host's bridge service: it gives the plug-in's environment the app context, and
 * the GameHostServiceDelegate hands out the environment.
 */
public class QBGamePlayerFakeBridgeServiceImpl extends GameHostServiceDelegate implements IQBGamePlayerFakeBridgeService {
	public QBGamePlayerFakeBridgeServiceImpl(Service service) {
		super(service);
		// Uses the application context, so the environment keeps nothing tied to this service's
		// lifetime.
		GameFactoryImpl.create().getEnvironment().setApplicationContext(service.getApplicationContext());
	}
}
