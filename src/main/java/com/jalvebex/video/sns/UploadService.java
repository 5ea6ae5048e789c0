/*
 * Runs queued video uploads, at most two at a time. upload builds a signed UploadThread from its
 * arguments and puts it on pendingUploads. A schedule thread wakes every 800 ms, and
 * dispatchNextUpload moves one pending upload onto a pool of two threads whenever one of two
 * semaphore permits is free; each UploadThread gives its permit back when its run ends. The static
 * instance is set only in startThreads, reached through onStart, so callers need the service
 * started first. cancelUpload closes a running upload's request or drops it from the pending
 * queue.
 */
package com.jalvebex.video.sns;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalvebex.video.config.SettingConfig;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.log.Alog;
import com.jalvebex.video.utils.KasUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;

public class UploadService extends Service {
	public static final String TAG = Alog.makeTag("UploadService");
	// 连接池线程运行的进行实际的upload操作
	private ExecutorService executor;
	// 一个单一的线程用来启动其他的线程，upload的最大并行数量是在该线程中确定的 
	UploadScheduleThread scheduleThread;

	// The static instance.
	private static UploadService instance;

	// 得到UploadService的单件实例 
	public static UploadService getInstance() {
		// Null until the first onStart and again after onDestroy.
		return instance;
	}

	Semaphore uploadPermits;
	private Queue<UploadThread> pendingUploads;
	private Queue<UploadThread> activeUploads;

	public UploadService() {
	}

	// 这里是本地调用，没有进行IPC操作所以，onBind不需要实现，直接返回null即可 
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override 
	public void onCreate() { 
		super.onCreate(); 
		// 在onCreate的时候创建一个允许并行的最大线程数量，这里会赋值一个初始值 
		Alog.log(TAG,"UploadService:[onCreate]");
		// Two permits match the two pool threads; with fair ordering, waiting acquirers are served
		// first-in, first-out.
		uploadPermits = new Semaphore(2, true);
		// Concurrent queues, because upload and cancelUpload run on caller threads while the
		// schedule thread and pool threads poll and remove.
		pendingUploads = new ConcurrentLinkedQueue<UploadThread>();
		activeUploads = new ConcurrentLinkedQueue<UploadThread>();
	} 
	@Override 
	public void onDestroy() { 
		Alog.log(TAG,"UploadService:[onDestroy]");
		// Holds the same lock as startThreads, so starting and stopping cannot interleave.
		synchronized (this)
		{
			if (null != scheduleThread)
			{
				// Setting stopped and then interrupting ends the loop without waiting out its
				// sleep.
				scheduleThread.stopped = true;
				scheduleThread.interrupt();
			}
			if (null != executor)
			{
				// shutdown lets running uploads finish but accepts no new ones.
				executor.shutdown();
			}
			if (instance == this) {
				instance = null;
			}
		}
		super.onDestroy(); 
		}
	@Override 
	public void onStart(Intent intent,int startId) { 
		super.onStart(intent, startId);
		Alog.log(TAG,"UploadService:[onStart]");
		// 使能其他的线程
		startThreads();
	}

	/**
	 * onStart can run many times; each piece is created only while it is still null, so repeated
	 * starts reuse the same thread and pool.
	 */
	private void startThreads()
	{
		synchronized (this)
		{
			// 创建调度线程以及工作线程
			if (null == scheduleThread)
			{
				scheduleThread = new UploadScheduleThread();
				scheduleThread.setName("upload thread");
				scheduleThread.setPriority(2);
				scheduleThread.start();
			}
			// 保存指向自身创建的Service的静态引用
			if (instance == null) {
				instance = this;
			}
			// 创建线程池来 执行线程
			if (null == executor)
			{
				executor = Executors.newFixedThreadPool(2,
					new UploadThreadFactory());
			}
		}
	}
	//只启动一个线程进行队列调度 
	static final class UploadScheduleThread extends Thread {
		private volatile boolean stopped;
		private Thread creatorThread;
		public UploadScheduleThread() {
			creatorThread = Thread.currentThread();
			stopped = false;
		}
		@Override
		public void run() {
			// Each pass starts at most one upload, so even with free permits a backlog drains at
			// one upload per 800 ms.
			while (!stopped) {
				if (UploadService.getInstance() != null)
				{
					UploadService.getInstance().dispatchNextUpload();
				}				
				try {
					Thread.sleep(800);
				} catch (InterruptedException e) { 
					Thread.currentThread().interrupt();
				}
			}
		}	
	}
	void dispatchNextUpload()
	{
		// Checking permits before polling leaves an upload queued while both slots are busy. Only
		// this thread acquires, so after the check the acquire returns at once.
		if (pendingUploads != null
			&& !pendingUploads.isEmpty()
			&& uploadPermits != null
			&& uploadPermits.availablePermits() > 0)
		{
				final UploadThread upload = pendingUploads.poll();
				try
				{
					// The matching release happens in UploadThread.run's finally block.
					uploadPermits.acquire();
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				try
				{
					// Once the pool is shut down, the polled upload is not run.
					if(!executor.isShutdown())
					{
						// Added before execute so a fast upload cannot finish before it is listed;
						// it is removed when its run returns or when the pool rejects it.
						activeUploads.add(upload);
						executor.execute(new Runnable() {
							@Override
							public void run() {
								try {
									// UploadThread is a Thread, but only its run body is used
									// here, on a pool thread.
									upload.run();
								} finally {
									activeUploads.remove(upload);
								}
							}
						});
					}
				} catch (RejectedExecutionException e)
				{
					activeUploads.remove(upload);
					Alog.d(TAG,e.toString());
				}catch (NullPointerException e)
				{
					Alog.d(TAG,e.toString());
				}
		}
	}
	//创建工作线程 
	static final class UploadThreadFactory implements ThreadFactory {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r);
			thread.setPriority(Thread.MIN_PRIORITY);
			// Daemon threads do not keep the process's VM alive.
			thread.setDaemon(true);
			thread.setName("upload file thread");
			return thread;
		}
	}
	public int upload(String videoPath,String thumbnailPath,String videoTitle,
			String videoDurate, String videoDescription, ITask task,int taskid)
	{
		Alog.log(TAG,"UploadService [upload]!");
		// The description is optional; every other text value and the thumbnail path must be
		// non-null.
		if (null == videoPath || null == thumbnailPath || null == videoTitle
				|| null == videoDurate || null == task) {
			Alog.log(TAG,"UploadService [upload] illegal parameter!");
			return -1;
		}
		UploadThread uploadNode = new UploadThread(); 
		String method = "video.upload";
		SNSManager snsMgr = SNSManager.getInstance();
		SNSOperator oper;
		oper = new SNSOperator();
		oper.setOptType(SNSConstants.OPT_TYPE.UPLOAD);
		oper.setHttpMethod("POST");
		oper.setUrl(SettingConfig.getInstance().getServerUrl());
		oper.setMethod(method);
		oper.setToken(snsMgr.getToken());
		oper.addParam("title", videoTitle);
		oper.addParam("duration", videoDurate);
		if(videoDescription != null)
		{
			oper.addParam("description", videoDescription);
		}
		oper.addParam("appkey", "YOUR_APP_KEY");
		//算签名
		String codeForSig = "YOUR_APP_SECRET" + KasUtil.joinParams(oper.params);
		String appSig = MD5Digest.md5Hex(codeForSig);
		oper.addParam("appsig", appSig);

		uploadNode.url = snsMgr.serverUrl;
		uploadNode.method = method;
		uploadNode.token = snsMgr.getToken();
		uploadNode.title = videoTitle;
		uploadNode.duration = videoDurate ;
		uploadNode.appKey = "YOUR_APP_KEY";
		uploadNode.appSig = appSig;
		uploadNode.filePath = videoPath;
		uploadNode.thumbnailPath = thumbnailPath;
		uploadNode.description = videoDescription;
        uploadNode.task = task;
        uploadNode.taskId = taskid;
		// 将创建的UploadThread（包含所有的post字段）加入到pending队列中 
		pendingUploads.add(uploadNode);
		return 0;
	}
public void cancelUpload(int taid)
{
	Alog.log(TAG,"UploadService [cancelUpload]!");
	//if uploading
	Iterator<UploadThread> iter;
	ClientHttpRequest req ;
	// A running upload is stopped by closing its request; before run has created the request,
	// nothing is closed.
	for (iter = activeUploads.iterator(); iter.hasNext();)
	{
		UploadThread t = iter.next();
		if (taid == t.taskId)
		{
			req = t.request;
			if (null != req)
			{
				req.close();
			}
            // Only the first entry with this task id is acted on in each queue.
            break;
		}
	}
	//if pending
	for (iter = pendingUploads.iterator(); iter.hasNext();)
	{
		UploadThread t = iter.next();
		if (taid == t.taskId)
		{
			// Removing during iteration is allowed on ConcurrentLinkedQueue, and the loop stops
			// right after.
			pendingUploads.remove(t);
            break;
		}
	}
}
}
