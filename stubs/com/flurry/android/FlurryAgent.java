// Stand-in for the Flurry analytics SDK's FlurryAgent: analytics is an outside service; this records and sends nothing.
package com.flurry.android;

import java.util.Map;

import android.content.Context;

public final class FlurryAgent
{
	private FlurryAgent()
	{
	}

	public static void setCaptureUncaughtExceptions(boolean capture)
	{
	}

	public static void setLogEnabled(boolean enabled)
	{
	}

	public static void setLogLevel(int level)
	{
	}

	public static void setReportLocation(boolean report)
	{
	}

	public static void onStartSession(Context context, String apiKey)
	{
	}

	public static void onEndSession(Context context)
	{
	}

	public static void logEvent(String event)
	{
	}

	public static void logEvent(String event, Map<String, String> params)
	{
	}

	public static void logEvent(String event, Map<String, String> params, boolean timed)
	{
	}

	public static void endTimedEvent(String event)
	{
	}
}
