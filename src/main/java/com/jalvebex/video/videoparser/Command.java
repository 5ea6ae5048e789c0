package com.jalvebex.video.videoparser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取视频信息请求参数
 */

public class Command {
	public Command(){
		this.userAgent = null;
		this.sid = null;
		this.key = null;
		this.webUrl = null;
		this.type = null;
		this.sdk = null;
		this.version = null;
	}
	
	public String userAgent;
	public String sid;
	public String key;
	public String webUrl;
	public String type;
	public String sdk;
	public String version;
	
	public static String toJson(Command cmd) {
		if (cmd == null) return null;
		JSONObject json = new JSONObject();
		try {
			if (cmd.userAgent != null)
				json.put("ua", cmd.userAgent);
			if (cmd.sid != null)
				json.put("sid", cmd.sid);
			if (cmd.key != null)
				json.put("key", cmd.key);
			if (cmd.webUrl != null)
				json.put("weburl", cmd.webUrl);
			if (cmd.type != null)
				json.put("type", cmd.type);
			if (cmd.sdk != null)
				json.put("sdk", cmd.sdk);
			if (cmd.version != null)
				json.put("version", cmd.version);
			return json.toString();
		} catch (JSONException e) {
			return null;
		}
	}
}
