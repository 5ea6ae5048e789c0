package com.jalvebex.video.videoparser;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the play list answer for a video id and builds the clip addresses: the stream file id is
 * unscrambled with the answer's seed, each clip's number is written into it and its key appended.
 * Mode 1 asks for mp4 clips, any other mode for flv. Clip urls are joined by "[=]", clip seconds by
 * commas, sizes likewise.
 */
public class YoukuMethod {
	private static final String LIST_URL = "http://v.youku.com/player/getPlayList/VideoIDS/";
	private static final String CLIP_URL = "http://f.youku.com/player/getFlvPath/sid/00_00/st/";
	private static final String MIX_SOURCE = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ/\\:._-1234567890";
	protected HttpClient httpClient = new DefaultHttpClient();
	private String format;

	public YoukuMethod(int mode) {
		this.format = mode == 1 ? "mp4" : "flv";
	}

	/**
	 * Returns null when the answer can't be had or lacks the stream of this format.
	 */
	public VideoInfos getVideoInfos(String vid) {
		String answer = requestPage(LIST_URL + vid);
		if (answer == null) {
			return null;
		}
		try {
			JSONObject data = new JSONObject(answer).getJSONArray("data").getJSONObject(0);
			JSONObject segs = data.getJSONObject("segs");
			if (!segs.has(format)) {
				return null;
			}
			String fileId = unscramble(data.getJSONObject("streamfileids").getString(format), data.getLong("seed"));
			JSONArray clips = segs.getJSONArray(format);
			StringBuilder urls = new StringBuilder();
			StringBuilder seconds = new StringBuilder();
			StringBuilder sizes = new StringBuilder();
			for (int i = 0; i < clips.length(); i++) {
				JSONObject clip = clips.getJSONObject(i);
				if (i > 0) {
					urls.append("[=]");
					seconds.append(',');
					sizes.append(',');
				}
				urls.append(CLIP_URL).append(format).append("/fileid/").append(clipFileId(fileId, i))
						.append("?K=").append(clip.getString("k"));
				seconds.append(clip.optString("seconds", "0"));
				sizes.append(clip.optString("size", "0"));
			}
			VideoInfos info = new VideoInfos();
			info.setTitle(data.optString("title", null));
			info.setKey(vid);
			info.setUrl(urls.toString());
			info.setDuration(seconds.toString());
			info.setSize(sizes.toString());
			return info;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * The seed draws the characters of MIX_SOURCE in a new order; the file id is a '*' list of
	 * indexes into that order.
	 */
	static String unscramble(String ids, long seed) {
		StringBuilder source = new StringBuilder(MIX_SOURCE);
		StringBuilder mixed = new StringBuilder();
		while (source.length() > 0) {
			seed = (seed * 211 + 30031) % 65536;
			int index = (int) (seed * source.length() / 65536);
			mixed.append(source.charAt(index));
			source.deleteCharAt(index);
		}
		StringBuilder fileId = new StringBuilder();
		for (String id : ids.split("\\*")) {
			if (id.length() > 0) {
				fileId.append(mixed.charAt(Integer.parseInt(id.trim())));
			}
		}
		return fileId.toString();
	}

	/** Characters 8 and 9 of the file id hold the clip number in hex. */
	static String clipFileId(String fileId, int clip) {
		if (fileId.length() < 10) {
			return fileId;
		}
		return fileId.substring(0, 8) + String.format("%02X", clip) + fileId.substring(10);
	}

	protected String requestPage(String url) {
		try {
			HttpResponse resp = httpClient.execute(new HttpGet(url));
			if (resp == null || resp.getStatusLine().getStatusCode() != 200) {
				return null;
			}
			return EntityUtils.toString(resp.getEntity(), "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}
}
