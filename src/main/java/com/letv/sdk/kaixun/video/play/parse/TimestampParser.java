/*
 * Reads the "time" field from JSON. A positive value is stored into the TimestampBean singleton,
 * which is returned; zero or negative returns null and leaves the singleton unchanged.
 */
package com.letv.sdk.kaixun.video.play.parse;

import android.text.TextUtils;

import com.letv.http.bean.LetvBaseBean;
import com.letv.http.parse.LetvMainParser;
import com.letv.sdk.kaixun.video.play.bean.TimestampBean;

import org.json.JSONObject;

/**
 * 服务器时间戳<br>
 */
public class TimestampParser extends LetvMainParser {

	@Override
	public LetvBaseBean parse(Object raw) throws Exception {
		return parseTimestamp((String) raw);
	}

	@Override
	protected Object getData(String raw) throws Exception {
		return readData(raw);
	}

	public TimestampBean parseTimestamp(String raw) throws Exception {
		TimestampBean timestamp = null;
		JSONObject json = new JSONObject(raw);
		int time = getInt(json, "time");
		if (time > 0) {
			// The singleton is shared, so every holder of it sees the new server time.
			TimestampBean.getInstance().setServerTime(time);
			timestamp = TimestampBean.getInstance();
		}
		return timestamp;
	}

	@Override
	protected boolean canParse(String raw) {
		// Null or empty responses are rejected before parsing.
		return !TextUtils.isEmpty(raw);
	}

	protected String readData(String raw) throws Exception {
		return raw;
	}

}
