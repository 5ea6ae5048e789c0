package com.jalvebex.video.interfaces;

import com.jalvebex.video.Task;
import com.jalvebex.video.config.SettingConfig;
import com.jalvebex.video.consts.VideoNode;

/**
 * The task base of the engine's downloads, shares and publishes: the app's Task, holding the
 * engine's VideoNode, and reporting through the callbacks that Task keeps.
 */
public abstract class MTask extends Task
{
	/** The engine's node this task works on. */
	protected VideoNode videoNode;
	/** The percent last reported, 0..100. */
	protected int percent = 0;

	/** The account the task was started under. */
	protected String owner;

	protected MTask()
	{
		super();
		owner = SettingConfig.getInstance().getAccount();
	}

	@Override
	public String getOwner()
	{
		return owner;
	}

	/** A task stopped by the user (stop or cancel reported CANCEL). */
	public static boolean isStopped(ITask task)
	{
		return task.getResult() == ITaskCallback.TASKRESULT.CANCEL;
	}

	public void setVideoNode(VideoNode node)
	{
		this.videoNode = node;
	}

	public void setNode(VideoNode node)
	{
		setVideoNode(node);
	}

	public VideoNode getNode()
	{
		return videoNode;
	}

	public int getId()
	{
		return taskId;
	}

	public int getTaskId()
	{
		return taskId;
	}

	public TASK_TYPE getType()
	{
		return taskType;
	}

	public void setCallback(ITaskCallback callback)
	{
		buildMessage(callback);
	}

	public void addCallback(ITaskCallback callback)
	{
		buildMessage(callback);
	}

	/** Records the result and hands it to every callback. */
	public void notifyResult(ITaskCallback.TASKRESULT result, int percent, int errCode)
	{
		if (percent >= 0 && percent <= 100)
			this.percent = percent;
		handleResult(result, percent, errCode);
	}

	public void notifyTaskResult(ITaskCallback.TASKRESULT result, int percent, int errCode)
	{
		notifyResult(result, percent, errCode);
	}

	/** The percent done of this task. */
	@Override
	public int getProgress()
	{
		return percent;
	}

	@Override
	public int getPriority()
	{
		return 0;
	}

	@Override
	public int getTotalSize()
	{
		return videoNode != null ? (int) videoNode.totalBytes : 0;
	}

	@Override
	public int getFinishedSize()
	{
		return videoNode != null ? (int) videoNode.currentBytes : 0;
	}

	public int resume()
	{
		return start();
	}

	public int cancel()
	{
		return stop();
	}
}
