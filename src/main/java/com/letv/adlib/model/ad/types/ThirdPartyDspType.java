package com.letv.adlib.model.ad.types;

/**
 * Third parties an ad's media file can name in place of an address.
 */
public enum ThirdPartyDspType {
	HPG("hpg");

	private final String value;

	ThirdPartyDspType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
