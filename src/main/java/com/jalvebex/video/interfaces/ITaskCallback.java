/*
 * Receives each task state change: the task, one TASKRESULT state, and two int arguments the
 * sender defines.
 */
package com.jalvebex.video.interfaces;

public interface ITaskCallback
{
	public void onTaskStateChanged(ITask task,TASKRESULT result,int args0,int args1);
	
	public enum TASKRESULT
	{
		/**
		 * 无状态
		 */
		NONE,
		/**
		 * 任务启动
		 */
		START,
		/**
		 * 任务处理中
		 */
		PROCESSING,
		/**
		 * 任务失败
		 */
		FAIL,
		/**
		 * 任务完成
		 */
		COMPLETE,
		/**
		 * 主动取消
		 */
		CANCEL
	}
}
