package com.tencent.mtt.game.push;

import com.tencent.mtt.external.gameplayer.inhost.IQBGamePushDispatcher;

/**
 * The push dispatcher the host shares; the plug-in gives push no behaviour.
 */
public class QBGamePushDispatcherImpl implements IQBGamePushDispatcher {
	private static QBGamePushDispatcherImpl instance;

	/**
	 * Made on first call. Being synchronized, concurrent first calls still share one instance.
	 */
	public static synchronized QBGamePushDispatcherImpl getInstance() {
		if (instance == null) {
			instance = new QBGamePushDispatcherImpl();
		}
		return instance;
	}
}
