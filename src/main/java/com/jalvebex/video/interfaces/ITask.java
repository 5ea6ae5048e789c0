package com.jalvebex.video.interfaces;

import com.jalvebex.video.datastruct.VideoNode;

public interface ITask
{
	public VideoNode getVideoNode();
	public void setVideoNode(VideoNode node);
	/**
	 * 获取进度
	 */
	public int getProgress();
	public void setSavePath(String savePath);
	public TASK_TYPE getTaskType();
	/**
	 * 获取该任务的优先级
	 */
	public int getPriority();
	/**
	 * 获取任务状态
	 */
	public ITaskCallback.TASKRESULT getResult();
	/**
	 * 处理任务结果
	 * @param result
	 * @param args0 不用时，填0
	 * @param args1 不用时，填0
	 */
	public int handleResult(ITaskCallback.TASKRESULT result, int args0, int args1);
	/**
	 * 任务创建消息
	 */
	public String buildMessage(ITaskCallback callback);
	/**
	 * 获取该任务的总大小，不存在为0 
	 */
	public int getTotalSize();
	/**
	 * 获取该任务已经完成的数量
	 */
	public int getFinishedSize();
	/**
	 * Starts the task (the task engine's startTask); returns 0 when it started.
	 */
	public int start();
	/**
	 * Stops the task (the task engine's stopTask); returns 0 when it stopped.
	 */
	public int stop();

	/** The task's id, unique in the process. */
	public int getId();

	/** The engine's own node of this task; only the engine's tasks (MTask) hold one. */
	public default com.jalvebex.video.consts.VideoNode getNode()
	{
		return null;
	}

	/** The account the task was started under; only the engine's tasks (MTask) record one. */
	public default String getOwner()
	{
		return null;
	}

	public default String getUser()
	{
		return getOwner();
	}

	public default String getTaskUser()
	{
		return getOwner();
	}

	public default String getAccount()
	{
		return getOwner();
	}

	public default TASK_TYPE getType()
	{
		return getTaskType();
	}

	/** Registers a callback for the task's results. */
	public default void setCallback(ITaskCallback callback)
	{
		buildMessage(callback);
	}

	public default void addCallback(ITaskCallback callback)
	{
		buildMessage(callback);
	}

	/** Records a result and hands it to the callbacks. */
	public default void notifyResult(ITaskCallback.TASKRESULT result, int percent, int errCode)
	{
		handleResult(result, percent, errCode);
	}

	public default void setResult(ITaskCallback.TASKRESULT result, int percent, int errCode)
	{
		handleResult(result, percent, errCode);
	}
	/**
	 * The kind of work a task does, as returned by getTaskType().
	 */
	public enum TASK_TYPE
	{
		/**
		 * The only value not tied to download, publish or share work.
		 */
		UNKNOW,
		/**
		 * 下载任务
		 */
		DOWNLOAD,
		/**
		 * 发布任务
		 */
		PUBLISH,
		/**
		 * 分享任务
		 */
		SHARE
	}
}
