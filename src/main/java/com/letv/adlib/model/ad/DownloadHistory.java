package com.letv.adlib.model.ad;

/**
 * An app an ad had downloaded: its address and the file it was saved as.
 */
public class DownloadHistory {
	private final String url;
	private final String path;

	public DownloadHistory(String url, String path) {
		this.url = url;
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public String getPath() {
		return path;
	}
}
