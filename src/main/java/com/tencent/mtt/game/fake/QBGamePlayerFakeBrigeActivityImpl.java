package com.tencent.mtt.game.fake;

import android.app.Activity;

import com.tencent.mtt.external.gameplayer.inhost.IQBGamePlayerFakeBrigeAcitivity;
import com.tencent.mtt.game.base.impl.GameFactoryImpl;
import com.tencent.mtt.game.outhost.bridge.GameHostActivityDelegate;

/**
 * The body of the host's bridge activity: it gives the plug-in's environment the app context, and
 * the GameHostActivityDelegate carries out its login, pay or share request.
 */
public class QBGamePlayerFakeBrigeActivityImpl extends GameHostActivityDelegate implements IQBGamePlayerFakeBrigeAcitivity {
	public QBGamePlayerFakeBrigeActivityImpl(Activity activity) {
		super(activity);
		// Uses the application context, so the environment keeps nothing tied to this short-lived
		// bridge activity.
		GameFactoryImpl.create().getEnvironment().setApplicationContext(activity.getApplicationContext());
	}
}
