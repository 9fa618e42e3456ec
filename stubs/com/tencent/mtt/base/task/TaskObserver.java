/*
 * Stand-in for the browser host's task observer.
 */
package com.tencent.mtt.base.task;

public interface TaskObserver {
    void onTaskCreated(Task task);

    void onTaskStarted(Task task);

    void onTaskProgress(Task task);

    void onTaskExtEvent(Task task);

    void onTaskCompleted(Task task);

    void onTaskFailed(Task task);
}
