// Stand-in for the nearby-sharing SDK's internal Logger: the SDK's log, written to android.util.Log.
package com.lenovo.anyshare.sdk.internal;

import android.util.Log;

public final class Logger
{
	private Logger()
	{
	}

	public static void debug(String tag, String msg)
	{
		Log.d(tag, msg);
	}

	public static void debug(String tag, Throwable e)
	{
		Log.d(tag, String.valueOf(e), e);
	}

	public static void info(String tag, String msg)
	{
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg)
	{
		Log.w(tag, msg);
	}

	public static void warn(String tag, Throwable e)
	{
		Log.w(tag, String.valueOf(e), e);
	}

	public static void error(String tag, String msg)
	{
		Log.e(tag, msg);
	}
}
