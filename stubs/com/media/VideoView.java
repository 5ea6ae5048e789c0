// Stand-in for the letv player's native VideoView (com.media.VideoView, a native decoder view):
// playing is handed on to android.widget.VideoView; it reports its states to one listener and
// holds playing while an ad or a network confirmation asks it to wait.
package com.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;

public class VideoView extends android.widget.VideoView
{
	public static final int STATE_ERROR = -1;
	public static final int STATE_IDLE = 0;
	public static final int STATE_PREPARING = 1;
	public static final int STATE_PLAYING = 3;
	public static final int STATE_PAUSED = 4;
	public static final int STATE_PLAYBACK_COMPLETED = 5;
	public static final int STATE_STOPBACK = 6;
	public static final int STATE_ENFORCEMENT = 7;

	/** How far forward and rewind skip, ms. */
	private static final int SKIP_MS = 15000;

	public interface VideoViewStateChangeListener
	{
		void onPlayerStateChanged(int state);
	}

	private VideoViewStateChangeListener stateListener;
	private int state = STATE_IDLE;
	private int lastSeekWhenPrepared;
	private boolean enforcementWait;
	private boolean enforcementPause;
	private boolean prepared;

	public VideoView(Context context)
	{
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setmStateChangeListener(VideoViewStateChangeListener listener)
	{
		stateListener = listener;
	}

	private void setState(int state)
	{
		this.state = state;
		if (stateListener != null)
			stateListener.onPlayerStateChanged(state);
	}

	@Override
	public void setVideoURI(Uri uri)
	{
		prepared = false;
		lastSeekWhenPrepared = 0;
		super.setVideoURI(uri);
		setState(STATE_PREPARING);
	}

	@Override
	public void setOnPreparedListener(final MediaPlayer.OnPreparedListener l)
	{
		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				prepared = true;
				if (l != null)
					l.onPrepared(mp);
			}
		});
	}

	@Override
	public void setOnCompletionListener(final MediaPlayer.OnCompletionListener l)
	{
		super.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				if (l != null)
					l.onCompletion(mp);
				setState(STATE_PLAYBACK_COMPLETED);
			}
		});
	}

	@Override
	public void setOnErrorListener(final MediaPlayer.OnErrorListener l)
	{
		super.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				boolean handled = l != null && l.onError(mp, what, extra);
				setState(STATE_ERROR);
				return handled;
			}
		});
	}

	/** Plays, unless an ad or a network confirmation holds it; then it reports the hold. */
	@Override
	public void start()
	{
		if (enforcementWait || enforcementPause)
		{
			setState(STATE_ENFORCEMENT);
			return;
		}
		super.start();
		setState(STATE_PLAYING);
	}

	@Override
	public void pause()
	{
		super.pause();
		setState(STATE_PAUSED);
	}

	@Override
	public void stopPlayback()
	{
		super.stopPlayback();
		prepared = false;
		setState(STATE_STOPBACK);
	}

	@Override
	public void seekTo(int msec)
	{
		if (!prepared)
			lastSeekWhenPrepared = msec;
		super.seekTo(msec);
	}

	/** The position a seek asked for before the video was ready, 0 when none. */
	public int getLastSeekWhenPrepared()
	{
		return lastSeekWhenPrepared;
	}

	public void forward()
	{
		seekTo(Math.min(getDuration(), getCurrentPosition() + SKIP_MS));
	}

	public void rewind()
	{
		seekTo(Math.max(0, getCurrentPosition() - SKIP_MS));
	}

	public boolean isInPlaybackState()
	{
		return prepared && state != STATE_ERROR && state != STATE_IDLE && state != STATE_STOPBACK;
	}

	public boolean isPaused()
	{
		return state == STATE_PAUSED || state == STATE_ENFORCEMENT;
	}

	public void setEnforcementWait(boolean wait)
	{
		enforcementWait = wait;
	}

	public boolean isEnforcementWait()
	{
		return enforcementWait;
	}

	public void setEnforcementPause(boolean pause)
	{
		enforcementPause = pause;
	}

	public boolean isEnforcementPause()
	{
		return enforcementPause;
	}
}
