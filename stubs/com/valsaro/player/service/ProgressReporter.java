/*
 * Stand-in for the Sohu/valsaro player SDK core (com.valsaro.player, a native player engine with its
 * own servers, which can't be had). It keeps what the project's com.valsaro.api facade hands it.
 */
package com.valsaro.player.service;

/** Reports watch progress to the SDK's server; none here. */
public class ProgressReporter
{
	private static final ProgressReporter instance = new ProgressReporter();

	public static ProgressReporter getInstance()
	{
		return instance;
	}

	public void onProgress() { }
}
