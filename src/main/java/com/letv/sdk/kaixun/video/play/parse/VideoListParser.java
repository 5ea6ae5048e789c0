package com.letv.sdk.kaixun.video.play.parse;

import com.letv.sdk.kaixun.video.play.bean.VideoList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a page of episodes: the body's "videoInfo" array, each item as VideoParser reads a video, and
 * its "pagenum".
 */
public class VideoListParser extends LetvMobileParser<VideoList> {

	@Override
	public VideoList parse(JSONObject json) throws Exception {
		VideoList list = new VideoList();
		list.setPageNum(getInt(json, "pagenum"));
		JSONArray items = getJSONArray(json, "videoInfo");
		if (items != null) {
			VideoParser videoParser = new VideoParser();
			for (int i = 0; i < items.length(); i++) {
				list.add(videoParser.parse(items.getJSONObject(i)));
			}
		}
		return list;
	}
}
