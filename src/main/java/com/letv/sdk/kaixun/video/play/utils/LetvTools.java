/*
 * Static helpers that build request parameters. They cover an MD5 signature, per-action keys and
 * codes, app and SDK version data, and device identifiers read from the telephony, Wi-Fi and build
 * data of the context held by LetvSdk. Identifier getters turn null into an empty string. getImsi
 * falls back to a hash of the other identifiers. getRestrictionCode decides from a video's country
 * list, its restriction mode and the area of the cached IP whether playback is blocked, and
 * isAllowed reduces that to a boolean.
 */
package com.letv.sdk.kaixun.video.play.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.letv.sdk.kaixun.video.LetvSdk;
import com.letv.sdk.kaixun.video.play.async.LetvParseRef;
import com.letv.sdk.kaixun.video.play.dao.LetvApplication;

public class LetvTools {

	private static final String LETV_BASE = "YOUR_SIGN_SECRET";

	public static String getSign(String buid, String millis, String refer) {
		// The signature is the MD5 hex of buid, millis, refer and LETV_BASE joined by commas. A
		// null argument is appended as the text "null".
		return MD5.encode(new StringBuilder().append(buid).append(",").append(millis).append(",").append(refer)
				.append(",").append(LETV_BASE).toString());
	}

	public static String getActionKey(LetvParseRef.BdAction action) {
		String key = null;
		// PLAY and DOWNLOAD each map to a key; any other action gives null.
		switch (action) {
		case PLAY:
			key = "YOUR_ACTION_KEY";
			break;
		case DOWNLOAD:
			key = "YOUR_ACTION_KEY";
			break;
		default:
			break;
		}
		return key;
	}

	public static int getActionCode(LetvParseRef.BdAction action) {
		int code = 0;
		// DOWNLOAD gives 2; PLAY and every other action keep 0.
		switch (action) {
		case DOWNLOAD:
			code = 2;
			break;
		case PLAY:
		default:
			break;
		}
		return code;
	}

	public static String getChannel() {
		return LetvConfiguration.getChannel();
	}

	/**
	 * 
	 * @Title: getSdkVersion
	 * @Description: 获取sdk版本
	 * @return
	 */
	public static String getSdkVersion() {
		return "5.1";
	}

	/**
	 * 
	 * @Title: getVersionCode
	 * @Description: 获取软件版本号
	 * @return
	 */
	public static int getVersionCode() {
		// Stays 0 when the package lookup fails.
		int versionCode = 0;
		try {
			PackageInfo packageInfo = LetvSdk.getInstance().getContext().getPackageManager()
					.getPackageInfo(LetvSdk.getInstance().getContext().getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}

	public static String getDeviceHash() {
		// The hash input is imei, imsi, model, brand and MAC joined with no separator. Because
		// getImsi may itself return a hash, the input can contain one.
		return MD5.encode(new StringBuilder(String.valueOf(getImei())).append(getImsi()).append(getModel())
				.append(getBrand()).append(getMacAddress()).toString());
	}

	/**
	 * 
	 * @Title: getImei
	 * @Description: 获取imei
	 * @return
	 */
	public static String getImei() {
		String ret = "";
		try {
			TelephonyManager tm = (TelephonyManager) LetvSdk.getInstance().getContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			ret = tm.getDeviceId();
			// A null or empty device id becomes "", and spaces are stripped from a real one. Any
			// exception also leaves "".
			if (ret != null && ret.length() > 0) {
				ret = ret.replace(" ", "");
			} else {
				ret = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 
	 * @Title: getImsi
	 * @Description: 获取imsi
	 * @return
	 */
	public static String getImsi() {
		String ret = "";
		TelephonyManager tm = (TelephonyManager) LetvSdk.getInstance().getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		ret = tm.getSubscriberId();
		// Same cleanup as getImei: null or empty becomes "" and spaces are removed.
		if (ret != null && ret.length() > 0) {
			ret = ret.replace(" ", "");
		} else {
			ret = "";
		}

		// A missing subscriber id is replaced by a hash of the other identifiers.
		if (TextUtils.isEmpty(ret)) {
			ret = getFallbackDeviceHash();
		}
		return ret;
	}

	/**
	 * Uses the same parts as getDeviceHash minus the imsi, which keeps getImsi from reaching
	 * itself through getDeviceHash.
	 */
	private static String getFallbackDeviceHash() {
		return MD5.encode(new StringBuilder(String.valueOf(getImei())).append(getModel()).append(getBrand())
				.append(getMacAddress()).toString());
	}

	/**
	 * 
	 * @Title: getModel
	 * @Description: 获取手机型号
	 * @return
	 */
	public static String getModel() {
		String ret = "";
		ret = Build.MODEL;
		// The empty branch keeps the value; only null or empty is turned into "".
		if (ret != null && ret.length() > 0) {
		} else {
			ret = "";
		}
		return ret;
	}

	public static String getBrand() {
		String ret = "";
		ret = Build.BRAND;
		if (ret != null && ret.length() > 0) {
		} else {
			ret = "";
		}
		return ret;
	}

	/**
	 * 
	 * @Title: getOsName
	 * @Description: 获取操作系统名称
	 * @return
	 */
	public static String getOsName() {
		String ret = "android";
		return ret;
	}

	public static String getMacAddress() {
		String ret = "";
		WifiManager wifi = (WifiManager) LetvSdk.getInstance().getContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// With no connection info the result stays "", and a null or empty MAC also becomes "".
		if (info != null) {
			ret = info.getMacAddress();
			if (ret != null && ret.length() > 0) {
			} else {
				ret = "";
			}
		}
		return ret;
	}

	public static boolean isAllowed(String countryCodes, int geoRestriction) {
		// Only code "3" means blocked; "0" and any other value count as allowed.
		return !"3".equals(getRestrictionCode(countryCodes, geoRestriction));
	}

	/**
	 * 
	 * @Title: getRestrictionCode
	 * @Description: 获取限制码
	 * @param countryCodes
	 * @param geoRestriction
	 * @return
	 */
	public static String getRestrictionCode(String countryCodes, int geoRestriction) {
		String ret = "0";
		// A null or empty country list means no restriction, so the result stays "0".
		if (!TextUtils.isEmpty(countryCodes)) {
			switch (geoRestriction) {
			// Mode 3 blocks regardless of area; mode 1 allows.
			case 3:
				ret = "3";
				break;
			case 1:
				ret = "0";
				break;
			case 2:
				// Mode 2 treats the list as allowed areas. It blocks only when the cached area is
				// known and not found, and an unknown IP or area allows. For example, list "CN,HK"
				// with area "US" gives "3".
				if (LetvApplication.getInstance().getIp() != null) {
					if (LetvApplication.getInstance().getIp().getArea() != null) {
						ret = (countryCodes.contains(LetvApplication.getInstance().getIp().getArea())) ? "0" : "3";
					} else {
						ret = "0";
					}
				} else {
					ret = "0";
				}
				break;
			case 4:
				if (LetvApplication.getInstance().getIp() != null
						&& LetvApplication.getInstance().getIp().getArea() != null) {
					// Mode 4 treats the list as blocked areas, so area "CN" against "CN,HK" gives
					// "3". An unknown area allows. contains is a substring test, not a match per
					// code.
					ret = (countryCodes.contains(LetvApplication.getInstance().getIp().getArea())) ? "3" : "0";
				} else {
					ret = "0";
				}
				break;
			// Any other mode leaves "0".
			default:
				break;
			}
		}
		return ret;
	}
}
