// Stand-in for libVLC's LibVLC (the native VLC engine): hands playback on to android.media.MediaPlayer, which does the
// work, and reports its state changes through EventHandler. Snapshots have no counterpart there and fail.
package org.videolan.libvlc;

import java.io.IOException;

import android.media.MediaPlayer;
import android.view.Surface;

public class LibVLC
{
	private final MediaPlayer player = new MediaPlayer();
	private final MediaList mediaList = new MediaList();
	private IVideoPlayer videoPlayer;

	public LibVLC()
	{
		player.setOnPreparedListener(mp -> {
			mp.start();
			EventHandler.a().send(EventHandler.MediaPlayerPlaying);
		});
		player.setOnCompletionListener(mp -> EventHandler.a().send(EventHandler.MediaPlayerEndReached));
		player.setOnErrorListener((mp, what, extra) -> {
			EventHandler.a().send(EventHandler.MediaPlayerEncounteredError);
			return true;
		});
		player.setOnVideoSizeChangedListener((mp, width, height) -> {
			if (videoPlayer != null)
			{
				videoPlayer.a(width, height, 1, 1);
			}
		});
	}

	/** the media list */
	public MediaList a()
	{
		return mediaList;
	}

	/** stops and empties the media list */
	public void b()
	{
		player.reset();
		mediaList.clear();
	}

	/** plays the media at that index of the list; it starts once prepared */
	public void a(int index)
	{
		player.reset();
		try
		{
			player.setDataSource(mediaList.get(index).location);
			player.prepareAsync();
		}
		catch (IOException | RuntimeException e)
		{
			EventHandler.a().send(EventHandler.MediaPlayerEncounteredError);
		}
	}

	public void play()
	{
		player.start();
		EventHandler.a().send(EventHandler.MediaPlayerPlaying);
	}

	public void pause()
	{
		player.pause();
		EventHandler.a().send(EventHandler.MediaPlayerPaused);
	}

	public void stop()
	{
		player.stop();
		EventHandler.a().send(EventHandler.MediaPlayerStopped);
	}

	/** in milliseconds */
	public long getLength()
	{
		return player.getDuration();
	}

	/** in milliseconds */
	public long getTime()
	{
		return player.getCurrentPosition();
	}

	public void setTime(long msec)
	{
		player.seekTo((int) msec);
	}

	public void attachSurface(Surface surface, IVideoPlayer videoPlayer)
	{
		this.videoPlayer = videoPlayer;
		player.setSurface(surface);
	}

	public void detachSurface()
	{
		player.setSurface(null);
		videoPlayer = null;
	}

	/** 0 when a snapshot was written; the system player takes none, so this always fails (-1). */
	public long snapshot(String path, int width, int height)
	{
		return -1;
	}
}
