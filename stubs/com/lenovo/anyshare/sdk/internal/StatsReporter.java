// Plain stand-in for the nearby-sharing SDK's usage statistics (a reporting service that is not
// rebuilt): it logs the events it is given and sends nothing.
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

import java.util.List;

public final class StatsReporter
{
	private static final String TAG = "SDK.Stats";
	public static boolean enabled = false;
	private static StatsReporter instance;

	public static synchronized StatsReporter getInstance()
	{
		if (instance == null)
		{
			instance = new StatsReporter();
		}
		return instance;
	}

	public static synchronized void release()
	{
		instance = null;
	}

	public void register(Context context, List<AppInfo> apps)
	{
		SdkLog.debug(TAG, "registered " + apps.size() + " app(s)");
	}

	public void flush()
	{
	}

	public void onEvent(Context context, String event)
	{
		onEventWithLabel(context, event, null);
	}

	public void onEventWithLabel(Context context, String event, String label)
	{
		if (enabled)
		{
			SdkLog.debug(TAG, event + (label == null ? "" : " " + label));
		}
	}

	public void onCustomEvent(Context context, String event, String value)
	{
		onEventWithLabel(context, event, value);
	}
}
