package com.jalvebex.video.interfaces;

/**
 * Keeps the running tasks (downloads, shares, publishes) and starts and stops them.
 */
public interface ITaskEngine
{
	public int addTask(ITask task);

	public int removeTask(ITask task);

	/** Starts the task; returns what its start returns. */
	public int startTask(ITask task);

	public int stopTask(ITask task);
}
