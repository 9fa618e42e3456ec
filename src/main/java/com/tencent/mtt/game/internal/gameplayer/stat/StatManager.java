/*
 * Lazily created process-wide TaskRunner subclass. getInstance is synchronized, so only one
 * instance is ever made.
 */
package com.tencent.mtt.game.internal.gameplayer.stat;

public class StatManager extends com.tencent.mtt.game.base.task.TaskRunner
{
	private static StatManager instance;

	private StatManager()
	{
	}

	public synchronized static StatManager getInstance()
	{
		if (instance == null)
			instance = new StatManager();
		return instance;
	}
}
