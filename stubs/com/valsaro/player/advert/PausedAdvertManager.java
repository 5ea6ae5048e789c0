/*
 * Stand-in for the Sohu/valsaro player SDK core (com.valsaro.player, a native player engine with its
 * own servers, which can't be had). It keeps what the project's com.valsaro.api facade hands it.
 */
package com.valsaro.player.advert;

import android.view.ViewGroup;

import com.valsaro.player.playermanager.item.PlayItem;

/** The advert shown while paused; there is no advert service here, so none is ever shown. */
public class PausedAdvertManager
{
	public interface PausedAdvertListener
	{
		void onResult(boolean isSuccess);
	}

	private static final PausedAdvertManager instance = new PausedAdvertManager();
	private PlayItem playItem = null;
	private ViewGroup container = null;

	public static PausedAdvertManager getInstance()
	{
		return instance;
	}

	public void setPlayItem(PlayItem item) { playItem = item; }

	public void setContainer(ViewGroup group) { container = group; }

	public void setResultListener(PausedAdvertListener listener)
	{
		if (listener != null) {
			listener.onResult(false);
		}
	}

	public void onPlayResumed() { }

	public void release()
	{
		playItem = null;
		container = null;
	}
}
