/*
 * Loads images for views off the UI thread, checking an in-memory ImageCache first, then a local
 * file, then the network. loadDrawable returns a cached drawable at once or queues a task. Local
 * workers decode the file at the task's path, and when it is absent they hand the task to network
 * workers. Network workers download from the key prefix, save the bytes or a processed bitmap to
 * path, and cache the result under prefix plus path. Each pool has five threads fed from a queue
 * capped at 30 tasks, and results reach the ImageCallback through a main-looper Handler, while
 * loadSampledDrawable decodes synchronously on the caller's thread.
 */
package com.jalvebex.video.widget.kasimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint("NewApi")
public class AsyncImageLoader
{
	/**
	 * Receives a loaded drawable on the main thread; both workers pass the task's key prefix as
	 * urlPath and hand back the task's view and tag unchanged.
	 */
	public interface ImageCallback
	{
		public void onImageLoaded(final Drawable drawable, String urlPath, ImageView imageView, Object tag);
	}
	private ExecutorService mNetworkExecutor;//网络图片异步加载线程池
	private ExecutorService mLocalExecutor;//本地图片异步加载线程池
	/**
	 * New tasks are appended and workers take from the end, so the newest request runs first; on
	 * overflow the oldest entry at index 0 is dropped.
	 */
	private ArrayList<loadImageTask> mNetworkQueue;	//按默认加载：后进先出
	private ArrayList<loadImageTask> mLocalQueue;	//按默认加载：后进先出
	private ImageCache mImageCache = null;
	private Resources mResources = null;

	/**
	 * Bound to the main looper so callbacks run on the UI thread, where the ImageView may be
	 * touched.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
    
    /**
     * Count workers currently in a drain loop; a new worker is submitted only while the count is
     * below 5, the size of each pool.
     */
    private AtomicInteger localActiveCount = new AtomicInteger(0);
    private AtomicInteger networkActiveCount = new AtomicInteger(0);
	public AsyncImageLoader(ImageCache imageCache,Resources res){
		mNetworkExecutor = Executors.newFixedThreadPool(5);//线程池大小5
		mLocalExecutor = Executors.newFixedThreadPool(5);//线程池大小5
		mNetworkQueue = new ArrayList<loadImageTask>();
		mLocalQueue = new ArrayList<loadImageTask>();
		mImageCache = imageCache;
		mResources = res;
	}

	/**
	 * Carries one request through both queues; keyPrefix serves as the download URL and path as
	 * the local file that is read and later written.
	 */
	private class loadImageTask {
		public String keyPrefix = null;
		public String path = null;
		public ImageCallback callback = null;
		public ImageView imageView = null;
		public Object tag = null;

		public loadImageTask(final String prefix, final String path, final ImageCallback imageCallback, ImageView imageView, Object tag) {
			this.keyPrefix = prefix;
			this.path = path;
			this.callback = imageCallback;
			this.imageView = imageView;
			this.tag = tag;
		}
	}

	private void submitLocalTask(final loadImageTask task) {
	    synchronized (mLocalQueue)
        {
          // When 30 tasks are already waiting, the oldest is discarded so the queue never holds
          // more than 30 entries.
          if (mLocalQueue.size() >= 30)
            {
              mLocalQueue.remove(0);
              mLocalQueue.add(task);
            }
          else
            {
              mLocalQueue.add(task);
            }
        }
	    // With five workers counted, no new worker is started; a running worker picks up this task
	    // the next time its loop polls the queue.
	    if(localActiveCount.get() < 5){
	        mLocalExecutor.submit(new Runnable(){
	            @Override
	            public void run() {
	                localActiveCount.incrementAndGet();
	                while (true) {
	                    loadImageTask task = null;
	                    // The count is decremented inside the same lock that found the queue
	                    // empty, so a worker stops counting itself before it leaves the loop.
	                    synchronized (mLocalQueue) {
                            if (mLocalQueue.size() > 0) {
                                task = mLocalQueue.remove(mLocalQueue.size() - 1);
                            } else {
                                localActiveCount.decrementAndGet();
                            }
	                      }
	                    if(task==null){
	                        break;
	                    }
	                    try{
	                        final String prefix = task.keyPrefix;
	                        final String path = task.path;
	                        final Object tag = task.tag;
	                        final ImageView imageView = task.imageView;
	                        final ImageCallback callback = task.callback;

	                        final Drawable drawable = decodeLocalFile(path);
	                        if (drawable != null) {
	                          if(mImageCache != null ){
	                              // Cached under prefix+path, the key loadDrawable looks up; the
	                              // cast holds because decodeLocalFile returns a BitmapDrawable.
	                              mImageCache.putDrawable(prefix+path,(BitmapDrawable)drawable);
	                          }

	                          mainHandler.post(new Runnable(){
	                              public void run() {
	                                  callback.onImageLoaded(drawable, prefix, imageView, tag);
	                              }
	                          });
	                        } else {//本地图片不存在，则进入下载线程中进行下载
	                          // A missing or undecodable file sends the same task to the network
	                          // queue, which tries the file once more and then downloads.
	                          submitNetworkTask(task);
	                        }
	                     }catch (Exception e) {
	                     }catch (OutOfMemoryError e) {
	                     }
	                }

	            }
	        });
	    }
	}
    /**
     * Same capped LIFO queue and five-worker scheme as the local path, but each worker may block
     * on a download.
     */
    private void submitNetworkTask(loadImageTask task){
        synchronized (mNetworkQueue)
        {
          if (mNetworkQueue.size() >= 30)
            {
              mNetworkQueue.remove(0);
              mNetworkQueue.add(task);
            }
          else
            {
              mNetworkQueue.add(task);
            }
        }
        if(networkActiveCount.get() < 5){
            mNetworkExecutor.submit(new Runnable(){
                @Override
                public void run() {
                    networkActiveCount.incrementAndGet();
                    while (true) {
                        loadImageTask task = null;
                        synchronized (mNetworkQueue) {
                            if (mNetworkQueue.size() > 0) {
                                task = mNetworkQueue.remove(mNetworkQueue.size() - 1);
                            }
                          }
                        // Here the count is decremented after leaving the lock, just before the
                        // worker returns.
                        if(task == null){
                            networkActiveCount.decrementAndGet();
                            return;
                        }

                        try{
                            final String prefix = task.keyPrefix;
                            final String path = task.path;
                            final Object tag = task.tag;
                            final ImageView imageView = task.imageView;
                            final ImageCallback cb = task.callback;
                            // Rechecking the file first means a task whose image was saved by an
                            // earlier download is decoded rather than fetched again.
                            Drawable localDrawable = decodeLocalFile(path);
                            if (localDrawable == null) {
                                // prefix is used as the URL and path as the save location, whose
                                // text also selects the resize rules in downloadAndDecode.
                                localDrawable = downloadAndDecode(prefix,path);
                            }
                            if (localDrawable != null) {
                                if (mImageCache != null ) {
                                    mImageCache.putDrawable(prefix+path, (BitmapDrawable)localDrawable);                  
                                }
                                final Drawable d = localDrawable;
                                mainHandler.post(new Runnable(){
                                    public void run() {
                                        cb.onImageLoaded(d, prefix, imageView, tag);
                                    }
                                });
                            }

                        } catch (Exception e) {
                        }catch (OutOfMemoryError e) {
                        }
                    }
                }
            });
        }
    }

	//加载网络图片
	public Drawable loadDrawable(final Context context, final String prefixKey, final String path,final ImageCallback imageCallback, ImageView imageView, Object tag) {
		// Without a key prefix nothing is looked up or queued.
		if (prefixKey == null) {
			return null;
		}
		BitmapDrawable bd = null;
		if (mImageCache != null) {
			bd = mImageCache.getDrawable(prefixKey+path);
		}
		// A cache hit is returned synchronously and the callback is not called; on a miss null is
		// returned and the drawable arrives later through the callback.
		if (bd != null){
			return bd;
		}else {
			submitLocalTask(new loadImageTask(prefixKey, path, imageCallback, imageView, tag));
			return null;
		}
	}
	/**
	 * Decodes on the caller's thread and caches under prefixKey alone, unlike the prefix+path key
	 * used by loadDrawable.
	 */
	public Drawable loadSampledDrawable(final Context context,final String prefixKey, final String path,int width, int height, boolean forceScale) {
		if (prefixKey == null || path == null) {
			return null;
		}
		BitmapDrawable bd = null;
		if (mImageCache != null) {
			bd = mImageCache.getDrawable(prefixKey);
		}

		if (bd==null) {
			// Decoding only happens when a cache is present, so without one this method returns
			// null.
			if (mImageCache != null) {
				bd = decodeFileSampled(context,path, forceScale, width,height);
			}

			if (bd != null) {
				if (mImageCache != null) {
					mImageCache.putDrawable(prefixKey, bd);
				}
				return bd;
			} else {
				return null;
			}
		}
		return bd;
	}
	/**
	 * Shuts down both pools, which lets already submitted runs finish, then clears and drops the
	 * queues; nothing may be submitted afterwards because the executor and queue fields are null.
	 */
	public void release(){
		if (mNetworkExecutor != null) {
			mNetworkExecutor.shutdown();
			mNetworkExecutor = null;
		}
		if (mNetworkQueue != null) {
            synchronized (mNetworkQueue)
            {
              mNetworkQueue.clear();
            }
            mNetworkQueue = null;
		}

        if (mLocalExecutor != null) {
            mLocalExecutor.shutdown();
            mLocalExecutor = null;
        }
        if (mLocalQueue != null) {
            synchronized (mLocalQueue)
            {
              mLocalQueue.clear();
            }
            mLocalQueue = null;
        }
		System.gc();
	}
	/**
	 * Shared by every instance and reused by decodeFileSampled, which sets inJustDecodeBounds and
	 * inSampleSize on each call.
	 */
	private static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	public void setLowMemory(boolean lowMemory){

	}

	/**
	 * Decodes at full size with no sampling; returns null when the file is absent or decoding
	 * fails or runs out of memory, which the workers treat as a signal to download.
	 */
	private BitmapDrawable decodeLocalFile(String filePath) {
		Bitmap bitmap = null;
		BitmapDrawable drawable = null;
		File fileCache = new File(filePath);
		if (fileCache == null || !fileCache.exists()) {
			return null;
		}

		try {
			bitmap = BitmapFactory.decodeFile(filePath);
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
		}

		try {
			if (bitmap != null) {
				drawable = new RecyclingBitmapDrawable(mResources, bitmap);
			}
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
		}

		return drawable;

	}
	/**
	 * Decodes a file with a power-of-two sample size chosen from its bounds, optionally scales it
	 * to width requestWidth-1, and returns null on any failure.
	 */
	private BitmapDrawable decodeFileSampled(Context context, String filePath, boolean forceScale, int requestWidth, int maxsize) {
        BitmapDrawable drawable = null;
        if (filePath != null) {
            ParcelFileDescriptor pfd = null;
            try {
                pfd = ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY);
                decodeOptions.inJustDecodeBounds = true;
                Bitmap bmp = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, decodeOptions);
                if (bmp != null) {
                    bmp.recycle();
                    bmp = null;
                }

                int inSampleSize = 1;
                // Starts from half size and keeps halving while both dimensions exceed the limits:
                // a 2000x1500 file with requestWidth 301 and maxsize 200 goes 1000x750, 500x375,
                // 250x187 and stops with inSampleSize 4, decoding to about 500x375.
                int width_tmp = decodeOptions.outWidth >> 1;
                int height_tmp = decodeOptions.outHeight >> 1;
                while (width_tmp > requestWidth - 1 && height_tmp > maxsize) {
                    width_tmp >>= 1;
                    height_tmp >>= 1;
                    inSampleSize <<= 1;
                }
               
                BitmapFactory.Options options = decodeOptions;
                options.inSampleSize = inSampleSize;
                options.inJustDecodeBounds = false;

                bmp = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, decodeOptions);
                // Scales to width requestWidth-1 and keeps the aspect ratio: the 500x375 bitmap
                // becomes 300 wide and 375*300/500 = 225 high.
                if (forceScale && bmp != null) {
                    if (decodeOptions.outWidth != requestWidth - 1 || decodeOptions.outHeight != maxsize) {
                        final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp,requestWidth-1 , decodeOptions.outHeight*(requestWidth-1) / decodeOptions.outWidth, true);
                        // createScaledBitmap can return the source itself when no change is
                        // needed, so the source is recycled only when a distinct copy came back.
                        if (scaledBitmap != bmp) {                           
                            bmp.recycle();
                            bmp = null;
                        }
                        bmp = scaledBitmap;
                    }
                }
                if (bmp != null) {
                    drawable = new RecyclingBitmapDrawable(mResources, bmp);
                }

            } catch (FileNotFoundException e) {
                KasLog.error("AsyncImageLoader", "eror:" + e.toString());
            } catch (OutOfMemoryError e) {
            } catch (Exception e) {
                KasLog.error("AsyncImageLoader", "eror:" + e.toString());
            }  
            finally {
                // The descriptor is closed whether or not decoding succeeded.
                if(pfd != null){
                    try {
                        pfd.close();
                        pfd = null;
                    } catch (IOException e) {
                    }
                }
            }
           
        }


        return drawable;
	}

	/**
	 * Fetches urlPath with 10-second connect and read timeouts and buffers the whole body in
	 * memory. It decodes the body with a sample size chosen from saveRule, writes the result to
	 * saveRule and returns a drawable, or null on any failure.
	 */
	private Drawable downloadAndDecode(final String urlPath, String saveRule) {
		if (urlPath == null || urlPath.length() <= 0) {
			return null;
		}
		Drawable result = null;		
		URL aURL;
		try {
		    URLConnection conn;
				aURL = new URL(urlPath);
				conn = aURL.openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.connect();
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
				    byte[] buf = new byte[1024];
				    int len = 0;
				    int cacheSize = 0;
				    while ((len = is.read(buf)) > 0) {
				        baos.write(buf, 0, len);
				        cacheSize += len;
				    }
				    // An empty body skips decoding and yields null.
				    if (cacheSize > 0) {
				        final byte[] rawData = baos.toByteArray();
				        if (rawData != null) {
				            final BitmapFactory.Options options = new BitmapFactory.Options();
				            // Bounds-only decode fills outWidth and outHeight without allocating
				            // pixels.
				            options.inJustDecodeBounds = true;
				            Bitmap bitmap_temp = BitmapFactory.decodeByteArray(rawData, 0, rawData.length, options);
				            if (bitmap_temp != null) {
				                bitmap_temp.recycle();
				                bitmap_temp = null;
				            }
				            final int width = options.outWidth;
				            final int height = options.outHeight;
				            
				            // Rules are tested in this order and the first substring match wins. A
				            // 1000x800 image under "_no_resize" has 800000 > 307200 pixels, so
				            // computeSampleSize is called with 640*640, while a 480x640 image
				            // keeps the default sample size of 1.
				            if (saveRule.contains("_no_resize")) {
				                if (width * height > 480 * 640) {
				                    options.inSampleSize = KasUtil.computeSampleSize(options, -1, 640 * 640);
				                }
				            } else if (saveRule.contains("_original")) {
				                if (width * height > 480 * 480) {
				                    options.inSampleSize = KasUtil.computeSampleSize(options, -1, 480 * 480);
				                }
				            }
				            else if (saveRule.contains("wrap")) {
				                if (width * height > 114300) {
				                    options.inSampleSize = KasUtil.computeSampleSize(options, -1, 450 * 450);
				                }
				            } 
				            else if (saveRule.contains("_kas_circle")) {
				                if (width * height > 150 * 150) {
				                    options.inSampleSize = KasUtil.computeSampleSize(options, -1, 150 * 150);
				                }
				            } else {
				                // With no matching rule the sample size is always computed, with
				                // the target chosen by the config's largeImageMode flag.
				                options.inSampleSize = KasUtil.computeSampleSize(options, -1,  KasConfigManager.getInstance().largeImageMode ? 408 * 408 : 240 * 240);
				            }
				            
				            
				            options.inJustDecodeBounds = false;
				            Bitmap bitmap = null;
				            try {
				                try {
				                    bitmap = BitmapFactory.decodeByteArray(rawData, 0, rawData.length, options);
				                } catch (OutOfMemoryError e) {
				                    System.gc();
				                    KasLog.error("AsyncImageLoader", "decode bmp oom, samplesize = " + options.inSampleSize + " W:" + options.outWidth + " H:" + options.outHeight);
				                }
				            
				                if (bitmap != null) {
				                    // Circle or half processing replaces the decoded bitmap and
				                    // recycles the original.
				                    if (saveRule.contains("_kas_circle")) {
				                        Bitmap back = KasUtil.toCircleBitmap(bitmap);
				                        bitmap.recycle();
				                        bitmap = back;
				                    } else if (saveRule.contains("_kas_half")) {
				                        Bitmap back = KasUtil.toHalfBitmap(bitmap);
				                        bitmap.recycle();
				                        bitmap = back;
				                    }
				                    // save modified bitmap
				                    if (saveRule.contains("_kas_circle")) {
				                        KasUtil.saveCircleBitmap(bitmap, saveRule, 100);
				                    } else if (options.inSampleSize > 1 || saveRule.contains("_kas_half")) {
				                        KasUtil.saveBitmap(bitmap, saveRule);
				                    } else {
				                        KasUtil.saveBytes(rawData, saveRule);
				                    }
				                    // Chooses between a plain and a recycling drawable for the
				                    // returned result.
				                    if (Utils.usePlainBitmapDrawable()) {
				                        result = new BitmapDrawable(mResources, bitmap);
				                    } else {
				                        result = new RecyclingBitmapDrawable(mResources, bitmap);
				                    }
				                }
				            } catch (OutOfMemoryError e) {
				                // An OutOfMemoryError during decoding or processing leaves result
				                // null.
				                System.gc();
				            } catch (Exception e) {
				                // decoding or post-processing failed: give up on this image
				            }
				        }
				    }

				} catch (Exception e) {
				    e.printStackTrace();
				    KasLog.error("AsyncImageLoader", "Socket error for file, url=" + urlPath);
				} finally {
				    // Both streams are closed whether or not reading and decoding succeeded.
				    baos.close();
				    baos = null;
				    is.close();
				    is = null;
				}
		} catch (IOException io) {
			// Errors while opening the connection or stream land here and also return null.
			KasLog.error("AsyncImageLoader", "Error getting getInputStream, url:" + urlPath);
		}
		return result;
	}

}
