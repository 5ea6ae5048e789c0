package com.letv.datastatistics.entity;

/**
 * The server's default stream for playing or downloading: the bitrate for devices that decode well
 * and for the others ("350" smooth, "1000" high), and the smooth stream's name.
 */
public class Defaultbr {
	private final String supportedDeviceBr;
	private final String defaultDeviceBr;
	private final String lowZh;

	public Defaultbr(String supportedDeviceBr, String defaultDeviceBr, String lowZh) {
		this.supportedDeviceBr = supportedDeviceBr;
		this.defaultDeviceBr = defaultDeviceBr;
		this.lowZh = lowZh;
	}

	public String getSupportedDeviceBr() {
		return supportedDeviceBr;
	}

	public String getDefaultDeviceBr() {
		return defaultDeviceBr;
	}

	public String getLowZh() {
		return lowZh;
	}
}
