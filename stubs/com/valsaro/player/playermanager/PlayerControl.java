/*
 * Stand-in for the Sohu/valsaro player SDK core (com.valsaro.player, a native player engine with its
 * own servers, which can't be had). It keeps what the project's com.valsaro.api facade hands it.
 */
package com.valsaro.player.playermanager;

import com.valsaro.api.SohuPlayerAdvertCallback;
import com.valsaro.api.SohuScreenView;

import java.util.ArrayList;
import java.util.List;

/**
 * The native player. Without its engine nothing is decoded: the state moves between stopped (8912900),
 * paused (8912899) and playing (8912898) as asked, and each change is announced as event 8388865.
 */
public class PlayerControl
{
	public static final int STATE_PLAYING = 8912898;
	public static final int STATE_PAUSED = 8912899;
	public static final int STATE_STOPPED = 8912900;
	private static final int EVENT_STATE = 8388865;

	private PlaylistProvider provider = null;
	private SohuScreenView screenView = null;
	private int state = STATE_STOPPED;
	private int definition = 0;

	public void setDataProvider(PlaylistProvider provider) { this.provider = provider; }
	public void setScreenView(SohuScreenView view) { screenView = view; }
	public void setPlayerCallback(PlayerEventListener.PlayerCallback callback) { }
	public void setAdvertCallback(SohuPlayerAdvertCallback callback) { }

	public int getState() { return state; }
	public boolean isPlayPending() { return false; }
	public boolean isAdvertInPlayback() { return false; }
	public int getCurrentPosition() { return 0; }
	public int getDuration() { return 0; }
	public int getCurrentSpeed() { return 0; }
	public int getAudioSessionId() { return 0; }
	public int getCurrentDefinition() { return definition; }
	public List<Integer> getSupportDefinitions() { return new ArrayList<Integer>(); }
	public int[] getVideoWidthAndHeight() { return new int[] { 0, 0 }; }
	public Object getMediacodecObj() { return null; }

	public void changeDefinition(int definition) { this.definition = definition; }
	public boolean seekTo(int pos) { return false; }
	public boolean fastForward(int pos) { return false; }
	public boolean fastBackward(int pos) { return false; }

	/** Plays the current entry; without one there is nothing to play. */
	public void play()
	{
		if (provider != null && provider.getCurrentItem() != null) {
			setState(STATE_PLAYING);
		}
	}

	public void pause()
	{
		if (state == STATE_PLAYING) {
			setState(STATE_PAUSED);
		}
	}

	public void stop(boolean reserveLastFrame, boolean keepList)
	{
		if (state != STATE_STOPPED) {
			setState(STATE_STOPPED);
		}
	}

	public void playAt(int position, int index)
	{
		if (provider != null) {
			provider.select(index);
		}
	}

	public void playNext(boolean auto)
	{
		if (provider != null) {
			provider.select(provider.current + 1);
		}
	}

	public void playPrevious()
	{
		if (provider != null) {
			provider.select(provider.current - 1);
		}
	}

	private void setState(int state)
	{
		this.state = state;
		PlayerEventDispatcher.getInstance().notify(EVENT_STATE, 0);
	}
}
