package com.tencent.mtt.game.internal.gameplayer.host;

/**
 * Action listener for loading panel
 * 
 * 
 */
public interface GameActionListener {

	/**
	 * Login
	 */
	void onLogin();

	/**
	 * Restart the game
	 */
	void onRestart();

	/**
	 * Exit game engine and return to previous page
	 */
	void onExit();

}
