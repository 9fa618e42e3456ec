package com.tencent.mtt.game.util.model;

/**
 * One statistics event, read by GameStatReporter. Int fields left at -100 (extraErrorCode at 0)
 * and empty strings are sent as unset.
 */
public class GameEventData {
    /**
     * Strings start empty, not null, so the reporter sees them as unset.
     */
    public String gameId = "";
    public String qbOpenId = "";
    public int loginType = -100;
    public int shareItem = -100;
    public int eventType = -100;
    /** 0 success, 1 failure, 2 started. */
    public int eventResult = -100;
    public int errorCode = -100;
    public int extraErrorCode = 0;
    public int phase = -100;
    public long cost = -100;
    public String expand = "";
    public String pluginVer = "";
    public String engineName = "";
    public boolean realTime = false;

    /** A start of the given type. */
    public static GameEventData create(int eventType) {
        GameEventData data = new GameEventData();
        data.eventType = eventType;
        data.eventResult = 2;
        return data;
    }

    /** A failure of the given type with its error code. */
    public static GameEventData create(int eventType, int errorCode) {
        // Built on a start, so eventResult goes from 2 to 1. For example create(13, 5) gives
        // eventType 13, eventResult 1 and errorCode 5.
        GameEventData data = create(eventType);
        data.eventResult = 1;
        data.errorCode = errorCode;
        return data;
    }

    /**
     * A null expand replaces the empty default rather than leaving it unset.
     */
    public static GameEventData create(int eventType, int errorCode, int extraErrorCode, String expand) {
        GameEventData data = create(eventType, errorCode);
        data.extraErrorCode = extraErrorCode;
        data.expand = expand;
        return data;
    }

    /** A success of the given type; the caller may set its cost. */
    public static GameEventData createFinished(int eventType) {
        // errorCode stays at -100, so a success carries no error code.
        GameEventData data = create(eventType);
        data.eventResult = 0;
        return data;
    }

    /** A success of the given type that took cost milliseconds in the given phase. */
    public static GameEventData createWithDuration(int eventType, int phase, long cost) {
        // For example createWithDuration(13, 2, 350) gives eventResult 0, phase 2 and cost 350.
        GameEventData data = createFinished(eventType);
        data.phase = phase;
        data.cost = cost;
        return data;
    }
}
