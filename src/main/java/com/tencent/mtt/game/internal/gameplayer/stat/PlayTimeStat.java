/*
 * Collects load-phase statistics and play time for a game and sends them through GameStatReporter
 * and StatUtils. handleEvent maps status codes to reports. Negative codes send failure events with
 * codes 110, 130, 113, 112 or 121. Codes 2 and 4 bracket timed segments whose running total is
 * sent as phase 1, the gap from 4 to 5 is sent as phase 2, and 8 sends the time since reset() as
 * phase 3. Codes 3 and 7 only record the progress that appears in the status text. Separately,
 * pause, resume and stop accumulate active time.
 */
package com.tencent.mtt.game.internal.gameplayer.stat;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mtt.game.base.impl.GameSystemImpl;
import com.tencent.mtt.game.base.model.StatModel;
import com.tencent.mtt.game.base.util.StatUtils;
import com.tencent.mtt.game.util.model.GameEventData;
import com.tencent.mtt.game.stat.GameStatReporter;

import java.util.ArrayList;
import java.util.List;

public class PlayTimeStat
{
	/**
	 * False until reset() runs, so reportPlayTime sends nothing before the first reset.
	 */
	private boolean reportPending;
	/**
	 * Set at construction, so a stop() without any resume() counts from the moment the object was
	 * created.
	 */
	private long resumeTime = System.currentTimeMillis();
	private long activeTime;

	private long initTime;
	private long waitStart;
	private long segmentStart;
	private long totalTime;

	private int progress;

	/**
	 * Joins the non-empty parts with commas, and includes progress only when it is above zero. For
	 * example, "a", "" and 40 give "oldExpand:a,progress:40", and all-empty input gives "".
	 */
	private String buildStatus(String oldExpand, String stepStatus,
			int progress)
	{
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(oldExpand))
			sb.append("oldExpand:" + oldExpand);
		if (!TextUtils.isEmpty(stepStatus))
		{
			if (sb.length() > 0)
				sb.append(",");
			sb.append("stepStatus:" + stepStatus);
		}
		if (progress > 0)
		{
			if (sb.length() > 0)
				sb.append(",");
			sb.append("progress:" + progress);
		}
		return sb.toString();
	}

	/**
	 * Null ids are skipped and the others are joined with "-". For example, [3, null, 5] gives
	 * "3-5", and a null or empty list gives "".
	 */
	public static String joinIds(ArrayList<Integer> ids)
	{
		String joined = "";
		if (ids != null && ids.size() > 0)
		{
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < ids.size(); i++)
			{
				Integer id = ids.get(i);
				if (id != null)
				{
					if (i != 0)
						sb.append("-");
					sb.append(id);
				}
			}
			joined = sb.toString();
		}
		return joined;
	}

	/**
	 * Clears the open segment, the wait start and the accumulated total, so a failure discards any
	 * timing in progress. The action id goes into errorCode and the progress into extraErrorCode.
	 * failCodeReport and errorDesc are carried in the pluginVer and engineName fields.
	 */
	private void reportEvent(int actionid, int progress, String status,
			String failCodeReport, String errorDesc)
	{
		segmentStart = 0;
		totalTime = 0;
		waitStart = 0;
		GameEventData gameEventData = new GameEventData();
		gameEventData.eventType = 10;
		gameEventData.eventResult = 1;
		gameEventData.errorCode = actionid;
		gameEventData.extraErrorCode = progress;

		gameEventData.expand = status;
		gameEventData.pluginVer = failCodeReport;
		gameEventData.engineName = errorDesc;

		GameStatReporter.getInstance().reportEventInfo(gameEventData);

	}

	/**
	 * Nothing is sent when time is 0, for example when status 4 arrives with no segment opened by
	 * status 2 before it.
	 */
	private void reportTimed(int type, long time, String status,
			String failCodeReport, String errorDesc)
	{
		if (time != 0)
		{
			GameEventData gameEventData = new GameEventData();
			gameEventData.eventType = 10;
			gameEventData.eventResult = 3;
			gameEventData.phase = type;
			gameEventData.cost = time;
			gameEventData.expand = status;
			gameEventData.pluginVer = failCodeReport;
			gameEventData.engineName = errorDesc;
			GameStatReporter.getInstance().reportEventInfo(gameEventData);
		}
	}

	/**
	 * Uploads at most once per reset(): the reportPending flag is cleared after upload, so a second
	 * call does nothing until reset() runs again. Playtime is sent in whole seconds, e.g. 65432 ms
	 * becomes "65".
	 */
	public static void reportPlayTime(Context context, long time,
			PlayTimeStat playTimeStat)
	{
		if (playTimeStat != null && playTimeStat.reportPending)
		{
			List<StatModel.KeyValue> list = new ArrayList<StatModel.KeyValue>();
			list.add(new StatModel.KeyValue("appid", GameStatReporter.getInstance().getGameId()));
			list.add(new StatModel.KeyValue("qbopenid",
					GameStatReporter.getInstance().getQbOpenId()));
			list.add(new StatModel.KeyValue("channel", GameStatReporter.getInstance().getChannel()));
			list.add(new StatModel.KeyValue("qua", GameSystemImpl.getInstance().getQUA()));
			list.add(new StatModel.KeyValue("playtime", String.valueOf(time / 1000)));
			StatUtils.report("MTT_STAT_H5_PLAY_TIME", list, true, false);
			playTimeStat.reportPending = false;
		}
	}

	private void startSegment()
	{
		// A segment that is already open keeps its earliest start time, so repeated status 2
		// events do not move it.
		if (segmentStart == 0)
			segmentStart = System.currentTimeMillis();
	}

	private void endSegment()
	{
		if (segmentStart > 0)
		{
			// totalTime grows over every 2→4 pair until reportEvent clears it. With segments of
			// 3000 ms and 2000 ms, the second status 4 reports 5000.
			totalTime += (System.currentTimeMillis() - segmentStart);
			segmentStart = 0;
		}
	}

	/**
	 * Leaves the segment timers and the active time untouched.
	 */
	public void reset()
	{
		initTime = System.currentTimeMillis();
		progress = 0;
		reportPending = true;
	}

	public void handleEvent(int status, int progress, String oldExpand,
			String stepStatus, String failCodeReport, String errorDesc)
	{
		switch (status)
		{
		case -1:
			// The event's own progress becomes extraErrorCode, while the status text uses the last
			// recorded progress.
			reportEvent(110, progress, buildStatus(oldExpand, stepStatus, this.progress),
					failCodeReport, errorDesc);
			break;
		case -2:
		{
			// Built directly rather than through reportEvent, so the timers are kept and
			// extraErrorCode is not set.
			GameEventData gameEventData = new GameEventData();
			gameEventData.eventType = 10;
			gameEventData.eventResult = 1;
			gameEventData.errorCode = 130;
			gameEventData.expand = buildStatus(oldExpand, stepStatus, this.progress);
			gameEventData.pluginVer = failCodeReport;
			gameEventData.engineName = errorDesc;
			GameStatReporter.getInstance().reportEventInfo(gameEventData);
			break;
		}
		case -3:
			reportEvent(113, progress, buildStatus(oldExpand, stepStatus, this.progress),
					failCodeReport, errorDesc);
			break;
		case -5:
			// Codes -5 and -6 always report 0 as extraErrorCode.
			reportEvent(112, 0, buildStatus(oldExpand, stepStatus, this.progress),
					failCodeReport, errorDesc);
			break;
		case -6:
			reportEvent(121, 0, buildStatus(oldExpand, stepStatus, this.progress),
					failCodeReport, errorDesc);
			break;
		case 2:
			startSegment();
			break;
		case 3:
			this.progress = progress;
			break;
		case 4:
			endSegment();
			reportTimed(1, totalTime, buildStatus(oldExpand, stepStatus, this.progress),
					failCodeReport, errorDesc);
			// The wait starts only if none is already running, so a later status 5 measures from
			// the first status 4.
			if (waitStart == 0)
				waitStart = System.currentTimeMillis();
			break;
		case 5:
			if (waitStart > 0)
			{
				long time = System.currentTimeMillis() - waitStart;
				waitStart = 0;
				reportTimed(2, time, buildStatus(oldExpand, stepStatus, this.progress),
						failCodeReport, errorDesc);
			}
			break;
		case 7:
			this.progress = progress;
			break;
		case 8:
			// Measured from the last reset().
			long time = System.currentTimeMillis() - initTime;
			GameEventData gameEventData = new GameEventData();
			gameEventData.eventType = 10;
			gameEventData.eventResult = 3;
			gameEventData.phase = 3;
			gameEventData.cost = time;
			gameEventData.expand = buildStatus(oldExpand, stepStatus, this.progress);
			gameEventData.pluginVer = failCodeReport;
			gameEventData.engineName = errorDesc;
			GameStatReporter.getInstance().reportEventInfo(gameEventData);
			break;
		}
	}

	public void pause()
	{
		// Adds the time since the last resume(). A resume() must come between two pauses, or the
		// same span is counted twice.
		activeTime += (System.currentTimeMillis() - resumeTime);
	}

	public void resume()
	{
		resumeTime = System.currentTimeMillis();
	}

	public void stop()
	{
		activeTime += (System.currentTimeMillis() - resumeTime);
	}

	public long getActiveTime()
	{
		// The value is in milliseconds.
		return activeTime;
	}
}
