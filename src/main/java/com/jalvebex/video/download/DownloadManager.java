package com.jalvebex.video.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.Task;
import com.jalvebex.video.database.SQLite_Download;
import com.jalvebex.video.interfaces.ITask;

import java.io.File;

/**
 * The download task of one video of the download list (the inbox row its VideoNode names). The
 * managers register it in TaskManager under KasUtil.getTaskKey(row id); DownloadService finds it
 * there, prepares it and hands it the download threads' progress through handleResult.
 */
public class DownloadManager extends Task
{
	public enum STATUS
	{
		WAITING,
		DOWNLOADLING,
		STOPPED
	}

	private STATUS status = STATUS.WAITING;
	private int errorCode = 0;

	private DownloadManager()
	{
		taskType = TASK_TYPE.DOWNLOAD;
	}

	public static ITask createTask()
	{
		return create();
	}

	public static DownloadManager create()
	{
		return new DownloadManager();
	}

	public void setStatus(STATUS status)
	{
		this.status = status;
	}

	public STATUS getStatus()
	{
		return status;
	}

	/** Makes the save folder that setSavePath named, before a thread writes into it. */
	public void prepareDownload()
	{
		if (taskName != null)
		{
			File dir = new File(taskName);
			if (!dir.isDirectory() && !dir.mkdirs())
			{
				errorCode = 492;
			}
		}
	}

	/** The last error status (492 when the save folder can't be made), 0 when none. */
	@Override
	public int getPriority()
	{
		return errorCode;
	}

	@Override
	public int getTotalSize()
	{
		return videoNode == null ? 0 : (int) videoNode.mlTotal_bytes;
	}

	/**
	 * Asked by TaskManager.getStatus right after a task is registered: a task that is not yet
	 * downloading wakes the download service, which picks up the row.
	 */
	@Override
	public int getFinishedSize()
	{
		if (status != STATUS.DOWNLOADLING)
		{
			start();
		}
		return videoNode == null ? 0 : (int) videoNode.mlCurrent_bytes;
	}

	@Override
	public int start()
	{
		Context context = KasConfigManager.application;
		if (context == null)
		{
			return -1;
		}
		context.startService(new Intent(context, DownloadService.class));
		return 0;
	}

	/** Pauses the row (status 194); the running thread stops at its next read. */
	@Override
	public int stop()
	{
		Context context = KasConfigManager.application;
		if (context == null || videoNode == null)
		{
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put("status", 194);
		context.getContentResolver().update(SQLite_Download.CONTENT_URI, values, "_id = ?",
				new String[] { String.valueOf(videoNode.miId) });
		status = STATUS.STOPPED;
		return 0;
	}
}
