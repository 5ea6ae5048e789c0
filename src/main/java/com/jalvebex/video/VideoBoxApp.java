package com.jalvebex.video;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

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

	@Override
	public void onCreate()
	{
		super.onCreate();
		KasConfigManager.application = this;
		KasConfigManager.app = this;
		KasConfigManager.appContext = this;
		MODEL = Build.MODEL;
		IMEI = readDeviceId(this);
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
