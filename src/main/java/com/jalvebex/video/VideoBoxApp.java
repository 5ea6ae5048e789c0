package com.jalvebex.video;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.jalvebex.video.engine.AppEngine;
import com.jalvebex.video.sns.UploadService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: keeps itself in KasConfigManager.application for the code that has no
 * context at hand, and the device facts that the requests send.
 */
public class VideoBoxApp extends Application
{
	/** Set by VideoBox once the app is set up; a screen restored without it finishes at once. */
	public static boolean mbInited = false;

	public static String MODEL = Build.MODEL;

	public static String IMEI = "";

	/** The main screen while it runs, for finishMainActivity. */
	private Activity mainActivity = null;

	@Override
	public void onCreate()
	{
		super.onCreate();
		KasConfigManager.application = this;
		KasConfigManager.app = this;
		KasConfigManager.appContext = this;
		MODEL = Build.MODEL;
		IMEI = readDeviceId(this);
		// The thumbnails, banners and shares load their pictures through UIL's ImageLoader.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// The message pump and task engine that the managers use; the pump answers on this thread.
		new AppEngine();
		// The storage the downloads and local videos use as the start finds it; EventSdcard follows later changes.
		KasConfigManager.getInstance().cacheEnabled = com.jalvebex.video.consts.AndroidUtil.isExternalStorageAvailable();
		// Shares of the own videos upload through this service.
		startService(new Intent(this, UploadService.class));
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks()
		{
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState)
			{
				if (activity instanceof VideoBox)
					mainActivity = activity;
			}

			@Override
			public void onActivityDestroyed(Activity activity)
			{
				if (activity == mainActivity)
					mainActivity = null;
			}

			@Override
			public void onActivityStarted(Activity activity) {}

			@Override
			public void onActivityResumed(Activity activity) {}

			@Override
			public void onActivityPaused(Activity activity) {}

			@Override
			public void onActivityStopped(Activity activity) {}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
		});
	}

	/**
	 * A screen that was opened from outside (a link or a notification) closes the main screen
	 * with it when it finishes; code tells which screen asked.
	 */
	public void finishMainActivity(int code)
	{
		android.util.Log.i("VideoBoxApp", "finishMainActivity from " + code);
		if (mainActivity != null && !mainActivity.isFinishing())
			mainActivity.finish();
	}

	private static String readDeviceId(Context context)
	{
		try
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm == null ? null : tm.getDeviceId();
			return id == null ? "" : id;
		}
		catch (SecurityException e)
		{
			return "";
		}
	}
}
