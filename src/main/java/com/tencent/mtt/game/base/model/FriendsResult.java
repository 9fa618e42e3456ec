package com.tencent.mtt.game.base.model;

import java.util.ArrayList;

/** Open ids of the user's friends, from GameWupService.getFriends. */
public class FriendsResult {
    public String qbOpenId;
    /**
     * qbOpenId is the user's own id. openIds are the friends' ids.
     */
    public ArrayList<String> openIds;
}
