/*
 * Holds the per-upload cancelled flag read by the Qiniu handlers, and formats timestamps for
 * failure messages.
 */
package com.jalvebex.video.uploadmanager;

import java.util.Calendar;
import java.util.Locale;

/**
 * 文件上传类
 */
public class QiniuFileUpload extends AbstractHttpFileUpload{
	private static String cachedDate = null;
	
	boolean cancelled = false;

	/**
	 * Builds a 14-digit local yyyyMMddHHmmss stamp; MONTH is zero-based, hence the +1, and
	 * Locale.US keeps the digits ASCII.
	 */
	static String formatTime(long time){
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);
		return String.format(Locale.US, "%04d%02d%02d%02d%02d%02d", year, month, day, hour, min, sec);
	}
}
