package com.tencent.mtt.game.base.model;

/** Browser account id, from GameWupService.getQBId. */
public class QbIdResult {
    public String qbId;
}
