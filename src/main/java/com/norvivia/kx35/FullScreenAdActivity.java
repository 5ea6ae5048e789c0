/*
 * Shows one full-screen ad for the space ID passed in the launching intent, looking up its ad view
 * and config in the session map and finishing early if either is missing. onCreate builds the
 * content by resource type: an HTML page or an image template in a web view with an automatic
 * close, or a cached local video with a countdown overlay made of digit images. The back key,
 * onDestroy and a resume after a click all go through closeAd, which asks the ad view's close
 * listener when a close was requested and then lets reportCloseEvent pick one event and tracking
 * set from the playError, videoFinished, closeRequested and userClicked flags. Pausing or touching
 * the ad pauses a playing video, and interrupt tracking goes out only when no click happened.
 */
package com.norvivia.kx35;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvivia.kx35.ConfigFile.ResType;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class FullScreenAdActivity extends Activity {

	NorviViaAdView adView;
	NorviViaVideoView videoView;
	ConfigFile adConfig;
	private AdWebView webView;
	/**
	 * 广告位ID
	 */
	private String spaceId;
	/**
	 * 广告页面显示区域
	 */
	FrameLayout rootLayout;
	/**
	 * 广告缓存地址
	 */
	private String cacheDir = "";

	/**
	 * 视频是否播放完成
	 */
	boolean videoFinished;

	/**
	 * 倒数的时间
	 */
	int remainingSeconds = -1;

	/**
	 * 是否请求了关闭
	 */
	boolean closeRequested;

	/**
	 * 视频播放是否出错
	 */
	boolean playError;
	
	private ImageView backgroundView;
	
	/**
	 * 数字图片
	 */
	Drawable[] numberDrawables;
	
	/**
	 * Holds the close button and the countdown images; it is added to rootLayout last so it draws
	 * above the content.
	 */
	private RelativeLayout overlayLayout;
	/**
	 * Set on a touch-down in onTouchEvent; it makes onResume close the ad, suppresses interrupt
	 * tracking, and lets reportCloseEvent post a finish event.
	 */
	boolean userClicked = false;

	

	/**
	 * 是否已经调用过 finish()
	 */
	private boolean finished;

	/**
	 * Collects HTML scaling notes; entries are only ever appended.
	 */
	private ArrayList logList = new ArrayList();

	/**
	 * Replaced by a fresh Handler in onCreate.
	 */
	Handler handler = new Handler();

	/**
	 * 倒计时定时器
	 */
	CountdownTimer countdownTimer;

	final Runnable countdownRunnable = new CountdownRunnable(this);

	/**
	 * 刷新倒计时数字图片，没有视频时返回 -1
	 */
	int updateCountdown() {
		// No video means no digit views exist, so nothing is drawn.
		if (videoView == null)
			return -1;
		// The field holds milliseconds, as filled from the video duration: 15000 gives 15 whole
		// seconds, so ones is 5 and tens is 1; 123000 shows 23, because only two digits exist.
		int ones = remainingSeconds / 1000 % 10;
		int tens = remainingSeconds / 1000 / 10 % 10;
		((ImageView) findViewById(65301)).setImageDrawable(numberDrawables[ones]);
		((ImageView) findViewById(65302)).setImageDrawable(numberDrawables[tens]);
		return remainingSeconds;
	}

	/**
	 * Creates the web view used by the HTML and image paths, wires its listener to this activity
	 * and adds it to fill rootLayout.
	 */
	private void initWebView() {
		this.webView = new FullScreenWebView(this, this, adConfig);
		this.webView.setListener(new ActivityWebViewListener(this));
		// Cache and history are cleared before any page is loaded, so the view starts empty.
		this.webView.clearCache(true);
		this.webView.clearHistory();
		RelativeLayout.LayoutParams rpl = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		RelativeLayout.LayoutParams rpl2 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		rpl.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootLayout.addView(this.webView, rpl2);
	}

	/**
	 * Parses the delay as seconds; null, unparsable, zero or negative values become 5, and "2.5"
	 * gives a close task 2500 ms later.
	 */
	private void scheduleAutoClose(Bundle savedInstanceState, String delay) {
		double videoReviewTime = 0;

		if (delay != null)
			try {
				videoReviewTime = Double.parseDouble(delay);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		if (videoReviewTime <= 0) {
			videoReviewTime = 5;
		}

		// Only a first creation schedules the close; an instance restored from saved state does
		// not add another task.
		if (savedInstanceState == null) {
			AdManager.executor.schedule(new DelayedCloseTask(this),
					(long) (videoReviewTime * 1000), TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * 暂停正在播放的视频；非用户点击时发送视频中断的统计地址。
	 */
	private void reportVideoInterrupted() {
		// Returns unless there is video config and a video view that is actually playing.
		if (adConfig == null || adConfig.selectVideo() == null || videoView == null
				|| !videoView.isPlaying())
			return;
		// Pausing and stopping the timer happen for clicks too; only the tracking below is skipped
		// for clicks.
		videoView.pause();
		releaseTimer();

		if (userClicked)
			return;

		Log.e("video", "发送'非点击与播放完成情况下视频播放中断'.video_duration="
				+ videoView.getCurrentPosition() / 1000);
		ArrayList<String> list = adConfig.tracking.interruptUrls;
		for (String url : list) {
			// [dur] becomes the playback position in whole seconds (12500 ms gives 12) and [rnd] a
			// fresh random value per URL.
			url = AdUtils.getInstance().replace(url, "[dur]",
					videoView.getCurrentPosition() / 1000 + "");
			url = AdUtils.getInstance().replace(url, "[rnd]",
					AdUtils.getInstance().getRandom());
			// Each request goes to the shared executor with no delay instead of running here.
			AdManager.executor.schedule(new TrackingRequest(url), 0,
					TimeUnit.SECONDS);
		}
	}

	final void closeAd() {

		// Once finish() has been reached, later calls (for example from onDestroy) do nothing.
		if (finished)
			return;

		try {
			// Non-video ads just tear down the web view; no close event is reported for them.
			if (adConfig == null || adConfig.selectVideo() == null) {
				if (this.webView != null) {
					this.webView.stopLoading();
					this.webView.destroy();
				}
				this.webView = null;
			} else if (closeRequested && this.adView.closeListener != null) {
				// Cleared while the listener decides, and set again before reportCloseEvent so that
				// call takes its closeRequested branch.
				closeRequested = false;
				// A false answer keeps the ad open; the finally block still leaves closeRequested
				// false, so the next back press must set it again.
				boolean canClose = this.adView.closeListener.onClose(this);
				if (!canClose)
					return;
				closeRequested = true;
				reportCloseEvent();
			} else
				reportCloseEvent();

			// Marked before finish() so the closeAd inside onDestroy returns at once.
			this.finished = true;
			finish();
		} catch (Exception e) {
			// On an exception finished stays false, so a later call can try again.
			e.printStackTrace();
		} finally {
			closeRequested = false;
		}
	}

	/**
	 * 停止倒计时定时器
	 */
	final void releaseTimer() {
		// Clears the running flag and drops the reference; starting again needs
		// startCountdownTimer.
		if (countdownTimer != null) {
			countdownTimer.running = false;
			countdownTimer = null;
		}
	}

	void startCountdownTimer() {
		// Any previous timer is stopped first, so this method never leaves two timers running.
		if (countdownTimer != null) {
			releaseTimer();
		}
		countdownTimer = new CountdownTimer(this);
		countdownTimer.running = true;
		countdownTimer.start();
	}

	void reportDisplay() {
		AdManager.reportDisplay(adView, adConfig);
	}

	private void reportVideoComplete() {
		Log.e("video", "发送播放完成统计地址.video_duration="
				+ videoView.getCurrentPosition() / 1000);
		ArrayList<String> list = adConfig.tracking.completeUrls;
		for (String url : list) {
			// Uses the configured duration rather than the playback position: "15000" gives 15; a
			// non-numeric duration throws NumberFormatException.
			url = AdUtils.getInstance().replace(url, "[dur]",
					Integer.parseInt(adConfig.selectVideo().duration) / 1000 + "");
			url = AdUtils.getInstance().replace(url, "[rnd]",
					AdUtils.getInstance().getRandom());
			AdManager.executor.schedule(new TrackingRequest(url), 0,
					TimeUnit.SECONDS);
		}
	}

	/**
	 * Chooses one outcome in priority order: play error, video finished, close requested, user
	 * clicked. With none of these it returns early without stopping the video or the timer.
	 */
	private void reportCloseEvent() {
		Log.v("video", "cancelVideo");
		if (playError) {
			NorviViaAdView.postEvent(this.adView, NorviViaEventCode.adPlayError);
			ArrayList<String> list = adConfig.tracking.errorUrls;
			for (String url : list) {
				// Session parameters are rebuilt for every error URL.
				String urlParam = AdManager.session.buildParams(this, spaceId);
				try {
					urlParam += "&adid=" + adConfig.properties.get("adid") + "&adid="
							+ adConfig.properties.get("cid") + "&resurl="
							+ URLEncoder.encode(adConfig.getUrl(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// A trailing '?' gets the parameters appended directly ("a?" becomes "a?p"), an
				// inner '?' gets "&" ("a?x=1&p"), and no '?' or one at index 0 gets "?".
				int indexOf = url.indexOf('?');
				if (indexOf == url.length() - 1) {
					url = url + urlParam;
				} else if (indexOf > 0) {
					url = url + "&" + urlParam;
				} else {
					url = url + "?" + urlParam;
				}
				AdManager.executor.schedule(new TrackingRequest(url), 0,
						TimeUnit.SECONDS);
			}
			NorviViaAdView.postEvent(this.adView,
					NorviViaEventCode.fullscreenAdPlayFail);
		} else if (videoFinished) {
			reportVideoComplete();

			NorviViaAdView.postEvent(this.adView,
					NorviViaEventCode.fullscreenAdPlayFinish);
		} else if (closeRequested) {
			NorviViaAdView.postEvent(this.adView,
					NorviViaEventCode.fullscreenAdPlayBeClosed);
		} else if (!userClicked) {
			// Neither finished, close-requested nor clicked: no event, and playback is left
			// running.
			return;
		} else {
			NorviViaAdView.postEvent(this.adView,
					NorviViaEventCode.fullscreenAdPlayFinish);
		}

		// The view reference is dropped so onResume and reportVideoInterrupted skip it afterwards.
		if (videoView != null) {
			videoView.stopPlayback();
			videoView = null;
		}
		releaseTimer();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The space ID key must match the one the ad view was registered under in the session map.
		spaceId = getIntent().getStringExtra("SPACE_ID");
		adView = (NorviViaAdView) AdManager.session.adViews.get(spaceId);

		boolean checkPass = true;
		if (adView == null) {
			checkPass = false;
			finish();
		} else {
			adConfig = adView.config;
			if (adConfig == null) {
				checkPass = false;
				finish();
			}
		}
		// Returns before any window setup, so a missing ad view or config shows nothing.
		if (!checkPass) {
			finish();
			return;
		}

		// Window features must be requested before setContentView, which runs at the end of this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Video ads are forced to landscape; other types keep the default orientation.
		if (adConfig.resType == ResType.Video)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		this.handler = new Handler();

		rootLayout = new ContainerLayout(this, this);
		rootLayout.setVisibility(View.INVISIBLE);
		overlayLayout = new RelativeLayout(this);
		rootLayout.setBackgroundColor(Color.BLACK);
		overlayLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		userClicked = false;

		String fname = adConfig.getCacheName();
		// Points at the cached resource for this ad; the HTML branch then appends a file name
		// found inside it.
		cacheDir = AdUtils.getInstance().getCacheDir(this) + "/" + fname;

		int height = AdUtils.getInstance().getScreenHeight(this);
		int width = AdUtils.getInstance().getScreenWidth(this);
		System.out.println("height:" + height + " widht:" + width);

		rootLayout.setVisibility(View.VISIBLE);

		// Only the "fullscreen" type gets content; other types call finish() but the method still
		// builds the overlay below.
		if (((String) adConfig.properties.get("type"))
				.equals("fullscreen")) {
			if (adConfig.resType == ResType.Html) {
				initWebView();
				cacheDir = cacheDir + "/"
						+ AdUtils.getInstance().findFileName(cacheDir, adConfig.resType.getFileName());
				String s = "file://" + cacheDir;
				webView.loadUrl(s);

				ImageInfo ii = adConfig.selectImage();
				// Converts the scale fraction to a percent, so 1.5 becomes 150.
				webView.setInitialScale((int) (ii.scale * 100));
				logList.add("html scaling="
						+ ii.scale * 100.0);
				logList.add("webView.scaling=" + webView.getScale());
				scheduleAutoClose(savedInstanceState, ImageInfo.showTime);
			} else if (adConfig.resType == ResType.Image) {
				initWebView();
				if (adConfig.selectImage() != null) {
					// The cached image is decoded only to check that it is readable, then
					// recycled; the web view loads it from the file instead.
					Bitmap custBitmap = BitmapFactory.decodeFile(cacheDir);
					if (custBitmap == null) {
						finish();
					} else {
						custBitmap.recycle();
						InputStream is = null;
						String tpl = null;
						boolean readOk = false;
						try {
							is = AdUtils.getInstance().openAsset(this,
									AdUtils.getInstance().getAssetPath() + "1.txt");
							tpl = AdUtils.getInstance().readString(is);
							readOk = true;
						} catch (Exception e) {
							finish();
							e.printStackTrace();
						} finally {
							try {
								is.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (readOk) {
							tpl = tpl.replace("[IMAGE]", "file:///" + cacheDir);
							// The page is loaded from a string with about:blank as its base.
							webView.loadDataWithBaseURL("about:blank", tpl,"text/html", "utf-8", null);
						}
					}
					scheduleAutoClose(savedInstanceState, ImageInfo.showTime);
				}
			} else if (adConfig.resType == ResType.Video) {
				FrameLayout.LayoutParams rl = new FrameLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				FrameLayout root = rootLayout;

				videoView = new NorviViaVideoView(this);
				String path = "file://" + cacheDir;
				videoView.setVideoPath(path);
				videoView.setOnCompletionListener(new VideoCompletionListener(this));
				videoView.setOnErrorListener(new VideoErrorListener(this));
				videoView.requestFocus();
				videoView.setVisibility(View.VISIBLE);
				videoView.start();
				// Milliseconds, as updateCountdown expects.
				remainingSeconds = Integer.parseInt(adConfig.selectVideo().duration);

				// The prepared listener is attached after start().
				videoView.setOnPreparedListener(new VideoPreparedListener(this));

				RelativeLayout rl2 = new RelativeLayout(this);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				rl2.addView(videoView, params);
				remainingSeconds = Integer.parseInt(adConfig.selectVideo().duration);
				root.addView(rl2, rl);
			} else {
				finish();
			}

		} else {
			finish();
		}

		
		int width2 = AdUtils.getInstance().getScreenWidth(this);
		int densityDpi = AdUtils.getInstance().getDensity(this);
		ImageButton close;
		// The close button image and size follow the screen width: 480 pixels falls in the third
		// tier, giving "2/txt-04.png" at 62 by 18.
		if (adConfig.resType == ResType.Video) {
			String star;
			int leftWidth, leftHeight;
			if (width2 <= 300) {
				star = "1/txt-04.png";
				leftWidth = 40;
				leftHeight = 13;
			} else if (width2 <= 400) {
				star = "1/txt-04.png";
				leftWidth = 53;
				leftHeight = 17;
			} else if (width2 <= 500) {
				star = "2/txt-04.png";
				leftWidth = 62;
				leftHeight = 18;
			} else if (width2 <= 700) {
				star = "3/txt-04.png";
				leftWidth = 71;
				leftHeight = 21;
			} else {
				star = "4/txt-04.png";
				leftWidth = 107;
				leftHeight = 34;
			}
			Drawable xd = AdUtils.getInstance().loadDrawable(this,
					AdUtils.getInstance().getAssetPath() + star);
			close = new ImageButton(this);
			// buildCountdownViews anchors its row LEFT_OF this ID and hides it when the video is
			// not closeable, so the button must be added first.
			close.setId(65298);
			close.setBackgroundDrawable(xd);
			close.setOnClickListener(new VideoCloseClickListener(this));
			RelativeLayout.LayoutParams titlerl = new RelativeLayout.LayoutParams(
					leftWidth, leftHeight);
			titlerl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			titlerl.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
			titlerl.setMargins(0, 10, 10, 0);
			overlayLayout.addView(close, titlerl);

		} else {
			Drawable d;
			int len;
			String closeButtomPath;
			ImageButton rightbuttom = new ImageButton(this);
			// A density of 0 with width 240 gives a 20-pixel button, width 480 stretches the 25
			// image to 30, other zero-density screens get 25, and any nonzero density gets the 50
			// image at 50.
			if (densityDpi == 0 && width2 == 240) {
				closeButtomPath = "close_20x20.png";
				len = 20;
			} else if (densityDpi == 0 && width2 == 480) {
				closeButtomPath = "close_25x25.png";
				len = 30;
			} else if (densityDpi == 0) {
				closeButtomPath = "close_25x25.png";
				len = 25;
			} else {
				closeButtomPath = "close_50x50.png";
				len = 50;
			}
			d = AdUtils.getInstance().loadDrawable(this,
					AdUtils.getInstance().getAssetPath() + closeButtomPath);
			rightbuttom.setBackgroundDrawable(d);
			rightbuttom.setOnClickListener(new ImageCloseClickListener(this));
			RelativeLayout.LayoutParams crl = new RelativeLayout.LayoutParams(
					len, len);
			crl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			crl.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
			crl.setMargins(0, 5, 5, 0);
			overlayLayout.addView(rightbuttom, crl);

		}

		// Runs after the close button exists, since the countdown row is laid out relative to it.
		buildCountdownViews();

		// A badge image sits in a bottom corner, sized by width: 480 pixels uses
		// "full_480x800.png" at 102 by 18.
		backgroundView = new BackgroundImageView(this, this);
		double viewScreenWidth = AdUtils.getInstance().getScreenWidth(this);
		double dsWidth, dsHeight;
		String txt1URL2;
		if (viewScreenWidth < 300) {
			txt1URL2 = "full_320x480.png";
			dsWidth = 56;
			dsHeight = 10;
		} else if (viewScreenWidth < 400) {
			txt1URL2 = "full_320x480.png";
			dsWidth = 102;
			dsHeight = 18;
		} else if (viewScreenWidth < 500) {
			txt1URL2 = "full_480x800.png";
			dsWidth = 102;
			dsHeight = 18;
		} else {
			txt1URL2 = "full_480x800.png";
			dsWidth = 153;
			dsHeight = 27;
		}
		Drawable dr = AdUtils.getInstance().loadDrawable(this,
				AdUtils.getInstance().getAssetPath() + txt1URL2);
		backgroundView.setBackgroundDrawable(dr);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
				(int) dsWidth, (int) dsHeight);
		// Bottom-right when there is video config, bottom-left otherwise.
		if (adConfig.selectVideo() != null) {
			rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		} else {
			rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
			rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		}
		RelativeLayout tmp = new RelativeLayout(this);
		rllp.setMargins(0, 0, 2, 2);
		tmp.addView(backgroundView, rllp);
		rootLayout.addView(tmp);
		// The overlay is added after the content and badge, so in the FrameLayout it is drawn on
		// top of both.
		rootLayout.addView(overlayLayout, new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		setContentView(rootLayout);

	}

	/**
	 * Video only: builds a top row laid out right to left from the close button, 65298, through
	 * 65299, 65300, the ones digit 65301, the tens digit 65302 and 65303, each LEFT_OF the one
	 * before. It returns false if any digit image fails to load, leaving the remaining views
	 * unadded; onCreate ignores the result.
	 */
	private boolean buildCountdownViews() {
		String bigstar = "", star = "";
		int bigstarWidth, bigstarHeight, rightWidth = 0, rightHeight = 0, leftWidth = 0, leftHeight = 0, bottimWidth, bottimHeight;
		int width2 = AdUtils.getInstance().getScreenWidth(this);

		if (adConfig.resType == ResType.Video) {

			if (width2 <= 300) {
				bigstar = "1/";
				star = "1/";
				bigstarWidth = 6;
				bigstarHeight = 13;
				rightWidth = 13;
				rightHeight = 13;
				leftWidth = 8;
				leftHeight = 13;
				bottimWidth = 58;
				bottimHeight = 13;
			} else if (width2 <= 400) {
				bigstar = "1/";
				star = "1/";
				bigstarWidth = 8;
				bigstarHeight = 17;
				rightWidth = 17;
				rightHeight = 17;
				leftWidth = 11;
				leftHeight = 17;
				bottimWidth = 78;
				bottimHeight = 17;
			} else if (width2 <= 500) {
				bigstar = "2/";
				star = "2/";
				bigstarWidth = 9;
				bigstarHeight = 18;
				rightWidth = 18;
				rightHeight = 18;
				leftWidth = 13;
				leftHeight = 18;
				bottimWidth = 91;
				bottimHeight = 18;
			} else if (width2 <= 700) {
				bigstar = "3/";
				star = "3/";
				bigstarWidth = 8;
				bigstarHeight = 21;
				rightWidth = 20;
				rightHeight = 21;
				leftWidth = 15;
				leftHeight = 21;
				bottimWidth = 103;
				bottimHeight = 21;
			} else {
				bigstar = "4/";
				star = "4/";
				bigstarWidth = 13;
				bigstarHeight = 34;
				rightWidth = 30;
				rightHeight = 34;
				leftWidth = 22;
				leftHeight = 34;
				bottimWidth = 156;
				bottimHeight = 34;
			}

			Drawable dstar = AdUtils.getInstance().loadDrawable(this,
					AdUtils.getInstance().getAssetPath() + bigstar + "txt-03.png");
			ImageView boul = new ImageView(this);
			boul.setId(65299);
			boul.setImageDrawable(dstar);
			RelativeLayout.LayoutParams srl = new RelativeLayout.LayoutParams(
					bigstarWidth, bigstarHeight);
			srl.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
			srl.addRule(RelativeLayout.LEFT_OF, 65298);
			srl.setMargins(0, 10, 0, 0);
			overlayLayout.addView(boul, srl);

			Drawable ibuttondraw = null;
			ImageView right = new ImageView(this);
			ibuttondraw = AdUtils.getInstance().loadDrawable(this,
					AdUtils.getInstance().getAssetPath() + star + "txt-02.png");
			right.setId(65300);
			right.setImageDrawable(ibuttondraw);
			RelativeLayout.LayoutParams rrl = new RelativeLayout.LayoutParams(
					rightWidth, rightHeight);
			rrl.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
			// When closing is not allowed, the close button and its neighbour are hidden and 65300
			// moves to the right edge in their place.
			if (!adConfig.selectVideo().closeable) {
				overlayLayout.findViewById(65298).setVisibility(View.GONE);
				overlayLayout.findViewById(65299).setVisibility(View.GONE);

				rrl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
				rrl.setMargins(0, 10, 10, 0);
			} else {
				rrl.addRule(RelativeLayout.LEFT_OF, 65299);
				rrl.setMargins(0, 10, 0, 0);
			}
			overlayLayout.addView(right, rrl);

			// Digit images 0 to 9 are loaded in order, so the array index equals the digit.
			numberDrawables = new Drawable[10];
			for (int i = 0; i < numberDrawables.length; i++) {
				numberDrawables[i] = AdUtils.getInstance().loadDrawable(this,
						AdUtils.getInstance().getAssetPath() + star + i + ".png");
				if (numberDrawables[i] == null)
					return false;
			}

			ImageView leftbuttom = new ImageView(this);
			leftbuttom.setId(65301);
			// Ones shows 5 and tens shows 0, so the row reads 05 until updateCountdown runs.
			leftbuttom.setImageDrawable(numberDrawables[5]);
			RelativeLayout.LayoutParams lrl = new RelativeLayout.LayoutParams(
					leftWidth, leftHeight);
			lrl.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
			lrl.addRule(RelativeLayout.LEFT_OF, 65300);
			lrl.setMargins(0, 10, 0, 0);
			overlayLayout.addView(leftbuttom, lrl);

			ImageView rightbuttom = new ImageView(this);
			rightbuttom.setId(65302);
			rightbuttom.setImageDrawable(numberDrawables[0]);
			RelativeLayout.LayoutParams rirl = new RelativeLayout.LayoutParams(
					leftWidth, leftHeight);
			rirl.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
			rirl.addRule(RelativeLayout.LEFT_OF, 65301);
			rirl.setMargins(0, 10, 0, 0);
			overlayLayout.addView(rightbuttom, rirl);

			Drawable dbottimleft = AdUtils.getInstance().loadDrawable(this,
					AdUtils.getInstance().getAssetPath() + star + "txt-01.png");
			ImageView bottimleft = new ImageView(this);
			bottimleft.setId(65303);
			bottimleft.setImageDrawable(dbottimleft);
			RelativeLayout.LayoutParams blrl = new RelativeLayout.LayoutParams(
					bottimWidth, bottimHeight);
			blrl.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
			blrl.addRule(RelativeLayout.LEFT_OF, 65302);
			blrl.setMargins(0, 10, 0, 0);
			overlayLayout.addView(bottimleft, blrl);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		System.out.println("FullScreenAdActivity:onDestroy");
		// Does nothing if the ad already finished through closeAd.
		closeAd();
		AdUtils.getInstance().cleanUp();
		// Removing the entry means a new launch for this space ID finds no ad view and finishes at
		// once.
		AdManager.session.adViews.remove(spaceId);
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Setting the flag makes closeAd consult the close listener and report a closed event;
			// the key is consumed even if the listener refuses.
			closeRequested = true;
			closeAd();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	};

	@Override
	protected void onPause() {
		System.out.println("FullScreenAdActivity:onPause");
		// Leaving the screen pauses a playing video and counts as an interruption unless the user
		// clicked.
		reportVideoInterrupted();
		super.onPause();
	}

	@Override
	protected void onRestart() {
		System.out.println("FullScreenAdActivity:onRestart");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		System.out.println("FullScreenAdActivity:onResume");
		// Returning after a click, for example from a landing page, closes the ad; otherwise the
		// video resumes.
		if (userClicked)
			closeAd();
		else {
			if (adConfig != null && adConfig.selectVideo() != null
					&& videoView != null) {
				videoView.start();
			}
		}
		super.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ClickInfo ci = this.adConfig.clickInfo;
		// With this click type, touches go to the default handling and nothing below runs.
		if (ci instanceof FullScreenClickInfo)
			return super.onTouchEvent(event);

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Set before reportVideoInterrupted, so that call pauses the video but sends no
			// interrupt tracking.
			userClicked = true;
			if (ci != null && ci.handleClick(this, this.adConfig))
				AdManager.reportClick(this.adView, adConfig);
			reportVideoInterrupted();
		} else
			super.onTouchEvent(event);
		// Every touch except with FullScreenClickInfo is reported as handled.
		return true;
	}
}
