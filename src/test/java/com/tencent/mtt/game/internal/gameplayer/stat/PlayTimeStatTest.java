/*
 * Checks PlayTimeStat's load timers and its play-time total by reading the messages it logs under
 * the "QBServiceProxy" tag, which ShadowLog captures. sent keeps the messages of one event name in
 * log order, and cost pulls out their cost=number. Sleeps only set a lower bound on elapsed time,
 * so every timing check is a lower or upper bound and never an exact value.
 */
package com.tencent.mtt.game.internal.gameplayer.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.ContextHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PlayTimeStatTest {
	@Before
	public void setUp() {
		ContextHolder.setAppContext(RuntimeEnvironment.getApplication());
	}

	private static List<String> sent(String event) {
		List<String> sent = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QBServiceProxy")) {
			if (item.msg.contains(event))
				sent.add(item.msg);
		}
		return sent;
	}

	private static long cost(String msg) {
		Matcher m = Pattern.compile("cost=(\\d+)").matcher(msg);
		// Fails with the whole message when it has no cost field.
		assertTrue(msg, m.find());
		return Long.parseLong(m.group(1));
	}

	@Test
	public void loadTimersReportTheirSpans() throws Exception {
		PlayTimeStat stat = new PlayTimeStat();
		stat.reset();
		// Each event carries the path of events so far, a plugin version and an engine name, and
		// the first report repeats the last two.
		stat.handleEvent(2, 0, "", "1-2", "7", "egret");
		Thread.sleep(500);
		// download done: its span, then the wait for the engine starts
		stat.handleEvent(4, 0, "", "1-2-4", "7", "egret");
		Thread.sleep(30);
		stat.handleEvent(5, 0, "", "1-2-4-5", "7", "egret");
		// The repeated event adds no report: three arrive for four events after the start.
		stat.handleEvent(5, 0, "", "1-2-4-5", "7", "egret");
		stat.handleEvent(8, 0, "", "1-2-4-5-8", "7", "egret");
		List<String> sent = sent("mtt_h5game_event");
		assertEquals(3, sent.size());
		assertTrue(sent.get(0).contains("phase=1") && sent.get(0).contains("engineName=egret")
				&& sent.get(0).contains("pluginVer=7") && cost(sent.get(0)) >= 500);
		// the wait is timed from the download's end: both spans fit in the whole load, one after the other
		assertTrue(sent.get(1).contains("phase=2") && cost(sent.get(1)) >= 30);
		// The whole-load span covers the download and the wait, so its cost is at least their sum.
		assertTrue(sent.get(2).contains("phase=3") && cost(sent.get(2)) >= cost(sent.get(0)) + cost(sent.get(1)));

		// a failure is reported with its progress and clears the running timers
		stat.handleEvent(2, 0, "", "", "", "");
		// Event -1 with argument 40 reports error code 110 and puts 40 in the extra error code.
		stat.handleEvent(-1, 40, "", "", "", "");
		// Because the failure cleared the download timer, this end event adds nothing, and the
		// count rises from 3 to only 4.
		stat.handleEvent(4, 0, "", "", "", "");
		sent = sent("mtt_h5game_event");
		assertEquals(4, sent.size());
		assertTrue(sent.get(3).contains("error_code=110") && sent.get(3).contains("extra_error_code=40"));
	}

	@Test
	public void playTimeLeavesOutPausesAndIsReportedOncePerReset() throws Exception {
		// Taken before the stat exists, so the wall-clock span covers all of its life.
		long begin = System.currentTimeMillis();
		PlayTimeStat stat = new PlayTimeStat();
		Thread.sleep(30);
		stat.pause();
		long played = stat.getActiveTime();
		assertTrue(played >= 30);
		Thread.sleep(500);
		stat.resume();
		Thread.sleep(30);
		stat.stop();
		// the 500 ms pause is left out of the whole span
		assertTrue(stat.getActiveTime() >= played + 30);
		// Active time plus the 500 ms pause still fits into the wall-clock span, which shows the
		// pause was not counted.
		assertTrue(stat.getActiveTime() + 500 <= System.currentTimeMillis() - begin);

		// After reset the stat can be reported once, and the second call with the same stat sends
		// nothing.
		stat.reset();
		PlayTimeStat.reportPlayTime(RuntimeEnvironment.getApplication(), 65432, stat);
		PlayTimeStat.reportPlayTime(RuntimeEnvironment.getApplication(), 65432, stat);
		List<String> sent = sent("MTT_STAT_H5_PLAY_TIME");
		assertEquals(1, sent.size());
		// The check is a substring match, so any play time whose digits begin with 65 passes.
		assertTrue(sent.get(0).contains("playtime=65"));
	}
}
