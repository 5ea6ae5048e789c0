package com.letv.sdk.kaixun.video.play.utils;

import android.util.Log;

/**
 * The play SDK's debug log.
 */
public class LogInfo {

	public static void log(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
