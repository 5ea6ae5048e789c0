/*
 * Stand-in for the Sohu/valsaro player SDK core (com.valsaro.player, a native player engine with its
 * own servers, which can't be had). It keeps what the project's com.valsaro.api facade hands it.
 */
package com.valsaro.player.util;

public class SdkStateManager
{
	private static final SdkStateManager instance = new SdkStateManager();
	private boolean closed = false;

	public static SdkStateManager getInstance()
	{
		return instance;
	}

	public void setClosed(boolean closed)
	{
		this.closed = closed;
	}

	public boolean isClosed()
	{
		return closed;
	}
}
