package com.jalvebex.video.ui.capture.imagezoom;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

/**
 * Decodes a picture for the zoomable viewer. The uri may be a plain file path, a file:// uri or a
 * content:// uri. A size limit of -1 means no limit; otherwise the picture is read down-sampled
 * by a power of two until it fits the limit.
 */
public class DecodeUtils
{
	public static Bitmap decode(Context context, Uri uri, int maxW, int maxH)
	{
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		if (!read(context, uri, bounds))
		{
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, maxW, maxH);
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap[] result = new Bitmap[1];
		try
		{
			InputStream in = open(context, uri);
			try
			{
				result[0] = BitmapFactory.decodeStream(in, null, opts);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			return null;
		}
		catch (OutOfMemoryError e)
		{
			return null;
		}
		return result[0];
	}

	/** The largest power of two that still leaves the picture at least as big as the limit. */
	static int sampleSize(int width, int height, int maxW, int maxH)
	{
		int sample = 1;
		if (width <= 0 || height <= 0)
		{
			return sample;
		}
		while ((maxW > 0 && width / (sample * 2) >= maxW) || (maxH > 0 && height / (sample * 2) >= maxH))
		{
			sample *= 2;
		}
		return sample;
	}

	private static boolean read(Context context, Uri uri, BitmapFactory.Options opts)
	{
		try
		{
			InputStream in = open(context, uri);
			try
			{
				BitmapFactory.decodeStream(in, null, opts);
			}
			finally
			{
				in.close();
			}
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	private static InputStream open(Context context, Uri uri) throws IOException
	{
		String scheme = uri.getScheme();
		if (scheme == null || "file".equals(scheme))
		{
			return new FileInputStream(uri.getPath());
		}
		InputStream in = context.getContentResolver().openInputStream(uri);
		if (in == null)
		{
			throw new IOException("no stream for " + uri);
		}
		return in;
	}
}
