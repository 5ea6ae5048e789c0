/*
 * Keeps a list of added tasks and passes start and stop straight to the task. getInstance builds a
 * TaskEngineWrapper only for a platform other than "Android", so with "Android" it returns null
 * unless an earlier call with another platform created one.
 */
package com.jalvebex.video.engine;

import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.interfaces.ITaskEngine;

import java.util.ArrayList;

public abstract class TaskEngine implements ITaskEngine 
{
	private static ITaskEngine instance = null;
	protected ArrayList<ITask> tasks = new ArrayList<ITask>();

	protected TaskEngine()
	{
	}
	
	public static ITaskEngine getInstance(String platform)
	{
		if(null == instance)
		{
		    if(platform.compareTo("Android") != 0)
		    {
		        instance = new TaskEngineWrapper();
		    }
		}
		return instance;
	}

	@Override
	public int addTask(ITask task)
	{
		tasks.add(task);
		return 0;
	}

	@Override
	public int removeTask(ITask task)
	{
		tasks.remove(task);
		return 0;
	}

	@Override
	public int startTask(ITask task)
	{
		return task.start();
	}

	@Override
	public int stopTask(ITask task)
	{
		return task.stop();
	}
}
