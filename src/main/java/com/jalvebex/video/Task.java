/*
 * Holds the state that concrete tasks share: the result, a progress percentage, the type, a video
 * node, a name, and callbacks keyed by random ids. Each task takes its id from a static counter
 * when it is constructed. handleResult records the new result, and the percentage when it passes a
 * check, then tells every registered callback. isFinished treats COMPLETE, CANCEL and FAIL as
 * final, and anything else as still running.
 */
package com.jalvebex.video;

import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.interfaces.ITaskCallback;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class Task implements ITask
{
	ITaskCallback.TASKRESULT result = ITaskCallback.TASKRESULT.PROCESSING;
	int progress = 0;// 当前操作进度百分比
	protected TASK_TYPE		taskType = TASK_TYPE.UNKNOW;
	protected VideoNode videoNode;
	protected String  taskName;
	protected  HashMap<String,ITaskCallback> callbacks = new  HashMap<String,ITaskCallback>();// 回调信息
	protected int taskId;
	
	private final static String logTag = KasLog.identity("MTask");
	//用于生成任务id
	private static int idCounter = 0;
	
	@Override
	public TASK_TYPE getTaskType() {
		
		return this.taskType;
	}
	
	public static boolean isFinished(ITask task)
	{
		return task.getResult() == ITaskCallback.TASKRESULT.COMPLETE || task.getResult() == ITaskCallback.TASKRESULT.CANCEL
				||task.getResult() == ITaskCallback.TASKRESULT.FAIL; 
	}
	
	protected Task()
	{
		super();
		// The first task constructed gets id 0, the next 1, and so on, counted across all
		// subclasses.
		this.taskId = idCounter++;
	}
	
	@Override
	public void setVideoNode(VideoNode videoNode) {
		
		this.videoNode=videoNode;
	}
	
	@Override
	public VideoNode getVideoNode() {
		
		return this.videoNode;
	}

	@Override
	public void setSavePath(String savePath) 
	{
		// A null path leaves taskName as it was.
		if(savePath!=null){
			taskName = new String(savePath);
		}
	}
	
	@Override
	public int getProgress()
	{
		// Returns the current progress percentage.
		return this.progress;
	}
	
	@Override
	public int getId()
	{
		return this.taskId;
	}

	@Override
	public ITaskCallback.TASKRESULT getResult()
	{
		return result;
	}
	
	@Override
	public String buildMessage(ITaskCallback callback)
	{
		String key;
		// Draws random ids until one is unused, so a new callback never replaces an existing one;
		// the returned key identifies this callback.
		do{
			key = KasUtil.randomId();
		}while(callbacks.containsKey(key));
		callbacks.put(key, callback);
		return key;
	}
	
	

	@Override
	public int handleResult(ITaskCallback.TASKRESULT code, int percent,int errCode)
	{
		this.result =  code;
		// Progress is kept for percents from 0 to 100, or for any percent when the result is
		// COMPLETE, PROCESSING or START. For example, FAIL with -1 keeps the old progress, while
		// PROCESSING with -1 stores -1.
		if((percent>=0 && percent<=100 && percent != 65535) || code == ITaskCallback.TASKRESULT.COMPLETE || code == ITaskCallback.TASKRESULT.PROCESSING || code == ITaskCallback.TASKRESULT.START){
			this.progress = percent;
		}
		KasLog.debug(logTag,"task update, task id="+this.getId()+
					"result code ="+code+"percent="+percent+
					"errCode="+errCode);
		if(!callbacks.isEmpty())
			for(Map.Entry<String, ITaskCallback> entry:callbacks.entrySet()){
			// Callbacks run on the caller's thread in HashMap order and receive the raw percent,
			// even when progress was not updated.
			entry.getValue().onTaskStateChanged(this, code, percent,errCode);
		}
		return 0;
	}
}
