/*
 * Plain holder whose nested classes mirror the parts of the description reply: AppDesc matches
 * QBOpenWebH5AppDesc, ResourceInfo matches QBOpenWebResInfo and Tips matches QBOpenWebTipsInfo.
 * The byte fields of the wire types are ints here.
 */
package com.tencent.mtt.game.base.model;

import java.util.ArrayList;

/** Run description of an H5 game, from GameWupService.getH5AppDesc. */
public class H5AppDescResult {
    public AppDesc appDesc;
    public ResourceInfo mainResource;
    public Tips tips;
    public ArrayList<String> resRootUrls;

    public static class AppDesc {
        public int engineType, orientation;
        public String engineName, appName, logoUrl, openUrl, appUrl, ext;
    }

    public static class ResourceInfo {
        public int newResVersion, validFlag;
        public String zipMd5, zipUrl;
    }

    public static class Tips {
        public ArrayList<String> contents;
        public long latestUpdateTime;
    }
}
