// Stand-in for the nearby-sharing SDK's internal SdkLog: the SDK's log, written to android.util.Log.
package com.lenovo.anyshare.sdk.internal;

import android.util.Log;

public final class SdkLog
{
	private SdkLog()
	{
	}

	public static void d(String tag, String msg)
	{
		Log.d(tag, msg);
	}

	public static void debug(String tag, String msg)
	{
		Log.d(tag, msg);
	}

	public static void warn(String tag, String msg)
	{
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg)
	{
		Log.e(tag, msg);
	}
}
