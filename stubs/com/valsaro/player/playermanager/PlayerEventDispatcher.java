/*
 * Stand-in for the Sohu/valsaro player SDK core (com.valsaro.player, a native player engine with its
 * own servers, which can't be had). It keeps what the project's com.valsaro.api facade hands it.
 */
package com.valsaro.player.playermanager;

import java.util.ArrayList;
import java.util.List;

/** Hands the player's events to every listener added. */
public class PlayerEventDispatcher
{
	private static final PlayerEventDispatcher instance = new PlayerEventDispatcher();
	private final List<PlayerEventListener.OnEventListener> listeners = new ArrayList<PlayerEventListener.OnEventListener>();

	public static PlayerEventDispatcher getInstance()
	{
		return instance;
	}

	public synchronized void addListener(PlayerEventListener.OnEventListener listener)
	{
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(PlayerEventListener.OnEventListener listener)
	{
		listeners.remove(listener);
	}

	public synchronized void notify(int what, int extra)
	{
		for (PlayerEventListener.OnEventListener listener : new ArrayList<PlayerEventListener.OnEventListener>(listeners)) {
			listener.onNotify(what, extra);
		}
	}
}
