package com.jalvebex.video.datastruct;

/**
 * One entry of a home page block.
 */
public class PasslistItem
{
	public String actionType = "";
	public String adId = "";
	public String adName = "";
	public String adType = "";
	public String adUrl = "";
	public String callbackUrl = "";
	public String channelId = "";
	public String cid = "";
	public String count = "";
	public String ctTitle = "";
	public String ctid = "";
	public String desc = "";
	public String extra = "";
	public String iconType = "";
	public String interfaceFlag = "";
	public String itemDesc = "";
	public String itemId = "";
	public String itemScore = "";
	public String itemThumbnail = "";
	public String itemTitle = "";
	public String itemType = "";
	public String linkType = "";
	public String linkUrl = "";
	public String name = "";
	public String roomId = "";
	public String score = "";
	public String sourceId = "";
	public String subCtid = "";
	public String subcid = "";
	public String tagFlag = "";
	public String thcUrl = "";
	public String thumb = "";
	public String thumbUrl = "";
	public String thumcUrl = "";
	public String title = "";
	public String totalCount = "";
	public String videoCtid = "";
	public String videoTitle = "";
}
