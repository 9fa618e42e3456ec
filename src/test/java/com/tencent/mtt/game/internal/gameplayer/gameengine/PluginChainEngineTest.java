/*
 * Tests PluginChainEngine, which loads an engine's pages one after another and passes each page's
 * callbacks on to an EngineLoader.Listener, recorded here as event strings. Progress is the share
 * of all page sizes already finished, counting the sizes known so far. An ItemCallback built for
 * one page turns pause and resume into stopLoad and reload. A download that starts after errors is
 * reported as ready again.
 */
package com.tencent.mtt.game.internal.gameplayer.gameengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.ValueCallback;

import com.tencent.mtt.game.base.api.IGamePlugin;
import com.tencent.mtt.game.base.impl.GameSystemImpl;
import com.tencent.mtt.game.internal.gameplayer.EngineConfig;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginChainEngineTest {
	static class Listener implements EngineLoader.Listener {
		List<String> events = new ArrayList<String>();

		/**
		 * false lets loading go ahead without waiting for the user.
		 */
		public boolean tryHandle(EngineConfig config, ValueCallback<Boolean> callback) { return false; }
		public void onStart(EngineConfig config) { events.add("start"); }
		public void onProgress(EngineConfig config, int progress) { events.add("progress " + progress); }
		public void onError(EngineConfig config, int code, int rawCode) { events.add("error " + code); }
		/**
		 * onDownloadStarted is recorded as "ready", the event name the tests expect.
		 */
		public void onDownloadStarted(EngineConfig config) { events.add("ready"); }
		public void onClose(EngineConfig config) { events.add("close"); }
		public void onPagesLoaded(EngineConfig config) { events.add("end"); }
	}

	@Test
	public void pagesLoadInTurnAndProgressCountsTheFinishedOnes() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		GameSystemImpl.getInstance().setApplicationContext(context);
		EngineConfig config = new EngineConfig("egret");
		// Two pages replace the default ones, and the second page's folder becomes the lib dir.
		config.pages = new EngineConfig.PluginItem[] { new EngineConfig.PluginItem("egret"),
				new EngineConfig.PluginItem("egret-lib") };
		// the second page's size is known before it loads; the plugin service gives 2 MB a page
		config.pages[1].size = 6 * 1024 * 1024;
		Listener listener = new Listener();
		// The work runs on the main looper, so the loop below idles it until "end" arrives.
		new PluginChainEngine(context, config, listener).load();
		for (int i = 0; i < 50 || (i < 3000 && !listener.events.contains("end")); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// 2 of 2 + 6 MB, then 2 + 2 of 4 MB
		assertEquals("[start, ready, progress 25, progress 100, end]", listener.events.toString());
		// The lib dir is the folder of the last page, named after its plugin package.
		assertTrue(config.getLibDir().endsWith("com.tencent.qb.plugin.egret-lib/"));
	}

	/** A page loader that records what it is asked to do. */
	static IGamePlugin loader(final List<String> calls) {
		// Every call on the proxy adds the method's name to calls and returns null.
		return (IGamePlugin) Proxy.newProxyInstance(IGamePlugin.class.getClassLoader(), new Class<?>[] { IGamePlugin.class },
				(proxy, method, args) -> {
					calls.add(method.getName());
					return null;
				});
	}

	@Test
	public void aPausedPageStopsAndAResumedOneLoadsAgain() {
		EngineConfig config = new EngineConfig("egret");
		PluginChainEngine engine = new PluginChainEngine(RuntimeEnvironment.getApplication(), config, new Listener());
		List<String> calls = new ArrayList<String>();
		// ItemCallback is an inner class, so it is made through an engine instance, here for the
		// first page.
		PluginChainEngine.ItemCallback callback = engine.new ItemCallback(config.pages[0]);
		// true pauses the page and false resumes it.
		callback.onNeedDownloadNotify(loader(calls), true);
		callback.onNeedDownloadNotify(loader(calls), false);
		assertEquals("[stopLoad, reload]", calls.toString());
	}

	@Test
	public void aDownloadThatGoesOnAfterAnErrorIsReadyAgain() {
		EngineConfig config = new EngineConfig("egret");
		Listener listener = new Listener() {
			// the user has not answered yet, so nothing loads by itself
			public boolean tryHandle(EngineConfig config, ValueCallback<Boolean> callback) { return true; }
		};
		PluginChainEngine engine = new PluginChainEngine(RuntimeEnvironment.getApplication(), config, listener);
		// load() reports start, and since tryHandle returns true, no page download begins.
		engine.load();
		IGamePlugin page = loader(new ArrayList<String>());
		PluginChainEngine.ItemCallback callback = engine.new ItemCallback(config.pages[0]);
		// Errors are passed on by their code; the second number does not appear in the event.
		callback.onError(page, -2, 3010);
		callback.onError(page, -10, 3014);
		// A download that starts after the errors is reported as ready again, and progress 50
		// follows unchanged.
		callback.onDownloadStart(page, 1000);
		callback.onDownloadProgress(page, 50);
		assertEquals("[start, error -2, error -10, ready, progress 50]", listener.events.toString());
	}
}
