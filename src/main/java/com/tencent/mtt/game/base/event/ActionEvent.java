package com.tencent.mtt.game.base.event;

import java.util.List;

/**
 * An action the engine asks the game view to perform on its float-ball menu.
 */
public class ActionEvent {
    /** 0 user center, 3 community (topic circle), 4 share; 1, 2 and 5 name no menu item */
    public int type;
    /** 1: only the listed open ids, 2: all but the listed open ids, other: no filter */
    public int filterMode;
    /**
     * Checked only under filterMode 1 or 2; other modes ignore it.
     */
    public List<String> filterIds;
    /** when set, only the user with this qb id */
    public String qbId;
    public int actionId;
    public int code;
    public String extra;
}
