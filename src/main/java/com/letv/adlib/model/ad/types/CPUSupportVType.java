package com.letv.adlib.model.ad.types;

/**
 * The streams the device's decoder keeps up with, lowest first; an ad's high definition file
 * ("hdurl") is taken from SUPPORT_TS800K_LEVEL up.
 */
public enum CPUSupportVType {
	SUPPORT_MP4_LEVEL(1), SUPPORT_TS350K_LEVEL(2), SUPPORT_TS800K_LEVEL(3), SUPPORT_TS1300K_LEVEL(4);

	private final int level;

	CPUSupportVType(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}
}
