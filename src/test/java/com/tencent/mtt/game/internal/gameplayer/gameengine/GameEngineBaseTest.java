/*
 * Runs a GameEngineBase whose file setup and engine creation are stubbed, and counts the callbacks
 * it makes. Each load expects one start and exactly one outcome: ready when files are set up and
 * an engine is made, and an error when setup fails or the engine is null.
 */
package com.tencent.mtt.game.internal.gameplayer.gameengine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.tencent.mtt.game.internal.gameplayer.EngineConfig;
import com.tencent.qb.plugin.gameengine.GameEngine;
import com.tencent.smtt.gameengine.IGameEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameEngineBaseTest {
	static class Counter implements GameEngineBase.EngineCallback {
		int starts, errors, ready;

		public void onLoadStart(EngineConfig config) {
			starts++;
		}

		public void onLoadError(EngineConfig config, int reason) {
			errors++;
		}

		public void onEngineReady(EngineConfig config, IGameEngine engine) {
			ready++;
		}
	}

	/**
	 * files is what setupFiles reports, and made is the engine that createEngine returns.
	 */
	static Counter load(final boolean files, final IGameEngine made) throws Exception {
		Counter counter = new Counter();
		GameEngineBase loader = new GameEngineBase(RuntimeEnvironment.getApplication(), new EngineConfig("egret"), counter) {
			protected boolean setupFiles() {
				return files;
			}

			protected IGameEngine createEngine() {
				return made;
			}
		};
		loader.start();
		// Calling start twice still gives one onLoadStart, as the checks below show.
		loader.start();
		// Idles until an error or ready arrives, for at least 50 rounds and up to 3000.
		for (int i = 0; i < 50 || (i < 3000 && counter.errors + counter.ready == 0); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// a late failure after the outcome is not reported
		loader.setState(2);
		return counter;
	}

	@Test
	public void reportsErrorOrReadyOnce() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Counter ready = load(true, new GameEngine(context));
		assertEquals(1, ready.starts);
		assertEquals(1, ready.ready);
		assertEquals(0, ready.errors);
		Counter noFiles = load(false, new GameEngine(context));
		assertEquals(1, noFiles.errors);
		assertEquals(0, noFiles.ready);
		// A null engine counts as an error even though setup succeeded.
		assertEquals(1, load(true, null).errors);
	}
}
