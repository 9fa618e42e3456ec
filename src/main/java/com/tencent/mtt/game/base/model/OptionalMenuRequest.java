/*
 * Plain holder that mirrors the three strings of QBOpenWebOptnMenuReq.
 */
package com.tencent.mtt.game.base.model;

/** Input of GameWupService.checkOptionalMenu. */
public class OptionalMenuRequest {
    public String appId, qbId, platform;
}
