package com.tencent.mtt.game.base.model;

/** Topic circle of a game, from GameWupService.getCircleConfigDetail. */
public class CircleConfigResult {
    /**
     * Null until something sets it.
     */
    public String bbsUrl;
}
