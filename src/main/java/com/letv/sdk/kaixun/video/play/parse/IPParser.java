/*
 * Turns a raw JSON string into an IP bean holding the "clientIP" and "userCountry" values.
 * canParse accepts every input, and getData returns the string unchanged.
 */
package com.letv.sdk.kaixun.video.play.parse;

import com.letv.http.bean.LetvBaseBean;
import com.letv.http.parse.LetvMainParser;
import com.letv.sdk.kaixun.video.play.bean.IP;

import org.json.JSONException;
import org.json.JSONObject;

public class IPParser extends LetvMainParser {

	private final String clientIpKey = "clientIP";
	private final String countryKey = "userCountry";

	@Override
	public LetvBaseBean parse(Object raw) throws Exception {
		// The raw object must be a String, or the cast throws ClassCastException.
		return parseIp((String) raw);
	}

	@Override
	protected Object getData(String raw) throws Exception {
		return readData(raw);
	}

	public IP parseIp(String raw) throws JSONException {
		// Malformed JSON throws JSONException from here.
		JSONObject json = new JSONObject(raw);
		IP ip = new IP();
		ip.setIp(getString(json, clientIpKey));
		ip.setArea(getString(json, countryKey));
		return ip;
	}

	@Override
	protected boolean canParse(String raw) {
		return true;
	}

	protected String readData(String raw) throws JSONException {
		return raw;
	}

}
