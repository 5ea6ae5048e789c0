/*
 * Reads and writes SDK settings in Android SharedPreferences, spread over the files "settings",
 * "API", "br_Control" and "utp". Callers reach it through one lazily created instance that keeps
 * no state of its own, so every call goes straight to the preference store. Some methods use the
 * Context passed in and others use the context held by LetvSdk, so those need LetvSdk set up
 * first. Writes use commit(), which saves synchronously before returning.
 */
package com.letv.sdk.kaixun.video.play.dao;

import android.content.Context;
import android.text.TextUtils;

import com.letv.sdk.kaixun.video.LetvSdk;
import com.letv.sdk.kaixun.video.play.utils.LetvConstant;

/** 这个类中保存了一些配置信息，以及控制数据 */
public class PreferencesManager {

	private static PreferencesManager instance;

	/**
	 * 
	 * @Title: PreferencesManager
	 * @Description: 构造方法
	 * @param context
	 */
	private PreferencesManager(Context context) {
	}

	/**
	 * 
	 * @Title: getInstance
	 * @Description: 获取常量manageer
	 * @return
	 */
	public static PreferencesManager getInstance() {
		// Created lazily with no locking. The constructor ignores its context, so the instance
		// carries no data.
		if (instance == null) {
			instance = new PreferencesManager(LetvSdk.getInstance().getContext());
		}
		return instance;
	}

	public boolean isSkip(Context context) {
		// Reads true when the key was never written.
		return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("isSkip", true);
	}

	public boolean isTest() {
		return LetvSdk.getInstance().getContext().getSharedPreferences("API", Context.MODE_PRIVATE).getBoolean("test", false);
	}

	public void setTest(boolean test) {
		// isTest reads this back from the same "API" file and key.
		LetvSdk.getInstance().getContext().getSharedPreferences("API", Context.MODE_PRIVATE).edit().putBoolean("test", test).commit();
	}

	public void setPlayControl(Context context) {
		// Stores the marker constant that isPlayControl compares against, so the flag reads as on
		// only after this call.
		context.getSharedPreferences("br_Control", Context.MODE_PRIVATE).edit()
				.putInt("play_control", LetvConstant.Global.BR_CONTROL_FLAG).commit();
	}

	public boolean isPlayControl(Context context) {
		// An unset key reads as 0, so the result is true only once the stored value equals
		// BR_CONTROL_FLAG.
		return context.getSharedPreferences("br_Control", Context.MODE_PRIVATE).getInt("play_control", 0) == LetvConstant.Global.BR_CONTROL_FLAG ? true
				: false;
	}

	public void setDownloadControl(Context context) {
		context.getSharedPreferences("br_Control", Context.MODE_PRIVATE).edit()
				.putInt("download_control", LetvConstant.Global.BR_CONTROL_FLAG).commit();
	}

	public boolean isDownloadControl(Context context) {
		// Follows the same rule as isPlayControl, on its own key in the same file.
		return context.getSharedPreferences("br_Control", Context.MODE_PRIVATE).getInt("download_control", 0) == LetvConstant.Global.BR_CONTROL_FLAG ? true
				: false;
	}

	public void setLowDownloadZh(String zh) {
		LetvSdk.getInstance().getContext().getSharedPreferences("br_Control", Context.MODE_PRIVATE).edit().putString("low_download_zh", zh)
				.commit();
	}

	public void setLowPlayZh(String zh) {
		// getLowPlayZh reads this back. A stored empty string still yields the default label
		// there.
		LetvSdk.getInstance().getContext().getSharedPreferences("br_Control", Context.MODE_PRIVATE).edit().putString("low_play_zh", zh)
				.commit();
	}

	public String getLowPlayZh(Context context) {
		String ret = context.getSharedPreferences("br_Control", Context.MODE_PRIVATE).getString("low_play_zh", "流畅");
		// This check also replaces a stored empty string, which the getString default alone would
		// return as is.
		if (!TextUtils.isEmpty(ret)) {
			return ret;
		} else {
			return "流畅";
		}
	}

	public String getNormalPlayZh(Context context) {
		// Uses the same fallback as getLowPlayZh: a missing or empty key gives the default label.
		String ret = context.getSharedPreferences("br_Control", Context.MODE_PRIVATE).getString("normal_play_zh", "高清");
		if (!TextUtils.isEmpty(ret)) {
			return ret;
		} else {
			return "高清";
		}
	}

	public void setPlayHd(boolean value) {
		LetvSdk.getInstance().getContext().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("isPlayHd", value)
				.commit();
	}

	public boolean isPlayHd(Context context) {
		try {
			// getBoolean throws ClassCastException if the key holds another type, and any such
			// error reads as false.
			return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("isPlayHd", false);
		} catch (Exception e) {
			return false;
		}
	}

	public void setDownloadHd(boolean value) {
		LetvSdk.getInstance().getContext().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("isDownloadHd", value)
				.commit();
	}

	/** Whether paid videos play their free trial. */
	public boolean isPreviewEnabled(Context context) {
		return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("isPreview", true);
	}

	/** Whether the viewer allowed playing on mobile data. */
	public boolean isMobileDataPlayEnabled() {
		return LetvSdk.getInstance().getContext().getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("mobileDataPlay", false);
	}

	/** Whether the SDK's first start seeded the settings (LetvSdk). */
	public boolean isInitialized(Context context) {
		return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("initialized", false);
	}

	public void markInitialized(Context context) {
		// After this write, isInitialized reads true for this preferences file until the file is
		// cleared.
		context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("initialized", true).commit();
	}

	public void setUtp(boolean value) {
		// Uses its own "utp" file; isUtp reads it back with false as the default.
		LetvSdk.getInstance().getContext().getSharedPreferences("utp", Context.MODE_PRIVATE).edit().putBoolean("utp", value).commit();
	}

	public boolean isUtp() {
		return LetvSdk.getInstance().getContext().getSharedPreferences("utp", Context.MODE_PRIVATE).getBoolean("utp", false);
	}

}
