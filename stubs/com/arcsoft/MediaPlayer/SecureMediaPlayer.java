// Stand-in for ArcSoft's SecureMediaPlayer engine: hands playback on to android.media.MediaPlayer, which does the work;
// the engine's own tuning (config file, config keys, benchmark, display rect) has no counterpart there and is not
// applied, and frames are captured from the same source through MediaMetadataRetriever.
package com.arcsoft.MediaPlayer;

import java.io.IOException;
import java.util.Map;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;

public class SecureMediaPlayer extends MediaPlayer
{
	private boolean hardware = true;
	private int bufferingPercent;
	private Context sourceContext;
	private Uri sourceUri;
	private String sourcePath;
	private Map<String, String> sourceHeaders;

	/** The engine's plugin settings file; the system player has none. */
	public void setConfigFile(String path)
	{
	}

	/** An engine setting by key; the system player has no such keys. */
	public void setConfig(int key, int value)
	{
	}

	/** An engine parameter by key; the system player has no such keys. */
	public void setParam(int key, int value)
	{
	}

	/** The engine's benchmark log level; the system player keeps no such log. */
	public void setBenchmark(int level)
	{
	}

	/** Where in the display the engine draws; the system player fills the surface it is given. */
	public void setDisplayRect(int left, int top, int right, int bottom)
	{
	}

	/** Whether decoding may use the hardware decoder (the system player's choice; kept for isHardware). */
	public void setHardwareMode(boolean hardware)
	{
		this.hardware = hardware;
	}

	public boolean isHardware()
	{
		return hardware;
	}

	/** how much of a streamed source is buffered, in percent, as last reported */
	public int getCurrentBufferingPercent()
	{
		return bufferingPercent;
	}

	@Override
	public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener)
	{
		super.setOnBufferingUpdateListener(new OnBufferingUpdateListener()
		{
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent)
			{
				bufferingPercent = percent;
				if (listener != null)
				{
					listener.onBufferingUpdate(mp, percent);
				}
			}
		});
	}

	@Override
	public void setDataSource(String path) throws IOException
	{
		super.setDataSource(path);
		rememberSource(null, null, path, null);
	}

	@Override
	public void setDataSource(String path, Map<String, String> headers) throws IOException
	{
		super.setDataSource(path, headers);
		rememberSource(null, null, path, headers);
	}

	@Override
	public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException
	{
		super.setDataSource(context, uri, headers);
		rememberSource(context, uri, null, headers);
	}

	@Override
	public void reset()
	{
		super.reset();
		rememberSource(null, null, null, null);
		bufferingPercent = 0;
	}

	@Override
	public void release()
	{
		super.release();
		rememberSource(null, null, null, null);
	}

	private void rememberSource(Context context, Uri uri, String path, Map<String, String> headers)
	{
		sourceContext = context;
		sourceUri = uri;
		sourcePath = path;
		sourceHeaders = headers;
	}

	/**
	 * The frame at the current position, or null when there is no source or no frame there. format is the engine's
	 * output format; the frame comes as the system decoder gives it.
	 */
	public Bitmap captureFrame(int format)
	{
		if (sourceUri == null && sourcePath == null)
		{
			return null;
		}
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try
		{
			if (sourceUri != null)
			{
				retriever.setDataSource(sourceContext, sourceUri);
			}
			else if (sourceHeaders != null && sourcePath.contains("://"))
			{
				retriever.setDataSource(sourcePath, sourceHeaders);
			}
			else
			{
				retriever.setDataSource(sourcePath);
			}
			return retriever.getFrameAtTime(getCurrentPosition() * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
		}
		catch (RuntimeException e)
		{
			return null;
		}
		finally
		{
			try
			{
				retriever.release();
			}
			catch (IOException | RuntimeException e)
			{
				// nothing left to free
			}
		}
	}
}
