/*
 * Plays video through the platform MediaPlayer, drawing into this view's surface holder.
 * openMediaFile either creates a player and registers this view for its prepared, completion,
 * error and size callbacks, or resets the existing one. It then sets the data source and prepares
 * it: asynchronously for RTSP and HTTP, synchronously otherwise. m_isPrepared gates play, pause,
 * seek and the state queries. A seek requested before preparation is kept in
 * m_iSeekPosWhenPrepared. CaptureVideo works apart from playback: a separate thumbnail extractor
 * reads the local file at the current position and saves a JPEG.
 */
package com.jalvebex.video.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.arcsoft.MediaPlayer.VideoThumbnailUtils;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.shot.ShotManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.IOException;

//支持系统播放器的Viedo View
public class PlayerView_Sys extends PlayerView_Base
{
	private final static String TAG = KasLog.makeTag(PlayerView_Sys.class.getSimpleName());
	/**
	 * Null until the first openMediaFile and again after stopPlayback; between those, later opens
	 * reuse the same instance through reset.
	 */
	private MediaPlayer	m_MediaPlayer = null;

	public PlayerView_Sys(Context context)
	{
		super(context);
		init();
		KasLog.debug(TAG, "construction 1");
	}
	public PlayerView_Sys(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
		KasLog.debug(TAG, "construction 2");
	}

	public PlayerView_Sys(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
		KasLog.debug(TAG, "construction 3");
	}

	private void init()
	{
		SurfaceHolder holder = getHolder();
		// Push-buffer surfaces are what MediaPlayer rendered into on older Android releases; newer
		// releases ignore this deprecated setting.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void stopPlayback()
	{
		KasLog.info(TAG, "stopPlayback");
		if (m_MediaPlayer != null)
		{
			if (m_MediaPlayer.isPlaying())
			{
				m_MediaPlayer.stop();
			}
			// Released and nulled so the next openMediaFile takes the creation branch and
			// registers the listeners again.
			m_MediaPlayer.release();
			m_MediaPlayer = null;
		}
		super.stopPlayback();
	}
	@Override
	public void openMediaFile()
	{
		KasLog.debug(TAG, "==========openMediaFile m_uri:" + m_uri);
		// Cleared so getVideoWidth and getVideoHeight query the player afresh for the new media
		// instead of returning the previous file's size.
		m_iVideoWidth = 0;
		m_iVideoHeight = 0;
		if (m_uri != null)
		{
			//send out the command to stop other music paly
			Intent intent = new Intent("com.android.music.musicservicecommand");
			intent.putExtra("command", "pause");
			m_context.sendBroadcast(intent);
			// Cleared before loading, so play, pause and seekTo do nothing to the player until the
			// flag is set again.
			m_isPrepared = false;
			//mediaplayer exists
			if (m_MediaPlayer != null)
			{
				// reset returns the reused player to its idle state, which MediaPlayer requires
				// before setDataSource can be called again.
				m_MediaPlayer.reset();
				if (!toSetDataSource(m_context, m_MediaPlayer, m_uri))
				{
					KasLog.d(TAG, "toSetDataSource 2 error:" + m_uri.toString());
					// The failure is routed through the same onError handler the player would
					// call, with zero what and extra codes.
					onError(m_MediaPlayer, 0, 0);
				}
				else
				{
					m_MediaPlayer.setDisplay(getHolder());
					m_MediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					// Network streams are prepared asynchronously so this call does not block;
					// local files are prepared synchronously, so their failures surface as the
					// exceptions caught below.
					if ((m_lUriType == VideoFileType.RTSP) || (m_lUriType == VideoFileType.HTTP))
					{
						m_MediaPlayer.setOnBufferingUpdateListener(this);
						m_MediaPlayer.setOnVideoSizeChangedListener(this);
						m_MediaPlayer.prepareAsync();
					}
					else
					{
						try
						{
							m_MediaPlayer.prepare();
						}
						catch (IllegalStateException ex)
						{
							KasLog.d(TAG, "Unable to open content: " + m_uri.toString() + ex.toString());
							onError(m_MediaPlayer, 0, 0);
						}
						catch (IOException ex)
						{
							KasLog.d(TAG, "Unable to open content: " + m_uri.toString() + ex.toString());
							onError(m_MediaPlayer, 0, 0);
						}
					}
				}
			}
			//mediaplayer not exists
			else
			{
				try
				{
					m_MediaPlayer = new MediaPlayer();
					m_MediaPlayer.setOnPreparedListener(this);
					m_MediaPlayer.setOnCompletionListener(this);
					m_MediaPlayer.setOnErrorListener(this);
					if (!toSetDataSource(m_context, m_MediaPlayer, m_uri))
					{
						KasLog.d(TAG, "toSetDataSource 2 error:" + m_uri.toString());
						onError(m_MediaPlayer, 0, 0);
					}
					else
					{
						m_MediaPlayer.setOnVideoSizeChangedListener(this);
						m_MediaPlayer.setDisplay(getHolder());
						m_MediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						// Keeps the screen on only while playback runs, using the display holder
						// set just above.
						m_MediaPlayer.setScreenOnWhilePlaying(true);
						if ((m_lUriType == VideoFileType.RTSP) || (m_lUriType == VideoFileType.HTTP))
						{
							m_MediaPlayer.setOnBufferingUpdateListener(this);
							m_MediaPlayer.setOnVideoSizeChangedListener(this);
							m_MediaPlayer.prepareAsync();
						}
						else
							m_MediaPlayer.prepare();
					}
				}
				catch (IOException ex)
				{
					KasLog.d(TAG, "Unable to open content: " + m_uri.toString() + ex.toString());
					onError(m_MediaPlayer, 0, 0);
				}
				catch (IllegalArgumentException ex)
				{
					KasLog.d(TAG, "Unable to open content: " + m_uri.toString() + ex.toString());
					onError(m_MediaPlayer, 0, 0);
				}
			}
		}
	}
	@Override
	public void play()
	{
		KasLog.debug(TAG, "start");
		if (m_MediaPlayer != null && m_isPrepared)
		{
			try
			{
				m_MediaPlayer.start();
			}
			catch (IllegalStateException e)
			{
				KasLog.d(TAG, "MediaPlayer start Failed!");
				return;
			}
			m_isStopped = false;
			m_isPaused = false;
		}
	}
	@Override
	public void stop()
	{
		KasLog.info(TAG, "stop");
		if (m_MediaPlayer != null && m_MediaPlayer.isPlaying())
		{
			m_MediaPlayer.stop();
			// a stopped player must be prepared again before it can start
			m_isPrepared = false;
			m_isStopped = true;
			m_isPaused = false;
		}
	}

	@Override
	public void pause()
	{
		KasLog.info(TAG, "pause");
		if (m_MediaPlayer != null && m_isPrepared)
		{
			m_MediaPlayer.pause();
			m_isPaused = true;
		}
	}

	@Override
	public int getDuration()
	{
		// m_iDuration is not read from the player here, so callers get 0 until a prepared player
		// exists.
		if (m_MediaPlayer != null && m_isPrepared)
		{
			return m_iDuration;
		}
		else
		{
			return 0;
		}
	}

	@Override
	public int getCurrentPosition()
	{
		if (m_MediaPlayer != null && m_isPrepared)
		{
			return m_MediaPlayer.getCurrentPosition();
		}
		else
		{
			// Before preparation this reports the pending seek target, e.g. seekTo(30000) on an
			// unprepared view makes this return 30000.
			return m_iSeekPosWhenPrepared;
		}
	}

	@Override
	public void seekTo(int msec)
	{
		KasLog.info(TAG, "seekTo");
		if (m_MediaPlayer != null && m_isPrepared)
		{
			m_MediaPlayer.seekTo(msec);
		}
		else
		{
			// MediaPlayer rejects seekTo before it is prepared, so the target is stored rather
			// than sent.
			m_iSeekPosWhenPrepared = msec;
		}
	}

	@Override
	public boolean isPlaying()
	{
		if (m_MediaPlayer != null && m_isPrepared)
		{
			return m_MediaPlayer.isPlaying();
		}
		else
			return false;
	}

	@Override
	public boolean isPaused()
	{
		if (m_MediaPlayer != null && m_isPrepared)
		{
			return m_isPaused;
		}
		else
			return false;
	}
	
	@Override
	public boolean isStopped()
	{
		// With no prepared player the view counts as stopped, unlike isPaused, which then reports
		// false.
		if (m_MediaPlayer != null && m_isPrepared)
		{
			return m_isStopped;
		}
		else
			return true;
	}

	@Override
	public int getVideoWidth()
	{
		// A width of 0 means unknown, so the player is asked again on each call until it reports a
		// nonzero size, which is then cached.
		if (m_iVideoWidth == 0)
		{
			if (m_MediaPlayer != null)
			{
				m_iVideoWidth = m_MediaPlayer.getVideoWidth();
			}
		}
		return m_iVideoWidth;
	}
	@Override
	public int getVideoHeight()
	{
		if (m_iVideoHeight == 0)
		{
			if (m_MediaPlayer != null)
			{
				m_iVideoHeight = m_MediaPlayer.getVideoHeight();
			}
		}
		return m_iVideoHeight;
	}
	/**
	 * Any exception from setDataSource is swallowed and reported as false; the source comes from
	 * m_uri.
	 */
	private boolean toSetDataSource(Context context, MediaPlayer player, Uri uri)
	{
		KasLog.debug(TAG, "******SetDataSource:" + m_uri.toString());
		boolean bSet = false;
		try
		{
			player.setDataSource(context, m_uri);
			bSet = true;
		}
		catch (Exception e)
		{
		}
		return bSet;
	}

	@Override
	public String CaptureVideo()
	{
		// The file name is the capture time in milliseconds, so two captures in the same
		// millisecond would use the same path.
		String filename = ShotManager.captureDir + System.currentTimeMillis() + ".jpg";
		Bitmap bmp = null;
		// The position is read before the extractor is set up, so the frame matches the moment the
		// capture was requested.
		int currentPos = getCurrentPosition();
		VideoThumbnailUtils mangoVideo = new VideoThumbnailUtils();
		mangoVideo.setConfigFile(KasGlobalDef.iniDir + "MV2Plugin.ini");
		//如果是网络文件和暂不支持
		String t = Uri.decode(m_uri.toString());
		if (t.startsWith("http://") || t.startsWith("rtsp://"))
		{
			KasLog.d(TAG, "not local video, can not capture!");
			mangoVideo.release();
			return null;
		}
		//file格式
		else if (t.startsWith("file://"))
			t = t.replaceFirst("file://", "");
		try
		{
			mangoVideo.setDataSource(t);
		}
		catch (IOException e1)
		{
			KasLog.info(TAG, "create thumbnail setDataSource err");
			mangoVideo.release();
			return null;
		}
		catch (Exception e)
		{
			KasLog.d(TAG, "e" + e.toString());
			mangoVideo.release();
			return null;
		}
		catch (Error e)
		{
			KasLog.d(TAG, "error:" + e.toString());
			mangoVideo.release();
			return null;
		}
		mangoVideo.setAllowBlankOutput(false);
		mangoVideo.setFillStyle(2);
		mangoVideo.setRotation(0);
		// 640x480 is used when the extracted width or height parses as 0.
		int videoW = 640;
		int videoH = 480;
		int tempW = KasUtil.parseLongAsInt(mangoVideo.extractMetadata(3002));
		int tempH = KasUtil.parseLongAsInt(mangoVideo.extractMetadata(3003));
		if (tempW != 0 && tempH != 0)
		{
			videoW = tempW;
			videoH = tempH;
		}
		int[] size = KasUtil.fitToShotBox(videoW, videoH);
		// Shifting right then left by 2 rounds each side down to a multiple of 4, e.g. a fitted
		// 854x481 becomes 852x480.
		mangoVideo.setTargetSize(size[0] >> 2 << 2, size[1] >> 2 << 2);
		mangoVideo.setOutputFormat(4);

		mangoVideo.prepare();
		try
		{
			// Takes the frame at the playback position read on entry.
			bmp = mangoVideo.captureFrame(currentPos);
		}
		catch (IOException e)
		{
			KasLog.info(TAG, "create thumbnail captureFrame err");
			mangoVideo.release();
			return null;
		}
		catch (OutOfMemoryError e)
		{
			KasLog.d(TAG, "create thumbnail OOM erroe");
			mangoVideo.release();
			return null;
		}
		if (bmp != null)
		{
			// The bitmap is recycled whether or not the save succeeds, and a failed save yields
			// null.
			boolean isok = KasUtil.saveBitmap(bmp, filename);
			if (!isok)
				filename = null;
			bmp.recycle();
		}
		else
		{
			KasLog.d(TAG, "thumbnail is null ");
			filename = null;
		}
		// The extractor is released on every return path, this one included.
		mangoVideo.release();
		return filename;
	}

}
