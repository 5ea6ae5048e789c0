/*
 * Gives every task one static thread pool of ten threads, configured once when the class loads,
 * plus a finished flag. cancel sets the flag and removes the task from the pool, and LetvAsyncTask
 * checks the flag before running or posting.
 */
package com.letv.sdk.kaixun.video.play.async;

/**
 * 任务的基础实现, 共用一个线程池
 *
 */
public abstract class LetvBaseTaskImpl implements LetvBaseTask{
	
	protected static final LetvBaseThreadPool threadPool;
	
	static {
		//简单配置线程池
		ThreadPoolOptions options = new ThreadPoolOptions();
		options.setThreadPriority(Thread.MAX_PRIORITY - 4);
		options.setThreadCount(10);
		options.setWaitTimeout(1000);
		options.setRetryOnFailure(false);
		threadPool = LetvThreadPoolFactory.createPool(options);
	}
	
	/** 标记变量 */
	protected boolean finished = false;
	
	/** 取消操作 */
	public void cancel() {
		finished = true;
		if (threadPool != null) {
			threadPool.removeTask(this);
		}
	}
	
	/** 是否完成 */
	@Override
	public boolean isFinished() {
		return finished;
	}
	
}
