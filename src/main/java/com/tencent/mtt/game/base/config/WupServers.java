package com.tencent.mtt.game.base.config;

/** WUP server names of the game-center services: index 0 production, index 1 test. */
public class WupServers {
    public static String[] gameCenterServers = {"qbgamecenter", "qbgamecentertest"};
    /**
     * Only index 0 exists here, so there is no test circle server.
     */
    public static String[] circleServers = {"gamecircle"};
    public static String[] openWebServers = {"qbopenwebserver", "qbopenwebservertest"};
}
