/*
 * Stand-in for the browser host's task queue: runs each added task's doRun() on a pool thread.
 */
package com.tencent.mtt.base.queue;

import com.tencent.mtt.base.task.Task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskQueue {
    private static final TaskQueue instance = new TaskQueue();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static TaskQueue getInstance() {
        return instance;
    }

    public void addTask(final Task task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.doRun();
            }
        });
    }

    // Nothing to release: a finished task leaves the pool by itself.
    public void finishTask(Task task) {
    }
}
