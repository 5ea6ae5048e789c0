package com.letv.sdk.kaixun.video.play.bean;

import com.letv.http.bean.LetvBaseBean;

/**
 * The SDK's download setting from the server: the apk address and its status (1: downloads are on).
 */
public class SdkDownloadBean implements LetvBaseBean {

	private String path;
	private int progress;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
