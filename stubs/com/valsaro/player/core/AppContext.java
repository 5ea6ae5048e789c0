/*
 * Stand-in for the Sohu/valsaro player SDK core (com.valsaro.player, a native player engine with its
 * own servers, which can't be had). It keeps what the project's com.valsaro.api facade hands it.
 */
package com.valsaro.player.core;

import android.content.Context;

public class AppContext
{
	private static Context context = null;

	public static void setContext(Context value)
	{
		context = value;
	}

	public static Context getContext()
	{
		return context;
	}
}
