package com.tencent.mtt.game.api;

/**
 * Launch information of one game: its id, the host's custom data and channel, the environment
 * (1 is the sandbox) and the login type.
 */
public class GameInfo {
    /**
     * These fields have no defaults: the strings start null, and env and loginType start at 0.
     */
    public String gameId;
    public String customData;
    public String channel;
    public int env;
    public int loginType;
}
