/*
 * Hosts the player screen. It finds the player fragment and overlay views, builds a
 * PlayAlbumController, wires it to the fragment, and forwards lifecycle, key and layout events to
 * it. A receiver registered in onResume and removed in onPause turns time tick, connectivity and
 * battery broadcasts into calls on the controller, which is set as the state listener. Static
 * timestamps shared by all instances decide on resume whether a RequestIPTask is set up.
 * onNewIntent swaps in a fresh controller without recreating the activity.
 */
package com.letv.sdk.kaixun.video.play.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import cn.com.iresearch.mvideotracker.IRVideo;

import com.letv.sdk.kaixun.video.R;
import com.letv.sdk.kaixun.video.play.PlayAdLayout;
import com.letv.sdk.kaixun.video.play.PlayAlbumController;
import com.letv.sdk.kaixun.video.play.PlayController;
import com.letv.sdk.kaixun.video.play.async.RequestIPTask;
import com.letv.sdk.kaixun.video.play.dao.LetvApplication;
import com.letv.sdk.kaixun.video.play.receiver.NetStateReceiver;
import com.letv.sdk.kaixun.video.play.utils.LetvUtil;
import com.letv.sdk.kaixun.video.play.utils.UIs;
import com.letv.sdk.kaixun.video.play.view.LetvPlayGestureLayout;

public class BasePlayActivity extends FragmentActivity {
	/**
	 * Set in onCreate and cleared in onDestroy.
	 */
	private static BasePlayActivity instance;
	public PlayController playController;

	/** fragment，播放器相关 */
	protected BasePlayFragment playFragment;

	protected FrameLayout upperLayout;

	protected FrameLayout upperView;

	protected LetvPlayGestureLayout gestureLayout;

	private OnRelevantStateChangeListener stateListener;

	protected PlayAdLayout adLayout;

	/**
	 * Stored by setScreenMode and read by getScreenMode; nothing in this class interprets it.
	 */
	private int screenMode = 0;

	public interface OnRelevantStateChangeListener {
		/** 时间变化 */
		public void onTimeTick();

		/** 网络变化了 */
		public void onConnectivityChanged();

		/** 电量变化了 */
		public void onBatteryChanged(int status, int percent);
	}

	/**
	 * Registered by registerStateReceiver. Each broadcast is relayed only when a listener is set.
	 */
	private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		public void onReceive(android.content.Context context, Intent intent) {
			if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {// 时间发生变化
				if (stateListener != null) {
					stateListener.onTimeTick();
				}

			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) { // 网络发生变化
				if (stateListener != null) {
					stateListener.onConnectivityChanged();
				}

			} else if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {// 电量发生变化
				// The charge status comes from the "status" extra and is 1 when that extra is
				// absent.
				int chargeStatus = intent.getIntExtra("status", 1);
				// Integer percentage from level and scale. For example, level 45 with scale 50
				// gives 45*100/50 = 90. Scale defaults to 100 when missing.
				int percent = (intent.getExtras().getInt("level") * 100) / intent.getExtras().getInt("scale", 100);
				if (stateListener != null) {
					stateListener.onBatteryChanged(chargeStatus, percent);
				}
			}

		};
	};

	/**
	 * 
	 * @Title: start
	 * @Description: activity的静态启动方法
	 * @param context
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, BasePlayActivity.class);
		// A non-activity context has no task to launch into, so startActivity needs NEW_TASK here.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the new request.
		setIntent(intent);
		if (playFragment != null) {
			// The old playback is stopped and the old controller released before initController
			// overwrites playController, so nothing keeps running on the discarded controller.
			playFragment.pausePlayback();
			playFragment.stopPlayback();
		}
		playController.release();
		initController();
		updateLayout();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_play);

		// The views must be found first, because initController hands the controller to
		// playFragment and updateLayout uses upperLayout.
		initViews();
		
		initController();
		updateLayout();

		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// 注册网络变化监听服务。如果已经注册则忽略。
		registerNetStateReceiver();
		registerStateReceiver();

		// resumeTime and stopTime are static, so they carry across activity instances within the
		// process.
		resumeTime = System.currentTimeMillis();
		// pausedOnce is false on the first resume after creation and true on every later one.
		playController.onResume2(pausedOnce);

		// Seconds since the last stop. For example, a stop at 100000 ms and a resume at 130000 ms
		// gives 30, which is under the 60 needed for a new IP request.
		long offset = (resumeTime - stopTime) / 1000;
		if (LetvUtil.isNetworkAvailable(this)) {

			// ipRequested is static, so this block runs at most once until onStop clears the flag
			// while offline.
			if (!ipRequested) {
				ipRequested = true;
				// Runs only when no IP is cached and either no stop has been recorded yet or at
				// least 60 seconds have passed since the last stop.
				if ((offset >= 60 || stopTime == 0) && LetvApplication.getInstance().getIp() == null) {
					RequestIPTask requestIPTask = new RequestIPTask(this);
					requestIPTask.setCallback(new Runnable() {
						@Override
						public void run() {
						}
					});
					requestIPTask.cancel2();
				}
			}
		}
		// On the very first resume stopTime is set to now, so later offsets count from that
		// moment.
		if (stopTime == 0)
			stopTime = System.currentTimeMillis();
	}

	/** The activity was paused since it was created: a resume comes back from that pause. */
	private boolean pausedOnce = false;
	private static long resumeTime = 0;
	private static long stopTime = 0;
	private static boolean ipRequested = false;

	@Override
	protected void onStop() {
		super.onStop();

		/** 暂停视频 */
		if (playFragment != null)
			playFragment.pausePlayback();

		// The next resume uses this to compute its offset.
		stopTime = System.currentTimeMillis();

		// Stopping while offline re-arms the IP request for the next resume that has network.
		if (!LetvUtil.isNetworkAvailable(this)) {
			if (ipRequested) {
				ipRequested = false;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (playFragment != null)
			playFragment.pausePlayback();

		// Paired with registerStateReceiver in onResume, so broadcasts reach the controller only
		// between resume and pause.
		unregisterStateReceiver();
		pausedOnce = true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-fits the upper layout and full-screen mode and asks the controller to update its
		// screen for the new configuration.
		updateLayout();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The controller sees the key first; the activity's default handling runs only if the
		// controller returns false.
		if (playController.onKeyDown2(keyCode, event)) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void initViews() {

		upperLayout = (FrameLayout) findViewById(R.id.play_upper_layout);
		upperView = (FrameLayout) findViewById(R.id.play_upper);
		// The fragment is declared in the layout, so it exists after setContentView.
		playFragment = (BasePlayFragment) getSupportFragmentManager().findFragmentById(R.id.play_fragment);
		gestureLayout = (LetvPlayGestureLayout) findViewById(R.id.play_gestrue);
		adLayout = (PlayAdLayout) findViewById(R.id.play_ad_layout);
	}

	private void initController() {

		// Called from onCreate and onNewIntent. Each call builds a new controller, gives it to the
		// fragment, initializes it and makes it the broadcast listener.
		playController = new PlayAlbumController(this);
		playFragment.setController(playController);
		playController.init();
		setOnRelevantStateChangeListener(playController);
		playFragment.setEnabled(false);
	}

	private void updateLayout() {
		UIs.fitToScreen(upperLayout);
		UIs.setFullScreen(this);
		playController.updateScreen(true);
	}

	public FrameLayout getUpperView() {
		return upperView;
	}

	public BasePlayFragment getPlayFragment() {
		return playFragment;
	}

	public LetvPlayGestureLayout getGestureLayout() {
		return gestureLayout;
	}

	public void setOnRelevantStateChangeListener(OnRelevantStateChangeListener stateListener) {
		this.stateListener = stateListener;
	}

	public void registerStateReceiver() {
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			intentFilter.addAction(Intent.ACTION_TIME_TICK);
			intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
			// battery state right away. A failure to register is only logged.
			registerReceiver(stateReceiver, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void unregisterStateReceiver() {
		try {
			// Unregistering a receiver that is not registered throws; that case is caught and
			// logged.
			unregisterReceiver(stateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The position (ms) the video had when the player was last paused, where it resumes. */
	private int playPosition;

	/**
	 * Returns the stored playPosition despite the method's name; setMode stores it.
	 */
	public int getMode() {
		return playPosition;
	}

	public void setMode(int playPosition) {
		this.playPosition = playPosition;
	}

	public void setScreenMode(int screenMode) {
		this.screenMode = screenMode;
	}

	public int getScreenMode() {
		return screenMode;
	}

	public PlayAdLayout getAdLayout() {
		return adLayout;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The network receiver stays registered from the first onResume until here, unlike the
		// state receiver, which follows pause and resume.
		unregisterNetStateReceiver();
		instance = null;

		// 移除所有view
		upperView.removeAllViews();
		upperLayout.removeAllViews();
		// 释放PlayController里引用的资源
		if (playController != null) {
			// The controller is cleaned up before its reference is dropped.
			playController.onDestroy2();
		}

		// 释放View的引用
		playController = null;
		upperView = null;
		upperLayout = null;

		// Runs only when the API level is above 8.
		if (android.os.Build.VERSION.SDK_INT > 8)
			IRVideo.a(this).d();
	}

	private NetStateReceiver netStateReceiver;
	private boolean netReceiverRegistered = false;

	private void registerNetStateReceiver() {
		try {
			// The flag keeps repeated onResume calls from registering a second NetStateReceiver.
			if (!netReceiverRegistered) {
				netStateReceiver = new NetStateReceiver();
				registerReceiver(netStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
				netReceiverRegistered = true;
			}
		} catch (Exception e) {
		}
	}

	private void unregisterNetStateReceiver() {
		try {
			// Removes only what registerNetStateReceiver added; errors are ignored.
			if (netReceiverRegistered) {
				unregisterReceiver(netStateReceiver);
				netReceiverRegistered = false;
			}
		} catch (Exception e) {
		}
	}
}
