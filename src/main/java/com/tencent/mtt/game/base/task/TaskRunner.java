/*
 * A lazily created singleton that hands each task to a cached thread pool, which reuses idle
 * threads or starts new ones, so execute returns at once.
 */
package com.tencent.mtt.game.base.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the caller's thread on a shared pool.
 */
public class TaskRunner
{
    private static TaskRunner instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Synchronized so that two first callers cannot create two pools.
     */
    public static synchronized TaskRunner getInstance()
    {
        if (instance == null)
            instance = new TaskRunner();
        return instance;
    }

    public void execute(Runnable task)
    {
        executor.execute(task);
    }
}
