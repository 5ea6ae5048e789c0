/*
 * Stand-in for the Sohu/valsaro player SDK core (com.valsaro.player, a native player engine with its
 * own servers, which can't be had). It keeps what the project's com.valsaro.api facade hands it.
 */
package com.valsaro.player.playermanager;

public class PlayerControlFactory
{
	private static PlayerControl control = null;

	/** The one player of the process. */
	public static synchronized PlayerControl getPlayerControl()
	{
		if (control == null) {
			control = new PlayerControl();
		}
		return control;
	}
}
