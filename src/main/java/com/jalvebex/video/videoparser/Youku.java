/*
 * Wraps YoukuMethod with up to three attempts. It returns null unless it gets a result with a URL,
 * and records the caller's page URL on success.
 */
package com.jalvebex.video.videoparser;

public class Youku {
	private static String tag = "Youku";
	public static String version = "1";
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
	public VideoInfos fetchVideo(String pageUrl, String UA, String videoKey) {
		VideoInfos videoInfo=null;
		if (videoKey == null)
		{
			return videoInfo;
		}
		YoukuMethod ym = new YoukuMethod(this.mode);
		int i = 0;
		// up to three attempts; only error 1599 is retried
		do {
			try {
				// Retries happen only through the catch below and the loop condition; any other
				// exception type propagates from the first attempt.
				videoInfo = ym.getVideoInfos(videoKey);
			} catch (Youku.NbiException nbiException) {
		    	if (nbiException.getCode() != 1599)
		    		throw nbiException;
		    	if (i == 2)
		    		throw nbiException;
		    	videoInfo = null;
		    }
			++i;
		}while (((videoInfo == null) || (videoInfo.getUrl() == null)) && (i < 3));

		if (((videoInfo == null) || (videoInfo.getUrl() == null)))
		{
			videoInfo = null;
		}
		else
			videoInfo.setPageUrl(pageUrl);

		return videoInfo;
	}
}
