package com.jalvebex.video.interfaces;

import com.jalvebex.video.datastruct.VideoNode;

public interface IVideoCallback
{
	/**
	 * Reports an action of the given task kind on node. extra carries any added text.
	 */
	public void onTaskAction(VideoNode node,ITask.TASK_TYPE type,String extra);
	public void onInfo(String msg);
	/**
	 * 状态改变的反馈
	 * @param percent 进度
	 * @param state 状态
	 * @param isShot 是摄影还是秀场
	 */
	public void onPlayStateChanged(int percent,int state,boolean isShot);

	/**
	 * An unfinished download or share that the engine's inbox and outbox tables hold for the
	 * account. Only the engine's managers resume such tasks; other callbacks take no action.
	 */
	public default void onTaskEvent(com.jalvebex.video.consts.VideoNode node, ITask.TASK_TYPE type, String account)
	{
	}
}
