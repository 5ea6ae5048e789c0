/*
 * Holds one upload's fields, filled in by UploadService.upload, and when run on a pool thread
 * sends them as one request: text parameters, then the thumbnail file, then the video file. On
 * HTTP 200 it reads the reply and passes it to SNSManager.handleUploadResponse. Otherwise it posts
 * an upload message and reports FAIL to its task. The finally block gives back the service's
 * permit on every path, so the next pending upload can start.
 */
package com.jalvebex.video.sns;

import android.os.Process;

import com.jalvebex.video.engine.AppEngine;
import com.jalvebex.video.engine.Msg;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.interfaces.ITaskCallback;
import com.jalvebex.video.log.Alog;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class UploadThread extends Thread {
	public static final String TAG = Alog.makeTag("UploadThread");
	public UploadThread()
	{
	}
	/**
	 * Read by cancelUpload from another thread, which closes this request to stop the upload.
	 */
	ClientHttpRequest request;
	HttpURLConnection connection;
	String url;
	String method;
	String token;
	String title;
	String duration;
	String appKey;
	String appSig;
	String filePath;
	String thumbnailPath;
	String description;
	ITask  task;
	int    taskId;
	
	public boolean failed = false;
	//发布上传消息
	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		try 
		{
			request = new ClientHttpRequest(url,task,taskId);
			connection = (HttpURLConnection) request.getConnection();

			request.setParameter("method", method);
			request.setParameter("token", token);
			request.setParameter("title", title);
			request.setParameter("duration", duration);
			request.setParameter("appkey", appKey);
			request.setParameter("appsig", appSig);
			if(description != null)
			{
				request.setParameter("description", description);
			}
			
			// Each stream is closed as soon as setFile returns, so setFile must consume it before
			// then.
			FileInputStream inputStream = new FileInputStream(thumbnailPath);
			try {
				request.setFile("thumbnail", thumbnailPath, inputStream);
			} finally {
				inputStream.close();
			}
			inputStream = null;
			try {
				sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			inputStream = new FileInputStream(filePath);
			try {
				request.setFile("file", filePath, inputStream);
			} finally {
				inputStream.close();
			}
			inputStream = null;
			InputStream is = null;
			// A NullPointerException is handled like an I/O failure; the log treats it as a
			// connection closed underneath, as cancelUpload does.
			try
			{
				is = request.post();
			} catch (IOException e)
			{
				Alog.log(TAG,e.toString());
				if(null != task)
					task.notifyResult(ITaskCallback.TASKRESULT.FAIL,65535,0);
				failed = true;
				return;
			} catch (NullPointerException e)
			{
				Alog.log(TAG,"the connection has been closed");
				if(null != task)
					task.notifyResult(ITaskCallback.TASKRESULT.FAIL,65535,0);
				failed = true;
				return;
			}
			try {
				// The status is checked only after the whole body has been posted.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					byte[] buffer = new byte[1024];
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					
					int byteRead = 0;
					if(is != null)
					{
						try
						{
							// Reads in 1024-byte chunks until read returns -1 or 0.
							while((byteRead = is.read(buffer)) > 0)
							{
								baos.write(buffer, 0, byteRead);
							}
						} catch (IOException e)
						{
							Alog.log(TAG,"the exception is :"+e.toString());
							throw e;
						}
					}
					// Decoded with the platform default charset; an empty reply is not passed on.
					String result = new String(baos.toByteArray());
					if(null != result && result.length() != 0)
					{
						SNSManager.getInstance().handleUploadResponse(result, task,filePath,token);
					}
				}
				else
				{
					// Code 502 marks a non-200 status, and 503 below marks an I/O error while
					// reading the reply.
					AppEngine.msgPump.postMsg(new Msg(IMsg.TYPE.TYPE_UPLOAD,502,0,null));
					if(null != task)
						task.notifyResult(ITaskCallback.TASKRESULT.FAIL,65535,0);
					failed = true;
				}
			} catch (IOException e) {
				Alog.log(TAG,"UploadNode [run] exception caught!");
				Alog.log(TAG,"the exception is :"+e.toString());
				AppEngine.msgPump.postMsg(new Msg(IMsg.TYPE.TYPE_UPLOAD,503,0,null));
				if(null != task)
					task.notifyResult(ITaskCallback.TASKRESULT.FAIL,65535,0);
				failed = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			Alog.log(TAG,e.toString());
			if(null != task)
				task.notifyResult(ITaskCallback.TASKRESULT.FAIL,65535,0);
			failed = true;
		}catch (Error e)
		{
			Alog.log(TAG,"the user cancel file upload operation");
			failed = true;
		}
		finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
			if(null != request)
			{
				request.close();
				request = null;
			}
			connection = null;
			// finally also runs on the early returns after a failed post, so every run gives back
			// exactly one permit. This needs the service instance to still exist.
			UploadService.getInstance().uploadPermits.release();
			try {
				this.finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
