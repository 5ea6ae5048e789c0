/*
 * Stand-in for a piece of the native Sohu player SDK (its decoder and GL renderer can't be had).
 */
package com.sohu.player;

import android.util.Log;

/** The SDK's logger: hands on to android.util.Log. */
public class DLog
{
	private static final String TAG = "SohuPlayer";

	public static void v(String tag, String msg) { Log.v(tag, msg); }

	public static void d(String tag, String msg) { Log.d(tag, msg); }

	public static void i(String tag, String msg) { Log.i(tag, msg); }

	public static void w(String tag, String msg) { Log.w(tag, msg); }

	public static void e(String tag, String msg) { Log.e(tag, msg); }

	public static void e(String msg) { Log.e(TAG, msg); }
}
