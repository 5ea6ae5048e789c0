/*
 * Static helpers shared by the service and the download threads: launching the package installer
 * for a file, changing a file's mode through the chmod command, and reading or writing an entry's
 * status, which is kept both on the object and in shared preferences keyed by URL.
 */
package com.jalvebex.video.webdownload;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.utils.KasLog;

import java.io.File;
import java.io.IOException;

public class WebDownloadUtil 
{
	// 安装apk
	public static boolean installApk(File executableFile, Context context) 
	{
		if (executableFile != null && executableFile.exists()) 
		{
			KasLog.info("WebDownloadUtil", "install....file path:" + executableFile.getPath());
			chmod("644", executableFile.getPath());
			try 
			{
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(executableFile), "application/vnd.android.package-archive");
				context.startActivity(intent);
			} catch (Exception e) 
			{
				KasLog.error("WebDownloadUtil", "file size=" + executableFile.length());
				// Unlike the download thread's own copy, a failed launch returns false here.
				return false;
			}
			KasLog.info("WebDownloadUtil", "install  over");
			return true;
		}
		return false;
	}
	public static void chmod(String permission, String path) 
	{
		try {
			// Runs chmod as a separate process and blocks until it exits. An interrupt restores
			// the thread's interrupt flag, and an IOException is only printed.
			String command = "chmod " + permission + " " + path;
			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec(command);
			try {
				process.waitFor();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} finally {
				process.destroy();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//更新状态
	public static void setStatus(Context context, WebDownloadInfo info, int status)
	{
		if(null != info)
		{
			info.status = status;
			SharedPreference_Manager.getInstance().setDownloadStatus(info.url, status);
		}
	}

	// 从preference中获取状态值， 若在检查列表时状态不匹配，更新状态。
	public static void loadStatus(Context context, WebDownloadInfo info)
	{
		if(null != info)
		{
			int status = SharedPreference_Manager.getInstance().getDownloadStatus(info.url);
			// A stored 0 is treated as no value, so the in-memory status is kept.
			if(0 != status)
			{
				info.status = status;
			}
		}
	}
}
