package com.tencent.mtt.game.internal.resource;

/**
 * Events of a resource package update, sent from the package's handler thread.
 */
public interface ResourceListener {

    /**
     * Calls arrive on the handler thread, so a listener that touches views must post to the main
     * looper.
     */
    void onDownloadProgress(int progress);

    void onDownloadComplete();

    void onCancel();

    void onUnzipStart();

    void onUnzipProgress(int percent);

    void onUnzipComplete();

    void onReady(int version);

    void onLatest(int version);

    void onError(int code);
}
