package com.jalvebex.video.datastruct;

/**
 * One video of a topic, with where and how it plays.
 */
public class TopicPlayItem
{
	public String author = "";
	public String cover = "";
	public int download;
	public int downloadFlag;
	public int downloadable;
	public String endTime = "";
	public String extra = "";
	public String id = "";
	public String image = "";
	public String itemId = "";
	public String itemType = "";
	public int kind;
	public String length = "";
	public String name = "";
	public String pageUri = "";
	public String pageUrl = "";
	public int play;
	public int playType;
	public String playUri = "";
	public int playable;
	public String resolution = "";
	public String sdi = "";
	public String shareUrl = "";
	public String source = "";
	public String sourceId = "";
	public String sourceUrl = "";
	public String startTime = "";
	public String tag = "";
	public String thumb = "";
	public String thumbUri = "";
	public String thumbnail = "";
	public String thumbnailUrl = "";
	public String title = "";
	public String type = "";
	public String uri = "";
	public String url = "";
	public String videoType = "";
	public String webUri = "";
	public String webUrl = "";
	public long duration;
	/** The player reads these too: quality flag ("1": one quality only), channel, video id, barrage id and play status ("0" an ordinary video). */
	public String quality = "";
	public String channelId = "";
	public String videoId = "";
	public String barrageId = "";
	public String status = "0";
}
