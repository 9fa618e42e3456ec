/*
 * Plain holder that mirrors the three fields of QBOpenWebH5AppDescReq.
 */
package com.tencent.mtt.game.base.model;

/** Input of GameWupService.getH5AppDesc. */
public class H5AppDescRequest {
    public String appId;
    public int localResVersion;
    public long localTime;
}
