package com.tencent.mtt.game.base.model;

/** Resource package of a game, from GameWupService.getH5AppRes. */
public class H5AppResResult {
    /**
     * validFlag is an int here but a byte in QBOpenWebResInfo.
     */
    public int newResVersion, validFlag;
    public String zipMd5, zipUrl;
}
