/*
 * Sends game analytics through StatUtils as key-value lists under mtt_h5game_event,
 * mtt_h5game_file_block and mtt_h5game_sandbox. A lazily created singleton holds the current game
 * id, channel and qbopenid, which callers set before reporting and empty through reset. Events go
 * from reportEventFull or reportEventBasic to reportEventInfo, which stamps the stored ids and
 * calls the static reportGameEvent. Events of type 10 first pass a duplicate filter that remembers
 * the previous such event.
 */
package com.tencent.mtt.game.stat;

import android.text.TextUtils;

import com.tencent.mtt.game.util.model.GameEventData;
import com.tencent.mtt.game.base.model.StatModel;
import com.tencent.mtt.game.base.impl.GameSystemImpl;
import com.tencent.mtt.game.base.util.StatUtils;

import java.util.ArrayList;
import java.util.List;

public class GameStatReporter {

    private static GameStatReporter instance;
    /**
     * gameId, channel and qbOpenId start as "" and are never null: the setters skip null or empty
     * values and the clear methods write "".
     */
    private String gameId = "";
    private String channel = "";
    private String qbOpenId = "";
    /**
     * The previous type-10 event seen by shouldReport, or null.
     */
    GameEventData lastEvent = null;


    /**
     * In the int fields, -100 marks a value as unset and is sent as "", except extraErrorCode,
     * where 0 means unset. For example, eventResult -100 sends an empty event_result and counts as
     * a failure, while eventResult 1 sends "1" and counts as a success.
     */
    public static void reportGameEvent(GameEventData eventData, String channel) {
        final List<StatModel.KeyValue> params = new ArrayList<StatModel.KeyValue>();
        // The event's own gameId wins, and the stored one is used only when the event's is empty.
        if (TextUtils.isEmpty(eventData.gameId) && !TextUtils.isEmpty(getInstance().gameId)) {
            eventData.gameId = getInstance().gameId;
        }
        params.add(new StatModel.KeyValue("game_id", eventData.gameId));
        params.add(new StatModel.KeyValue("qbopenid", eventData.qbOpenId));
        params.add(new StatModel.KeyValue("loginType", eventData.loginType == -100 ? "" : String
                .valueOf(eventData.loginType)));
        params.add(new StatModel.KeyValue("share_item", eventData.shareItem == -100 ? ""
                : String.valueOf(eventData.shareItem)));
        params.add(new StatModel.KeyValue("event_type", eventData.eventType == -100 ? ""
                : String.valueOf(eventData.eventType)));
        params.add(new StatModel.KeyValue("event_result", eventData.eventResult == -100 ? ""
                : String.valueOf(eventData.eventResult)));
        params.add(new StatModel.KeyValue("error_code", eventData.errorCode == -100 ? ""
                : String.valueOf(eventData.errorCode)));
        params.add(new StatModel.KeyValue("extra_error_code", eventData.extraErrorCode == 0 ? ""
                : String.valueOf(eventData.extraErrorCode)));
        params.add(new StatModel.KeyValue("phase", eventData.phase == -100 ? "" : String
                .valueOf(eventData.phase)));
        params.add(new StatModel.KeyValue("cost", eventData.cost == -100 ? "" : String
                .valueOf(eventData.cost)));
        params.add(new StatModel.KeyValue("expand", eventData.expand));
        params.add(new StatModel.KeyValue("ch", channel));
        params.add(new StatModel.KeyValue("net", getNetworkType()));
        params.add(new StatModel.KeyValue("pluginVer", eventData.pluginVer));
        params.add(new StatModel.KeyValue("engineName", eventData.engineName));

        // mtt_h5game_event
        boolean isSuccess = (eventData.eventResult == 0 || eventData.eventResult == 1);
        // Only results 0 and 1 count as success. That flag and the event's realTime go to
        // StatUtils.report.
        StatUtils.report("mtt_h5game_event", params, isSuccess, eventData.realTime);

    }

    /**
     * Replaces lastEvent before comparing, so the stored event moves on even when this one is
     * suppressed or null. It drops a result 2 right after another 2, and a result 1 with errorCode
     * 0 right after another 1. For example, results 2, 2, 1 report the first and the third. A null
     * event reports nothing and clears lastEvent, so the next event is reported.
     */
    private boolean shouldReport(GameEventData event) {
        GameEventData last = lastEvent;
        lastEvent = event;
        boolean shouldReport = false;
        if (event != null) {
            if (last == null) {
                shouldReport = true;
            } else {
                if (last.eventResult == 2 && event.eventResult == 2) {
                    shouldReport = false;
                } else if (last.eventResult == 1 && event.eventResult == 1 && event.errorCode == 0) {
                    shouldReport = false;
                } else {
                    shouldReport = true;
                }
            }
        }
        return shouldReport;
    }

    /**
     * The codes "1", "3", "4" and "8" map to 2, 1, 0 and 3. Any other code, null included, gives
     * 4.
     */
    public static int mapCodeToType(String code) {
        int result = 4;
        if (code != null) {
            if (code.equals("1")) {
                result = 2;
            } else if (code.equals("3")) {
                result = 1;
            } else if (code.equals("4")) {
                result = 0;
            } else if (code.equals("8")) {
                result = 3;
            }
        }
        return result;
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized GameStatReporter getInstance() {
        if (instance == null) {
            instance = new GameStatReporter();
        }
        return instance;
    }

    private static String getNetworkType() {
        GameSystemImpl system = GameSystemImpl.getInstance();
        // The checks run in order, so wifi wins over any mobile mode. When none of the listed
        // modes matches, the final string is returned.
        return !system.isNetworkAvailable() ? "none"
                : (system.isWifiMode() ? "wifi"
                        : (system.is2GMode() ? "2g"
                                : (system.is3GMode() ? "3g"
                                        : (system.is4GMode() ? "4g" : "unkown"))));
    }

    private GameStatReporter() {
    }

    public String getChannel() {
        return channel;
    }

    public void reportEventFull(int eventType, int eventResult,
            int errorCode, int extraErrorCode, int shareItem, String expand) {

        GameEventData eventData = new GameEventData();
        eventData.eventResult = eventResult;
        eventData.eventType = eventType;
        eventData.errorCode = errorCode;
        eventData.extraErrorCode = extraErrorCode;
        eventData.shareItem = shareItem;
        eventData.expand = expand;
        reportEventInfo(eventData);
    }

    /**
     * Same as reportEventFull, but shareItem keeps whatever a new GameEventData holds.
     */
    public void reportEventBasic(int eventType, int eventResult,
            int errorCode, int extraErrorCode, String expand) {

        GameEventData eventData = new GameEventData();
        eventData.eventResult = eventResult;
        eventData.eventType = eventType;
        eventData.errorCode = errorCode;
        eventData.extraErrorCode = extraErrorCode;
        eventData.expand = expand;
        reportEventInfo(eventData);
    }

    public void reportEventInfo(GameEventData eventData) {
        // Events of any type other than 10 are always reported, and type 10 goes through
        // shouldReport. A non-empty stored gameId or qbOpenId overwrites the event's value, and
        // then the stored channel is sent.
        if (eventData.eventType != 10 || shouldReport(eventData)) {
            if (!TextUtils.isEmpty(gameId)) {
                eventData.gameId = gameId;
            }
            if (!TextUtils.isEmpty(qbOpenId)) {
                eventData.qbOpenId = qbOpenId;
            }
            reportGameEvent(eventData, channel);
        }
    }

    /**
     * A non-empty gameId argument overrides the event's value, and no duplicate filter applies.
     * The channel sent is still the stored one. With an empty argument, reportGameEvent may fill
     * in the stored gameId.
     */
    public void reportEventForChannel(GameEventData eventData, String gameId) {
        if (!TextUtils.isEmpty(gameId)) {
            eventData.gameId = gameId;
        }
        if (!TextUtils.isEmpty(qbOpenId)) {
            eventData.qbOpenId = qbOpenId;
        }
        reportGameEvent(eventData, channel);
    }

    public void reportFileBlock(String path, int mode, boolean isNative) {
        final List<StatModel.KeyValue> params = new ArrayList<StatModel.KeyValue>();
        params.add(new StatModel.KeyValue("game_id", gameId));
        params.add(new StatModel.KeyValue("path", path));
        params.add(new StatModel.KeyValue("mode", String.valueOf(mode)));
        params.add(new StatModel.KeyValue("native", isNative ? "1" : "0"));
        params.add(new StatModel.KeyValue("stack", ""));
        // Passes true and false in the positions where reportGameEvent passes its success flag and
        // realTime.
        StatUtils.report("mtt_h5game_file_block", params, true, false);
    }

    public void reportSandbox(boolean on, int reason) {
        final List<StatModel.KeyValue> params = new ArrayList<StatModel.KeyValue>();
        params.add(new StatModel.KeyValue("game_id", gameId));
        params.add(new StatModel.KeyValue("on", on ? "1" : "0"));
        params.add(new StatModel.KeyValue("reason", String.valueOf(reason)));
        StatUtils.report("mtt_h5game_sandbox", params, false, false);
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        if (!TextUtils.isEmpty(gameId)) {
            this.gameId = gameId;
        }
    }

    public String getQbOpenId() {
        return qbOpenId;
    }

    public void setQbOpenId(String qbOpenId) {
        if (!TextUtils.isEmpty(qbOpenId)) {
            this.qbOpenId = qbOpenId;
        }
    }

    public void clearChannel() {
        this.channel = "";
    }

    public void clearGameId() {
        this.gameId = "";
    }

    public void clearQbOpenId() {
        this.qbOpenId = "";
    }

    /**
     * Resets StatUtils too. lastEvent is kept, so the duplicate filter still compares against the
     * event from before the reset.
     */
    public void reset() {
        StatUtils.reset();
        clearGameId();
        clearChannel();
        clearQbOpenId();
    }

    public void setChannel(String channel) {
        if (!TextUtils.isEmpty(channel)) {
            this.channel = channel;
        }
    }

}
