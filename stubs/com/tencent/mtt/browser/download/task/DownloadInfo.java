/*
 * Stand-in for the browser host's download request record.
 */
package com.tencent.mtt.browser.download.task;

public class DownloadInfo {
    public String url;
    public String contentType;
    public String fileFolderPath;
    public String fileName;
    public String referer;
    public boolean notifyUser;
    public int flags;
    public long fileSize;
}
