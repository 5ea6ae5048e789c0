/*
 * Wraps TudouMethod with a bounded retry. fetchVideo makes up to three attempts and returns a
 * result only when it carries a URL, otherwise null.
 */
package com.jalvebex.video.videoparser;

import android.util.Log;

public class Tudou {
	private static String tag = "Tudou";
	public static String version = "1";
	/**
	 * Passed to each new TudouMethod as its mode; setMode affects only later fetchVideo calls.
	 */
	private int mode = 1;

	public class NbiException extends RuntimeException {
		private int code;

		public int getCode() {
			return this.code;
		}

		public String toString() {
			StringBuilder sb = new StringBuilder();
			String clzName = getClass().getName();
			String msg = getLocalizedMessage();

			sb.append(clzName);
			sb.append("[code=").append(this.code).append("] ");
			sb.append(msg != null ? msg : "");

			return sb.toString();
		}
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public VideoInfos fetchVideo(String pageUrl, String UA, String videoKey) {
		VideoInfos videoInfo=null;
		Log.d("test", "00--videoId--" + videoKey);
		Log.d("test", "00--vwebUrl--" + pageUrl);
		if (videoKey == null)
		{
			return videoInfo;
		}
		Log.d("test", "00--videoId-00-" + videoKey);
		TudouMethod tm = new TudouMethod(this.mode);
		int i = 0;
		// up to three attempts; only error 1599 is retried
		do {
			try {
				Log.d("test", "00--videoId-01-" + videoKey);
				videoInfo = tm.fetchVideoInfos(videoKey, UA);
			} catch (Tudou.NbiException nbiException) {
		    	if (nbiException.getCode() != 1599)
		    		throw nbiException;
		    	if (i == 2)
		    		throw nbiException;
		    	videoInfo = null;
		    }
			// Another attempt follows when the last one gave null or a result without a URL; an
			// exception with any other code leaves at once.
			++i;
		}while (((videoInfo == null) || (videoInfo.getUrl() == null)) && (i < 3));

		// A result without a URL is reported as null, never as a partial VideoInfos.
		if (((videoInfo == null) || (videoInfo.getUrl() == null)))
		{
			videoInfo = null;
		}

		return videoInfo;
	}
}
