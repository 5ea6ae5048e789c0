/*
 * Minimal async task that runs on the shared pool. execute calls onPreExecute on the caller's
 * thread and then queues the task; start runs doInBackground on whatever thread calls it. Progress
 * and the result are posted to the main thread, or run directly when already on it. The finished
 * flag gates each step: after cancel no more progress is posted and onPostExecute is skipped.
 * Overrides of onPostExecute must call super so finished is set and a second start returns false.
 */
package com.letv.sdk.kaixun.video.play.async;

import android.os.Handler;
import android.os.Looper;

/**
 * 异步任务封装类
 *
 * @param <Progress>
 * @param <Result>
 */
public abstract class LetvAsyncTask<Progress, Result> extends LetvBaseTaskImpl{
	
	/** 主线程的 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	
	public final void execute() {
		//用户操作前
		onPreExecute();
		//加入线程池
		threadPool.addTask(this);
	}
	
	protected void onPreExecute() {
		
	}
	
	protected abstract Result doInBackground();

	protected void onPostExecute(Result result) {
		finished = true;
	}
	
	protected void onProgressUpdate(Progress... values) {
		
	}
	
	protected final void publishProgress(final Progress... values) {
		if (!finished) {
			postToMain(new Runnable() {
				@Override
				public void run() {
					onProgressUpdate(values);
				}
			});
		}
	}
	
	private void postToMain(Runnable r) {
		if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
			mainHandler.post(r);
		} else {
			r.run();
		}
	}

	@Override
	public boolean start() {
		if (!finished) {
			//启动异步任务
			final Result result = doInBackground();
			postToMain(new Runnable() {
				@Override
				public void run() {
					if (!finished) {
						onPostExecute(result);
					}
				}
			});
			return true;
		}
		return false;
	}
}
