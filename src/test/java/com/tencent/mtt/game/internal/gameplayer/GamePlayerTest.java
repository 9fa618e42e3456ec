/*
 * Exercises GamePlayer through a listener that records each engine message's what code and each
 * opened URL as strings. The first test follows an engine that must be downloaded through its
 * confirm dialog, three times: cancelled, without a network, and successfully. Other tests cover a
 * config missing its game name and the topic circle URL, which is fetched once and then reused.
 * The last covers dispatchStatus, which hands every status to the listener but records only
 * changed steps in the start-step string.
 */
package com.tencent.mtt.game.internal.gameplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mtt.game.api.GameEngineListener;
import com.tencent.mtt.game.base.impl.GameSystemImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GamePlayerTest {
	/**
	 * Only onEngineMessage and onOpenUrl record anything; attachView keeps the view so a test can
	 * check that the game was shown.
	 */
	static class Listener implements GameEngineListener {
		List<String> messages = new ArrayList<String>();
		View view;

		public void onEngineMessage(int what, int arg1, String arg2, EngineCallback callback, JSONObject extraData) {
			messages.add(String.valueOf(what));
		}

		public void attachView(View view, JSONObject params) {
			this.view = view;
		}

		public void detachView(View view, JSONObject params) {}
		public boolean onOpenUrl(String url, JSONObject data) {
			messages.add(url);
			// Returning true reports the URL as handled.
			return true;
		}
		public void onLoginFinished(JSONObject data) {}
		public void onGameResume() {}
		public boolean onActionEvent(com.tencent.mtt.game.base.event.ActionEvent event) { return false; }
	}

	/** Runs the main looper as before, and on until done holds (up to 30 s) for slow machines. */
	static void settle(BooleanSupplier done) throws Exception {
		// At least 50 rounds run even when done already holds, so work posted a little later is
		// still drained.
		for (int i = 0; i < 50 || (i < 3000 && !done.getAsBoolean()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void anEngineToDownloadLoadsOnlyWhenTheUserAgrees() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GameSystemImpl.getInstance().setApplicationContext(activity.getApplicationContext());
		Listener listener = new Listener();
		GamePlayer player = new GamePlayer(activity, listener);
		// LayaBoxPlayer is not on hand, so loading it first asks the user to agree to a download.
		player.loadGame(new JSONObject().put("engineName", "LayaBoxPlayer").put("gameId", "1003")
				.put("gameName", "Laya Tanks").put("gameIconUrl", "").put("gameUrl", "http://localhost/1003"));
		settle(() -> ShadowDialog.getLatestDialog() != null);
		// The dialog's buttons are found by id: 101 is cancel here, and 100 is the confirm button
		// used below. The message text is the first child of the buttons' parent.
		View cancel = ShadowDialog.getLatestDialog().findViewById(101);
		TextView message = (TextView) ((ViewGroup) cancel.getParent()).getChildAt(0);
		// The message states the download size, 2.0 MB.
		assertTrue(message.getText().toString().contains("2.0 MB"));
		cancel.performClick();
		settle(() -> listener.messages.size() == 2);
		// Cancelling yields what codes 1, then -1.
		assertEquals("[1, -1]", listener.messages.toString());

		// without a network the download fails as a network error
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be put back for the last run.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		player.reloadGame();
		settle(() -> ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(100).performClick();
		settle(() -> listener.messages.size() == 4);
		// The second attempt adds 1 and -3 for the failed download.
		assertEquals("[1, -1, 1, -3]", listener.messages.toString());

		shadowOf(cm).setActiveNetworkInfo(network);
		player.reloadGame();
		settle(() -> ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(100).performClick();
		// Waits for all 13 messages; with the network back, the whole path runs until the game
		// view is attached.
		settle(() -> listener.messages.size() == 13);
		// start, size, progress, engine start, ready, game progress, loaded
		assertEquals("[1, -1, 1, -3, 1, 2, 3, 4, 5, 7, 7, 7, 8]", listener.messages.toString());
		assertNotNull(listener.view);
	}

	@Test
	public void aConfigWithoutItsGameNameReportsTheErrorAndLoadsNothing() throws Exception {
		GameSystemImpl.getInstance().setApplicationContext(RuntimeEnvironment.getApplication());
		Listener listener = new Listener();
		GamePlayer player = new GamePlayer(RuntimeEnvironment.getApplication(), listener);
		// The game id is present but gameName is not, and the only message is -2.
		player.loadGame(new JSONObject().put("engineName", "").put("gameId", "1001"));
		// A done that always holds still idles 50 rounds, which is enough for the error to arrive.
		settle(() -> true);
		assertEquals("[-2]", listener.messages.toString());
	}

	@Test
	public void topicCircleOpensTheGameCenterUrlWithItsSource() throws Exception {
		GameSystemImpl.getInstance().setApplicationContext(RuntimeEnvironment.getApplication());
		Listener listener = new Listener();
		GamePlayer player = new GamePlayer(RuntimeEnvironment.getApplication(), listener);
		player.getGameInfo().gameId = "1001";
		// The first call has to obtain the URL, so the test waits for it before the second call.
		player.openTopicCircle();
		settle(() -> listener.messages.size() == 1);
		// the second time the session's URL opens without a request
		player.openTopicCircle();
		// The URL carries the game id both in the path and in the query, with from and ch set.
		String url = "/circle/1001?from=011&ch=20&gameId=1001#/home";
		assertEquals("[" + url + ", " + url + "]", listener.messages.toString());
	}

	@Test
	public void dispatchStatusRecordsEachNewStep() throws Exception {
		Listener listener = new Listener();
		final GamePlayer player = new GamePlayer(RuntimeEnvironment.getApplication(), listener);
		// The listener gets all six statuses, repeats included.
		for (int status : new int[] { 1, 2, 3, 3, 3, 5 }) {
			player.dispatchStatus(status, 0, "G", "");
		}
		// from another thread the status is posted to the main thread
		Thread worker = new Thread(new Runnable() {
			public void run() {
				// Called off the main thread, the status is posted; the idle below delivers it
				// before the next call.
				player.dispatchStatus(7, 40, "G", "");
			}
		});
		worker.start();
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();
		player.dispatchStatus(7, 80, "G", "");
		player.dispatchStatus(8, 0, "G", "");
		// The repeated 3s and 7s each appear once, in first-seen order.
		assertEquals("1-2-3-5-7-8", player.invokeMethod("x5gameframework_getStartStep", null));
		// Nine messages, the six above plus 7, 7 and 8, so repeats still reach the listener.
		assertEquals(9, listener.messages.size());
	}
}
