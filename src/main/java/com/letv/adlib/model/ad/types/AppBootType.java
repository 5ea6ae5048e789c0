package com.letv.adlib.model.ad.types;

/**
 * What a boot (start screen) ad shows: an image, a video or a page.
 */
public enum AppBootType {
	IMAGE("image"), VIDEO("video"), HTML("html");

	private final String type;

	AppBootType(String type) {
		this.type = type;
	}

	/** The type of the ad's "type" field; IMAGE for any other. */
	public static AppBootType fromType(String type) {
		for (AppBootType t : values()) {
			if (t.type.equalsIgnoreCase(type)) {
				return t;
			}
		}
		return IMAGE;
	}
}
