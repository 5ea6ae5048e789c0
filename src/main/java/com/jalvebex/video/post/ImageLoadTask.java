/*
 * Worker job: it loads the URL's drawable through HttpUtils, stores it in the loader's
 * soft-reference cache, and posts the callback to the loader's handler; a null drawable gets no
 * cache entry and no callback.
 */
package com.jalvebex.video.post;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;

	class ImageLoadTask implements Runnable {
		AsyncImageLoader loader;
		private String url;
		private AsyncImageLoader.ImageCallback1 callback;
		public void run() {
			try {
				final Drawable drawable = HttpUtils
						.loadDrawable(url);
				if(drawable!=null){
					loader.cache.put(url, new SoftReference<Drawable>(drawable));
					loader.handler.post(new Runnable() {
						public void run() {
							callback.onImageLoaded(drawable,url);
						}
					});
				}
			} catch (Exception e) {
				// Checked failures surface as a RuntimeException on the worker thread.
				throw new RuntimeException(e);
			}
		}
	}
