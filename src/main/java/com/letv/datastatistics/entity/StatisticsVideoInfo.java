package com.letv.datastatistics.entity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * What one play of a video reports at its end: the play time and the stalls counted during it, the
 * ids and addresses of the video and its stream, why it ended, and the client.
 */
public class StatisticsVideoInfo {
	private long playTime;
	private int stalls;
	private String definition;
	private String album;
	private String vid;
	private String mid;
	private String url;
	private String realUrl;
	private String endReason;
	private String isFinal;
	private String errorType;
	private String bitrate;
	private String uuid;
	private String deviceId;
	private String terminal;
	private String ref;
	private String duration;
	private String netType;

	/** The time played so far. */
	public void setPlayTime(long playTime) {
		this.playTime = playTime;
	}

	public long getPlayTime() {
		return playTime;
	}

	/** The stream's definition code. */
	public void setDefinition(String definition) {
		this.definition = definition;
	}

	/** The album id (or, before it is known, the network the play began on). */
	public void setAlbum(String album) {
		this.album = album;
	}

	/** The stalls: ticks on which the position did not move. */
	public void setStalls(int stalls) {
		this.stalls = stalls;
	}

	public int getStalls() {
		return stalls;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	/** The scheduling address and the real address played. */
	public void setUrl(String url) {
		this.url = url;
	}

	public void setRealUrl(String realUrl) {
		this.realUrl = realUrl;
	}

	/** Why the play ended: "2" switched, "3" stopped, "4" failed. */
	public void setEndReason(String endReason) {
		this.endReason = endReason;
	}

	public String getEndReason() {
		return endReason;
	}

	public void setIsFinal(String isFinal) {
		this.isFinal = isFinal;
	}

	/** What failed: "1" the stream, "2" the album or list, "3" playing. */
	public void setErrorType(String errorType) {
		this.errorType = errorType;
	}

	public void setBitrate(String bitrate) {
		this.bitrate = bitrate;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setNetType(String netType) {
		this.netType = netType;
	}

	private static String enc(String s) {
		if (s == null) {
			return "null";
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	@Override
	public String toString() {
		return "pt=" + playTime + "&stall=" + stalls + "&def=" + definition + "&aid=" + album + "&vid=" + vid + "&mid=" + mid
				+ "&url=" + enc(url) + "&rurl=" + enc(realUrl) + "&end=" + endReason + "&final=" + isFinal + "&err=" + errorType + "&br="
				+ bitrate + "&uuid=" + uuid + "&dev=" + deviceId + "&term=" + terminal + "&ref=" + ref + "&dur=" + duration
				+ "&net=" + netType;
	}
}
