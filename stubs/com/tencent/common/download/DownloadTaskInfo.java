/*
 * Stand-in for the browser host's download task record.
 */
package com.tencent.common.download;

public class DownloadTaskInfo {
    /** status 3: finished, 5: failed, 2: downloading */
    volatile int status;
    volatile int progress;
    final String url;
    final String folder;
    String fileName;

    DownloadTaskInfo(String url, String folder, String fileName) {
        this.url = url;
        this.folder = folder;
        this.fileName = fileName;
    }

    public int getStatus() {
        return status;
    }

    public String getFileFolderPath() {
        return folder;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTaskUrl() {
        return url;
    }

    public int getProgress() {
        return progress;
    }
}
