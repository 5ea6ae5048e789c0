/*
 * Reads body.sdk_download from a JSON response into a SdkDownloadBean, storing apkurl as the path
 * and status as the progress. canParse rejects null or empty strings, and getData passes the raw
 * string through unchanged.
 */
package com.letv.sdk.kaixun.video.play.parse;

import android.text.TextUtils;

import com.letv.http.bean.LetvBaseBean;
import com.letv.http.parse.LetvMainParser;
import com.letv.sdk.kaixun.video.play.bean.SdkDownloadBean;

import org.json.JSONObject;

/**
 * 解析SDK下载地址及状态<br>
 */
public class SdkDownloadParser extends LetvMainParser {

	@Override
	public LetvBaseBean parse(Object raw) throws Exception {
		return parseSdkDownload((String) raw);
	}

	@Override
	protected Object getData(String raw) throws Exception {
		return readData(raw);
	}

	public SdkDownloadBean parseSdkDownload(String raw) throws Exception {
		SdkDownloadBean result = new SdkDownloadBean();
		JSONObject json = new JSONObject(raw);
		// getJSONObject throws JSONException if "body" or "sdk_download" is missing, which aborts
		// the parse.
		JSONObject body = json.getJSONObject("body");
		JSONObject obj = body.getJSONObject("sdk_download");
		result.setPath(getString(obj, "apkurl"));
		result.setProgress(getInt(obj, "status"));
		return result;
	}

	@Override
	protected boolean canParse(String raw) {
		return !TextUtils.isEmpty(raw);
	}

	protected String readData(String raw) throws Exception {
		return raw;
	}

}
