package com.media.ffmpeg;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Stand-in for the native ffmpeg player (libffmpeg and its GL renderer, which can't be had). It
 * hands playback on to android.media.MediaPlayer; the GL calls draw nothing.
 */
public class FFMpegPlayer extends MediaPlayer
{
	private String lastUrl = null;

	public void setHardwareDecode(int mode)
	{
	}

	public void setRenderControler(GLRenderControler controler)
	{
	}

	@Override
	public void setDataSource(String path) throws IOException
	{
		lastUrl = path;
		super.setDataSource(path);
	}

	@Override
	public void setDataSource(android.content.Context context, android.net.Uri uri) throws IOException
	{
		lastUrl = uri == null ? null : uri.toString();
		super.setDataSource(context, uri);
	}

	public String getLastUrl()
	{
		return lastUrl;
	}

	public String getVersion()
	{
		return "stand-in";
	}

	public void native_gl_resize(int width, int height)
	{
	}

	public void native_gl_render()
	{
	}

	/** The app hands one in for the GL renderer; the stand-in has none to drive. */
	public interface GLRenderControler
	{
	}
}
