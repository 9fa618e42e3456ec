package com.tencent.mtt.game.base.model;

import java.util.ArrayList;

/** Optional menu of a game, from GameWupService.checkOptionalMenu; items is null when the server sends none. */
public class OptionalMenuResult {
    /**
     * The result code, as in QBOpenWebOptnMenuRsp.iResult.
     */
    public int result;
    public String message;
    public ArrayList<MenuItem> items;
}
