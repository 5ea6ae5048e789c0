/*
 * Stand-in for the Sohu/valsaro player SDK core (com.valsaro.player, a native player engine with its
 * own servers, which can't be had). It keeps what the project's com.valsaro.api facade hands it.
 */
package com.valsaro.player.sdk;

import android.content.Context;

import com.valsaro.player.core.AppContext;

public class SdkManager
{
	private static final SdkManager instance = new SdkManager();

	public static SdkManager getInstance()
	{
		return instance;
	}

	/** The context SohuPlayerSDK.init gave. */
	public static Context getContext()
	{
		return AppContext.getContext();
	}

	public void prepare(Context context) { }

	public void setup(Context context) { }

	public void initialize() { }
}
