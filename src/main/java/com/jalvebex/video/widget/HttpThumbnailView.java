/*
 * A video-thumbnail ImageView shows http images through Universal Image Loader and shows
 * "myvideo:<id>" thumbnails from local files with the help of one shared background worker.
 * loadView records the view's uri, path and bundles. On a local cache miss it queues the view in a
 * shared list. The worker takes the head of that list, looks up the VideoNode, decodes its cached
 * thumbnail into a weak-reference drawable cache, and passes the view to its IDispThumbnail
 * callback. Videos found without a thumbnail are recorded so later loads stop queuing them. The
 * static start, stop, pause and resume methods control the worker, and onMeasure sizes the view
 * from markers in the thumbnail path.
 */
package com.jalvebex.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.R;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.uimanager.MyVideoManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 *	通过http url加载图片的ImageView
 *	存储后台线程，加载视频缩略图
 */
public class HttpThumbnailView extends ImageView {
	// 后台加载线程
	private static Thread					mThread					= null;
	// 后台线程锁
	private static Object					mLock					= new Object();
	/**
	 * Guards mhmpNoThumbnailVideos. Both locks are recreated when a worker starts and set to null
	 * when it exits, so every user checks them for null before synchronizing.
	 */
	private static Object					mBadThumbLock			= new Object();
	// 记录没有缩略图的视频
	private static HashMap<Integer, Integer> mhmpNoThumbnailVideos	= new HashMap<Integer, Integer>();
	// 记录没有缩略图的视频个数
	private static int						iNoThumbnailVideoCount	= 0;
	// 需要获取缩略图的ImageView
	private static ArrayList<HttpThumbnailView>	mhmpViews			= new ArrayList<HttpThumbnailView>();
	// 标记后台线程是否运行：toggle
	private static volatile boolean			mbRunning				= false;
	// 标记后台线程是否挂起：toggle
	private static volatile boolean			mbPaused				= false;

	// drawable内存缓存，key:缩略图的本地路径；value：drawable对象	
	private static HashMap<String, WeakReference<Drawable>> mDrawableCache = new HashMap<String, WeakReference<Drawable>>();

	// 缩略图的URI
	private String							mThumbnailUri			= null;
	// 缩略图的本地路径
	private String							mThumbnailPath			= null;

	private static final String				TAG						= KasLog.identity(HttpThumbnailView.class.getSimpleName());
	/**
	 * A local uri has the form "myvideo:<id>". The text after the prefix goes to KasUtil.parseId
	 * to find the VideoNode.
	 */
	private static final String				LOCAL_PREFIX			= "myvideo:";
	private static final String				HTTP_PERFIX				= "http://";

	// 显示工作Runnable
	private HttpThumbnailViewDispRunnable.IDispThumbnail	mDisp				= null;
	private ViewBundle						mViewBundle				= null;
	private DataBundle						mDataBundle				= null;
	// 默认显示成图片
	private int								mDefaultResID			= 0;

	private boolean						mbNotLayout				= false;

	/**
	 * cacheView evicts the head only when the size is already above 30 before it adds, so the
	 * queue can hold 31 views.
	 */
	private static final int				MAX_CACHE_VIEWS			= 30;

	/**
	 * This is 307200 pixels. For example, 640x480 and 1280x720 count as HD, while 480x360 (172800)
	 * does not.
	 */
	private static final int				MIN_HD_SIZE				= 640 * 480;

	public HttpThumbnailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HttpThumbnailView(Context context) {
		super(context);
	}

	public String getThumbnailPath() {
		return mThumbnailPath;
	}

	/**
	 * Returns an empty string instead of null when no uri has been set.
	 */
	public String getThumbnailUriPath() {
		return mThumbnailUri != null ? mThumbnailUri : "";
	}

	public int getDefaultThumbID() {
		return mDefaultResID;
	}

	public ViewBundle getViewBundle() {
		return mViewBundle;
	}

	public DataBundle getDataBundle() {
		return mDataBundle;
	}

	public static void SetHttpThumbnailStatus(boolean bRunning) {
	}

	/**
	 * Builds the worker without starting it. startThread starts it through getThread.
	 */
	private static void createThread() {
		mThread = new Thread() {
			public void run() {
				// Resets the shared queue, records and locks under the class monitor before the
				// loop starts.
				synchronized (HttpThumbnailView.class) {
				// 初始化资源
				mLock = new Object();									
				mBadThumbLock = new Object();
				if (mhmpNoThumbnailVideos == null) {
					mhmpNoThumbnailVideos = new HashMap<Integer, Integer>();
				} else {
					mhmpNoThumbnailVideos.clear();
				}
				if (mhmpViews == null) {
					mhmpViews = new ArrayList<HttpThumbnailView>();
				} else {
					mhmpViews.clear();
				}
				mLock = new Object();
				mBadThumbLock = new Object();
				}
				while (mbRunning) {
					HttpThumbnailView view = null;
					int sleep_interval = 200;
					String str = null;
					// 寻找当前显示的一个在等待获取缩略图的ImageView
					synchronized (mLock) {
						// Taken under mLock because cacheView changes the same list from the
						// calling thread.
						view = removeHeadView();
						if (view != null) {
							str = view.mThumbnailUri;
							if (str == null) {
								KasLog.error(TAG,"src bp is null");
							}
						}
					}
					// Only "myvideo:" entries get work done here. A null or other uri just falls
					// through to the sleep. A local item shortens the sleep to 5 ms so a backlog
					// drains quickly.
					if(null != str && str.startsWith(LOCAL_PREFIX))
					{
						//保存的图片
						sleep_interval = 5;
						String key = str.substring(LOCAL_PREFIX.length());
						VideoNode node = null;
						synchronized (KasGlobalDef.videoLock) {
							node = MyVideoManager.getInstance().getNode(KasUtil.parseId(key));
						}
						if(null != node)
						{
							KasLog.info(TAG, "get my video thumbnail start, "+ node.mstrThumbPath);
							
							// A null result means the node has no cached thumbnail file, which is
							// handled in the else branch below.
							String thumbPath = KasUtil.getCachedThumbPath(node);
							if (thumbPath != null) {
								Drawable drawable = Drawable.createFromPath(thumbPath);//创建位图
								// loadView may have rebound this view to another uri while the
								// file was decoding. If so, the result is dropped instead of being
								// shown on the wrong item. display runs on this worker thread.
								if (drawable != null && str.equals(view.mThumbnailUri)) {		//如果图片不为空且str地址与view中存储的地址一致，继续下一步
									// 生成databundle
									view.mDataBundle = view.createDataBundle(node);
									// 将drawable对象放入缓存
									putDrawableToCache(thumbPath, drawable);
									// 通知更新UI
									view.mDisp.display(view);
								}else{
									KasLog.error(TAG, "myvideo key="+ str+"  bpsource="+view.mThumbnailUri);
								}
							} else {
								// 判断缩略图的地址是否仍是当前view中的地址，若已改变则直接丢弃
								if(str.equals(view.mThumbnailUri)){
									// 生成databundle   
									view.mDataBundle = view.createDataBundle(node);
									// 通知更新UI
									view.mDisp.display(view);
								}else{
									KasLog.error(TAG, "myvideo key="+ str+"  bpsource="+view.mThumbnailUri);
								}
								
								// 将无缩略图的视频ID，添加到mhmpNoThumbnailVideos中，同一id的视频不重复获取
								if(null != mBadThumbLock){
									synchronized (mBadThumbLock)
									{
										if (!mhmpNoThumbnailVideos.containsValue(node.id)) {
											mhmpNoThumbnailVideos.put(Integer.valueOf(iNoThumbnailVideoCount++), node.id);
										}
									}
								}
							}
						}
						KasLog.error(TAG, "get my video thumbnail end");
					}
					// 任务暂停
					synchronized (this) {
						if (mbPaused) {
							try {
								wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					// stopThread's interrupt cuts this sleep short. Because mbRunning is then
					// false, the loop ends.
					try {
						sleep(sleep_interval);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// 退出图片下载线程，清楚数据
				KasLog.debug(TAG, "exit http thumbnail tread");
				// On exit, unless a newer worker has replaced this one, queued views lose their
				// display callback and all shared state is nulled, so a later startThread must go
				// through a new thread.
				synchronized (HttpThumbnailView.class) {
				if (mThread == null || mThread == this) {
				if (mhmpNoThumbnailVideos != null) {
					mhmpNoThumbnailVideos.clear();
				}
				iNoThumbnailVideoCount = 0;
				if (mhmpViews != null) {
					final int size = mhmpViews.size();
					for (int i = 0; i < size; ++i) {
						mhmpViews.get(i).mDisp = null;
					}
					mhmpViews.clear();
					mhmpViews = null;
				}
				mLock = null;												
				mBadThumbLock= null;
				mhmpNoThumbnailVideos = null;
				}
				}
			}
		};

	}

	/**
	 * Creates the cache directory (one level only, through mkdir) and the worker lazily. A stopped
	 * worker is never reused, because stopThread sets mThread to null.
	 */
	private static Thread getThread() {
		if (mThread == null) {
			// 如果需要，创建下载缩略图需要的文件夹
			File cacheDir = new File(KasGlobalDef.thumbCacheDir);
			
			cacheDir.mkdir();
			// 创建下载缩略图的thread
			createThread();
		}
		return mThread;
	}

	public static void startThread(Context context) {
		// A Thread can be started only once, so after stopThread this path goes through getThread,
		// which builds a fresh worker.
		if (!mbRunning) {
			mbRunning = true;
			getThread().start();
		}
	}

	public static void stopThread() {
		try {
			// 如果已经挂起，需要先唤醒一次再进行销毁操作
			resumeThread();
			// The interrupt wakes the worker from sleep or wait. Setting mThread to null makes the
			// exiting worker's cleanup run and makes the next start build a new thread.
			if (mbRunning) {
				mbRunning = false;
				getThread().interrupt();
				mThread = null;
			}
			// 移除记录的无缩略图的视频
			if (mhmpNoThumbnailVideos != null) {
				mhmpNoThumbnailVideos.clear();
			}
			if (mhmpViews != null) {
				mhmpViews.clear();
			}
			
			// Same monitor as putDrawableToCache and getDrawablefromCache, so the clear cannot
			// interleave with a cache read or write.
			synchronized (HttpThumbnailView.class) {
				if (mDrawableCache != null) {
					mDrawableCache.clear();
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Pause the thread!
	 * 下载缩略图的线程挂起
	 */
	public static void pauseThread() {
		// Only sets the flag. The worker blocks at its next pause check, not at once.
		if (mThread != null) {
			synchronized (mThread) {
				KasLog.debug(TAG, "Thumbnail thread paused!");
				mbPaused = true;
			}
		}
	}

	/**
	 * Resume the thread
	 * 线程挂起之后需要调用在继续
	 */
	public static void resumeThread() {
		if (mThread != null) {
			synchronized (mThread) {
				KasLog.debug(TAG, "Thumbnail thread resumed!");
				// Notifies only when the worker is actually paused, so a notify is never sent to a
				// running worker.
				if (mbPaused) {
					mbPaused = false;
					mThread.notify();
				}
			}
		}
	}

	/**
	 * The caller must hold mLock. Returns null when the queue is empty or the worker has exited.
	 */
	private static HttpThumbnailView removeHeadView() {
		if (mhmpViews != null && mhmpViews.size() > 0) {
			return mhmpViews.remove(0);
		} else {
			return null;
		}
	}

	private static void cacheView(String key, HttpThumbnailView view) {
		if (mLock != null && mhmpViews != null) {
			synchronized (mLock) {
				// Removing first keeps each view in the queue once and moves a re-requested view
				// to the tail. For example, if a full queue of 31 gets a new view, the head is
				// removed and the size stays at 31.
				mhmpViews.remove(view);

				if (mhmpViews.size() > MAX_CACHE_VIEWS) {
					mhmpViews.remove(0);
				}
				mhmpViews.add(view);
			}
		}
	}

	/**
	 * @param str
	 *            The uri of the thumbnail.
	 */
	public void loadView(String str, HttpThumbnailViewDispRunnable.IDispThumbnail disp, String path, ViewBundle viewB, DataBundle data,
			int defaultResId) {
		// With no path or uri, the view shows the default image and stores only the uri and path.
		// The callback, bundles and default id from the previous binding stay as they were.
		if (path == null || path.length() <= 0 || str == null || str.length() <= 0) {
			setImageResource(defaultResId);
			mThumbnailUri = str;
			mThumbnailPath = path;
			return;
		}

		mThumbnailUri = str;
		mDisp = disp;
		mThumbnailPath = path;
		mViewBundle = viewB;
		mDataBundle = data;
		mDefaultResID = defaultResId;
		if (mThumbnailUri.startsWith(HTTP_PERFIX))//url
		{
			DisplayImageOptions options = null;
			// The "_kas_circle" marker in the path selects a rounded displayer with radius 100.
			// Other images use RGB_565, which takes half the memory of ARGB_8888.
			if(mThumbnailPath.contains("_kas_circle"))
			{
			    options = new DisplayImageOptions.Builder()
	        	.showStubImage(defaultResId)
	        	.showImageForEmptyUri(defaultResId)
	        	.showImageOnFail(defaultResId)
			    .resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisc(true)
			    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			    .displayer(new RoundedBitmapDisplayer(100))
			    .build();
			}
			else 
			{
			    options = new DisplayImageOptions.Builder()
	        	.showStubImage(defaultResId)
	        	.showImageForEmptyUri(defaultResId)
	        	.showImageOnFail(defaultResId)
			    .resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisc(true)
			    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			    .bitmapConfig(Bitmap.Config.RGB_565)
	            .build();
			}
			 ImageLoader.getInstance().displayImage(str, this, options);
		}
		else if(mThumbnailUri.startsWith(LOCAL_PREFIX))//本地
		{
			KasLog.debug(TAG, "mThumbnailPath = "+mThumbnailPath);
			if (mThumbnailPath != null && mThumbnailPath.length() > 0) {
				Drawable drawable = getDrawablefromCache(mThumbnailPath);
				// A cached drawable is used only if there is no data bundle, or if the bundle has
				// a known size and a resolution. Otherwise the branch below rebuilds the bundle
				// from the node.
				if (drawable != null						
						&& (mDataBundle == null || (mDataBundle.fileSize == null || (!mDataBundle.fileSize.equals(KasConfigManager.application.getApplicationContext().getString(R.string.str_unknown)))))
						&& (mDataBundle == null || (mDataBundle.resolution != null))
						) {
					setImageDrawable(drawable);
					updateUI(mViewBundle, mDataBundle);
				} else {
					String key = mThumbnailUri.substring(LOCAL_PREFIX.length());
					VideoNode node = MyVideoManager.getInstance().getNode(KasUtil.parseId(key));
					// When no node exists for the id, the file at the path is shown directly if it
					// exists, and the existing bundle is shown.
					if(null == node)
					{
						File file = new File(mThumbnailPath);
						if(null != file)
						{
							if (file.exists()) { // 图片已下载完成
								setImageURI(Uri.parse(mThumbnailPath));
							} else {
								setImageResource(defaultResId);
							}
						}
						updateUI(mViewBundle, mDataBundle);
					}
					else
					{
						// 判断该视频是否已被记录为无缩略图，若已记录，直接使用默认图片
						if(null != mBadThumbLock){
							synchronized (mBadThumbLock)
							{
								if(null != node && null != mhmpNoThumbnailVideos)
								{
									if (!mhmpNoThumbnailVideos.containsValue(node.id)) {
										// 将需要获取缩略图的ImageView保存起来
										cacheView(mThumbnailUri, this);
									}
								}
							}
						}
						setImageResource(defaultResId); // 设置为默认图片
						// 更新UI显示
						updateUI(mViewBundle, createDataBundle(node));
					}
				}
			}
		}
		else																						// 其他URI，直接显示缺省图像
		{
			setImageResource(defaultResId);
		}
	}

	/**
	 * Unlike loadLocalImage, this sets no stub image, so the view keeps its previous image while
	 * the new one loads.
	 */
	public void loadLocalImageNoshowImageOnLoading(String path, int defaultResId,ImageView iv, int w, int h,boolean isCacheInMemory)
	{
		if (path == null || path.length() == 0) {
			iv.setImageResource(defaultResId);
		} else {
			if(!path.startsWith("file://"))
			{
				path = "file://"+path;
			}
			DisplayImageOptions ops = new DisplayImageOptions.Builder()
	        	.showImageForEmptyUri(defaultResId)
	        	.showImageOnFail(defaultResId)
			    .cacheInMemory(true).cacheOnDisc(true)
			    .bitmapConfig(Bitmap.Config.RGB_565)
			    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	            .build();
			ImageLoader.getInstance().displayImage(path, iv,ops);
		}	
	}
	public void loadLocalImage(String path, int defaultResId,ImageView iv, int w, int h,boolean isCacheInMemory) {
		if (path == null || path.length() == 0) {
			iv.setImageResource(defaultResId);
		} else {
			if(!path.startsWith("file://"))
			{
				path = "file://"+path;
			}
			DisplayImageOptions ops = new DisplayImageOptions.Builder()
	        	.showStubImage(defaultResId)
	        	.showImageForEmptyUri(defaultResId)
	        	.showImageOnFail(defaultResId)
			    .cacheInMemory(true).cacheOnDisc(true)
			    .bitmapConfig(Bitmap.Config.RGB_565)
			    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	            .build();
			ImageLoader.getInstance().displayImage(path, iv,ops);
		}	
	}

	/**
	 * Resolution and the HD flag are set only when both dimensions are positive. For example, a
	 * 1280x720 node gives "1280x720" with isHd true, while a 0-width node gives a null resolution
	 * and isHd false.
	 */
	public DataBundle createDataBundle(VideoNode node) {
		DataBundle data = new DataBundle();
		
		data.title = String.valueOf(node.mstrTitle);
		data.fileSize = KasUtil.formatFileSize((int) node.fileSize);
		data.duration  =String.valueOf(node.duration);
		data.createTime = String.valueOf(node.createTime);
		data.resolution = null;
		data.isHd = false;
		if(node.width > 0 && node.height > 0)
		{
			data.resolution  =""+node.width+"x"+node.height;
			if(node.height * node.width >= MIN_HD_SIZE)
			{
				data.isHd = true;
			}
			
		}
		return data;
	}
	
	
	/**
	 * Title, duration and create time are only ever shown, never hidden. Resolution, the HD icon
	 * and size are hidden when their data is missing.
	 */
	public void updateUI(ViewBundle viewB, DataBundle data) {
		if (viewB == null || data == null) {
			return;
		}
		if (viewB.titleView != null && data.title != null) {
			viewB.titleView.setText(data.title);
			viewB.titleView.setVisibility(View.VISIBLE);
		}
		if (viewB.durationView != null && data.duration != null) {
			viewB.durationView.setText(data.duration);
			viewB.durationView.setVisibility(View.VISIBLE);
		}
		if (viewB.createTimeView != null && data.createTime != null) {
			viewB.createTimeView.setText(data.createTime);
			viewB.createTimeView.setVisibility(View.VISIBLE);
		}
		if(viewB.resolutionView != null)
		{
			if(data.resolution != null)
			{
				viewB.resolutionView.setText(data.resolution);
				viewB.resolutionView.setVisibility(View.VISIBLE);
			}
			else
			{
				viewB.resolutionView.setVisibility(View.GONE);
			}
		}

		if(viewB.hdIcon != null)
		{
			if(data.isHd)
			{
				viewB.hdIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				viewB.hdIcon.setVisibility(View.GONE);
			}
		}
		if (viewB.sizeIcon != null) {
			if (data.fileSize == null) {
				viewB.sizeIcon.setVisibility(View.GONE);
				if (viewB.sizeView != null) {
					viewB.sizeView.setVisibility(View.GONE);
				}
			} else {
				viewB.sizeIcon.setVisibility(View.VISIBLE);
				if (viewB.sizeView != null) {
					viewB.sizeView.setText(data.fileSize);
					viewB.sizeView.setVisibility(View.VISIBLE);
				}
			}
		}
		
	}
	
	/**
	 * Shares the class monitor with getDrawablefromCache, so the worker and the calling thread
	 * never touch the map at the same time.
	 */
	private static synchronized void putDrawableToCache(String key, Drawable drawable) {
		if (key != null && drawable != null && mDrawableCache != null) {
			mDrawableCache.put(key, new WeakReference<Drawable>(drawable));
		}
	}

	/**
	 * On a miss or a reclaimed reference, this decodes the file while holding the class lock and
	 * caches the result. It returns null if the file is missing or cannot be decoded. It also
	 * recreates the map if it is null.
	 */
	public static synchronized Drawable getDrawablefromCache(String key) {
		if (mDrawableCache == null) {
			mDrawableCache = new HashMap<String, WeakReference<Drawable>>();
		}			
		WeakReference<Drawable> ref = mDrawableCache.get(key);
		Drawable cachedIcon = null;
		if (ref != null) {
			cachedIcon = ref.get();
			if (cachedIcon == null) {
				KasLog.debug(TAG, "getDrawablefromCache : drawable is null"+key);
				mDrawableCache.remove(key);
			}
		}
		if (cachedIcon == null) {
			File file = new File(key);
			if(null != file && file.exists())
				cachedIcon = Drawable.createFromPath(key);
			else
				cachedIcon = null;
			if (cachedIcon != null) {
				mDrawableCache.put(key, new WeakReference<Drawable>(cachedIcon));
			}
		}
		return cachedIcon;
	}


	/**
	 * Any of these views may be left null, and updateUI skips each null view.
	 */
	public class ViewBundle {
		public TextView titleView = null;
		public TextView durationView = null;
		public TextView createTimeView = null;
		public TextView resolutionView = null;
		public ImageView hdIcon = null;
		public ImageView sizeIcon = null;
		public TextView sizeView = null;
	}

	public class DataBundle {
		public String title = null;
		public String duration = null;
		public String createTime = null;
		public String resolution = null;
		public boolean isHd = false;
		public String fileSize = null;
	}

	
	/**
	 * 设置是否跳过layout
	 */
	public void setNotLayout(boolean bNotLayout){
		// While this is set, setFrame below ignores new bounds, so layout passes do not move or
		// resize the view.
		mbNotLayout = bNotLayout;
	}	
	
	/**
	 * 重写父类是否要进行layout的逻辑
	 */
	@Override
    protected boolean setFrame(int l, int t, int r, int b){
		if(mbNotLayout){
			return false;
		}
		return super.setFrame(l, t, r, b);
	}
	
	/**
	 * 重写父类，方便设置大小
	 */
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// With "_no_resize" and no "_kas_half", the width comes from the spec and the height keeps
		// the bitmap's aspect ratio. For example, a 320x180 bitmap at a width of 720 gets a height
		// of 720*180/320 = 405.
		if( this.mThumbnailPath != null && mThumbnailPath.contains("_no_resize") //保持原图长宽比调整
                && !this.mThumbnailPath.contains("_kas_half") )
        {
			Drawable drawable = this.getDrawable();
			if(drawable == null)
				this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

			else

			{

				Bitmap d = ((BitmapDrawable)drawable).getBitmap();        //bitmap

				int width=d.getWidth();
				int height=d.getHeight();
				int widthSpec = MeasureSpec.getSize(widthMeasureSpec);   //imageview width
				int heightSpec = height*widthSpec/width;		
				this.setMeasuredDimension(widthSpec, heightSpec);

			}
        }
		else if( this.mThumbnailPath!=null
				&& this.mThumbnailPath.contains("_original"))//原图
        {
			Drawable drawable = this.getDrawable();
			if(drawable == null)
				this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

			else

			{

				Bitmap d = ((BitmapDrawable)drawable).getBitmap();        //bitmap

				int width=d.getWidth();
				int height=d.getHeight();
				Point size = KasUtil.getScaledSize(width, height);
				this.setMeasuredDimension(size.x, size.y);
			}
        }
		else
		{
			// Otherwise the view takes the spec sizes as they are, whatever the measure mode.
			this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		}
	}
}
