package com.letv.datastatistics.entity;

/**
 * The SDK's switches as the server sets them: its time, which API it uses ("2": the test one),
 * whether ads show ("1"), and the default streams of playing and downloading.
 */
public class DataStatusInfo {

	/** One switch's value. */
	public static class Status {
		private final String value;

		public Status(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	private long timestamp;
	private Status apiStatus;
	private Status adsStatus;
	private Defaultbr downloadDefaultbr;
	private Defaultbr playDefaultbr;

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public Status getApiStatus() {
		return apiStatus;
	}

	public void setApiStatus(Status apiStatus) {
		this.apiStatus = apiStatus;
	}

	public Status getAdsStatus() {
		return adsStatus;
	}

	public void setAdsStatus(Status adsStatus) {
		this.adsStatus = adsStatus;
	}

	public Defaultbr getDownloadDefaultbr() {
		return downloadDefaultbr;
	}

	public void setDownloadDefaultbr(Defaultbr downloadDefaultbr) {
		this.downloadDefaultbr = downloadDefaultbr;
	}

	public Defaultbr getPlayDefaultbr() {
		return playDefaultbr;
	}

	public void setPlayDefaultbr(Defaultbr playDefaultbr) {
		this.playDefaultbr = playDefaultbr;
	}
}
