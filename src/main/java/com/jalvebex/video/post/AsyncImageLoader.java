/*
 * Holds the state that ImageLoadTask uses: a URL-keyed cache of soft-referenced drawables, a
 * three-thread pool, and a Handler bound to the Looper of the thread that created the loader,
 * which is how results reach callbacks.
 */
package com.jalvebex.video.post;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {
	public Map<String, SoftReference<Drawable>> cache = new HashMap<String, SoftReference<Drawable>>();
	private ExecutorService executor = Executors.newFixedThreadPool(3);
	final Handler handler=new Handler();

	public static interface ImageCallback1{
		public void onImageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
