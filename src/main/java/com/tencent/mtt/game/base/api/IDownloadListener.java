/*
 * Every callback names its URL, so one listener can follow several downloads at once.
 */
package com.tencent.mtt.game.base.api;

/**
 * Events of one URL's download.
 */
public interface IDownloadListener
{
    void onDownloadStarted(String url);

    void onDownloadProgress(String url, int progress);

    void onDownloadCompleted(String url, String dir, String fileName);

    void onDownloadFailed(String url);
}
