package com.jalvebex.video.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Loads drawables on a pool of three threads. Results are cached under soft references, so a
 * cached image can be reclaimed when memory runs low.
 */
public class AsyncImageLoader {
    // SoftReference是软引用，是为了更好的为了系统回收变量。防止系统认为这个图片已被引用不释放而报内存溢出异常
    public Map<String, SoftReference<Drawable>> bitmapCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
    private ExecutorService executor;
    private final Handler handler = new Handler();
    
    public AsyncImageLoader()
    {
    	executor = Executors.newFixedThreadPool(3);
    }
    
    // 回调接口
    public interface ImageCallback {
        public void onImageLoaded(Drawable drawable, String imageUrl, ImageView imageView, Object ext);
    }
    
    /**
     * Returns a live cached drawable at once. Otherwise it returns null and later delivers the
     * image through callback on the thread that created this loader. A decode that yields null
     * never calls back.
     */
    public Drawable loadDrawable(final Context context, final String url, final String path, final ImageCallback callback, final ImageView imageView, final Object ext)
    {
    	// The key is url and path joined with no separator.
    	if(bitmapCache.containsKey(url + path))
    	{
    		SoftReference<Drawable> bitamp = bitmapCache.get(url + path);
    		if(bitamp != null && bitamp.get() != null)
    		{
    			return bitamp.get();
    		}
    	}
    	executor.submit(new Runnable() {
            public void run() {
            	try {
            		final Drawable drawable = decodeDrawable(url, path);
            		if(drawable != null)
            		{
	                    bitmapCache.put(url + path, new SoftReference<Drawable>(drawable));
	                    handler.post(new Runnable() {
	                        public void run() {
	                            callback.onImageLoaded(drawable, url, imageView, ext);
	                        }
	                    });
            		}
                } catch (Exception e) {
					throw new RuntimeException(e);
				}
            }
        });
    	return null;
    }
    
    /**
     * After release both fields are null, so this loader cannot be used again.
     */
    public void release()
    {
    	if(bitmapCache != null) {
    		bitmapCache.clear();
    		bitmapCache = null;
    	}
    	if(executor != null) {
    		executor.shutdown();
    		executor = null;
    	}
    	System.gc();
    }
    
    /**
     * The local file at path is used first. The url is fetched only when that file is missing or
     * cannot be decoded.
     */
    public static Drawable decodeDrawable(String url, String path)
    {
    	if(url == null || path == null)
    		return null;
   		
   		Drawable drawable = null;
   		//try to find if there is thumb path
   		File thumbFile = new File(path);
   		if(thumbFile.exists())
   		{
   			drawable = Drawable.createFromPath(path);
   			if(drawable != null)
   				return drawable;
   		}
    	return KasUtil.fetchDrawable(url, path);
    }
}
