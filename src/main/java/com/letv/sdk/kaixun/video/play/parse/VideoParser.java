package com.letv.sdk.kaixun.video.play.parse;

import com.letv.sdk.kaixun.video.play.bean.Video;

import org.json.JSONObject;

/**
 * Reads a video from a response body (or from one item of an episode list).
 */
public class VideoParser extends LetvMobileParser<Video> {

	@Override
	public Video parse(JSONObject json) throws Exception {
		Video video = new Video();
		video.setVideoId(getLong(json, "vid"));
		video.setThumb(getString(json, "mid"));
		video.setName(getString(json, "name"));
		video.setEpisode(getString(json, "episode"));
		video.setFileSize(getLong(json, "duration"));
		video.setQuality(getInt(json, "quality"));
		video.setPayType(getInt(json, "paytype"));
		video.setNeedPay(getInt(json, "needpay") == 1);
		video.setVip(!has(json, "playable") || getInt(json, "playable") == 1);
		video.setDrm(getInt(json, "drm") == 1);
		video.setHlsUrl(getString(json, "countries"));
		video.setSortOrder(getInt(json, "geo"));
		video.setPoster(getString(json, "brlist"));
		video.setVersion(getString(json, "version"));
		video.setDuration(getLong(json, "trystart"));
		video.setSize(getLong(json, "tryend"));
		video.setVipOnly(getInt(json, "viponly") == 1);
		video.setDownloadable(getInt(json, "download") == 1);
		return video;
	}
}
