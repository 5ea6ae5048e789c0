/*
 * Guesses a MIME type from substrings of a URL, matched without regard to case.
 */
package com.letv.adlib.model.utils;

public class MediaTypeUtil {
	public static String getMediaType(String url) {
		String mediaType = null;
		if (url == null) {
			mediaType = "text/plain";
		} else {
			mediaType = "video/x-flv";
			String lowerCaseUrl = url.toLowerCase();
			// The tests run in order and the first match wins. For example, "a.flv?b.mp4" gives
			// video/x-flv, a null URL gives text/plain, and a URL that matches none of them falls
			// back to video/mp4.
			if (lowerCaseUrl.contains(".flv") || lowerCaseUrl.contains("letvextid=1")) {
				mediaType = "video/x-flv";
			} else if (lowerCaseUrl.contains(".mp4") || lowerCaseUrl.contains(".f4v")) {
				mediaType = "video/mp4";
			} else if (lowerCaseUrl.contains(".swf")) {
				mediaType = "application/x-shockwave-flash";
			} else if (lowerCaseUrl.contains(".jpg") || lowerCaseUrl.contains(".jpeg")) {
				mediaType = "image/jpeg";
			} else if (lowerCaseUrl.contains(".png")) {
				mediaType = "image/png";
			} else if (lowerCaseUrl.contains(".gif")) {
				mediaType = "image/gif";
			} else {
				mediaType = "video/mp4";
			}
		}
		return mediaType;
	}
}
