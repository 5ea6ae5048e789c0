package com.letv.sdk.kaixun.video.play.parse;

import com.letv.sdk.kaixun.video.play.bean.AlbumNew;

import org.json.JSONObject;

/**
 * Reads an album from a response body; each field comes from the key of its name in lower case.
 */
public class AlbumNewParse extends LetvMobileParser<AlbumNew> {

	@Override
	public AlbumNew parse(JSONObject json) throws Exception {
		AlbumNew album = new AlbumNew();
		album.setId(getLong(json, "id"));
		album.setCreateTime(getLong(json, "createtime"));
		album.setTitle(getString(json, "title"));
		album.setSubtitle(getString(json, "subtitle"));
		album.setAlias(getString(json, "alias"));
		album.setBanner(getString(json, "banner"));
		album.setLogo(getString(json, "logo"));
		album.setThumb(getString(json, "thumb"));
		album.setImage(getString(json, "image"));
		album.setDescription(getString(json, "description"));
		album.setYear(getString(json, "year"));
		album.setType(getString(json, "type"));
		album.setStatus(getString(json, "status"));
		album.setTag(getString(json, "tag"));
		album.setSlug(getString(json, "slug"));
		album.setLanguage(getString(json, "language"));
		album.setArea(getString(json, "area"));
		album.setOrder(getString(json, "order"));
		album.setRating(getInt(json, "rating"));
		album.setStyle(getInt(json, "style"));
		album.setEpisode(getInt(json, "episode"));
		album.setNowEpisodes(getInt(json, "nowepisodes"));
		album.setScore(getFloat(json, "score"));
		return album;
	}
}
