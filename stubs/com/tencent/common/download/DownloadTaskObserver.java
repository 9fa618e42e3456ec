/*
 * Stand-in for the browser host's download observer interface (its binder shape).
 */
package com.tencent.common.download;

import android.os.IInterface;
import android.os.RemoteException;

public interface DownloadTaskObserver extends IInterface {
    void onTaskCreated(DownloadTaskInfo task) throws RemoteException;

    void onTaskStarted(DownloadTaskInfo task) throws RemoteException;

    void onTaskProgress(DownloadTaskInfo task) throws RemoteException;

    void onTaskCompleted(DownloadTaskInfo task) throws RemoteException;

    void onTaskFailed(DownloadTaskInfo task) throws RemoteException;

    void onTaskExtEvent(DownloadTaskInfo task) throws RemoteException;

    public static abstract class Stub extends android.os.Binder implements DownloadTaskObserver {
    }
}
