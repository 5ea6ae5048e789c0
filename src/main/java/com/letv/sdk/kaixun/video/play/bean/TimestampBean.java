package com.letv.sdk.kaixun.video.play.bean;

import com.letv.http.bean.LetvBaseBean;

/**
 * The server's clock (seconds), which signed file requests carry. One for the process: the
 * timestamp request sets it, the signing reads it.
 */
public class TimestampBean implements LetvBaseBean {

	private static final TimestampBean instance = new TimestampBean();

	private long serverTime;
	/** Local clock (ms) when serverTime was set, so the server time moves on with it. */
	private long setAt;

	public static TimestampBean getInstance() {
		return instance;
	}

	/** The server time now: the last one set, plus the time since; the local clock before any. */
	public synchronized long getServerTime() {
		if (setAt == 0) {
			return System.currentTimeMillis() / 1000;
		}
		return serverTime + (System.currentTimeMillis() - setAt) / 1000;
	}

	public synchronized void setServerTime(long serverTime) {
		this.serverTime = serverTime;
		this.setAt = System.currentTimeMillis();
	}
}
