package com.jalvebex.video.gif;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows an animated GIF: the file is decoded with android.graphics.Movie and redrawn frame by frame
 * while playing. A file that is no GIF is shown as a still image.
 */
public class GifView extends ImageView
{
	public static final int	EVENT_LOADED	= 1;
	public static final int	EVENT_FAILED	= -1;
	/** Flags of setGifListener: which callbacks the listener gets. */
	public static final int	NOTIFY_FRAME	= 1;
	public static final int	NOTIFY_EVENT	= 2;

	private Movie			movie;
	private boolean			playing;
	private long			startTime;
	private int				pausedAt;
	private GifListener		listener;
	private int				notifyFlags;
	private GifImageType	imageType	= GifImageType.COVER;
	private Thread			loader;

	public GifView(Context context)
	{
		super(context);
	}

	public GifView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** Back to the empty state. */
	public void init()
	{
		release();
		playing = false;
		pausedAt = 0;
	}

	public void setGifListener(GifListener l, int flags)
	{
		listener = l;
		notifyFlags = flags;
	}

	public void setGifImageType(GifImageType type)
	{
		imageType = type;
		invalidate();
	}

	public void setPath(String path)
	{
		movie = path == null ? null : Movie.decodeFile(path);
		pausedAt = 0;
		if (movie == null || movie.duration() == 0)
		{
			// No animation: show the file as a still image.
			movie = null;
			if (path != null && new File(path).exists())
				setImageURI(android.net.Uri.fromFile(new File(path)));
		}
		else setImageDrawable(null);
		notifyEvent(movie != null || (path != null && new File(path).exists()) ? EVENT_LOADED : EVENT_FAILED);
		invalidate();
	}

	public void setGifPath(String path)
	{
		setPath(path);
	}

	public void load(String path)
	{
		setPath(path);
	}

	/** Shows the file at localPath, downloading it from url first when it is not there yet. */
	public void loadGif(final String url, final String localPath)
	{
		if (localPath != null && new File(localPath).exists())
		{
			setPath(localPath);
			play();
			return;
		}
		loader = new Thread("GifView loader")
		{
			@Override
			public void run()
			{
				final Thread self = this;
				final boolean ok = download(url, localPath);
				post(new Runnable()
				{
					@Override
					public void run()
					{
						if (loader != self)
							return; // released meanwhile
						loader = null;
						if (!ok)
						{
							notifyEvent(EVENT_FAILED);
							return;
						}
						setPath(localPath);
						play();
					}
				});
			}
		};
		loader.start();
	}

	static boolean download(String url, String localPath)
	{
		if (url == null || localPath == null)
			return false;
		File file = new File(localPath);
		File tmp = new File(localPath + ".tmp");
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp))
			{
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0)
					out.write(buf, 0, n);
			}
			finally
			{
				conn.disconnect();
			}
			return tmp.renameTo(file);
		}
		catch (Exception e)
		{
			tmp.delete();
			return false;
		}
	}

	public void play()
	{
		playing = true;
		startTime = SystemClock.uptimeMillis() - pausedAt;
		invalidate();
	}

	public void pause()
	{
		if (playing && movie != null)
			pausedAt = currentTime();
		playing = false;
	}

	public void resume()
	{
		if (movie != null && !playing)
			play();
	}

	public void release()
	{
		playing = false;
		movie = null;
		loader = null;
		setImageDrawable(null);
	}

	public void destroy()
	{
		release();
		listener = null;
	}

	private int currentTime()
	{
		int duration = movie.duration();
		return duration <= 0 ? 0 : (int) ((SystemClock.uptimeMillis() - startTime) % duration);
	}

	private void notifyEvent(int event)
	{
		if (listener != null && (notifyFlags & NOTIFY_EVENT) != 0)
			listener.onGifEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (movie == null)
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (movie == null)
		{
			super.onDraw(canvas);
			return;
		}
		if (!playing && imageType != GifImageType.COVER && pausedAt == 0)
			return;
		int time = playing ? currentTime() : pausedAt;
		movie.setTime(time);
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		float scale = 1f;
		if (movie.width() > 0 && movie.height() > 0 && getScaleType() != ScaleType.CENTER)
			scale = Math.min(w / (float) movie.width(), h / (float) movie.height());
		canvas.save();
		canvas.translate(getPaddingLeft() + (w - movie.width() * scale) / 2, getPaddingTop() + (h - movie.height() * scale) / 2);
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (playing)
		{
			if (listener != null && (notifyFlags & NOTIFY_FRAME) != 0)
				listener.onGifFrame(time);
			postInvalidateOnAnimation();
		}
	}
}
