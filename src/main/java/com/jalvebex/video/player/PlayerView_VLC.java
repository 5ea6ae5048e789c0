/*
 * Plays video through LibVLC inside this view's surface. openMediaFile registers a handler for
 * library events, loads the URI and marks the view prepared straight away. It does not wait for a
 * callback, so a seek stored earlier is applied at once. Library events update the playing flag
 * and pass errors to m_ActivityCallBack. The size callback a(...) fixes the surface to the video's
 * pixel size, and surfaceChanged and surfaceDestroyed attach and detach the surface. Snapshots
 * come from the library itself, not from a separate decoder.
 */
package com.jalvebex.video.player;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.shot.ShotManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.vlc.WeakHandler;

//基于LibVLC的Video View
public class PlayerView_VLC extends PlayerView_Base implements IVideoPlayer
{
	private final static String TAG = "PlayerView_VLC";

	/**
	 * Every method checks this for null and falls back to a default result or does nothing when it
	 * is absent.
	 */
	private LibVLC libVlc;
	/**
	 * A WeakHandler subclass, so queued library events do not keep this view reachable.
	 */
	private final Handler eventHandler = new VideoPlayerEventHandler(this);
	/**
	 * Set by play, pause and stop and by library events; isPlaying reports this flag instead of
	 * querying the library.
	 */
	private boolean	playing = false;

	public PlayerView_VLC(Context context)
	{
		super(context);
		initPlayer();
		KasLog.debug(TAG, "construction 1");
	}
	public PlayerView_VLC(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initPlayer();
		KasLog.debug(TAG, "construction 2");
	}

	public PlayerView_VLC(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initPlayer();
		KasLog.debug(TAG, "construction 3");
	}

	private void initPlayer()
	{
	}

	@Override
	public void stopPlayback()
	{
		KasLog.info(TAG, "stopPlayback");
		// The m_isStopped guard makes repeated calls stop the library only once.
		if (libVlc != null && !m_isStopped)
		{
			libVlc.stop();
			m_isStopped = true;
		}
		EventHandler.a().b(eventHandler);
		super.stopPlayback();
	}
	@Override
	public void openMediaFile()
	{
		KasLog.debug(TAG, "========openMediaFile m_uri:" + m_uri);
		if (m_uri != null)
		{
			EventHandler em = EventHandler.a();
			em.a(eventHandler);
			//send out the command to stop other music paly
			Intent intent = new Intent("com.android.music.musicservicecommand");
			intent.putExtra("command", "pause");
			m_context.sendBroadcast(intent);
			m_isPrepared = false;
			String strPath = m_uri.toString();
			// A URI string with no slash is taken as fully percent-encoded, e.g.
			// "%2Fsdcard%2Fa.mp4" becomes "/sdcard/a.mp4"; if decoding fails, the raw string is
			// kept.
			if (!strPath.contains("/"))
			{
				try
				{
					strPath = URLDecoder.decode(strPath, "UTF-8");
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
			if (libVlc != null)
			{
				libVlc.b();
				libVlc.a().a(new Media(libVlc, strPath));
				libVlc.a(libVlc.a().a() - 1);
				// Preparation is reported as soon as the media is queued, so m_isPrepared is true
				// before any playing event arrives.
				notifyPrepared();
			}
		}
	}
	@Override
	public void play()
	{
		KasLog.info(TAG, "start");
		// The view is made visible first so its surface can be created for the library to draw
		// into.
		if (getVisibility() != VISIBLE)
			setVisibility(VISIBLE);
		if (libVlc != null && m_isPrepared)
		{
			libVlc.play();
			m_isStopped = false;
			m_isPaused = false;
			playing = true;
		}
	}
	@Override
	public void stop()
	{
		KasLog.info(TAG, "stop");
		if (libVlc != null && !m_isStopped)
		{
			libVlc.stop();
			m_isStopped = true;
			m_isPaused = false;
			playing  = false;
		}
	}

	@Override
	public void pause()
	{
		KasLog.info(TAG, "pause");
		if (libVlc != null && m_isPrepared)
		{
			// Further pause calls are ignored while m_isPaused is set; play clears it.
			if (!m_isPaused)
			{
				libVlc.pause();
				m_isPaused = true;
				playing = false;
				m_isStopped = false;
			}
		}
	}

	@Override
	public int getDuration()
	{
		// Live streams always report a duration of 0.
		if (libVlc != null && m_isPrepared && !m_isLive)
		{
			return (int) libVlc.getLength();
		}
		else
		{
			return 0;
		}
	}

	@Override
	public int getCurrentPosition()
	{
		if (libVlc != null && m_isPrepared)
		{
			return (int) libVlc.getTime();
		}
		else
		{
			return 0;
		}
	}

	@Override
	public void seekTo(int msec)
	{
		KasLog.info(TAG, "seekTo");
		if (libVlc != null && m_isPrepared)
		{
			libVlc.setTime(msec);
		}
		else
		{
			m_iSeekPosWhenPrepared = msec;
		}
	}

	@Override
	public boolean isPlaying()
	{
		if (libVlc != null && m_isPrepared)
		{
			KasLog.info(TAG, "return isPlaying=" + playing);
			return playing;
		}
		else
			return false;
	}

	@Override
	public boolean isPaused()
	{
		if (libVlc != null && m_isPrepared)
		{
			return m_isPaused;
		}
		else
			return false;
	}

	@Override
	public boolean isStopped()
	{
		if (libVlc != null && m_isPrepared)
		{
			return m_isStopped;
		}
		else
			return true;
	}

	@Override
	public int getVideoWidth()
	{
		// Stays 0 until the library reports a size through a(...).
		return m_iVideoWidth;
	}
	@Override
	public int getVideoHeight()
	{
		return m_iVideoHeight;
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		super.surfaceCreated(holder);
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		if (libVlc != null)
			libVlc.attachSurface(holder.getSurface(), this);
		super.surfaceChanged(holder, format, width, height);
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		if (libVlc != null)
			libVlc.detachSurface();
		super.surfaceDestroyed(holder);
	}

	@Override
	public String CaptureVideo()
	{
		String path = null;
		try
		{
			if (libVlc != null)
			{
				path = ShotManager.captureDir + System.currentTimeMillis() + ".jpg";
				int width = m_iVideoWidth;
				int height = m_iVideoHeight;
				// No snapshot is attempted until the library has reported a video size.
				if (width == 0 || height == 0)
				{
					return null;
				}
				int[] size = KasUtil.fitToShotBox(width, height);
				// A return of 0 is taken as success; any other result, or an exception, yields
				// null.
				long suc = libVlc.snapshot(path, size[0], size[1]);
				if (suc == 0)
					KasLog.debug(TAG, "vlc capture sucess path=" + path);
				else
					path = null;
			}
		}
		catch (Exception e)
		{
			path = null;
		}
		return path;
	}

	public void notifyPrepared()
	{
		KasLog.debug(TAG, "onPrepared ,isPrepared:" + m_isPrepared);
		// The flag is set before the stored seek so that seekTo sends it to the library, e.g.
		// seekTo(15000) before open leads to setTime(15000) here.
		m_isPrepared = true;
		if (m_iSeekPosWhenPrepared > 0)
		{
			seekTo(m_iSeekPosWhenPrepared);
			// Cleared so the same target is not applied again on a later prepare.
			m_iSeekPosWhenPrepared = 0;
		}
		if (m_ActivityCallBack != null)
			m_ActivityCallBack.b();
	}

	// Called by LibVLC when the video output size changes
	public void a(int videoWidth, int videoHeight, int aspectNum, int aspectDen)
	{
		// The aspect arguments are unused; the surface buffer is fixed to the raw pixel size.
		m_iVideoWidth = videoWidth;
		m_iVideoHeight = videoHeight;
		SurfaceHolder holder = getHolder();
		holder.setFixedSize(m_iVideoWidth, m_iVideoHeight);
	}

	private static class VideoPlayerEventHandler extends WeakHandler<PlayerView_VLC>
	{
		public VideoPlayerEventHandler(PlayerView_VLC owner)
		{
			super(owner);
		}
		@Override
		public void handleMessage(Message msg)
		{
			PlayerView_VLC player = a();
			if (player == null) // WeakReference could be GC'ed early
				return;
			// The code sits in the message bundle under "event"; cases only update playing or
			// forward EXCEPTION_ERROR, and unlisted codes are logged in hex.
			switch (msg.getData().getInt("event"))
			{
				case 260:
					KasLog.debug(TAG, "MediaPlayerPlaying");
					player.playing = true;
					break;
				case 261:
					player.playing = false;
					KasLog.debug(TAG, "MediaPlayerPaused");
					break;
				case 262:
					player.playing = false;
					KasLog.debug(TAG, "MediaPlayerStopped");
					break;
				case 265:
					KasLog.debug(TAG, "MediaPlayerEndReached");
					player.playing = false;
					break;
				case 266:
					KasLog.d(TAG, "MediaPlayerEncounteredError");
					if (player.m_ActivityCallBack != null)
						player.m_ActivityCallBack.a(KasGlobalDef.VideoPlayerError.EXCEPTION_ERROR);
					break;
				case 268:
					// ignored
					break;
				case 274:
					KasLog.debug(TAG, "MediaPlayerVout");
					break;
				default:
					KasLog.d(TAG, String.format("Event not handled (0x%x)", msg.getData().getInt("event")));
					break;
			}
		}
	}
}
