package com.letv.sdk.kaixun.video.play.bean;

import com.letv.http.bean.LetvBaseBean;

/**
 * A scheduling address (getUrl) and what it answered: the real play address (getBackupUrl), the
 * region it serves, and 200 in getBitrate once the answer was read.
 */
public class RealPlayUrlInfo implements LetvBaseBean {

	private String url;
	private String backupUrl;
	private String region;
	private int bitrate;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBackupUrl() {
		return backupUrl;
	}

	public void setBackupUrl(String backupUrl) {
		this.backupUrl = backupUrl;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public int getBitrate() {
		return bitrate;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}
}
