/*
 * Connects game downloads to the host's download service and routes its task events back to
 * per-URL listeners. startDownload stores the listener under its URL and registers this object as
 * a task observer when the first listener arrives. The task callbacks look the listener up by the
 * task's URL. On completion or failure they drop that listener and unregister once none remain.
 * getDownloadedFile instead asks the service's task record whether a finished file exists. One
 * shared instance, made on first request, holds the service handle and the listener map.
 */
package com.tencent.mtt.game.base.impl;

import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.tencent.common.download.DownloadServiceProxy;
import com.tencent.common.download.DownloadTaskInfo;
import com.tencent.common.download.DownloadTaskObserver;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.download.task.DownloadInfo;
import com.tencent.mtt.game.base.api.IDownloadListener;
import com.tencent.mtt.game.base.api.IDownloader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GameDownloader extends DownloadTaskObserver.Stub implements IDownloader
{
    private DownloadServiceProxy downloadService;
    /**
     * Keyed by download URL with one listener per URL, so a second startDownload for the same URL
     * replaces the first listener, which then gets no more events. Whether the map is empty
     * decides whether this observer is registered.
     */
    private Map<String, IDownloadListener> pendingCallbacks = new HashMap<String, IDownloadListener>();

    private static GameDownloader instance;
    
    private GameDownloader()
    {
    }
    
    public static GameDownloader getInstance()
    {
        if (instance == null)
            instance = new GameDownloader();
        return instance;
    }
    
    /**
     * Returns null for an empty URL or one with no pending listener, so events for downloads not
     * started through this class are ignored.
     */
    private IDownloadListener findCallback(String url)
    {
        if (pendingCallbacks != null && !TextUtils.isEmpty(url)
                && pendingCallbacks.containsKey(url)) {
            return pendingCallbacks.get(url);
        }
        return null;
    }
    
    @Override
    public void getDownloadedFile(String url, ValueCallback<File> callback)
    {
        // The download service is fetched lazily, here and in startDownload.
        if (downloadService == null) {
            downloadService = DownloadServiceProxy
                    .getInstance(ContextHolder.getAppContext());
        }
        downloadService.startServiceSync(10*1000);

        DownloadTaskInfo task = downloadService.getTaskFromDatabase(url);
        // status 3: finished task with a file on disk
        if (task != null && task.getStatus() == 3
                && !TextUtils.isEmpty(task.getFileFolderPath())
                && !TextUtils.isEmpty(task.getFileName())) {
            // The callback runs before this method returns. Only a task with status 3 and a
            // non-empty folder and name yields a file; anything else, including an unknown URL,
            // yields null.
            callback.onReceiveValue(new File(task.getFileFolderPath(), task.getFileName()));
        } else {
            callback.onReceiveValue(null);
        }
    }

    @Override
    public boolean startDownload(String url, String dir, String contentType, IDownloadListener callback)
    {
        if (downloadService == null) {
            downloadService = DownloadServiceProxy
                    .getInstance(ContextHolder.getAppContext());
        }
        // Registers only when the map goes from empty to its first entry, so several pending
        // downloads share one registration. That registration is undone by the removal in
        // onTaskCompleted and onTaskFailed.
        if (pendingCallbacks.isEmpty()) {
            downloadService.addTaskObserver(this);
        }
        
        // The listener is stored before the task is started, so events the service sends right
        // away can find it.
        pendingCallbacks.put(url, callback);
        
        DownloadInfo task = new DownloadInfo();
        task.url = url;
        task.contentType = contentType;
        task.fileFolderPath = dir;
        // The download runs without a user notification; the listener is the only channel for its
        // progress.
        task.notifyUser = false;
        task.flags |= 0x20;
        
        return downloadService.startDownloadTask(task.url, task.fileFolderPath, task.fileName,
                task.contentType, task.referer, task.flags, task.fileSize, task.notifyUser);
    }



    @Override
    public IBinder asBinder() {
        return this;
    }
    
    @Override
    public void onTaskCreated(DownloadTaskInfo task) throws RemoteException
    {
    }
    
    @Override
    public void onTaskStarted(DownloadTaskInfo task) throws RemoteException
    {
        if (task == null)
            return;
        
        String url = task.getTaskUrl();
        IDownloadListener callback = findCallback(url);
        if (callback != null) {
            callback.onDownloadStarted(url);
        }
    }
    
    @Override
    public void onTaskProgress(DownloadTaskInfo task) throws RemoteException
    {
        if (task == null)
            return;
        
        String url = task.getTaskUrl();
        IDownloadListener callback = findCallback(url);
        if (callback != null) {
            callback.onDownloadProgress(url, task.getProgress());
        }
    }
    
    @Override
    public void onTaskCompleted(DownloadTaskInfo task) throws RemoteException
    {
        if (task == null)
            return;
        
        String url = task.getTaskUrl();
        IDownloadListener callback = findCallback(url);
        if (callback != null) {
            callback.onDownloadCompleted(url, task.getFileFolderPath(), task.getFileName());
            // Completion and failure are the only events that end a pending entry. After the last
            // entry is removed the observer is unregistered, and the next startDownload registers
            // it again.
            pendingCallbacks.remove(url);
            
            if (pendingCallbacks.isEmpty())
                downloadService.removeTaskObserver(this);
        }
    }
    
    @Override
    public void onTaskFailed(DownloadTaskInfo task) throws RemoteException
    {
        if (task == null)
            return;
        
        String url = task.getTaskUrl();
        IDownloadListener callback = findCallback(url);
        if (callback != null) {
            callback.onDownloadFailed(url);
            pendingCallbacks.remove(url);
            
            if (pendingCallbacks.isEmpty())
                downloadService.removeTaskObserver(this);
        }
    }
    
    @Override
    public void onTaskExtEvent(DownloadTaskInfo task) throws RemoteException
    {
    }
    
}
