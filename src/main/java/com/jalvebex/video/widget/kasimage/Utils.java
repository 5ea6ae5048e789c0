package com.jalvebex.video.widget.kasimage;

import android.os.Build;

/**
 * Platform checks of the image loader.
 */
public class Utils
{
	/**
	 * From Honeycomb on, bitmap pixels live on the Java heap, so a plain BitmapDrawable is enough
	 * and the reference counting of RecyclingBitmapDrawable is not needed.
	 */
	public static boolean usePlainBitmapDrawable()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
