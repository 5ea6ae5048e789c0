/*
 * Stores tasks in a map keyed by url, held by one shared instance created on the first getInstance
 * call. Only the DOWNLOAD type has a map, so adding, fetching or removing a task of any other type
 * does nothing or returns null. Adding under a url that is already present replaces the task
 * stored there. removeTask picks the entry to drop by comparing progress values and returns that
 * entry's url.
 */
package com.jalvebex.video;

import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.utils.KasLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TaskManager {


	private static TaskManager instance= null;
	
	private HashMap<String,ITask> tasks = new HashMap<String,ITask>();
	
	
	protected TaskManager() 
	{

	}
	
	public static TaskManager getInstance()
	{
		if(instance == null)
			instance = new TaskManager();
		
		return instance;
	}

	public int  getStatus(ITask task)
	{
		return task.getFinishedSize();
	}
	
	public int getErrorCode(ITask task)
	{
		return task.getPriority();
	}
	
	private HashMap<String,ITask> getTaskMap(ITask.TASK_TYPE type){
		HashMap<String,ITask>		taskMap = null;
		// SHARE, PUBLISH and any other type leave taskMap null.
		if( type == ITask.TASK_TYPE.DOWNLOAD){
			taskMap = tasks;
		}else if( type == ITask.TASK_TYPE.SHARE){
		}else if( type == ITask.TASK_TYPE.PUBLISH){
		}
		return taskMap;
	}
	//添加一个任务
	public int addTask(String url, ITask task,ITask.TASK_TYPE type)
	{
		HashMap<String,ITask>		taskMap = getTaskMap(type);
		if(taskMap != null){
			// A task already stored under the same url is dropped and the new one takes its place.
			if(!taskMap.containsKey(url))
			{
				taskMap.put(url, task);
			}
			else{
				taskMap.remove(url);
				taskMap.put(url, task);	
			}
			KasLog.info("TaskManager", "insert task" + task.getProgress());
		}
		return 0;
	}	
	
	public String removeTask(ITask task){
		HashMap<String,ITask>		taskMap = getTaskMap(task.getTaskType());
		if(taskMap != null)
		{
			// Entries are matched by getProgress, not by identity: the first entry whose task
			// reports the same progress is removed.
			int taskId = task.getProgress();
			KasLog.info("TaskManager", "remove task" + task.getProgress());
			for(Iterator<Map.Entry<String, ITask>> iterator = taskMap.entrySet().iterator();iterator.hasNext();){
				Map.Entry<String, ITask> entry = iterator.next();
				if(entry.getValue().getProgress() == taskId)
				{
					KasLog.info("TaskManager", "=="+"remove task id:"+String.valueOf(taskId));
					String url = entry.getKey();
					iterator.remove();
					return url;
				}
			}
		}
		// Null when the type has no map or no entry matched.
		return null;
	}
	
	//取消任务
	public String cancelTask(ITask task)
	{
		getErrorCode(task);
		// Returns the url the task was stored under, or null.
		String url = removeTask(task);
		KasLog.info("TaskManager", "cancel task");
		
		return url;
		
	}
	
	//根据key和类型获取任务
	public ITask getTask(String url,ITask.TASK_TYPE type)
	{
		HashMap<String,ITask>		taskMap = getTaskMap(type);
		if(taskMap != null){
			// Null for an unknown url.
			return taskMap.get(url);
		}
		return null;
	}
	
}
