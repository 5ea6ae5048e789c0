package com.letv.mma.mobile.tracking.bean;

/**
 * How events that could not be sent are kept: at most length of them, tried again every
 * queueExpirationSecs seconds, for timeout seconds.
 */
public class OfflineCache {
	public int length;
	public int queueExpirationSecs;
	public int timeout;

	@Override
	public String toString() {
		return "length:" + length + ",queueExpirationSecs:" + queueExpirationSecs + ",timeout:" + timeout;
	}
}
