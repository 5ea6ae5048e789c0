/*
 * Singleton entry point of the video SDK. The host registers a Context or a ContextCallback, then
 * startPlay stores the video, runs one-time initialization and launches BasePlayActivity. initSdk
 * runs once per instance and, in order, sets up statistics, the optional LeService, the iResearch
 * tracker on newer devices, the common HTTP parameters, ads and preferences. getContext prefers
 * the stored context and falls back to the callback.
 */
package com.letv.sdk.kaixun.video;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import cn.com.iresearch.mvideotracker.IRVideo;
import cn.com.iresearch.mvideotracker.VVUtil;

import com.letv.ads.AdsManager;
import com.letv.datastatistics.DataStatistics;
import com.letv.pp.service.LeService;
import com.letv.sdk.kaixun.video.play.PlayAlbumFullController;
import com.letv.sdk.kaixun.video.play.dao.LetvApplication;
import com.letv.sdk.kaixun.video.play.dao.PreferencesManager;
import com.letv.sdk.kaixun.video.play.http.api.LetvHttpApi;
import com.letv.sdk.kaixun.video.play.impl.BasePlayActivity;
import com.letv.sdk.kaixun.video.play.utils.LetvConfiguration;
import com.letv.sdk.kaixun.video.play.utils.LetvConstant;
import com.letv.sdk.kaixun.video.play.utils.LetvUtil;
import com.letv.sdk.kaixun.video.play.utils.LogInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class LetvSdk {

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	public static LetvSdk instance;
	public Context context;

	private boolean initialized = false;
	private LeService leService = null;

	/**
	 * Returns the stored context if set; otherwise asks the singleton's callback, returning null
	 * when no callback is registered.
	 */
	public Context getContext() {
		if (context != null) {
			return context;
		} else {
			if (instance == null) {
				Log.e("video_sdk", "--->>> instance is null...");
				// Makes sure the singleton exists before its callback field is read.
				getInstance();
			}
			if (instance.contextCallback == null) {
				Log.e("video_sdk", "--->>> callback is null...");
				return null;
			}
			return instance.contextCallback.getContext();
		}
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public ContextCallback contextCallback;
	private IVideo video;
	private BDVideoPartner.Callback playerCallback;

	public IVideo getVideo() {
		return video;
	}

	public BDVideoPartner.Callback getPlayerCallback() {
		return playerCallback;
	}

	public void setPlayerCallback(BDVideoPartner.Callback playerCallback) {
		this.playerCallback = playerCallback;
	}

	private LetvSdk() {
	}

	public static LetvSdk getInstance() {
		if (instance == null) {
			instance = new LetvSdk();
		}
		return instance;
	}

	private void initLeService() {
		// A config value of "no", in any letter case, turns the UTP preference off for good, so
		// the service below is not started.
		if ("no".equalsIgnoreCase(LetvApplication.getInstance().getUtpConfig())) {
			PreferencesManager.getInstance().setUtp(false);
		}
		if (PreferencesManager.getInstance().isUtp()) {
			leService = new LeService(false, true);
			Properties props = new Properties();
			InputStream in = null;
			try {
				in = LetvSdk.class.getClassLoader().getResourceAsStream(
						"letv.properties");
				props.load(in);
				// The app id comes from letv.properties on the classpath and is passed in the
				// service's query-style parameter string.
				String mUserKey = props.getProperty("letv.app_id").trim();
				String params = "cache.max_size=20M&downloader.pre_download_size=10M&enable_android_log=false&app_id="
						+ mUserKey;
				long code = leService
						.startService(context,
								6990,
								params);
				LogInfo.log("utp", "utp.startService 2 failed code:" + code);
				// A negative code registers no service with the application; otherwise the started
				// service is registered.
				if (code < 0) {
					LogInfo.log("utp", "utp.startService failed code:" + code);
					LetvConfiguration.getConfigCode();
					LetvApplication.getInstance().setLeService((LeService) null);
				} else {
					LetvApplication.getInstance().setLeService(leService);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The stream is closed whether or not loading succeeded.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}

	private void initSdk() {
		if (!initialized) {
			// Set before any setup step, so a failure partway through is not retried on the next
			// startPlay.
			initialized = true;
			DataStatistics.getInstance().init(LetvUtil.getStatisticsParam());
			String model = Build.MODEL.replaceAll(" ", "");
			// Spaces are removed before comparing, so "ZTE U793" matches; these two models skip
			// the LeService.
			if (!(model.equalsIgnoreCase("ZTEU793") || model.equalsIgnoreCase("HTCT328t"))) {
				initLeService();
			}
			// Greater than 8 means API level 9 or newer.
			if (Build.VERSION.SDK_INT > 8) {
				IRVideo.a(context).a("YOUR_IRESEARCH_UA_ID");
				VVUtil.a = LetvConfiguration.getConfigCode();
			}
			LetvHttpApi.setCommonParams(LetvConstant.Global.HTTP_PARAM, LetvConstant.Global.HTTP_EXTRA_PARAM);
			initAds();
			initPreferences();
		}
	}

	private void initAds() {
		AdsManager.getInstance().init(context, "androidPhone", "android",
				LetvUtil.getDeviceParam(context), LetvUtil.getVersionParam(), LetvConfiguration.getConfigCode());

		// The VIP check always reports false.
		AdsManager.getInstance().setVipCallBack(new AdsManager.VipCallBack() {

			@Override
			public boolean isVip() {
				return false;
			}
		});

		AdsManager.getInstance().initConfig(context, LetvConfiguration.getConfigCode(),
				LetvConfiguration.getConfigCode());

	}

	private void initPreferences() {
		// Runs once per preference store: play-HD defaults to the inverse of the switch-off state,
		// then the store is marked so later choices are not overwritten.
		if (!PreferencesManager.getInstance().isInitialized(context)) {
			if (LetvApplication.getInstance().isSwitchOff()) {
				PreferencesManager.getInstance().setPlayHd(false);
			} else {
				PreferencesManager.getInstance().setPlayHd(true);
			}
			PreferencesManager.getInstance().markInitialized(context);
		}
	}

	public interface ContextCallback {
		public Context getContext();
	}

	public void setContextCallback(ContextCallback contextCallback) {
		this.contextCallback = contextCallback;
	}

	public void startPlay(Context context, IVideo video) {
		// Without a stored context or callback, playback is not started and only a log line is
		// written.
		if (getContext() == null) {
			LogInfo.log("sdk_debug", "context or callback not register!!");
		} else {
			// The video is stored before initialization, so the activity can read it through
			// getVideo.
			this.video = video;
			initSdk();
			BasePlayActivity.start(context);
		}
	}

	public void setAlbumPlayState(int pos) {
		// Does nothing when no full-screen play controller exists.
		if (PlayAlbumFullController.getPlayController() != null) {
			PlayAlbumFullController.getPlayController().setPlayState(pos);
		}
	}

	public void setPreferenceValue(boolean value) {
		PreferencesManager.getInstance().setPlayHd(value);
	}
}
