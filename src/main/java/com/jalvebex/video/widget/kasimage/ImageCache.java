package com.jalvebex.video.widget.kasimage;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * The memory cache of AsyncImageLoader: decoded images by key (prefix + path), the least recently
 * used dropped first once their bitmaps pass the byte budget.
 */
public class ImageCache
{
	private final LruCache<String, BitmapDrawable>	cache;

	/** @param maxBytes the budget for the bitmaps' pixels */
	public ImageCache(int maxBytes)
	{
		cache = new LruCache<String, BitmapDrawable>(maxBytes)
		{
			@Override
			protected int sizeOf(String key, BitmapDrawable value)
			{
				Bitmap bitmap = value.getBitmap();
				return bitmap == null ? 1 : Math.max(1, bitmap.getByteCount());
			}
		};
	}

	/** A recycled bitmap counts as missing. */
	public BitmapDrawable getDrawable(String key)
	{
		if (key == null)
			return null;
		BitmapDrawable drawable = cache.get(key);
		if (drawable != null && drawable.getBitmap() != null && drawable.getBitmap().isRecycled())
		{
			cache.remove(key);
			return null;
		}
		return drawable;
	}

	public void putDrawable(String key, BitmapDrawable drawable)
	{
		if (key != null && drawable != null)
			cache.put(key, drawable);
	}
}
