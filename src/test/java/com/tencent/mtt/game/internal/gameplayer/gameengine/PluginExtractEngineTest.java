/*
 * Checks PluginExtractEngine's zip handling. extractZip writes entries under the target folder and
 * returns false on an entry whose path leads outside it. installPlugin replaces an earlier install
 * of the same plugin, and a truncated archive fails the install without setting the item's local
 * path.
 */
package com.tencent.mtt.game.internal.gameplayer.gameengine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.game.internal.gameplayer.EngineConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginExtractEngineTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Builds a zip in memory with one byte per named entry.
	 */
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
		// An entry in a subfolder is written along with its folder.
		assertTrue(PluginExtractEngine.extractZip(zip("lib/a.so", "engine.jar"), dest));
		assertTrue(new File(dest, "lib/a.so").isFile());
		// The ../ path points next to dest, so extraction stops with false and nothing is written
		// there.
		assertFalse(PluginExtractEngine.extractZip(zip("../engine2/evil.jar"), dest));
		assertFalse(new File(folder.getRoot(), "engine2/evil.jar").exists());
	}

	File archive(String name, byte[] bytes) throws Exception {
		File file = folder.newFile(name);
		Files.write(file.toPath(), bytes);
		return file;
	}

	@Test
	public void aReinstallReplacesTheEarlierFiles() throws Exception {
		PluginExtractEngine engine = new PluginExtractEngine(RuntimeEnvironment.getApplication(), new EngineConfig("egret"), null);
		EngineConfig.PluginItem item = new EngineConfig.PluginItem("egret");
		// Both installs go into the same item, so the second must remove the first one's files.
		assertTrue(engine.installPlugin("egret", archive("v1.zip", zip("old.jar").readAllBytes()).getPath(), item));
		assertTrue(engine.installPlugin("egret", archive("v2.zip", zip("new.jar").readAllBytes()).getPath(), item));
		assertTrue(new File(item.localPath, "new.jar").isFile());
		assertFalse(new File(item.localPath, "old.jar").exists());
	}

	@Test
	public void aCutArchiveFailsTheInstall() throws Exception {
		// Random bytes with a fixed seed barely compress, so the archive stays large and is the
		// same on each run.
		byte[] data = new byte[64 * 1024];
		new Random(1).nextBytes(data);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			out.putNextEntry(new ZipEntry("engine.jar"));
			out.write(data);
		}
		PluginExtractEngine engine = new PluginExtractEngine(RuntimeEnvironment.getApplication(), new EngineConfig("cut"), null);
		EngineConfig.PluginItem item = new EngineConfig.PluginItem("cut");
		// Keeping only the first half cuts the entry's data short and drops the zip's end records.
		File cut = archive("cut.zip", Arrays.copyOf(bytes.toByteArray(), bytes.size() / 2));
		assertFalse(engine.installPlugin("cut", cut.getPath(), item));
		// On failure, localPath stays null.
		assertNull(item.localPath);
	}
}
