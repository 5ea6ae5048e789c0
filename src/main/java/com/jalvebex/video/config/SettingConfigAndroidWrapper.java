/*
 * Stores the settings in a private SharedPreferences file and copies several of them into Inst's
 * shared config. loadSettings fills the SettingConfig fields and the config flags from the file,
 * and saveSettings writes the same set of keys back. A key added to one method must therefore be
 * added to the other to survive a restart. Both methods read the Application from Inst, which must
 * be non-null.
 */
package com.jalvebex.video.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvebex.video.consts.Global;
import com.jalvebex.video.log.Alog;

class SettingConfigAndroidWrapper extends SettingConfig {

	@Override
	public int loadSettings() {
		Context context = Inst.getInstance().config.application;
		SharedPreferences prefs = context.getSharedPreferences(
				"com_jalvebex_videoshow_prefs", Context.MODE_PRIVATE);
		serverUrl = prefs.getString("svr_name",
				"http://api.videoservice.example/videobox/rest?");
		Alog.d(logTag, "Global.getServerPath()=======================" + Global.getServerPath());
		// Either branch replaces the value just read from svr_name. serverUrl therefore ends as
		// the Global server path with ":8888/videobox/rest?" appended, or as the fixed host when
		// that path is null.
		if (Global.getServerPath() != null) {
			serverUrl = Global.getServerPath() + ":8888/videobox/rest?";
		}else{
			serverUrl = "http://www.vendor.example:8888/videobox/rest?";
		}
		userName = prefs.getString("usr_name", "");
		password = prefs.getString("usr_pwd", "");
		allowRoaming = prefs.getBoolean("net_allow_roaming", false);
		showTips = prefs.getBoolean("show_tips", true);
		sdcardAvailable = prefs.getBoolean("sdcard_avaliable", true);
        // The default is used only when no website key has been saved yet.
        website=prefs.getString("website", "1017");
        Inst.getInstance().config.logoutManual = prefs.getBoolean("logout_manual", true);
        Inst.getInstance().config.unsupportNotification = prefs.getBoolean("unsupport_notification", true);
        
        Inst.getInstance().config.onlyWifi = prefs.getBoolean("only_wifi", true);
        Inst.getInstance().config.routineEnable = prefs.getBoolean("routine_enable", false);
        Inst.getInstance().config.routineNum = prefs.getInt("routine_num", 0);
        Inst.getInstance().config.routineHour = prefs.getInt("routine_hour", 0);
        Inst.getInstance().config.routineMinute = prefs.getInt("routine_minute", 0);
        Inst.getInstance().config.showSubtitle = prefs.getBoolean("show_subtitle", false);
        Inst.getInstance().config.onlyUseSwCodec=prefs.getBoolean("only_useswcodec", false);
        
		// The welcome key stays true until saveSettings first runs and writes false. While it is
		// true and the user name or password is empty, the result is 1. For example, a first
		// launch with nothing stored gives 1, and after any save the result is 0 even with empty
		// credentials.
		boolean showLogin = prefs.getBoolean("welcome", true); // first time
																// start
		if (showLogin && (userName.length() == 0 || password.length() == 0))
			return 1;
		return 0;
	}

	@Override
	public int saveSettings() {
		Context context = Inst.getInstance().config.application;
		SharedPreferences prefs = context.getSharedPreferences(
				"com_jalvebex_videoshow_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Nulls are saved as empty strings, so a later load reads them back as "" rather than
		// null.
		editor.putString("svr_name", serverUrl == null ? "" : serverUrl);
		editor.putString("usr_name", userName == null ? "" : userName);
		editor.putString("usr_pwd", password == null ? "" : password);
		editor.putBoolean("net_allow_roaming", allowRoaming);
		editor.putBoolean("only_wifi", Inst.getInstance().config.onlyWifi);
		editor.putBoolean("show_tips", showTips);
		editor.putBoolean("sdcard_avaliable", sdcardAvailable);
		editor.putString("website", website);
		editor.putBoolean("welcome", false);
        editor.putBoolean("logout_manual", Inst.getInstance().config.logoutManual);
        editor.putBoolean("unsupport_notification", Inst.getInstance().config.unsupportNotification);
        editor.putBoolean("routine_enable", Inst.getInstance().config.routineEnable);
        editor.putInt("routine_num", Inst.getInstance().config.routineNum);
        editor.putInt("routine_hour", Inst.getInstance().config.routineHour);
        editor.putInt("routine_minute", Inst.getInstance().config.routineMinute);
        editor.putBoolean("show_subtitle", Inst.getInstance().config.showSubtitle);
        editor.putBoolean("only_useswcodec", Inst.getInstance().config.onlyUseSwCodec);
		// commit writes before returning; its boolean result is not checked, and 0 is returned
		// either way.
		editor.commit();
		return 0;
	}

}
