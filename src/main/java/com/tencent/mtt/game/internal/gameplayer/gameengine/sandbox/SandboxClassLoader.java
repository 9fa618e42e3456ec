package com.tencent.mtt.game.internal.gameplayer.gameengine.sandbox;

import dalvik.system.DexClassLoader;

/**
 * Loads an engine's code. Its parent is the plug-in's own loader, so the engine and the player
 * share the engine interfaces.
 */
public class SandboxClassLoader extends DexClassLoader {

	public SandboxClassLoader(String dexPath, String optimizedDirectory, String libraryPath) {
		// Classes are looked up in the parent first, so an interface present in both the engine
		// and the plug-in resolves to the plug-in's copy, and casts between engine and player
		// objects hold.
		super(dexPath, optimizedDirectory, libraryPath, SandboxClassLoader.class.getClassLoader());
	}
}
