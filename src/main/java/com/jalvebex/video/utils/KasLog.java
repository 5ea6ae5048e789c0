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
}
