package com.letv.adlib.managers.debugger;

import android.util.Log;

/**
 * The ad library's log. Debug lines show only while isDebug is on; errors always.
 */
public class ARKDebugManager {

	private static final String TAG = "ARK";

	public static boolean isDebug = false;

	public static void log(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void logInfo(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void logDebug(String msg) {
		if (isDebug) {
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void logError(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void logError(String msg, Throwable e) {
		Log.e(TAG, String.valueOf(msg), e);
	}

	public static void logException(String msg, Throwable e) {
		Log.e(TAG, String.valueOf(msg), e);
	}
}
