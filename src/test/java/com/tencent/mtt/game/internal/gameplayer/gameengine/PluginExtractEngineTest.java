package com.tencent.mtt.game.internal.gameplayer.gameengine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PluginExtractEngineTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static ByteArrayInputStream zip(String... names) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		for (String name : names) {
			out.putNextEntry(new ZipEntry(name));
			out.write(1);
		}
		out.close();
		return new ByteArrayInputStream(bytes.toByteArray());
	}

	@Test
	public void entriesLeavingTheFolderStopTheExtraction() throws Exception {
		File dest = folder.newFolder("engine");
		assertTrue(PluginExtractEngine.extractZip(zip("lib/a.so", "engine.jar"), dest));
		assertTrue(new File(dest, "lib/a.so").isFile());
		assertFalse(PluginExtractEngine.extractZip(zip("../engine2/evil.jar"), dest));
		assertFalse(new File(folder.getRoot(), "engine2/evil.jar").exists());
	}
}
