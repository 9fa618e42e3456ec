/*
 * Drives GameEngineProxy the way an engine would. One test wires a GamePlayer to a GameBridge with
 * an AccountJsBridge, sends an engine login, and checks the answer and the open id the player
 * keeps. The other asks x5GamePlayer_get_value for each named directory. It checks that each is
 * built from the path provider's data or external dir plus the engine name, and that the folders
 * are created.
 */
package com.tencent.mtt.game.internal.gameplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.webkit.ValueCallback;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.account.AccountJsBridge;
import com.tencent.mtt.game.api.GameInfo;
import com.tencent.mtt.game.base.impl.GameFactoryImpl;
import com.tencent.mtt.game.internal.account.GameBridge;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameEngineProxyTest {
	/**
	 * Sends a login for appid 1001 with loginType 2 and waits for the answer, which comes through
	 * the callback rather than a return value.
	 */
	private static JSONObject login(GameEngineProxy proxy) throws Exception {
		final AtomicReference<JSONObject> answer = new AtomicReference<JSONObject>();
		proxy.x5GamePlayer_login(new JSONObject().put("appid", "1001").put("loginType", "2"),
				new ValueCallback<JSONObject>() {
					public void onReceiveValue(JSONObject value) {
						answer.set(value);
					}
				});
		// The answer can arrive only after main-looper work, so the looper is idled every 10 ms,
		// for up to 3000 rounds or about 30 s.
		for (int i = 0; i < 3000 && answer.get() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNotNull(answer.get());
		return answer.get();
	}

	@Test
	public void engineLoginReachesTheAccountServiceAndMarksTheSession() throws Exception {
		ContextHolder.setAppContext(RuntimeEnvironment.getApplication());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GamePlayer player = new GamePlayer(activity, null);
		GameEngineProxy proxy = new GameEngineProxy(player, activity, "");
		GameBridge service = new GameBridge(activity, new AccountJsBridge());
		service.setConfig(new GameInfo());
		// The player reaches the account service only through the bridge handed over here.
		player.initApis(service);
		JSONObject answer = login(proxy);
		assertEquals(0, answer.getInt("result"));
		// The player's GameInfo takes its openId from the qbopenid in the answer.
		assertEquals(answer.getString("qbopenid"), player.getGameInfo().openId);
	}

	@Test
	public void getValueAnswersTheEngineDirectories() {
		Context context = RuntimeEnvironment.getApplication();
		GameEngineProxy proxy = new GameEngineProxy(new GamePlayer(context, null), context, "egret");
		String data = GameFactoryImpl.create().createPathProvider(context).getDataDir();
		String external = GameFactoryImpl.create().createPathProvider(context).getExternalDir();
		// The token and cache dirs end in the engine name given to the proxy, here "egret".
		assertEquals(data + "game_token/egret/", proxy.x5GamePlayer_get_value("TokenDir"));
		assertEquals(data + "game_cache/egret/", proxy.x5GamePlayer_get_value("CacheDir"));
		assertEquals(external + "game_cache/egret/", proxy.x5GamePlayer_get_value("CacheDirInSdcard"));
		// Asking for the sdcard cache also leaves a .nomedia file in the shared game_cache folder.
		assertTrue(new File(external + "game_cache/.nomedia").exists());
		// DexDir is not split by engine, and it is created when asked for.
		assertEquals(data + "game_dex/", proxy.x5GamePlayer_get_value("DexDir"));
		assertTrue(new File(data + "game_dex/").isDirectory());
	}
}
