/*
 * Stand-in for the Sohu/valsaro player SDK core (com.valsaro.player, a native player engine with its
 * own servers, which can't be had). It keeps what the project's com.valsaro.api facade hands it.
 */
package com.valsaro.player.playermanager;

public class PlayerEventListener
{
	/** Player events: buffering percent, errors (8454144 on), notices (8388608 on). */
	public interface OnEventListener
	{
		void onBuffering(int percent);

		void onError(int what, int extra);

		void onNotify(int what, int extra);
	}

	/** The app's hook into the player's frames; the stand-in calls none. */
	public interface PlayerCallback
	{
	}
}
