/*
 * Fills the caller's RealPlayUrlInfo in place: "location" becomes the backup URL and "geo" the
 * region. It sets a fixed bitrate of 200 and returns the same instance.
 */
package com.letv.sdk.kaixun.video.play.parse;

import com.letv.sdk.kaixun.video.play.bean.RealPlayUrlInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RealPlayUrlInfoParser {
	private RealPlayUrlInfo urlInfo = null;

	public RealPlayUrlInfoParser(RealPlayUrlInfo realPlayUrlInfo) {
		this.urlInfo = realPlayUrlInfo;
	}

	/**
	 * @param str
	 *            含location与geo字段的json格式的字符串。
	 * @return 加载了location信息的RealPlayUrlInfo
	 */
	public RealPlayUrlInfo parse(String str) throws JSONException {
		JSONObject jObj = new JSONObject(str);
		// getString throws JSONException when the key is absent.
		urlInfo.setBackupUrl(jObj.getString("location"));
		urlInfo.setRegion(jObj.getString("geo"));
		urlInfo.setBitrate(200);
		return urlInfo;
	}
}
