package com.jalvebex.video.utils;

import android.util.Log;

/**
 * Wraps android.util.Log and stays silent until setEnabled(true). Logging is off by default.
 */
public class KasLog 
{
	private static boolean enabled = false;

	public static void setEnabled(boolean b)
	{
		enabled = b;
	}

	public static boolean isEnabled()
	{
		return enabled;
	}
	public static String identity(String tag)
	{
		return tag;
	}
	public static void info(String tag, String msg) 
	{
		// A null tag or message is dropped rather than passed to Log.
		if (enabled && tag != null && msg != null)
			Log.i(tag, msg);
	}

	public static void debug(String tag, String msg) 
	{
		if (enabled && tag != null && msg != null)
			Log.d(tag, msg);
	}

	public static void verbose(String tag, String msg) 
	{
		if (enabled && tag != null && msg != null)
			Log.v(tag, msg);
	}

	public static void error(String tag, String msg) 
	{
		if (enabled && tag != null && msg != null)
			Log.e(tag, msg);
	}

	public static void warning(String tag, String msg) 
	{
		if (enabled && tag != null && msg != null)
			Log.w(tag, msg);
	}

	/** The tag a class logs under, in each of the names the callers use. */
	public static String makeTag(String tag)
	{
		return identity(tag);
	}

	public static String makeLogTag(String tag)
	{
		return identity(tag);
	}

	public static String getTag(String tag)
	{
		return identity(tag);
	}

	public static void log(String tag, String msg)
	{
		debug(tag, msg);
	}

	public static void v(String tag, String msg)
	{
		verbose(tag, msg);
	}

	public static void warn(String tag, String msg)
	{
		warning(tag, msg);
	}

	public static void i(String tag, String msg)
	{
		info(tag, msg);
	}

	public static void d(String tag, String msg)
	{
		debug(tag, msg);
	}

	public static void e(String tag, String msg)
	{
		error(tag, msg);
	}

	public static void logInfo(String tag, String msg)
	{
		info(tag, msg);
	}

	public static void logDebug(String tag, String msg)
	{
		debug(tag, msg);
	}

	public static void logError(String tag, String msg)
	{
		error(tag, msg);
	}

	public static String createTag(String tag)
	{
		return identity(tag);
	}

	/** Whether logging is on (a debug build or the debug switch). */
	public static boolean isDebug()
	{
		return isEnabled();
	}
}
