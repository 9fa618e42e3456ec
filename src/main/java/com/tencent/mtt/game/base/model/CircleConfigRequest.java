package com.tencent.mtt.game.base.model;

/** Input of GameWupService.getCircleConfigDetail. */
public class CircleConfigRequest {
    public Header header;
    public String source, gameId, channel;

    /** Request head: device id, user agent and client timestamp. */
    public static class Header {
        /**
         * stamp is carried as a string, not as a number.
         */
        public String guid, qua, stamp;
    }
}
