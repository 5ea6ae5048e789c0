// Stand-in for ArcSoft's VideoThumbnailUtils: reads a video's metadata and captures frames through
// android.media.MediaMetadataRetriever, then scales, crops and rotates them to the asked-for size.
package com.arcsoft.MediaPlayer;

import java.io.File;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;

public class VideoThumbnailUtils
{
	/** metadata keys, as the engine numbers them */
	public static final int METADATA_KEY_DURATION = 9;
	public static final int METADATA_KEY_FRAME_RATE = 17;
	public static final int METADATA_KEY_BITRATE = 3001;
	public static final int METADATA_KEY_VIDEO_WIDTH = 3002;
	public static final int METADATA_KEY_VIDEO_HEIGHT = 3003;

	/** fill styles: stretch to the target, fit inside it (bars), or fill it and crop the overflow */
	public static final int FILL_STRETCH = 0;
	public static final int FILL_FIT = 1;
	public static final int FILL_CROP = 2;

	private MediaMetadataRetriever retriever;
	private boolean allowBlank = true;
	private int fillStyle = FILL_STRETCH;
	private int rotation;
	private int targetWidth;
	private int targetHeight;

	/** The engine's plugin settings file; the retriever has none. */
	public void setConfigFile(String path)
	{
	}

	public void setDataSource(String path) throws IOException
	{
		if (path == null || !new File(path).isFile())
		{
			throw new IOException("no such file: " + path);
		}
		release();
		retriever = new MediaMetadataRetriever();
		try
		{
			retriever.setDataSource(path);
		}
		catch (RuntimeException e)
		{
			release();
			throw new IOException("cannot read " + path, e);
		}
	}

	/** The value of a metadata key, or null when it is unknown or there is no source. */
	public String extractMetadata(int key)
	{
		if (retriever == null)
		{
			return null;
		}
		switch (key)
		{
		case METADATA_KEY_DURATION:
			return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		case METADATA_KEY_FRAME_RATE:
			return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
		case METADATA_KEY_BITRATE:
			return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
		case METADATA_KEY_VIDEO_WIDTH:
			return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
		case METADATA_KEY_VIDEO_HEIGHT:
			return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
		default:
			return null;
		}
	}

	/** When false, a frame of one single colour counts as no frame. */
	public void setAllowBlankOutput(boolean allow)
	{
		allowBlank = allow;
	}

	public void setFillStyle(int style)
	{
		fillStyle = style;
	}

	/** clockwise, in degrees */
	public void setRotation(int degrees)
	{
		rotation = degrees;
	}

	/** 0 keeps the frame's own size */
	public void setTargetSize(int width, int height)
	{
		targetWidth = width;
		targetHeight = height;
	}

	/** The engine's output pixel format; frames come as ARGB bitmaps. */
	public void setOutputFormat(int format)
	{
	}

	/** The retriever needs no preparing; kept so the engine's call order works. */
	public void prepare()
	{
	}

	/** The frame nearest positionMs, scaled and rotated as set, or null when there is none. */
	public Bitmap captureFrame(int positionMs) throws IOException
	{
		if (retriever == null)
		{
			throw new IOException("no data source");
		}
		Bitmap frame = retriever.getFrameAtTime(positionMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
		if (frame == null)
		{
			return null;
		}
		if (rotation % 360 != 0)
		{
			Matrix m = new Matrix();
			m.postRotate(rotation);
			frame = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), m, true);
		}
		if (targetWidth > 0 && targetHeight > 0)
		{
			frame = fit(frame);
		}
		if (!allowBlank && isBlank(frame))
		{
			frame.recycle();
			return null;
		}
		return frame;
	}

	private Bitmap fit(Bitmap frame)
	{
		int w = frame.getWidth();
		int h = frame.getHeight();
		Rect src = new Rect(0, 0, w, h);
		Rect dst = new Rect(0, 0, targetWidth, targetHeight);
		if (fillStyle == FILL_CROP)
		{
			// the largest part of the frame with the target's aspect, centred
			if ((long) w * targetHeight > (long) h * targetWidth)
			{
				int cw = (int) ((long) h * targetWidth / targetHeight);
				src.set((w - cw) / 2, 0, (w + cw) / 2, h);
			}
			else
			{
				int ch = (int) ((long) w * targetHeight / targetWidth);
				src.set(0, (h - ch) / 2, w, (h + ch) / 2);
			}
		}
		else if (fillStyle == FILL_FIT)
		{
			// the whole frame, centred, with bars where the aspects differ
			if ((long) w * targetHeight > (long) h * targetWidth)
			{
				int dh = (int) ((long) h * targetWidth / w);
				dst.set(0, (targetHeight - dh) / 2, targetWidth, (targetHeight + dh) / 2);
			}
			else
			{
				int dw = (int) ((long) w * targetHeight / h);
				dst.set((targetWidth - dw) / 2, 0, (targetWidth + dw) / 2, targetHeight);
			}
		}
		Bitmap out = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
		new Canvas(out).drawBitmap(frame, src, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
		frame.recycle();
		return out;
	}

	private static boolean isBlank(Bitmap frame)
	{
		int first = frame.getPixel(0, 0);
		for (int y = 0; y < frame.getHeight(); y++)
		{
			for (int x = 0; x < frame.getWidth(); x++)
			{
				if (frame.getPixel(x, y) != first)
				{
					return false;
				}
			}
		}
		return true;
	}

	public void release()
	{
		if (retriever != null)
		{
			try
			{
				retriever.release();
			}
			catch (IOException | RuntimeException e)
			{
				// nothing left to free
			}
			retriever = null;
		}
	}
}
