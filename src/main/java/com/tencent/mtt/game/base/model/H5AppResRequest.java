/*
 * Plain holder that mirrors QBOpenWebH5AppResReq: app id, resource name and local version.
 */
package com.tencent.mtt.game.base.model;

/** Input of GameWupService.getH5AppRes. */
public class H5AppResRequest {
    public String appId, resName;
    public int localResVersion;
}
