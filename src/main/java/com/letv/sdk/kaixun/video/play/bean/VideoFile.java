package com.letv.sdk.kaixun.video.play.bean;

import com.letv.http.bean.LetvBaseBean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The files of one video: for each stream level code ("21" smooth, "13" high, "22" super, "dolby"),
 * its scheduling addresses, main one first.
 */
public class VideoFile implements LetvBaseBean {

	public static final String LEVEL_LOW = "21";
	public static final String LEVEL_HIGH = "13";
	public static final String LEVEL_SUPER = "22";
	public static final String LEVEL_DOLBY = "dolby";

	private final Map<String, String[]> streams = new LinkedHashMap<String, String[]>();

	public void putStream(String levelCode, String[] urls) {
		streams.put(levelCode, urls);
	}

	/** The addresses of a level, null when the file has none. */
	public String[] getStream(String levelCode) {
		String[] urls = streams.get(levelCode);
		return urls == null || urls.length == 0 ? null : urls;
	}
}
