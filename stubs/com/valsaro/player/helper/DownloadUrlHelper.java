/*
 * Stand-in for the Sohu/valsaro player SDK core (com.valsaro.player, a native player engine with its
 * own servers, which can't be had). It keeps what the project's com.valsaro.api facade hands it.
 */
package com.valsaro.player.helper;

import android.content.Context;

/** Where the SDK's player app is downloaded from; no such server here, so none. */
public class DownloadUrlHelper
{
	public static String[] getDownloadUrls(Context context)
	{
		return null;
	}
}
