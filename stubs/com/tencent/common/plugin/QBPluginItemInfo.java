/*
 * Stand-in for the browser host's plugin record.
 */
package com.tencent.common.plugin;

public class QBPluginItemInfo {
    public String mVersion;
    public String mPackageSize;
    public String mUnzipDir;
}
