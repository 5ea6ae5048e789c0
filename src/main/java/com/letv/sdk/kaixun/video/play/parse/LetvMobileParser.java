/*
 * Base for parsers of responses shaped as a "header" object plus a "body" object. canParse reads
 * header.status into a field; getData then relies on that field through parseBody. canParse must
 * therefore run first on the same instance. Status 1 returns the body and keeps markid when
 * present. Status 4 builds the body from getFallbackBody.
 */
package com.letv.sdk.kaixun.video.play.parse;

import com.letv.http.bean.LetvBaseBean;
import com.letv.http.parse.LetvMainParser;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LetvMobileParser<T extends LetvBaseBean> extends LetvMainParser<T, JSONObject> {
	public interface STATE {
	}

	/**
	 * Written by canParse and read by parseBody; it is the only link between the two calls.
	 */
	private int status;

	private String markId;
	protected final String headerKey = "header";
	protected final String statusKey = "status";
	protected final String markIdKey = "markid";
	protected final String bodyKey = "body";

	public LetvMobileParser() {
	}

	public LetvMobileParser(int encryptType) {
		super(encryptType);
	}

	@Override
	protected final boolean canParse(String raw) {
		boolean result = false;
		try {
			JSONObject json = new JSONObject(raw);
			if (json.has(headerKey)) {
				json = json.getJSONObject(headerKey);
				status = getInt(json, statusKey);
				if (status == 1) {
					if (has(json, markIdKey)) {
						markId = getString(json, markIdKey);
					}
					result = true;
				} else {
					 // Every status other than 1 is reported to handleErrorStatus, including 4,
					 // which is still accepted.
					 handleErrorStatus(status);
					 // status 4 is parsed from the fallback body
					 if (status == 4) {
						 result = true;
					 }
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// False when the header is missing, the JSON is malformed (caught above), or the status is
		// neither 1 nor 4.
		return result;
	}

	protected JSONObject parseBody(String raw) throws JSONException {
		JSONObject body = null;
		if (status == 1) {
			JSONObject json = new JSONObject(raw);
			body = getJSONObject(json, bodyKey);
		} else if (status == 4) {
			body = new JSONObject(getFallbackBody());
		}
		// Null for any status other than 1 or 4.
		return body;
	}

	/** 状态码为4时使用的兜底JSON字符串 **/
	protected String getFallbackBody() {
		return null;
	}
	@Override
	protected JSONObject getData(String raw) throws Exception {
		return parseBody(raw);
	}
}
