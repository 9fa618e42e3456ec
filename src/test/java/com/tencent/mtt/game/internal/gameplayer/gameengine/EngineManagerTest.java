/*
 * Checks that EngineManager joins subscribers for the same engine name into one load session and
 * calls each distinct listener once when the engine is ready. It then drops the session, so a
 * later subscribe starts a new load that reaches only its own listener.
 */
package com.tencent.mtt.game.internal.gameplayer.gameengine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.ValueCallback;

import com.tencent.mtt.game.internal.gameplayer.EngineConfig;
import com.tencent.smtt.gameengine.IGameEngine;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EngineManagerTest {
	static class Listener implements EngineLoadListener {
		int ready;

		public void onEngineReady(EngineConfig info, IGameEngine engine) {
			ready++;
		}

		public void onLoadStart(EngineConfig info) {}
		public void onProgress(EngineConfig info, int percent) {}
		public void onLoadError(EngineConfig info, int error, int detailedCause) {}
		/**
		 * Returning false lets the load run without being intercepted.
		 */
		public boolean tryLoad(EngineLoader.LoadInfo loadInfo, ValueCallback<Boolean> callback) { return false; }
		public void onDownloadStarted(EngineConfig plugin) {}
		public void onEngineError(EngineConfig plugin, int reason) {}
		public void onLoadPaused(EngineConfig plugin) {}
		public void onPagesLoaded(EngineConfig plugin) {}
		public void onEngineLoadStart(EngineConfig info) {}
	}

	/** Runs the main looper as before, and on until done holds (up to 30 s) for slow machines. */
	static void settle(BooleanSupplier done) throws Exception {
		// Idles for at least 50 rounds, then for up to 3000 in all while done is false.
		for (int i = 0; i < 50 || (i < 3000 && !done.getAsBoolean()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void mergesListenersAndDropsTheSessionWhenReady() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The manager is a process-wide singleton, so a session can outlive a single subscribe
		// call.
		EngineManager manager = EngineManager.getInstance();
		Listener a = new Listener(), b = new Listener();
		manager.subscribe(context, "x5GamePlayer", a, 0);
		// a is added twice but is still called only once.
		manager.subscribe(context, "x5GamePlayer", a, 0);
		manager.subscribe(context, "x5GamePlayer", b, 0);
		settle(() -> a.ready == 1 && b.ready == 1);
		assertEquals(1, a.ready);
		assertEquals(1, b.ready);
		// the ready session is gone: a new subscribe loads again, for its own listener only
		manager.subscribe(context, "x5GamePlayer", a, 0);
		settle(() -> a.ready == 2);
		assertEquals(2, a.ready);
		assertEquals(1, b.ready);
	}
}
