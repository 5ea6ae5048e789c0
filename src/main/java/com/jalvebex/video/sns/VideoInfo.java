package com.jalvebex.video.sns;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A video as a parser or the server describes it, with the sources it can be played from.
 */
public class VideoInfo
{
	/**
	 * One playable source of the video: its address, length, size and quality. The player reads
	 * the address as playUrl, the play-info builder as url: both hold it.
	 */
	public static class VideoSource
	{
		public String playUrl;
		public String url;
		public String title;
		public String multiDuration;
		public String duration;
		public String size;
		public String quality;
		/** The site the source is on, its stream format and its page link. */
		public String site;
		public String format;
		public String link;
	}

	public String actors = "";
	public String album = "";
	public String albumId = "";
	public String area = "";
	public String date = "";
	public String definition = "";
	public String description = "";
	public String directors = "";
	public String duration = "";
	public String hd = "";
	public HashMap<String,String> headers;
	public String id = "";
	public String itemId = "";
	public String multiDuration = "";
	public String origin = "";
	public String owner = "";
	public String pageUri = "";
	public String playPage = "";
	public String playUrl = "";
	public HashMap<String,String> playerOptions = new HashMap<>();
	public String quality = "";
	public String releaseDate = "";
	public String sdi = "";
	public String site = "";
	public String size = "";
	public String sohuId = "";
	public String sohuType = "";
	public String source = "";
	public String sourceTag = "";
	public String sourceUrl = "";
	public ArrayList<VideoSource> sources = new ArrayList<>();
	/** The player's rate (quality) menu: the same list as sources, one entry a rate. */
	public final ArrayList<VideoSource> rateList = sources;
	/** The chosen source's stream format and page link, and what else the parser gave. */
	public String format = "";
	public String link = "";
	public HashMap<String,String> extras = new HashMap<>();
	public String stat = "";
	public String thumbnail = "";
	public String thumbnailUri = "";
	public String title = "";
	public String totalNum = "";
	public String type = "";
	public String uploadDate = "";
	public String uploadTime = "";
	public String uri = "";
	public String url = "";
	public String userAgent = "";
	public String vid = "";
	public String videoId = "";
	public String videoSource = "";
	public String viewCount = "";
	public String webUri = "";
	public String status = "";

	/**
	 * Adds an HTTP header that a request for this video must send (e.g. "referer").
	 */
	public void addHeader(String key, String value)
	{
		if (headers == null)
			headers = new HashMap<String,String>();
		headers.put(key, value);
	}

	public void addSource(String playUrl, String duration, String size, String quality)
	{
		VideoSource source = new VideoSource();
		source.playUrl = playUrl;
		source.url = playUrl;
		source.duration = duration;
		source.size = size;
		source.quality = quality;
		sources.add(source);
	}
}
