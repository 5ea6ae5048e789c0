package com.letv.sdk.kaixun.video.play.bean;

/**
 * The stream chosen from a VideoFile: its scheduling addresses, its level code and which streams
 * the file has.
 */
public class DDUrlsResult {

	private final String[] urls;
	private final String levelCode;
	private final boolean highQuality;
	private final boolean dolby;
	private final boolean hd;
	private final boolean superHd;

	public DDUrlsResult(String[] urls, String levelCode, boolean highQuality, boolean dolby, boolean hd, boolean superHd) {
		this.urls = urls;
		this.levelCode = levelCode;
		this.highQuality = highQuality;
		this.dolby = dolby;
		this.hd = hd;
		this.superHd = superHd;
	}

	public String[] getUrls() {
		return urls;
	}

	public String getLevelCode() {
		return levelCode;
	}

	public boolean isHighQuality() {
		return highQuality;
	}

	public boolean isDolby() {
		return dolby;
	}

	public boolean hasHd() {
		return hd;
	}

	public boolean hasSuperHd() {
		return superHd;
	}
}
