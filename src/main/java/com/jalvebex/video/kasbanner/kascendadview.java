/*
 * Shows one ad banner as a RelativeLayout, built either from a given KasAdNode or, for a named
 * position, from nodes fetched by kasAdNodeGeter and fetched again on a postDelayed timer.
 * applyNode takes the ad type from the node's format, and buildAd frees the previous media and
 * children, inflates a web layout for types 2 and 4 or an image layout for the rest, then has
 * layoutAd size the banner. A shown ad calls the listener's onAdShown and requests the node's
 * vTrack URLs; image clicks go to KasUtil.handleAdClick, and a tap on a web ad requests its cTrack
 * URLs. release stops the timer and the loader and clears active, so nodes that arrive later and
 * any refresh still queued are ignored.
 */
package com.jalvebex.video.kasbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.gif.GifImageType;
import com.jalvebex.video.gif.GifListener;
import com.jalvebex.video.gif.GifView;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.KasEditorDialog;

public class kascendadview extends RelativeLayout
{
	/**
	 * The two banner shapes; setSize turns each one into the width-to-height ratio that layoutAd
	 * applies.
	 */
	public enum kbSize
	{
		SIZE_460X72,
		SIZE_440X280
	}

	/* basic view defined */
	protected boolean enabled = false;
	protected Context context;
	protected boolean clickable = true;
	protected TextView titleView = null;
	
	/* data defined */
	private static int adWidth = 460;
	/**
	 * adWidth and adHeight are static, so they hold the pair from the last setSize call on any
	 * instance; layoutAd reads only their ratio.
	 */
	private static int adHeight = 72;
	private View adView = null;
	/**
	 * Set by applyNode: 2 and 4 take the web path in buildAd and every other value takes the image
	 * path, where bindMedia shows only 0 and 1.
	 */
	private int adType = 0;	// ad type defined. 0: thumbnail, 1:gif, 2:url, 4:html
	private AlphaAnimation fadeAnimation = new AlphaAnimation(0.1f, 1.0f);
	private KasEditorDialog editorDialog = null;
	private IAdListener adListener = null;
	/**
	 * Cleared only by release; once it is false, node callbacks no longer apply nodes and
	 * refreshRunnable no longer loads.
	 */
	private boolean active = true;
	private kbSize size;
	/* data for a position's banner */
	private String position = null;
	/**
	 * 0 means the position's ad loads once, because setAutoRefresh posts a refresh only for a
	 * positive interval.
	 */
	private long refreshMillis = 0;
	private boolean autoRefresh = true;
	private kasAdNodeGeter nodeGeter = null;
	/**
	 * All null until showAd replaces them; loadAd sends these three on every request, refreshes
	 * included.
	 */
	private String[] requestParams = new String[3];
	
	/* data for thumbnail defined */
	private HttpThumbnailView thumbnailView = null;
	
	/* data for gif */
	private GifView gifView = null;
	
	/* data for web */
	private KasBannerWebSetting webSetting = null;
	/**
	 * Touch-down point of a possible tap on the web ad, or -1 when no tap is pending: none has
	 * started, the finger moved more than 5 px, or the gesture ended or was cancelled.
	 */
	private float downX = -1.0f;
	private float downY = -1.0f;
	
	/**
	 * Sets no context, listener or ad; the other two constructors chain here and then fill those
	 * in.
	 */
	public kascendadview(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public kascendadview(Context context, KasAdNode ad, kbSize size, IAdListener adListener)
	{
		this(context, null);
		this.context = context;
		this.fadeAnimation.setDuration(1000);
		
		this.adListener = adListener;
		// The size must be set before applyNode, because buildAd ends in layoutAd, which reads the
		// ratio.
		setSize(size);
		
		applyNode(ad);
	}

	/**
	 * The banner of an ad position: it asks the ad server for the position's ad (kasAdNodeGeter)
	 * and shows it, then asks again every refreshSeconds while auto refresh is on (0: once).
	 */
	public kascendadview(Context context, String pos, String adId, String refreshSeconds, kbSize size)
	{
		this(context, null);
		this.context = context;
		this.fadeAnimation.setDuration(1000);
		this.position = pos;
		// For example, "30" gives 30000 ms; multiplying by 1000L does the math in long.
		this.refreshMillis = KasUtil.toInt(refreshSeconds) * 1000L;
		setSize(size);
		// Starts the first request; loadAd also arms the refresh timer through setAutoRefresh.
		loadAd();
	}

	private void setSize(kbSize size)
	{
		this.size = size;
		// Any other value, such as null, leaves the shared ratio as it was.
		if(this.size == kbSize.SIZE_460X72)
		{
			adWidth = 460;
			adHeight = 72;
		}
		else if(this.size == kbSize.SIZE_440X280)
		{
			adWidth = 440;
			adHeight = 280;
		}
	}

	public void setAdListener(IAdListener adListener)
	{
		this.adListener = adListener;
	}

	/** Pauses (false) or resumes (true) the refresh of a position's banner. */
	public void setAutoRefresh(boolean autoRefresh)
	{
		this.autoRefresh = autoRefresh;
		// Removing first keeps at most one refresh queued, so repeated calls never stack timers.
		removeCallbacks(refreshRunnable);
		if(autoRefresh && active && position != null && refreshMillis > 0)
			postDelayed(refreshRunnable, refreshMillis);
	}

	/** Asks again for the position's ad, now for the content shown beside it (sent as the request's param1..3). */
	public void showAd(String param1, String param2, String param3)
	{
		requestParams = new String[] { param1, param2, param3 };
		// A banner built from a node has no position, so for it the params are only stored.
		if(position != null)
		{
			// The queued refresh is dropped; loadAd queues a new one counted from now.
			removeCallbacks(refreshRunnable);
			loadAd();
		}
	}

	private void loadAd()
	{
		// Created on first use and reused for every request until release cancels and drops it.
		if(nodeGeter == null)
			nodeGeter = new kasAdNodeGeter();
		nodeGeter.startLoad(position, requestParams[0], requestParams[1], requestParams[2], null, null, null, new kasAdNodeGeter.NodeGetCallback()
		{
			@Override
			public void onNodeReceived(KasAdNode node)
			{
				// A node that arrives after release is dropped, not shown.
				if(active)
					applyNode(node);
			}
		});
		// Rescheduling right after the request starts means the interval counts from the request,
		// not from when the node arrives.
		setAutoRefresh(autoRefresh);
	}

	private final Runnable refreshRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// loadAd queues this runnable again, which keeps the refresh cycle going while active
			// is true.
			if(active)
				loadAd();
		}
	};
	
	/** 
	 * Free view resources
	 */
	public void release()
	{
		// The timer stops first, so no new load can start during teardown.
		removeCallbacks(refreshRunnable);
		if(this.nodeGeter != null)
		{
			this.nodeGeter.cancel();
			this.nodeGeter = null;
		}
		this.adView = null;
		if(this.editorDialog != null)
		{
			this.editorDialog.release();
			this.editorDialog = null;
		}
		releaseMedia();
		this.fadeAnimation = null;
		// Cleared last; the loader callback and refreshRunnable check this flag.
		this.active = false;
	}
	
	/** 
	 * Free the gif and web views of the shown ad
	 */
	private void releaseMedia()
	{
		if(this.gifView != null)
		{
			this.gifView.release();
	        this.gifView = null;
		}
		if(this.webSetting != null)
		{
			this.webSetting.release();
			this.webSetting = null;
		}
	}
	
	/** 
	 * Build a specific publish view
	 * @param aNode the ad data
	 */
	private void applyNode(KasAdNode aNode)
	{
		// without a type the default thumbnail type is used
		if(aNode.format != null && aNode.format.length() > 0)
			this.adType = KasUtil.toInt(aNode.format);
		else
			this.adType = 0;
	
		// For example, format "4" gives adType 4 and the HTML snippet path, while a null or empty
		// format gives 0, the thumbnail.
		buildAd(aNode); 
	}
	
	/** 
	 * Build a view
	 */
	private void buildAd(KasAdNode aNode)
	{
		// The old gif and web setting are freed before their views are removed.
		releaseMedia();
		// adView is still null on the first build, so there are no children to remove yet.
		if(this.adView != null)
		{
			this.removeAllViews();
			this.adView = null;
		}

		LayoutInflater layinf = LayoutInflater.from(this.context);
		if(this.adType == 2 || this.adType == 4)
		{
			inflateWebAd(aNode, layinf, this.adType);
		}
		else
		{
			inflateThumbnailAd(aNode, layinf);
			this.bindMedia(aNode);
		}
		
		// Must come after inflation, since it sets layout params on adView.
		layoutAd();
	}
	
	private void layoutAd()
	{
		float pinch = 14;
		// Converts 14 dp to pixels; at density 3.0 that is 42 px.
		pinch = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pinch, getResources().getDisplayMetrics());
		LayoutParams relativeParams = new LayoutParams(0, 0);
		relativeParams.width = VideoBox.getScreenWidth() - (int)pinch;
		// Example: screen 1080 px at density 3 gives width 1080 - 42 = 1038 and, for 460x72,
		// height 1038 * 72 / 460 = 162 after integer division.
		relativeParams.height = relativeParams.width * adHeight / adWidth;
		// inflate with attachToRoot returns the root, so adView is this banner, and these params
		// size it inside its parent.
		this.adView.setLayoutParams(relativeParams);
	}
	
	/** 
	 * build a thumbnail view
	 */
	private void inflateThumbnailAd(final KasAdNode aNode, LayoutInflater layinf)
	{
		this.adView = layinf.inflate(R.layout.kascendadview_item, this, true);
		this.thumbnailView = (HttpThumbnailView)this.adView.findViewById(R.id.iv_ad);
		this.thumbnailView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// bindMedia sets the tag only when it shows this view, so a click with no tag does
				// nothing.
				KasAdNode currentNode = (KasAdNode)v.getTag();
				if(currentNode != null)
				{
					KasUtil.handleAdClick(context, currentNode);
					// Only a linkType of exactly "0" reaches the listener; null or any other value
					// runs handleAdClick alone.
					boolean isVideoItem = (currentNode.linkType != null && currentNode.linkType.equals("0") ? false:true);
					if(!isVideoItem && adListener != null)
						adListener.onAdClick(v, currentNode);
				}
			}
		});

		this.gifView = (GifView)this.adView.findViewById(R.id.iv_ad_gif);
		this.gifView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				KasAdNode currentNode = (KasAdNode)v.getTag();
				if(currentNode != null)
				{
					KasUtil.handleAdClick(context, currentNode);

					boolean isVideoItem = (currentNode.linkType != null && currentNode.linkType.equals("0") ? false:true);
					if(!isVideoItem && adListener != null)
						adListener.onAdClick(v, currentNode);
				}
			}
		});
		this.gifView.init();
		this.gifView.setGifListener(new GifListener(){
				@Override
				public void onGifFrame(int arg0)
				{
				}
					
				@Override
				public void onGifEvent(int arg0)
				{
				}}, 2);
		this.gifView.setGifImageType(GifImageType.COVER);
		
		String thirdIconURL = aNode.thirdIcon;
		// The extra icon is shown only when thirdIcon is non-empty, and it loads with 0 where the
		// main image passes a default drawable.
		if(thirdIconURL != null && thirdIconURL.length()>0)
		{
			HttpThumbnailView thumb_Second = (HttpThumbnailView)this.adView.findViewById(R.id.iv_thirdicon);
			thumb_Second.setVisibility(View.VISIBLE);
	        String imgPath = KasUtil.getCachePath(thirdIconURL);
	        thumb_Second.loadView(aNode.thirdIcon, null, imgPath, null, null, 0);
		}
	}
	
	/** 
	 * build a web view
	 */
	private void inflateWebAd(final KasAdNode aNode, LayoutInflater layinf, int type)
	{
		this.adView = inflate(this.context, R.layout.jalvebex_adview_web, this);
		WebView webView = (WebView)this.adView.findViewById(R.id.webView);
		webView.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				float curX = event.getX();
				float curY = event.getY();
				int action = event.getAction();
				// Tap detection, for example: down at (100,50) and up at (103,52) differ by at
				// most 5 px, so cTrack is requested; a move to (110,50) resets the point and the
				// later up does nothing.
				if(action == MotionEvent.ACTION_DOWN)
				{
					downX = curX;
					downY = curY;
				}
				else if(action == MotionEvent.ACTION_MOVE)
				{
					// Once reset, later moves cannot arm the tap again until a new down.
					if(downX >= 0 && downY >= 0)
					{
						float diffX = Math.abs(curX - downX);
						float diffY = Math.abs(curY - downY);
						if(diffX > 5 || diffY > 5)
						{//遇到滑动手势，不记录downX和downY
							downX = -1;
							downY = -1;
						}
					}
				}
				else if(action == MotionEvent.ACTION_UP)
				{
					if(downX >= 0 && downY >= 0)
					{
						float diffX = Math.abs(curX - downX);
						float diffY = Math.abs(curY - downY);
						if(!(diffX > 5 || diffY > 5))
						{
							openUrls(aNode.cTrack);
						}
					}
					// Reset after every up, so each gesture starts fresh.
					downX = -1;
					downY = -1;
				}
				else if(action == MotionEvent.ACTION_CANCEL)
				{
					downX = -1;
					downY = -1;
				}
				// Returning false does not consume the event, so the WebView still gets every
				// touch and scrolls or follows links as usual.
				return false;
			}
		});
		
		webSetting = new KasBannerWebSetting(context, webView, aNode);
		if(type == 2)
		{
			webSetting.loadUrl(aNode.h5Url);
		}
		else if(type == 4)
		{
			webSetting.loadData(aNode.htmlSnippet);
		}
		
		// Web ads count as shown, and send vTrack, as soon as loading starts, not after the page
		// finishes.
		if(this.adListener != null)
			this.adListener.onAdShown(this);

		openUrls(aNode.vTrack);
	}
	
	/** 
	 * bind data and view
	 */
	private void bindMedia(KasAdNode aNode)
	{
		if(aNode == null || adView == null)
		{
			return;
		}
		// Both are hidden first, so only the view that matches adType ends up visible.
		thumbnailView.setVisibility(View.GONE);
		gifView.setVisibility(View.GONE);
		String mediaUrl = aNode.advertImg;
		String imgPath = KasUtil.getCachePath(mediaUrl);
		// An empty advertImg shows nothing, skips onAdShown and sends no vTrack.
		if(mediaUrl  != null && mediaUrl.length()>0)
		{
			switch(this.adType)
			{
				case 0://thumbnail
					this.thumbnailView.loadView(mediaUrl, null, imgPath, null, null, R.drawable.default_thumbnail);
					this.thumbnailView.setTag(aNode);
					this.thumbnailView.setVisibility(View.VISIBLE);
					break;
				case 1://gif
					this.gifView.loadGif(mediaUrl, imgPath);
					this.gifView.setTag(aNode);
					this.gifView.setVisibility(View.VISIBLE);
					break;
				// Other types leave both views hidden, skip onAdShown and send no tracking.
				default:
					return;
			}
			this.adView.setVisibility(View.VISIBLE);
			
			if(this.adListener != null)
				this.adListener.onAdShown(this);

			openUrls(aNode.vTrack);
		}
	}
	
	public static void openUrls(String urlString)
	{
		// A null or empty tracking string sends no request.
		if(urlString == null || (urlString != null && urlString.length() == 0))
			return;
		
		// KasUtil.splitUrls breaks the string into URLs, and each one is requested on its own.
		for(String url : KasUtil.splitUrls(urlString))
		{
			KasUtil.requestUrl(url);
		}
	}
}
