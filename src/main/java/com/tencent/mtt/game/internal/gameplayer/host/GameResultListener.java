package com.tencent.mtt.game.internal.gameplayer.host;

/**
 * Receives results forwarded by the game view
 *
 */
public interface GameResultListener {
	/**
	 * Deliver a result, what 0 carries the engine info.
	 * 
	 * @param what
	 *            A type
	 * @param data
	 */
	void onResult(int what, Object data);

}
