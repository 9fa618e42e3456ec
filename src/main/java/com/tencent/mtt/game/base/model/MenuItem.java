package com.tencent.mtt.game.base.model;

/** One entry of OptionalMenuResult. */
public class MenuItem {
    public int actionType, menuType;
    /**
     * A long, like lExpireTime of QBOpenWebMenuInfo.
     */
    public long expireTime;
    public String param, showText;
}
