package com.letv.ads.util;

import android.util.Log;

/**
 * The ad library's debug log.
 */
public class LogInfo {

	public static void log(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
