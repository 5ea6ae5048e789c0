/*
 * Downloads one queued URL on its own thread into a .tmp file, renames it to the entry's .apk path
 * when complete and marks the entry 130. While reading, it polls the status in shared preferences
 * and aborts once that is no longer 123, which is how the cancel broadcast stops it. Progress and
 * failure notifications, and the installer launch, happen only when the entry's showNotification
 * flag is set.
 */
package com.jalvebex.video.webdownload;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.utils.KasLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * download thread
 */

public class WebDownloadThread extends Thread
{
	private String downloadDir  = KasGlobalDef.thumbCacheDir;
	private Context	context		= null;
	private WebDownloadInfo info  = null;
	private boolean showProgress =  true;
	
	public WebDownloadThread(Context context, WebDownloadInfo info)
	{
		this.context = context;
		this.info = info;
	}

	@Override
	public void run()
	{
		KasLog.debug("WebDownloadThread", "Download Thread start");
		if (info == null)
		{
			KasLog.error("WebDownloadThread", "Info is null!");
			return;
		}

		// A false result leaves the status as downloadFile set it: 120 on failure, or the value
		// that caused the abort.
		if (downloadFile(info.url))
		{
			File file = info.file;
			if (file != null && file.exists())
			{
				WebDownloadUtil.setStatus(context, info, 130);
				if(info.isShowNotification())
				{
					installApk(file);
				}
			}
			else
			{
				KasLog.error("WebDownloadThread", "Download file Error");
			}
		}
	}

	// download File, the file associated with url get Integer type, suffix with tmp(e.g. 10000.tmp)
	// after download finished, the name of the file will be changed (e.g. 10000.apk)
	@SuppressWarnings("resource")
	private boolean downloadFile(String url)
	{
		KasLog.info("WebDownloadThread", "downloadFile");
		long total = 0;
		URL myUrl;
		InputStream is = null;
		FileOutputStream out = null;
		URLConnection conn;
		File tmpFile = null;
		long length = 0;
		long currentTime = 0;
		long oldTime = 0;
		int percent, oldPercent = 0;
		try 
		{
			myUrl = new URL(url);
			conn = myUrl.openConnection();
			length = conn.getContentLength();
			is = conn.getInputStream();
			if (is != null)
			{
				KasLog.info("WebDownloadThread", "Stream is not null");
			}
			tmpFile = new File(downloadDir + url.hashCode() + ".tmp");
			out = new FileOutputStream(tmpFile);
			// Reads in 10240-byte chunks until read returns 0 or -1. out is never reassigned, so
			// the loop ends only through that break or an exception.
			byte buffer[] = new byte[10240];
			while((out != null))
			{
				int len = is.read(buffer);
				if (len <= 0)
				{
					break;
				}
				total += len;
				// 写入文件
				out.write(buffer, 0, len);
				// For a known length, status is checked and progress shown either at completion or
				// once more than 1500 ms have passed since the last update; the percentage
				// difference is not negative because total only grows. Example: length 2000000 and
				// total 500000 give 100*500000/2000000 = 25%.
				currentTime = System.currentTimeMillis();
				// 每1.5秒更新一次状态及UI,减少更新频率
				if (length != 0 && 
						(total == length || 
								((100 * total / length) - oldPercent >= 0 && currentTime - oldTime > 1500)))
				{
					// Any status other than 123, such as 125 written by the receiver, closes both
					// streams and returns false, leaving the .tmp file in place.
					WebDownloadUtil.loadStatus(context, info);
					// 当前 若状态不为正常下载，关闭stream 下载结束
					if (info.status != 123)
					{
						//取消下载后状态栏取消
						WebViewDownloadNotify.getInstance().cancelNotification(info);
						out.close();
						closeQuietly(is);
						KasLog.error("WebDownloadThread", "info.status cancel!");
						return false;
					}
					percent = (int) (100 * total / length);
					if (showProgress && info != null && info.isShowNotification())
					{
						//show progress
						WebViewDownloadNotify.getInstance().showProgress(percent, info);
					}
					oldTime = currentTime;
					oldPercent = percent;
				}
			}
			if (is != null)
			{
				is.close();
			}
			if (out != null)
			{
				out.close();
			}
			KasLog.info("WebDownloadThread", "-------finish----");
		} 
		catch (Exception e) 
		{
			// Any exception from the URL, the connection or the file marks the entry 120 and
			// deletes the partial .tmp file.
			WebDownloadUtil.setStatus(context, info, 120);
			if (showProgress && info != null && info.isShowNotification()) 
			{
				WebViewDownloadNotify.getInstance().showFailed(info);
			}
			KasLog.error("WebDownloadThread", "downloadFile onFailed!");
			closeQuietly(out);
			closeQuietly(is);
			if (tmpFile != null && tmpFile.exists()) 
			{
				tmpFile.delete();
			}
			e.printStackTrace();
			return false;
		}

		// fully download, rename file
		if ((total == length || length < 0) && renameTempFile(tmpFile, url))
		{
			// Reached only when the byte count matches the reported length, or the length is
			// unknown (-1 from getContentLength), and the rename succeeded; anything else marks
			// 120.
			return true;
		}
		else
		{
			WebDownloadUtil.setStatus(context, info, 120);
			if (showProgress && info != null && info.isShowNotification())
			{
				WebViewDownloadNotify.getInstance().showFailed(info);
			}
			return false;
		}
	}

	// 安装apk
	private boolean installApk(File executableFile)
	{
		if (executableFile != null && executableFile.exists())
		{
			KasLog.info("WebDownloadThread", "install....file path:" + executableFile.getPath());
			// Mode 644 makes the file readable by other users, including the installer app that
			// the view intent opens.
			chmod("644", executableFile.getPath());
			try
			{
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(executableFile), "application/vnd.android.package-archive");
				context.startActivity(intent);
			}
			catch (Exception e)
			{
				// A failed startActivity is only logged here, and the method still returns true.
				KasLog.error("WebDownloadThread", "file size=" + executableFile.length());
			}
			KasLog.info("WebDownloadThread", "install  over");
			return true;
		}
		return false;
	}
	private static void chmod(String permission, String path)
	{
		WebDownloadUtil.chmod(permission, path);
	}
	private static void closeQuietly(Closeable c)
	{
		if (c != null)
		{
			try
			{
				c.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	// rename temp suffix
	private boolean renameTempFile(File tmpFile, String url)
	{
		File outputFile = info.file;
		if (tmpFile != null && outputFile != null)
		{
			// renameTo returns false rather than throwing when the move fails, and downloadFile
			// treats that as a failed download.
			return tmpFile.renameTo(outputFile);

		}
		return false;
	}
}
