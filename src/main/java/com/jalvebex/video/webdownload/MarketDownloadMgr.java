/*
 * Starts the background download service for an APK URL, but only when external storage reports
 * mounted, either read-write or read-only. A single shared instance is kept in a static field, and
 * both downloadApk variants put the URL under the same extra key the service reads.
 */
package com.jalvebex.video.webdownload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.jalvebex.video.utils.KasLog;

public class MarketDownloadMgr
{
	private final static String logTag = KasLog.identity("MarketDownloadMgr");
	private static MarketDownloadMgr	instance = null;
	private Context	context		    = null;
	
	public MarketDownloadMgr(Context context)
	{
		this.context = context;
	}

	/**
	 * The first call fixes the context, and later calls return the same object and ignore their
	 * argument.
	 */
	public static MarketDownloadMgr getInstance(Context context)
	{
		KasLog.info(logTag, "instance()");
		if (null == instance)
		{
			instance = new MarketDownloadMgr(context);
		}
		else
		{
			KasLog.debug(logTag, "mInstance != null");
		}
		return instance;
	}
	
	public void downloadApk(String url)
	{
		KasLog.info(logTag, "downloadAPK");
		if (!isExternalStorageAvailable()) 
		{
			KasLog.error(logTag, "sdcard not available return");
			return;
		}
		KasLog.debug(logTag, "downloadAPK url = " + url);
		Intent intent = new Intent(context, WebDownloadService.class);
		Bundle bundle = new Bundle();
		bundle.putString("webDownload.url", url);
		intent.putExtras(bundle);
		context.startService(intent);
	}
	
	// is  notification
	public void downloadApk(String url,boolean is)
	{
		KasLog.info(logTag, "downloadAPK");
		if (!isExternalStorageAvailable()) 
		{
			KasLog.error(logTag, "sdcard not available return");
			return;
		}
		KasLog.debug(logTag, "downloadAPK url = " + url);
		Intent intent = new Intent(context, WebDownloadService.class);
		// A true flag sets the action that makes the service clear its showNotification flag,
		// which suppresses progress notifications and the installer launch done by the download
		// thread.
		if(is)
		{
			intent.setAction("com.jalvebex.video.notification");
		}
		Bundle bundle = new Bundle();
		bundle.putString("webDownload.url", url);
		intent.putExtras(bundle);
		context.startService(intent);
	}
	
	
	private boolean isExternalStorageAvailable()
	{
		String externalStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState) 
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState)) 
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
