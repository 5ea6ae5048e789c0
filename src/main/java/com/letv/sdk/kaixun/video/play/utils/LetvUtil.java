package com.letv.sdk.kaixun.video.play.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import java.util.UUID;

/**
 * Network state, device id and time texts for the player and its statistics.
 */
public class LetvUtil {

	/** This process's play session id, sent with every statistics report. */
	private static final String uuid = UUID.randomUUID().toString().replace("-", "");

	public static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** "wifi", "2g", "3g" (any faster mobile network) or "none", as NetWorkTypeUtils counts them. */
	public static String getNetType(Context context) {
		if (!isNetworkAvailable(context)) {
			return "none";
		}
		switch (NetWorkTypeUtils.getNetworkTypeCode()) {
		case 1:
			return "wifi";
		case 2:
			return "2g";
		case 3:
			return "3g";
		default:
			return "none";
		}
	}

	/** The partner code the statistics server knows the SDK by. */
	public static String getClientCode() {
		return LetvConfiguration.getConfigCode();
	}

	/** The values every statistics report carries. */
	public static String getStatisticsParam() {
		return "pcode=" + Uri.encode(getClientCode()) + "&" + getVersionParam() + "&uuid=" + uuid;
	}

	/** The device as ad requests name it. */
	public static String getDeviceParam(Context context) {
		return "devid=" + Uri.encode(getDeviceId()) + "&model=" + Uri.encode(Build.MODEL) + "&osv=" + Build.VERSION.SDK_INT
				+ "&net=" + getNetType(context);
	}

	/** The SDK's version as requests name it. */
	public static String getVersionParam() {
		return "version=" + LetvTools.getSdkVersion();
	}

	public static String getUuid() {
		return uuid;
	}

	/** The device's id in reports: a hash of its hardware ids (LetvTools.getDeviceHash). */
	public static String getDeviceId() {
		return LetvTools.getDeviceHash();
	}

	/** Milliseconds as "mm:ss", or "h:mm:ss" from an hour up; negative as 0. */
	public static String formatTime(long millis) {
		long seconds = Math.max(0, millis / 1000);
		long h = seconds / 3600;
		long m = (seconds % 3600) / 60;
		long s = seconds % 60;
		String ms = padZero(String.valueOf(m)) + ":" + padZero(String.valueOf(s));
		return h > 0 ? h + ":" + ms : ms;
	}

	/** A one-digit number with a leading 0, "7" to "07". */
	public static String padZero(String number) {
		return number != null && number.length() == 1 ? "0" + number : number;
	}
}
