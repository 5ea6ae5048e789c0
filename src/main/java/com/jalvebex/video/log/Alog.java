package com.jalvebex.video.log;

import com.jalvebex.video.utils.KasLog;

/**
 * The log under the name the older screens and the engine use: every level goes to KasLog, which
 * writes through android.util.Log while logging is enabled.
 */
public class Alog {
	/** Extra checks of the video view that only run while debugging. */
	public static boolean debugMode = false;

	public static String makeTag(String name) {
		return KasLog.identity(name);
	}

	public static String tag(String name) {
		return makeTag(name);
	}

	public static String getTag(String name) {
		return makeTag(name);
	}

	public static void verbose(String tag, String msg) {
		KasLog.verbose(tag, msg);
	}

	public static void v(String tag, String msg) {
		verbose(tag, msg);
	}

	public static void trace(String tag, String msg) {
		verbose(tag, msg);
	}

	public static void debug(String tag, String msg) {
		KasLog.debug(tag, msg);
	}

	public static void d(String tag, String msg) {
		debug(tag, msg);
	}

	public static void log(String tag, String msg) {
		debug(tag, msg);
	}

	public static void info(String tag, String msg) {
		KasLog.info(tag, msg);
	}

	public static void i(String tag, String msg) {
		info(tag, msg);
	}

	public static void warn(String tag, String msg) {
		KasLog.warning(tag, msg);
	}

	public static void error(String tag, String msg) {
		KasLog.error(tag, msg);
	}

	public static void logError(String tag, String msg) {
		error(tag, msg);
	}
}
