/*
 * Starts a download into a directory with a listener, or fetches a URL's downloaded file through a
 * callback.
 */
package com.tencent.mtt.game.base.api;

import android.webkit.ValueCallback;

import java.io.File;

public interface IDownloader
{
    void getDownloadedFile(String url, ValueCallback<File> callback);

    boolean startDownload(String url, String dir, String contentType, IDownloadListener callback);
}
