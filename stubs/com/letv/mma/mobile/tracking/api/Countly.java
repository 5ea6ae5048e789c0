// Stand-in for the MMA ad tracking SDK's Countly (third-party ad measurement, an outside service):
// it sends and records nothing; a click address is handed back as it came.
package com.letv.mma.mobile.tracking.api;

import android.content.Context;

public class Countly
{
	private static final Countly instance = new Countly();

	/** The one tracker. */
	public static Countly a()
	{
		return instance;
	}

	/** Starts the tracker with the app's key. */
	public void a(Context context, String key)
	{
	}

	/** Turns the tracker's log on or off. */
	public void a(boolean debug)
	{
	}

	/** Sends an event (an ArkModel) for a tracking address. */
	public void a(String url, Object model)
	{
	}

	/** The click address to open for an ad's click address. */
	public String b(String url, Object model)
	{
		return url;
	}

	/** Records the server time of an ad answer. */
	public void a(long serverTime, Long spendTime)
	{
	}
}
