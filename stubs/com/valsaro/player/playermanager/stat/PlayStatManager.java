/*
 * Stand-in for the Sohu/valsaro player SDK core (com.valsaro.player, a native player engine with its
 * own servers, which can't be had). It keeps what the project's com.valsaro.api facade hands it.
 */
package com.valsaro.player.playermanager.stat;

import com.valsaro.player.playermanager.item.PlayItem;

/** Play statistics (views, heart beats, ends) for the app's listener. */
public class PlayStatManager
{
	public interface PlayStatListener
	{
		void onVV(PlayItem play);

		void onRealVV(PlayItem play, int duration);

		void onHeartBeat(PlayItem play, int time);

		void onEnd(PlayItem play, int time, boolean normalEnd);
	}

	private static final PlayStatManager instance = new PlayStatManager();
	private PlayStatListener listener = null;

	public static PlayStatManager getInstance()
	{
		return instance;
	}

	public void setListener(PlayStatListener listener)
	{
		this.listener = listener;
	}
}
