/*
 * Holds the request parameters for fetching video info and turns them into a JSON string with
 * short keys.
 */
package com.jalvebex.video.videoparser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取视频信息请求参数
 */

public class Command {
	public Command(){
		this.userAgent = null;
		this.sdi = null;
		this.videoKey = null;
		this.webUrl = null;
		this.action = null;
		this.sdiFlag = null;
		this.versionCode = null;
	}
	
	public String userAgent;
	public String sdi;
	public String videoKey;
	public String webUrl;
	public String action;
	public String sdiFlag;
	public String versionCode;
	
	/**
	 * Only non-null fields are written, so a new Command gives "{}", and one with only webUrl set
	 * gives {"weburl":"..."}. Returns null for a null command or if JSONObject rejects a value.
	 */
	public static String toJson(Command cmd) {
		if (cmd == null) return null;
		JSONObject json = new JSONObject();
		try {
			if (cmd.userAgent != null)
				json.put("ua", cmd.userAgent);
			if (cmd.sdi != null)
				json.put("sid", cmd.sdi);
			if (cmd.videoKey != null)
				json.put("key", cmd.videoKey);
			if (cmd.webUrl != null)
				json.put("weburl", cmd.webUrl);
			if (cmd.action != null)
				json.put("type", cmd.action);
			if (cmd.sdiFlag != null)
				json.put("sdk", cmd.sdiFlag);
			if (cmd.versionCode != null)
				json.put("version", cmd.versionCode);
			return json.toString();
		} catch (JSONException e) {
			return null;
		}
	}
}
