/*
 * Stand-in for the browser host's download service: downloads in-process with java.net.URLConnection
 * (http, https and file URLs), keeps its tasks by URL as its "database", and tells its observers.
 */
package com.tencent.common.download;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadServiceProxy {
    private static DownloadServiceProxy instance;

    private final Map<String, DownloadTaskInfo> tasks = new ConcurrentHashMap<String, DownloadTaskInfo>();
    private final List<DownloadTaskObserver> observers = new CopyOnWriteArrayList<DownloadTaskObserver>();

    public static synchronized DownloadServiceProxy getInstance(Context context) {
        if (instance == null)
            instance = new DownloadServiceProxy();
        return instance;
    }

    /** The service runs in this process, so it is ready at once. */
    public void startServiceSync(int timeoutMs) {
    }

    public DownloadTaskInfo getTaskFromDatabase(String url) {
        return url == null ? null : tasks.get(url);
    }

    public void addTaskObserver(DownloadTaskObserver observer) {
        observers.add(observer);
    }

    public void removeTaskObserver(DownloadTaskObserver observer) {
        observers.remove(observer);
    }

    /** Starts the download on its own thread; false for an empty URL or folder. */
    public boolean startDownloadTask(String url, String folder, String fileName, String contentType,
            String referer, int flags, long fileSize, boolean notifyUser) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(folder))
            return false;
        if (TextUtils.isEmpty(fileName))
            fileName = Uri.parse(url).getLastPathSegment();
        final DownloadTaskInfo task = new DownloadTaskInfo(url, folder,
                TextUtils.isEmpty(fileName) ? "download" : fileName);
        task.status = 2;
        tasks.put(url, task);
        fire(0, task);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(task, referer);
            }
        }, "download").start();
        return true;
    }

    private void download(DownloadTaskInfo task, String referer) {
        fire(1, task);
        try {
            URLConnection conn = new URL(task.url).openConnection();
            if (referer != null)
                conn.setRequestProperty("Referer", referer);
            long total = conn.getContentLengthLong();
            File folder = new File(task.folder);
            folder.mkdirs();
            try (InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(new File(folder, task.fileName))) {
                byte[] buf = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    if (total > 0) {
                        task.progress = (int) (done * 100 / total);
                        fire(2, task);
                    }
                }
            }
            task.progress = 100;
            task.status = 3;
            fire(3, task);
        } catch (Exception e) {
            task.status = 5;
            fire(4, task);
        }
    }

    private void fire(int event, DownloadTaskInfo task) {
        for (DownloadTaskObserver o : observers)
            notify(o, event, task);
    }

    private static void notify(DownloadTaskObserver o, int event, DownloadTaskInfo task) {
        try {
            switch (event) {
                case 0: o.onTaskCreated(task); break;
                case 1: o.onTaskStarted(task); break;
                case 2: o.onTaskProgress(task); break;
                case 3: o.onTaskCompleted(task); break;
                default: o.onTaskFailed(task); break;
            }
        } catch (Exception e) {
        }
    }
}
