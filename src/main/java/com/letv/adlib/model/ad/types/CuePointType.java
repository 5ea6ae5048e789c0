package com.letv.adlib.model.ad.types;

/**
 * Where in playing an ad shows, by the number the ad server uses for it.
 */
public enum CuePointType {
	/** Before the video. */
	PreRoll(1),
	/** While paused. */
	Standard(2),
	/** Over the playing video. */
	Overlay(3),
	/** On a page of the app (banners, start screen). */
	Page(4);

	private final int value;

	CuePointType(int value) {
		this.value = value;
	}

	/** The number as the requests and logs send it. */
	public String getValue() {
		return String.valueOf(value);
	}

	public static CuePointType fromValue(int value) {
		for (CuePointType t : values()) {
			if (t.value == value) {
				return t;
			}
		}
		throw new IllegalArgumentException("cue point type " + value);
	}
}
