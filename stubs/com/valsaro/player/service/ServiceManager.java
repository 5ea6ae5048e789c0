/*
 * Stand-in for the Sohu/valsaro player SDK core (com.valsaro.player, a native player engine with its
 * own servers, which can't be had). It keeps what the project's com.valsaro.api facade hands it.
 */
package com.valsaro.player.service;

import android.content.Context;

/** The SDK's background services; none run here. */
public class ServiceManager
{
	private static ServiceManager instance = null;

	public static synchronized ServiceManager getInstance(Context context)
	{
		if (instance == null) {
			instance = new ServiceManager();
		}
		return instance;
	}

	public void start() { }
}
