package com.jalvebex.video.autoupgrade;

import com.jalvebex.video.utils.KasLog;

/**
 * The upgrade module's log: the app's log (KasLog) under the names the upgrade and parser code call.
 */
public class ULog
{
	/** The upgrade module logs only while this is on (UpdateManager.setDebug). */
	public static boolean enabled = false;

	public static void debug(String tag, String msg)
	{
		if (enabled)
			KasLog.debug(tag, msg);
	}

	public static void info(String tag, String msg)
	{
		if (enabled)
			KasLog.info(tag, msg);
	}

	public static void error(String tag, String msg)
	{
		if (enabled)
			KasLog.error(tag, msg);
	}

	public static void log(String tag, String msg)
	{
		debug(tag, msg);
	}
}
