/*
 * Stand-in for the Sohu/valsaro player SDK core (com.valsaro.player, a native player engine with its
 * own servers, which can't be had). It keeps what the project's com.valsaro.api facade hands it.
 */
package com.valsaro.player.config;

import android.content.Context;

/** Fetches the SDK's remote configuration; no such server here. */
public class ConfigManager
{
	private static ConfigManager instance = null;

	public static synchronized ConfigManager getInstance(Context context)
	{
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	public void start() { }
}
