package com.letv.datastatistics.util;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;

/**
 * The device id statistics are reported under: an MD5 of the device's Android id and model.
 */
public class DataUtils {

	public static String getDeviceId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String source = (androidId == null ? "" : androidId) + android.os.Build.MODEL;
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return source;
		}
	}
}
