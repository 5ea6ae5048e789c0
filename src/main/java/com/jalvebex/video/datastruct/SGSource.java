/*
 * Pairs an int type with a url string, both read and written through plain getters and setters.
 */
package com.jalvebex.video.datastruct;

/**
 * config playurl
 */
public class SGSource {

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	private int type;
	private String url;

}
