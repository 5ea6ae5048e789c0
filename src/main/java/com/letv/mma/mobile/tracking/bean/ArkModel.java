package com.letv.mma.mobile.tracking.bean;

import com.letv.adlib.model.ad.vast.AdData;
import com.letv.adlib.model.video.BaseClientInfo;

import java.util.HashMap;

/**
 * One tracking event of an ad: its type and the named values the tracking address carries.
 */
public class ArkModel {

	/** When the process started tracking; tracking times are counted from it. */
	public static final long startTime = System.currentTimeMillis();

	public String eventType;
	public final HashMap<String, String> params = new HashMap<String, String>();
	public AdData adData;
	public BaseClientInfo clientInfo;

	/** The value of name, "" when it has none. */
	public String getParam(String name) {
		String value = params.get(name);
		return value == null ? "" : value;
	}
}
