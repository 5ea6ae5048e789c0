/*
 * Shows a video node's web page in a WebView, with a top bar (back, open externally, refresh,
 * switch) and a sliding drawer that lists the node's other sources. Button clicks, taps and drawer
 * choices are passed to an OnWebPlayerControlListener. A tap on the page slides the top bar in or
 * out, and the animating flag lets only one such change run at a time. When the page asks for
 * fullscreen video, XWebChromeClient moves that view into containers taken from the parent view
 * and puts the page back on hide. Callers set content through setVideoNode, keep lifecycle with
 * pause and resume, and end with release.
 */
package com.jalvebex.video.player.albumplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalvebex.video.R;
import com.jalvebex.video.autoupgrade.ULog;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.log.CallBack;
import com.jalvebex.video.player.VideoPlayer;
import com.jalvebex.video.player.VideoPlayer_basic;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.util.List;

public class KasWebPlayer extends RelativeLayout
{
	/**切换按钮*/
	private ImageView switchButton=null;
	/**标题View*/
	private TextView titleView=null;
	/**来源及网址显示*/
	private TextView sourceView=null;
	/**网页播放视图*/
	private WebView webView=null;
	/**
	 * List inside the drawer; filled by setOtherSourceAdapter, and a tapped row's position is
	 * passed to the listener.
	 */
	private ListView otherSourceList=null;
	/**当前的节点*/
	private VideoNode videoNode=null;
	/**顶部界面*/
	private LinearLayout topLayout=null;
	/**
	 * Slides the top bar in; its listener makes the bar VISIBLE when it starts.
	 */
	private Animation pushDownInAnim=null;
	/**
	 * Slides the top bar out; its listener sets the bar GONE when it ends.
	 */
	private Animation pushUpOutAnim=null;
	/**
	 * Set while a top-bar animation runs and while a fullscreen custom view is shown; taps and
	 * setControlsVisible start nothing while it is true.
	 */
	private boolean animating=false;
	
	/**
	 * Comes from parentView, not from this layout, and receives the page's fullscreen view.
	 */
	private ViewGroup videoContainer=null;
	/**
	 * Anchor for MyMediaController; its bottom margin follows the controller's height.
	 */
	private FrameLayout controlContainer=null;
	
	private SlidingDrawer drawer=null;
	
	/**
	 * Must be non-null when constructed, since initViews and onShowCustomView look up views inside
	 * it.
	 */
	private ViewGroup parentView=null;
	
	/**
	 * Kept so that hideCustomView can call onHideCustomView directly.
	 */
	private XWebChromeClient chromeClient;
	/**
	 * Callback from the last onShowCustomView, told when the fullscreen view is taken down.
	 */
	private WebChromeClient.CustomViewCallback customViewCallback;
	/**
	 * Non-null exactly while a fullscreen view from the page is attached to videoContainer.
	 */
	private View customView;
	
	private Context context;
	
	/**
	 * Views are inflated and wired here, but nothing loads until setVideoNode is called.
	 */
	public KasWebPlayer(Context context,VideoNode node,OnWebPlayerControlListener listener,ViewGroup parentView) {
		super(context);
		this.context=context;
		this.videoNode=node;
		this.listener=listener;
		this.parentView=parentView;
		
		initViews();
	}
	
	/**
	 * 处理播放器进行的操作
	 */
	private final OnClickListener clickListener=new OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId())
			{
				case R.id.iv_back_webview:
					if(listener!=null)
						listener.onBackClick(v);
					break;
				case R.id.iv_thirdbrowse:
					if(videoNode!=null&&videoNode.mstrWebUri!=null)
					{
						openInBrowser(videoNode.mstrWebUri);
					}
					break;
				case R.id.iv_refresh_web:
					webView.reload();
					break;
				case R.id.iv_swtich_kas:
					if(listener!=null)
						listener.onSwitchClick(v);
					break;
			}
		}
	};
	
	/**
	 * May be null; every call site checks it before use.
	 */
	private OnWebPlayerControlListener listener=null;
	
	@SuppressLint("NewApi")
	private void initViews(){
		// attachToRoot is true, so the inflated views become children of this layout and the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.videoplayer_webplayer, this, true);
		findViewById(R.id.iv_back_webview).setOnClickListener(clickListener);
		findViewById(R.id.iv_thirdbrowse).setOnClickListener(clickListener);
		switchButton=(ImageView) findViewById(R.id.iv_swtich_kas);
		switchButton.setOnClickListener(clickListener);
		findViewById(R.id.iv_refresh_web).setOnClickListener(clickListener);
		
		videoContainer=(ViewGroup) parentView.findViewById(R.id.video_view);
		controlContainer=(FrameLayout) parentView.findViewById(R.id.control_view);
		
		titleView=(TextView) findViewById(R.id.tv_webview);
		sourceView=(TextView) findViewById(R.id.tv_webview_source);
		drawer=(SlidingDrawer) findViewById(R.id.slidingdrawer);
		
		webView = (WebView)findViewById(R.id.webView);
		webView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN only notifies the listener; UP toggles the bar. Returning false lets the
				// WebView still get the touch for scrolling and links.
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					if(listener!=null)
						listener.onWebViewTouched();
				}
				else if(event.getAction()==MotionEvent.ACTION_UP&&topLayout!=null&&!animating)
				{
					// The flag is set before the animation starts, so further taps are ignored
					// until its end listener clears it.
					animating=true;
					Animation animation=(topLayout.getVisibility()==View.VISIBLE)?pushUpOutAnim:pushDownInAnim;
					topLayout.startAnimation(animation);
				}
				return false;
			}
		});
        WebSettings webSettings = webView.getSettings(); 
        if(Build.VERSION.SDK_INT>7){
        	// Enable local storage
        	webSettings.setDomStorageEnabled(true);
        }
        // Load pages zoomed out to fit the screen width.
        webSettings.setLoadWithOverviewMode(true);
        // Enables form fill and field completion.
        webSettings.setSaveFormData(true);
        // Enables JavaScript.
        webSettings.setJavaScriptEnabled(true);
        // Play video downloads in the player, open anything else with an external app.
        webView.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				KasLog.debug("KasWebPlayer", "mWebView onDownloadStart, url:" + url + ", userAgent:" + userAgent + ", contentDisposition" + contentDisposition + ", mimetype:" + mimetype + ", contentLength:" + contentLength);
				// Any MIME type containing "video", for example "video/mp4", opens in the app's
				// own player with the URL and type as intent data.
				if (mimetype != null && mimetype.indexOf("video") != -1)
				{
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(context, VideoPlayer_basic.class);
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(uri,mimetype);
					
					//try to start our own player to play this video
					context.startActivity(intent);
				}
				else 
				{
					//regard it as a webpage, open it in browser
					Uri uri = Uri.parse(url);
					// All other types, including a null type, go to any app that can view the URL;
					// if none exists, the exception is printed and the download is dropped.
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						ex.printStackTrace();
					}
				}
			}
		});
        // Override the current WebViewClient.
        webView.setWebViewClient(new WebViewClient() {
        	@Override  
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				KasLog.debug("KasWebPlayer", "webview url:" + url);
				// Returning false keeps every link inside this WebView; the URL is only logged.
				return false;
			}
        	
        	@Override
        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
        		KasLog.debug("KasWebPlayer", "webview, onPageStarted, url:" + url);
        		// The loading view is shown when each page starts and hidden in onPageFinished.
        		View loadingView=findViewById(R.id.pv_loading);
        		if(loadingView!=null)
        			loadingView.setVisibility(View.VISIBLE);
        		super.onPageStarted(view, url, favicon);
        	}
			
			@Override
			public void onPageFinished(WebView view, String url) 
			{
				KasLog.debug("KasWebPlayer", "webview, onPageFinished, url:" + url);
				// Anything thrown while hiding the loading view or in the super call is swallowed
				// here.
				try {
					View loadingView=findViewById(R.id.pv_loading);
					if(loadingView!=null)
						loadingView.setVisibility(View.GONE);
					super.onPageFinished(view, url);
				} catch (Exception e) {
					//ignore this exception
				}
			}
        });  
        
        chromeClient=new XWebChromeClient();
        webView.setWebChromeClient(chromeClient);
        otherSourceList=(ListView) findViewById(R.id.l_other_source);
        otherSourceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override  
		    public void onItemClick(AdapterView<?> parent, View view,  
		            int position, long id) {  

		        if (listener!=null)
		        	listener.onOtherSourceSelected(position);
		    }  
		});
        
        topLayout=(LinearLayout) findViewById(R.id.ll_webview_top);
        // Runs after topLayout is assigned, because the animation listeners change its visibility.
        initAnimations();
	}
	
	private void initAnimations(){
		pushUpOutAnim=AnimationUtils.loadAnimation(context, R.anim.common_push_up_out_anim);
		pushDownInAnim=AnimationUtils.loadAnimation(context, R.anim.common_push_down_in_anim);
		pushUpOutAnim.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Animations do not change visibility, so the bar is set GONE here to stay hidden
				// once it has slid out.
				animating=false;
				topLayout.setVisibility(View.GONE);
			}
			
		});
		pushDownInAnim.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {
				// Made visible at the start so the slide-in is drawn.
				topLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animating=false;
			}
			
		});
	}
	
	/**
	 * Starts the intent only when at least one activity matches it in the default category;
	 * otherwise it only logs. A null string does nothing.
	 */
	private void openInBrowser(String uriStr){
		if(uriStr!=null)
		{
			Uri uri = Uri.parse(uriStr);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			List<ResolveInfo> actInfoList = context.getPackageManager().queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
			if(actInfoList!=null&&actInfoList.size()>0)
			{
				ULog.debug("KasWebPlayer", uriStr+" support Intent.ACTION_VIEW, try to startActivity");
				context.startActivity(intent);
			}
			else{
				ULog.info("KasWebPlayer", uriStr+" not support Intent.ACTION_VIEW!");
			}
		}
	}
	
	/**
	 * The adapter is attached only if the list has none yet, but each call gives the passed
	 * adapter the node's sources and refreshes it. The drawer is hidden for zero or one source and
	 * shown for two or more; null sources leave it as it was. Needs a non-null adapter and
	 * videoNode.
	 */
	public void setOtherSourceAdapter(VideoPlayer.OtherSourceAdapter adapter)
	{
		if(otherSourceList!=null&&otherSourceList.getAdapter()==null)
		{
			otherSourceList.setAdapter(adapter);
		}
		adapter.setSources(videoNode.sources);
		adapter.notifyDataSetChanged();
		if(videoNode.sources!=null&&videoNode.sources.size()<=1)
		{
			drawer.setVisibility(View.GONE);
		}
		else if(videoNode.sources!=null)
		{
			drawer.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A null node keeps the previous node. The WebView is resumed before anything loads, and a
	 * site H5 URL is loaded in preference to the video web URI.
	 */
	public void setVideoNode(VideoNode node)
	{
		if(node!=null)
			videoNode=node;
		this.resume();
		if(videoNode!=null)
		{
			titleView.setText(videoNode.mstrTitle);
			if(videoNode.mstrWebUri!=null&&videoNode.mstrWebUri.length()>0)
			{
				// Source text is the name string for the node's server id, a space, then the web
				// URI; with an empty URI the old text stays.
				String source=context.getString(KasUtil.getSourceNameResId(videoNode.mstrSdiOnServer));
				sourceView.setText(source+" "+videoNode.mstrWebUri);
			}
		}
		else{
			titleView.setText("");
			sourceView.setText("");
		}
		
		if(videoNode!=null)
		{
			if(videoNode.mH5weburl!=null&&videoNode.mH5weburl.length()>0)
			{
				//加载站点的网址
				loadPage(videoNode.mH5weburl);
			}
			else{
				//loading the ordinary web page 加载视频的网址
				loadPage(videoNode.mstrWebUri);
			}
		}
	}
	
	/**
	 * load web page which has specified url with webview
	 */
	public void loadPage(String url){
		// A non-empty URL first sends feedback with the node's server id, album id and video id as
		// strings; a null or empty URL loads the empty string.
		KasLog.debug("KasWebPlayer", "webViewLoadUrl:"+url);
		if(webView!=null)
		{
			if(url!=null&&url.length()!=0){
				if(this.videoNode!=null)
				{
					CallBack.sendNotificationFeedback(this.videoNode.mstrSdiOnServer, String.valueOf(this.videoNode.mAlbumID), String.valueOf(this.videoNode.mVideoID));
				}
				webView.loadUrl(url);
			}else{
				webView.loadUrl("");
			}
		}
	}
	
	public void setSwitchEnabled(boolean enabled)
	{
		if(switchButton!=null)
			switchButton.setEnabled(enabled);
	}
	
	/**
	 * Calls pause first, so any fullscreen view is taken down while the WebView still exists; then
	 * the page is blanked, detached and destroyed.
	 */
	public void release()
	{
		this.pause();
		if(webView!=null)
		{
			webView.loadUrl("");
			removeView(webView);
			webView.removeAllViews();
			webView.destroy();
			webView=null;
		}
		switchButton=null;
		titleView=null;
		sourceView=null;
		webView=null;
		otherSourceList=null;
		
		this.removeAllViews();
	}
	
	/**
	 * 显示或隐藏顶部控制栏，与点击网页时的动画相同
	 */
	public void setControlsVisible(boolean visible)
	{
		// Returns when there is no bar, when an animation or fullscreen view is active, or when
		// the bar is already in the asked state. Example: visible=true with the bar GONE plays the
		// slide-in.
		if(topLayout==null||animating||(topLayout.getVisibility()==View.VISIBLE)==visible)
			return;
		animating=true;
		topLayout.startAnimation(visible?pushDownInAnim:pushUpOutAnim);
	}
	
	public void pause()
	{
		// Any fullscreen video view is closed before the WebView pauses.
		if(this.isCustomViewShowing())
			this.hideCustomView();
		if(webView!=null)
		{
			webView.onPause();
		}
	}
	
	public void resume()
	{
		if(webView!=null)
		{
			webView.onResume();
		}
	}
	
	/**
	 * True from when onShowCustomView stores a view until onHideCustomView clears it.
	 */
	public boolean isCustomViewShowing(){
		return customView!=null;
	}
	
	@SuppressLint("NewApi")
	public void hideCustomView(){
		// On SDK 7 and below this does nothing.
		if(chromeClient!=null&&Build.VERSION.SDK_INT>7){
			chromeClient.onHideCustomView();
		}
	}
	
	/**
	 * Called from the click, touch and list listeners set up in initViews.
	 */
	public interface OnWebPlayerControlListener{
		void onWebViewTouched();
		void onOtherSourceSelected(int position);
		void onBackClick(View view);
		void onSwitchClick(View view);
	}
	
	/**
	 * Handles fullscreen video from the page, the video poster and loading view, and page titles.
	 */
	public class XWebChromeClient extends WebChromeClient{  
		private View loadingView;
		private Bitmap defaultPoster;
		@SuppressLint("NewApi")
		@Override  
        public void onShowCustomView(View view, CustomViewCallback callback) {  
            super.onShowCustomView(view, callback); 
            // The page, bar and drawer are hidden, and animating stays true so taps cannot bring
            // the bar back while fullscreen.
            animating=true;
            webView.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
            drawer.setVisibility(View.GONE);
            // If a view is already showing, the new one is refused at once through its callback;
            // what was hidden above stays hidden until the current view closes.
            if (customView != null) {
            	if(Build.VERSION.SDK_INT>7){
            		callback.onCustomViewHidden();
            	}
                return;  
            }  
            // Removing and re-adding video_root_view makes it the last child of parentView, so it
            // is drawn after its siblings. It must be a direct child of parentView.
            View rootView=parentView.findViewById(R.id.video_root_view);
            parentView.removeView(rootView);
            parentView.addView(rootView);
            // Only direct children of a FrameLayout are searched. The first VideoView gets a
            // controller that shows in controlContainer; other views are added with no controller.
            if(view instanceof FrameLayout)
            {
            	FrameLayout layout=(FrameLayout) view;
            	for (int i=0;i<layout.getChildCount();i++)
            	{
            		if(layout.getChildAt(i) instanceof VideoView)
            		{
            			VideoView v=(VideoView) layout.getChildAt(i);
            			//为VideoView添加MediaController
            			MediaController mediaController=new MyMediaController(context, controlContainer);
            			mediaController.setAnchorView(controlContainer);
            			mediaController.setMediaPlayer(v);
            			v.setMediaController(mediaController);
            			break;
            		}
            	}
            }
            
            videoContainer.addView(view);
            customView = view;  
            customViewCallback = callback;  
            videoContainer.setVisibility(View.VISIBLE);
        } 
		
		/**
		 * 自定义的MediaController
		 */
		private final class MyMediaController extends MediaController
		{
			private FrameLayout anchorContainer=null;
			
			public MyMediaController(Context context,FrameLayout anchor) {
				super(context);
				// The super method is called directly because this class's own setAnchorView
				// ignores its argument, so the later call on this controller has no effect.
				super.setAnchorView(anchor);
				anchorContainer=anchor;
			}
			
			/**
			 * Ignored, so nothing can move the controller away from anchorContainer.
			 */
			@Override
			public void setAnchorView(View view){
				//ignore, to keep use our anchor to display all the time.
			}
			
			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh){
				// Sets the anchor's bottom margin to the controller's new height; for example,
				// h=120 gives a 120-pixel bottom margin. The anchor's layout params must be
				// RelativeLayout.LayoutParams.
				super.onSizeChanged(w, h, oldw, oldh);
				RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) anchorContainer.getLayoutParams();
				layoutParams.setMargins(0, 0, 0, h);
				anchorContainer.setLayoutParams(layoutParams);
				anchorContainer.requestLayout();
			}
		}
		
		@SuppressLint("NewApi")
		@Override  
        public void onHideCustomView() {  
            // Acts only while a view is showing. It removes the view, hides the container,
            // notifies the callback on SDK above 7, and shows the page, bar and drawer again. It
            // also clears animating so taps can toggle the bar.
            if (customView != null) { 
            	customView.setVisibility(View.GONE);
            	videoContainer.removeView(customView);  
                customView = null;  
            
                videoContainer.setVisibility(View.GONE);  
                if(Build.VERSION.SDK_INT>7){
                	customViewCallback.onCustomViewHidden(); 
                }
                webView.setVisibility(View.VISIBLE);
                animating=false;
                webView.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);
                drawer.setVisibility(View.VISIBLE);
            }  
        } 
		
		@Override  
        public Bitmap getDefaultVideoPoster() {   
            // Decoded once on first request and then reused.
            if (defaultPoster == null) {  
                defaultPoster =BitmapFactory.decodeResource(KasWebPlayer.this.getResources(), R.drawable.ic_float_bg);  
            }  
            return defaultPoster;  
        }
		
		@Override  
        public View getVideoLoadingProgressView() {  
        	// Inflated once with no parent and reused for every video.
        	if (loadingView == null) {  
                loadingView = LayoutInflater.from(context).inflate(  
                        R.layout.loadingscene, null);  
            }  
            return loadingView;  
        }
		
		@Override  
        public void onReceivedTitle(WebView view, String title) {  
            ((Activity)context).setTitle(title);  
        }
		
		
    }
}
