package com.jalvebex.video.providers.downloads;

import android.util.Log;

/**
 * Settings shared by the providers, under the "DownloadManager" log tag that they log with.
 */
public class Constants
{
	public static final String TAG = "DownloadManager";

	/** Whether the providers log their verbose traces (adb shell setprop log.tag.DownloadManager VERBOSE). */
	public static final boolean LOGV = Log.isLoggable(TAG, Log.VERBOSE);
}
