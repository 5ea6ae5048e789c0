package com.jalvebex.video.widget.kasimage;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap decoded by AsyncImageLoader, kept in ImageCache and shown by the views. Its bitmap is
 * left to the garbage collector, since a view may still show it after the cache drops it.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable
{
	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap)
	{
		super(res, bitmap);
	}
}
