package com.jalvebex.video.datastruct;

import com.jalvebex.video.sns.SiteInfo;
import java.util.ArrayList;

/**
 * An item of a list or a profile (video, album, topic, ...) as the server and the item tables describe it.
 */
public class ItemInfo
{
	public String actualNum = "";
	public MatchItem album = new MatchItem();
	public String albumType = "";
	public String badCount = "";
	public int categoryId;
	public String categoryName = "";
	public ChannelItem channel = new ChannelItem();
	public String channelId = "";
	public String cid = "";
	public CommentItemInfo comment = new CommentItemInfo();
	public String desc = "";
	public String description = "";
	public String detail = "";
	public String download = "";
	public String duration = "";
	public CommentItemInfo dynamicInfo = new CommentItemInfo();
	public String favId = "";
	public String favoriteDesc = "";
	public String goodCount = "";
	public String h5WebUrl = "";
	public String id = "";
	public String imageUrl = "";
	public String itemDesc = "";
	public String itemId = "";
	public String itemScore = "";
	public String itemStatus = "";
	public String itemThumbnail = "";
	public String itemTitle = "";
	public String itemType = "";
	public String linkUrl = "";
	public MatchItem match = new MatchItem();
	public MatchItem matchInfo = new MatchItem();
	public MatchItem matchItem = new MatchItem();
	public String name = "";
	public String newCount = "";
	public String newFlag = "";
	public String note = "";
	public String onlineCount = "";
	public String openPay = "";
	public ArrayList<SourceInfo> optionSources = new ArrayList<>();
	public String packageId = "";
	public String play = "";
	public String remark = "";
	public String rewordsCount = "";
	public String score = "";
	public String servInfo = "";
	public String serverInfo = "";
	public String shareContent = "";
	public String shareCount = "";
	public String shareDesc = "";
	public String shareId = "";
	public String shareTime = "";
	public ArrayList<SiteInfo> sites = new ArrayList<>();
	public ArrayList<SourceInfo> sources = new ArrayList<>();
	public String status = "";
	public String subStatus = "";
	public String subType = "";
	public String summary = "";
	public String tag = "";
	public String tagId = "";
	public String thumbCache = "";
	public String thumbUrl = "";
	public String thumbnail = "";
	public String thumbnailPath = "";
	public String thumbnailUri = "";
	public String thumbnailUrl = "";
	public String title = "";
	public String totalNum = "";
	public String type = "";
	public String updateDay = "";
	public String updateTime = "";
	public String updated = "";
	public String videoCtId = "";
	public String videoCtid = "";
	public String videoId = "";
	public String viewCount = "";
	public String albumId = "";
	public String mediaType = "";
	public String playFlag = "";
	/** The album a hot line belongs to: its key and the flag parsed from it. */
	public String albumKey = "";
	public String albumFlag = "";
	public String url = "";

	/**
	 * Drops what the item holds: strings and sub-objects become null, lists are cleared and
	 * become null; numbers keep their values. The item is not used afterwards.
	 */
	public void release()
	{
		actualNum = null;
		album = null;
		albumType = null;
		badCount = null;
		categoryName = null;
		channel = null;
		channelId = null;
		cid = null;
		comment = null;
		desc = null;
		description = null;
		detail = null;
		download = null;
		duration = null;
		dynamicInfo = null;
		favId = null;
		favoriteDesc = null;
		goodCount = null;
		h5WebUrl = null;
		id = null;
		imageUrl = null;
		itemDesc = null;
		itemId = null;
		itemScore = null;
		itemStatus = null;
		itemThumbnail = null;
		itemTitle = null;
		itemType = null;
		linkUrl = null;
		match = null;
		matchInfo = null;
		matchItem = null;
		name = null;
		newCount = null;
		newFlag = null;
		note = null;
		onlineCount = null;
		openPay = null;
		if (optionSources != null)
		{
			optionSources.clear();
			optionSources = null;
		}
		packageId = null;
		play = null;
		remark = null;
		rewordsCount = null;
		score = null;
		servInfo = null;
		serverInfo = null;
		shareContent = null;
		shareCount = null;
		shareDesc = null;
		shareId = null;
		shareTime = null;
		if (sites != null)
		{
			sites.clear();
			sites = null;
		}
		if (sources != null)
		{
			sources.clear();
			sources = null;
		}
		status = null;
		subStatus = null;
		subType = null;
		summary = null;
		tag = null;
		tagId = null;
		thumbCache = null;
		thumbUrl = null;
		thumbnail = null;
		thumbnailPath = null;
		thumbnailUri = null;
		thumbnailUrl = null;
		title = null;
		totalNum = null;
		type = null;
		updateDay = null;
		updateTime = null;
		updated = null;
		videoCtId = null;
		videoCtid = null;
		videoId = null;
		viewCount = null;
		albumId = null;
		mediaType = null;
		playFlag = null;
		albumKey = null;
		albumFlag = null;
		url = null;
	}

	public void clear()
	{
		release();
	}
}
