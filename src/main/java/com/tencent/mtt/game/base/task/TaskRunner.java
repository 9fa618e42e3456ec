package com.tencent.mtt.game.base.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread. Each instance has its own pool, which grows as needed, so a long
 * extraction does not hold up other work.
 */
public class TaskRunner {
	private static TaskRunner instance;

	private final ExecutorService executor = Executors.newCachedThreadPool();

	protected TaskRunner() {
	}

	public synchronized static TaskRunner getInstance() {
		if (instance == null)
			instance = new TaskRunner();
		return instance;
	}

	public void execute(Runnable runnable) {
		executor.execute(runnable);
	}
}
