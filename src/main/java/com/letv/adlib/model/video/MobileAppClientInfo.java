/*
 * Adds a map of extra string parameters to the client info and reads the "lc" and "uuid" keys from
 * it.
 */
package com.letv.adlib.model.video;

import java.util.Map;

public class MobileAppClientInfo extends BaseClientInfo {
	
	public Map<String, String> extraParams;
	
	/**
	 * @return lc，最长32位
	 * */
	public String getLc() {
		// extraParams must be set before this is called. A missing key returns null, and a
		// 40-character value is cut to its first 32 characters.
		String lc = extraParams.get("lc");
		if(lc != null && lc.length() > 32) {
			lc = lc.substring(0, 32);
		}
		return lc;
	}

	/**
	 * @return uuid
	 * */
	public String getUuid() {
		String uuid = extraParams.get("uuid");
		return uuid;
	}
}
