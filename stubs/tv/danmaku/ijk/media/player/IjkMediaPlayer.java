// Stand-in for ijkplayer's IjkMediaPlayer (a native FFmpeg-based player): hands playback on to
// android.media.MediaPlayer, which does the work. ijk's own options (setOption) have no counterpart there and are not
// applied; like "start-on-prepared" 0, the system player waits for start() after preparing.
package tv.danmaku.ijk.media.player;

import java.io.IOException;
import java.util.Map;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

public class IjkMediaPlayer implements IMediaPlayer
{
	public static final int OPT_CATEGORY_FORMAT = 1;
	public static final int OPT_CATEGORY_CODEC = 2;
	public static final int OPT_CATEGORY_PLAYER = 4;
	/** the 32-bit RGBX overlay format, as its four-character code "RV32" */
	public static final int SDL_FCC_RV32 = 0x32335652;

	private final MediaPlayer player = new MediaPlayer();

	/** An ijk engine option; the system player has no such options. */
	public void setOption(int category, String name, long value)
	{
	}

	@Override
	public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException
	{
		player.setDataSource(context, uri, headers);
	}

	@Override
	public void prepareAsync()
	{
		player.prepareAsync();
	}

	@Override
	public void start()
	{
		player.start();
	}

	@Override
	public void pause()
	{
		player.pause();
	}

	@Override
	public void stop()
	{
		player.stop();
	}

	@Override
	public void reset()
	{
		player.reset();
	}

	@Override
	public void release()
	{
		player.release();
	}

	@Override
	public void seekTo(long msec)
	{
		player.seekTo((int) msec);
	}

	@Override
	public long getCurrentPosition()
	{
		return player.getCurrentPosition();
	}

	@Override
	public long getDuration()
	{
		return player.getDuration();
	}

	@Override
	public boolean isPlaying()
	{
		return player.isPlaying();
	}

	@Override
	public int getVideoWidth()
	{
		return player.getVideoWidth();
	}

	@Override
	public int getVideoHeight()
	{
		return player.getVideoHeight();
	}

	@Override
	public void setSurface(Surface surface)
	{
		player.setSurface(surface);
	}

	@Override
	public void setDisplay(SurfaceHolder holder)
	{
		player.setDisplay(holder);
	}

	@Override
	public void setScreenOnWhilePlaying(boolean screenOn)
	{
		player.setScreenOnWhilePlaying(screenOn);
	}

	@Override
	public void setOnPreparedListener(final OnPreparedListener listener)
	{
		player.setOnPreparedListener(listener == null ? null : mp -> listener.onPrepared(this));
	}

	@Override
	public void setOnCompletionListener(final OnCompletionListener listener)
	{
		player.setOnCompletionListener(listener == null ? null : mp -> listener.onCompletion(this));
	}

	@Override
	public void setOnErrorListener(final OnErrorListener listener)
	{
		player.setOnErrorListener(listener == null ? null : (mp, what, extra) -> listener.onError(this, what, extra));
	}

	@Override
	public void setOnInfoListener(final OnInfoListener listener)
	{
		player.setOnInfoListener(listener == null ? null : (mp, what, extra) -> listener.onInfo(this, what, extra));
	}

	@Override
	public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener)
	{
		player.setOnBufferingUpdateListener(listener == null ? null : (mp, percent) -> listener.onBufferingUpdate(this, percent));
	}

	@Override
	public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener)
	{
		player.setOnVideoSizeChangedListener(listener == null ? null
				: (mp, width, height) -> listener.onVideoSizeChanged(this, width, height, 1, 1));
	}
}
