package com.letv.adlib.model.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.letv.adlib.model.ad.DownloadHistory;

import java.io.File;

/**
 * The apps ads have downloaded, by their address, in the ad library's preferences, so that an ad
 * of an app already on the card installs that file instead of downloading it again.
 */
public class AdDownloadDao {

	private static final String PREFS = "ark_ad_downloads";

	private final SharedPreferences prefs;

	public AdDownloadDao(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The download of url, null when there is none or its file is gone. */
	public DownloadHistory getHistory(String url) {
		if (url == null) {
			return null;
		}
		String path = prefs.getString(url, null);
		if (path == null || !new File(path).exists()) {
			return null;
		}
		return new DownloadHistory(url, path);
	}
}
