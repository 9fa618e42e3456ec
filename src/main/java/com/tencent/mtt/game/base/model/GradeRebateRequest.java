package com.tencent.mtt.game.base.model;

/** Input of GameWupService.queryGradeRebate. */
public class GradeRebateRequest {
    /**
     * Both ids are plain strings.
     */
    public String appId, qbId;
}
