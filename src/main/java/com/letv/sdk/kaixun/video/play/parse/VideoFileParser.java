package com.letv.sdk.kaixun.video.play.parse;

import com.letv.sdk.kaixun.video.play.async.LetvParseRef;
import com.letv.sdk.kaixun.video.play.bean.VideoFile;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the files of a video: the body's "videofile" object maps each stream level code to its
 * scheduling addresses. A download takes the "download" addresses of a level when it has them; a
 * paid video's addresses carry the body's "token".
 */
public class VideoFileParser extends LetvMobileParser<VideoFile> {

	private final boolean isPay;
	private final LetvParseRef.BdAction action;

	public VideoFileParser(boolean isPay, LetvParseRef.BdAction action) {
		this.isPay = isPay;
		this.action = action;
	}

	@Override
	public VideoFile parse(JSONObject json) throws Exception {
		JSONObject files = getJSONObject(json, "videofile");
		if (files == null) {
			return null;
		}
		String token = isPay ? getString(json, "token") : "";
		VideoFile videoFile = new VideoFile();
		JSONArray levels = files.names();
		for (int i = 0; levels != null && i < levels.length(); i++) {
			String level = levels.getString(i);
			JSONObject stream = files.getJSONObject(level);
			JSONArray urls = null;
			if (action == LetvParseRef.BdAction.DOWNLOAD) {
				urls = getJSONArray(stream, "download");
			}
			if (urls == null) {
				urls = getJSONArray(stream, "urls");
			}
			if (urls == null) {
				continue;
			}
			String[] list = new String[urls.length()];
			for (int j = 0; j < list.length; j++) {
				list[j] = urls.getString(j) + (token.length() > 0 ? (urls.getString(j).contains("?") ? "&" : "?") + "token=" + token : "");
			}
			videoFile.putStream(level, list);
		}
		return videoFile;
	}
}
