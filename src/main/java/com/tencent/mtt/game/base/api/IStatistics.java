/*
 * Reports user behaviour messages, debug events built from key/value pairs, and the start of a
 * game with its game info and engine info as JSON.
 */
package com.tencent.mtt.game.base.api;

import org.json.JSONObject;

import java.util.List;

public interface IStatistics
{
    /**
     * One key/value pair of a debug event.
     */
    public static class StatParam
    {
        public String key;
        public String value;
    }

    void reportUserBehavior(String message);

    void reportDebugEvent(String eventId, List<StatParam> params, boolean isAtOnce);

    void reportGameStart(JSONObject gameInfo, JSONObject gameEngineInfo);
}
