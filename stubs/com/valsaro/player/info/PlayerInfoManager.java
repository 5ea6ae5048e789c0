/*
 * Stand-in for the Sohu/valsaro player SDK core (com.valsaro.player, a native player engine with its
 * own servers, which can't be had). It keeps what the project's com.valsaro.api facade hands it.
 */
package com.valsaro.player.info;

public class PlayerInfoManager
{
	private static final PlayerInfoManager instance = new PlayerInfoManager();
	private String playerVersion = null;

	public static PlayerInfoManager getInstance()
	{
		return instance;
	}

	public void setPlayerVersion(String version)
	{
		playerVersion = version;
	}
}
