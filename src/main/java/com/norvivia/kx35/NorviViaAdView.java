/*
 * Shows ads inside a RelativeLayout: construction sets up an AdLoader and registers the view with
 * the shared AdManager, and startLoading queues an AdLoadTask on AdManager.executor. Later loads
 * go through scheduleTask, which schedules only while the view is active and its window is
 * visible; otherwise it clears isLoading so that onWindowVisibilityChanged can restart a started
 * banner. showFullScreen uses the loaded config to open FullScreenAdActivity at most once per
 * startLoading call. Events reach listeners as AdEventTask objects posted on a handler shared by
 * every ad view.
 */
package com.norvivia.kx35;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * 广告视图类
 *
 */
public class NorviViaAdView extends RelativeLayout implements AdView {

	public CloseFullScreenAdListener closeFullScreenAdListener;

	private boolean isActive = true;
	// 广告事件监听器
	NorviViaAdListener adListener;

	RelativeLayout container;

	AdWebView webView;

	// 拉取广告的间隔时间，默认为30s
	protected long refreshInterval = 30;

	// 广告位ID
	protected String spaceId = null;

	boolean isLoading = false;
	boolean isWindowVisible = false;

	// 刷新开关
	protected boolean refreshEnabled = false;

	protected int slotIndex = 1;

	protected boolean isVisibleAllowed = true;

	protected String adUrl = null;

	protected NorviViaAdType adType;

	// 配置文件
	ConfigFile config;
	private boolean isStarted = false;
	boolean isNotCanceled = true;
	long lastLoadTime = 0;
	int failCount = 0;

	/**
	 * Both handlers are static, so every ad view posts to the same two handlers; postEvent wraps
	 * each event code in an AdEventTask and queues it on postHandler.
	 */
	protected static final Handler mainHandler = new Handler();
	protected static Handler postHandler = new Handler();

	protected static void postEvent(AdView adView, NorviViaEventCode eventCode) {
		postHandler.post(new AdEventTask(adView, eventCode));
	}

	long lastRequestTime = 0;

	/**
	 * 构造函数，创建广告视图
	 *
	 * @param context
	 *            上下文
	 * @param adType
	 *            广告类型
	 * @param slotIndex
	 *            广告位ID
	 */
	public NorviViaAdView(Context context, NorviViaAdType adType, String slotIndex) {
		super(context);
		this.spaceId = slotIndex;
		this.adType = adType;
		// Each construction initialises a new AdLoader with this view's context, while
		// AdManager.instance is created only on first use and shared by every view registered with
		// it.
		AdLoader loader=new AdLoader();
		loader.init(getContext());
		if (AdManager.instance == null) {
			AdManager.instance = new AdManager();
		}
		AdManager.instance.register(this);
	}

	// 创建横幅广告的容器，并在右下角加上标识图片
	void initBannerView() {
		webView = new AdWebView(getContext());
		webView.setListener(new AdWebViewListener(this));
		container = new RelativeLayout(getContext());
		new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT)
				.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Banner height scales 50 by screenWidth/320 and shrinks by a quarter from 640 up, e.g.
		// 480 gives 75, 720 gives 50*2.25*0.75 = 84.375, cast to 84.
		int screenWidth = AdUtils.getInstance().getScreenWidth(getContext());
		double bannerHeight = 50.0 * (screenWidth / 320.0)
				* (screenWidth >= 640 ? 0.75 : 1.0);
		addView(container, screenWidth, (int) bannerHeight);
		container.addView(webView);
		ImageView logoView = new ImageView(getContext());
		int screenType = AdUtils.getInstance().getScreenType(getContext());
		double width = AdUtils.getInstance().getScreenWidth(getContext());
		int logoWidth;
		String logoName;
		int logoHeight;
		// Screen type 0 picks the smaller logo image only at widths 240 or 320, sized to its
		// content; any other screen type gets the larger image at a fixed 88x15.
		if (screenType == 0) {
			if (width == 240.0) {
				logoWidth = RelativeLayout.LayoutParams.WRAP_CONTENT;
				logoName = "banner_320x480.png";
				logoHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
			} else if (width == 320.0) {
				logoWidth = RelativeLayout.LayoutParams.WRAP_CONTENT;
				logoName = "banner_320x480.png";
				logoHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
			} else {
				logoWidth = RelativeLayout.LayoutParams.WRAP_CONTENT;
				logoName = "banner_480x800.png";
				logoHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
			}
		} else {
			logoWidth = 88;
			new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			logoName = "banner_480x800.png";
			logoHeight = 15;
		}
		// If opening or decoding the logo fails, the error is only printed and the ImageView is
		// still added with no bitmap; the finally block closes the stream in every case.
		InputStream logoStream = null;
		try {
			logoStream = AdUtils
					.getInstance().openResource(getContext(),
							AdUtils.getInstance().getResourceDir() + logoName);
			logoView.setImageBitmap(BitmapFactory.decodeStream(logoStream));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (logoStream != null) {
				try {
					logoStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(
				logoWidth, logoHeight);
		logoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		logoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		// The logo sits in the container's bottom-right corner with a 2-pixel gap from both edges.
		logoParams.setMargins(0, 0, 2, 2);
		container.addView(logoView, logoParams);
	}

	public void startLoading() {
		// Banners need an Activity context; otherwise the method returns before isStarted is set,
		// so visibility changes will not trigger loading either.
		if (!(getContext() instanceof Activity)
				&& adType == NorviViaAdType.BANNER) {
			Log.w("NorviViaAdView", "context is not instanceof Activity");
			return;
		}

		isStarted = true;
		isLoading = true;
		// Without a space id nothing is scheduled, although isStarted and isLoading are already
		// true; resetting isFullScreenLaunched lets the next showFullScreen open one activity.
		if (this.spaceId != null) {
			isFullScreenLaunched = false;
			AdManager.executor.schedule(new AdLoadTask(this), 0,
					TimeUnit.SECONDS);
		}

	}

	public void reportValue(int value) {
		AdLoader.report(value);
	}

	public void showFullScreen(Context context) {
		if (this.config == null) {
			postEvent(this, NorviViaEventCode.downloadError);
			return;
		}
		// Full screen opens only when neither the view type nor the config "type" attribute is
		// banner; a second call before the next startLoading posts downloadError instead.
		if (this.adType != NorviViaAdType.BANNER
				&& !((String) this.config.attributes.get("type"))
						.equals("banner")) {

			if (isFullScreenLaunched) {
				postHandler.post(new AdEventTask(this,
						NorviViaEventCode.downloadError));
			} else {
				isFullScreenLaunched = true;
				Intent wIntent = new Intent();
				// The extra carries this view's hashCode as text, not spaceId.
				wIntent.putExtra("SPACE_ID", "" + this.hashCode());
				wIntent.setClass(context, FullScreenAdActivity.class);
				context.startActivity(wIntent);
			}
		} else
			postEvent(this, NorviViaEventCode.adTypeError);
	}

	private boolean isFullScreenLaunched = false;

	public void setCloseFullScreenAdListener(CloseFullScreenAdListener listener) {
		this.closeFullScreenAdListener = listener;
	}

	public void setAdListener(NorviViaAdListener listener) {
		this.adListener = listener;
	}

	protected void scheduleTask(Runnable instance, long refreshInterval) {

		// While inactive nothing happens and isLoading keeps its value; with the window hidden,
		// loading stops and isLoading is cleared so the next visible event can restart it.
		if (isActive) {
			if (!isWindowVisible) {
				this.isLoading = false;
			} else
				AdManager.executor.schedule(instance, refreshInterval,
						TimeUnit.SECONDS);
		}
	}

	public void logMessage(String msg) {
		AdUtils.log(msg);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		Log.d("norviVia", "adView onWindowVisibilityChanged:" + visibility);
		this.isWindowVisible = visibility == View.VISIBLE ? true : false;

		// Only a started banner that is not already loading restarts, with no delay, when its
		// window becomes visible.
		if (this.isWindowVisible && !this.isLoading && this.isStarted
				&& this.adType == NorviViaAdType.BANNER) {
			isLoading = true;
			scheduleTask(new AdLoadTask(this), 0);
		}

	}

	public void setRefreshEnabled(boolean enabled) {
		this.refreshEnabled = enabled;
	}
}
