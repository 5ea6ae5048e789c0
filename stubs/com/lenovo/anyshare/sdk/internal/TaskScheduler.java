// Stand-in for the nearby-sharing SDK's TaskScheduler: the worker threads the transfers run on.
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskScheduler
{
	private static final TaskScheduler instance = new TaskScheduler();
	private ExecutorService executor;

	public static TaskScheduler getInstance()
	{
		return instance;
	}

	public synchronized void init(Context context)
	{
		if (executor == null)
		{
			executor = Executors.newCachedThreadPool();
		}
	}

	public synchronized void execute(Runnable task)
	{
		init(null);
		executor.execute(task);
	}

	public synchronized void release()
	{
		if (executor != null)
		{
			executor.shutdownNow();
			executor = null;
		}
	}
}
