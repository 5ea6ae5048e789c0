/*
 * Holds one process-wide InstConfig of app flags behind a singleton, and keeps it in step with
 * storage and network events. The constructor takes the Application from
 * KasConfigManager.application, so that must be set before the first getInstance call. It also
 * records whether external storage is available at that moment. SdcardCallback and NetworkCallback
 * write into the same config, and the storage callback also posts messages to AppEngine.msgPump
 * and starts a media scan. SettingConfigAndroidWrapper loads and saves part of the config through
 * getInstance.
 */
package com.jalvebex.video.config;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.consts.AndroidUtil;
import com.jalvebex.video.consts.KasXMLParser;
import com.jalvebex.video.engine.AppEngine;
import com.jalvebex.video.engine.Msg;
import com.jalvebex.video.interfaces.IAppStatusCallback;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.INetworkCallback;
import com.jalvebex.video.interfaces.ISdCardCallback;
import com.jalvebex.video.log.Alog;
import com.jalvebex.video.sns.FriendInfo;
import com.jalvebex.video.sns.SiteInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class Inst {
	public final String logTag = Alog.makeTag("Inst");
	public AppEngine appEngine = null;
	private static Inst instance = null;
	/**
	 * Shared mutable state; env and state are set to this same reference, so a write through any
	 * of the three names is seen through all.
	 */
	public InstConfig config = null;
	/** The same object as config, under the names the older screens read it by. */
	public InstConfig env = null;
	public InstConfig state = null;
	public ISdCardCallback sdCardCallback = null;
	public INetworkCallback networkCallback=null;

	private Inst() {
		config = new InstConfig();
		// application is read here and context points at the same object, so both are null if
		// KasConfigManager.application was not yet set.
		config.application = KasConfigManager.application;
		config.context = config.application;
		env = config;
		state = config;
		Alog.log(logTag, "Construct PageConfig");
		sdCardCallback = new SdcardCallback();
		networkCallback=new NetworkCallback();

		config.sdcardAvailable = AndroidUtil.isExternalStorageAvailable();
		config.xmlParser = new KasXMLParser();
	}

	/**
	 * Creates the instance on the first call and returns that same one on every later call.
	 */
	public static Inst getInstance() {
		if (instance == null)
			instance = new Inst();
		return instance;
	}
	
	public class NetworkCallback implements INetworkCallback{

		@Override
		public void onNetworkStatusChanged(boolean available) {
			config.networkAvailable=available;
			
		}
		
	}

	public class SdcardCallback implements ISdCardCallback {

		@Override
		public void onSdcardMounted() {
			config.sdcardAvailable = true;
			if (AppEngine.msgPump != null) {
				AppEngine.msgPump.postMsg(new Msg(IMsg.TYPE.TYPE_SCAN_START, 0, 0,0));
				AppEngine.msgPump.postMsg(new Msg(IMsg.TYPE.EVENT_SDCARD_AVALAIBLE, 0, 0,
						null));
			}
			HashMap<String, String> paths = AndroidUtil
					.getScanPaths(config.application
							.getApplicationContext());
			if (!AndroidUtil.isScanning()) {
				Alog.d(logTag, "sdcard mounted, scan the card");
				AndroidUtil.startScan(config.application
						.getApplicationContext(), AndroidUtil
						.keySetToList(paths));
			}
		}

		@Override
		public void onSdcardUnmounted() {
			config.sdcardAvailable = false;
			if (AppEngine.msgPump != null) {
				AppEngine.msgPump.postMsg(new Msg(IMsg.TYPE.EVENT_SDCARD_NOTAVALAIBLE, 0,
						0, null));
			}
		}

	}

	public class AppStatusCallback implements
			IAppStatusCallback {

	}

	// the inner config classes
	public class InstConfig {
		public Context context;
		public List<FriendInfo> friendList = null;
		public LinkedHashMap<String, SiteInfo> siteInfos = null;
		public boolean autoLogin = false;
		public boolean notifyUpdate = false;
		/**
		 * Written by NetworkCallback on each status change.
		 */
		public boolean networkAvailable = false;
		public boolean pushEnabled = false;
		/**
		 * Set by the storage check in the Inst constructor and by SdcardCallback. It is a separate
		 * field from the persisted one of the same name in SettingConfig.
		 */
		public boolean sdcardAvailable = false;
		public boolean hasNewVersion = false;
		public boolean inited = false;
		/**
		 * This flag, unsupportNotification, onlyWifi, the three routine numbers, routineEnable,
		 * showSubtitle and onlyUseSwCodec are loaded and saved by SettingConfigAndroidWrapper, so
		 * the defaults here hold only until loadSettings runs.
		 */
		public boolean logoutManual = false;
		public Application application = null;
		public boolean unsupportNotification = true;
		public boolean showNotice = true;
		public boolean debugMode = false;
		public boolean onlyWifi = true;
		public boolean routineEnable = false;
		public int routineNum = 0;
		public int routineHour = 0;
		public int routineMinute = 0;
		public boolean playing = false;
		public boolean ready = false;
		public boolean showSubtitle = false;
		public KasXMLParser xmlParser = null;

		public boolean onlyUseSwCodec = false;

		/** The activity in front, and whether one is being started from it. */
		public Activity currentActivity = null;
		public Activity activity = null;
		public boolean startingActivity = false;
		public boolean loggedIn = false;
		/** The friends screen asks the server for the list on opening; nothing turns it off. */
		public boolean friendsEnabled = true;
		public boolean wifiConnected = false;
		public boolean mobileConnected = false;
		/** Ask once before playing or downloading over the mobile network; cleared when the user agrees. */
		public boolean promptMobileNetwork = true;
		/** Minutes between routine downloads, and the video the next routine download starts with. */
		public int routineInterval = 0;
		public int pendingRoutineId = 0;
		public boolean preventSelfShare = true;
		public boolean useDefaultThumbnail = false;
		public boolean useSystemPlayer = false;
		public boolean dbAvailable = true;
		public boolean useGlobalThumbnailDir = false;
	}
}
