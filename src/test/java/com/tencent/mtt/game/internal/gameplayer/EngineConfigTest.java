/*
 * Checks how EngineConfig sorts an engine name into lazy, standalone or neither. It also checks
 * how resolvePath picks a registered zip or falls back to one named after the engine, and how the
 * jar path and lib dir come from the first page's folder.
 */
package com.tencent.mtt.game.internal.gameplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EngineConfigTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void engineKindFollowsTheName() {
		assertTrue(new EngineConfig("").isLazy());
		assertTrue(new EngineConfig("x5GamePlayer").isStandalone());
		EngineConfig egret = new EngineConfig("egret");
		assertFalse(egret.isLazy() || egret.isStandalone());
	}

	@Test
	public void registeredZipIsFoundForACocosVariant() {
		// localEnginePaths is static and shared by every test, hence the clear in finally.
		EngineConfig.localEnginePaths.put("cocos", "/sdcard/cocos.zip");
		try {
			// No "cocos-v2" key exists, yet it gets the path stored under "cocos".
			assertEquals("/sdcard/cocos.zip", EngineConfig.resolvePath("cocos-v2"));
			assertEquals("egret.zip", EngineConfig.resolvePath("egret"));
		} finally {
			EngineConfig.localEnginePaths.clear();
		}
	}

	@Test
	public void jarIsLookedUpInThePageFolders() throws Exception {
		EngineConfig config = new EngineConfig("egret");
		File dir = folder.newFolder("egret");
		config.getPages()[0].setPath(dir.getAbsolutePath() + "/");
		// With no engine.jar in the folder, getJarPath gives the folder itself.
		assertEquals(dir.getAbsolutePath() + "/", config.getJarPath());
		File jar = new File(dir, "engine.jar");
		jar.createNewFile();
		assertEquals(jar.getAbsolutePath(), config.getJarPath());
		assertEquals(dir.getAbsolutePath() + "/", config.getLibDir());
	}
}
