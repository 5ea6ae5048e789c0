/*
 * Stand-in for the Sohu/valsaro player SDK core (com.valsaro.player, a native player engine with its
 * own servers, which can't be had). It keeps what the project's com.valsaro.api facade hands it.
 */
package com.valsaro.player.util;

import android.util.Log;

public class Logger
{
	public static void debug(String tag, String msg)
	{
		Log.d(tag, msg);
	}

	/** Logs the message with the stack that led to it. */
	public static void trace(String tag, String msg, Throwable where)
	{
		Log.d(tag, msg, where);
	}
}
