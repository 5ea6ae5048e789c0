/*
 * Classifies the current network using the ConnectivityManager and TelephonyManager of the context
 * held by LetvSdk. A network counts only when it exists and reports isAvailable(). isWifi builds
 * on getActiveNetworkInfo2, while getNetworkTypeCode queries the connectivity service directly.
 */
package com.letv.sdk.kaixun.video.play.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.letv.sdk.kaixun.video.LetvSdk;

/** 网络判断 */
public class NetWorkTypeUtils {

	/**
	 * 
	 * @Title: isWifi
	 * @Description: 是否是wifi
	 * @param context
	 * @return
	 */
	public static boolean isWifi(Context context) {
		// False when no available network is found.
		NetworkInfo info = NetWorkTypeUtils.getActiveNetworkInfo2();
		return (info != null && info.getType() == ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * 
	 * @Title: getActiveNetworkInfo2
	 * @Description: 获取网络信息
	 * @return
	 */
	public static NetworkInfo getActiveNetworkInfo2() {
		try {
			ConnectivityManager cm = (ConnectivityManager) LetvSdk.getInstance().getContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			// Returns null for no network, an unavailable one, or any exception while querying.
			if (networkInfo != null && networkInfo.isAvailable()) {
				return networkInfo;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 返回当前网络类型：0 无网络，1 wifi，2 2G，3 其他移动网络 */
	public static int getNetworkTypeCode() {
		int ret = 0;
		ConnectivityManager cm = (ConnectivityManager) LetvSdk.getInstance().getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// Same availability test as getActiveNetworkInfo2; with no available network the code
		// stays 0.
		if (networkInfo != null && networkInfo.isAvailable()) {
			if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
				ret = 1;
			} else {

				TelephonyManager telephonyManager = (TelephonyManager) LetvSdk.getInstance().getContext()
						.getSystemService(Context.TELEPHONY_SERVICE);
				int networkType = telephonyManager.getNetworkType();
				// Only GPRS, EDGE and CDMA count as 2G. Every other mobile type, including unknown
				// ones, gives 3.
				switch (networkType) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
					ret = 2;
					break;

				default:
					ret = 3;
					break;
				}
			}
		}
		return ret;
	}

}
