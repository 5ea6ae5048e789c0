package com.jalvebex.video.datastruct;

import java.util.ArrayList;

/**
 * An album (a series or a collection) with its items, sources, tags and match.
 */
public class AlbumInfo
{
	public String actionCount = "";
	public String actualCount = "";
	public String actualNum = "";
	public String albumId = "";
	public String albumInfo = "";
	public String albumType = "";
	public String badCount = "";
	public String cacheKey = "";
	public String cacheName = "";
	public String caiCount = "";
	public String categoryId = "";
	public String categoryTitle = "";
	public ChannelItem channel = new ChannelItem();
	public String cid = "";
	public String collectState = "";
	public String commentCount = "";
	public String commentNum = "";
	public String coverPath = "";
	public String coverUrl = "";
	public String ctid = "";
	public String desc = "";
	public String description = "";
	public String dingCount = "";
	public String download = "";
	public String downloadCount = "";
	public String downloadLimit = "";
	public String duration = "";
	public ArrayList<ItemInfo> episodes = new ArrayList<>();
	public String favoriteCount = "";
	public ArrayList<Category> filters = new ArrayList<>();
	public String focus = "";
	public String goodCount = "";
	public String headIcon = "";
	public String hotLineCount = "";
	public String hotlineCount = "";
	public String icon = "";
	public String iconStatus = "";
	public String id = "";
	public String image = "";
	public String info = "";
	public String itemId = "";
	public String itemScore = "";
	public String itemType = "";
	public ArrayList<ItemInfo> items = new ArrayList<>();
	public String lineCount = "";
	public MatchItem match = new MatchItem();
	public MatchItem matchInfo = new MatchItem();
	public String matchType = "";
	public String name = "";
	public String noDownload = "";
	public String packageId = "";
	public String page = "";
	public String pageNum = "";
	public String pageType = "";
	public String play = "";
	public String playLimit = "";
	public String rewords = "";
	public String seriesFlag = "";
	public String shareCount = "";
	public ArrayList<SourceInfo> sources = new ArrayList<>();
	public String subType = "";
	public String tag = "";
	public ArrayList<TagInfo> tags = new ArrayList<>();
	public String thumbPath = "";
	public String thumbUrl = "";
	public String thumbnail = "";
	public String thumbnailKey = "";
	public String thumbnailPath = "";
	public String thumbnailUri = "";
	public String thumbnailUrl = "";
	public ArrayList<TimeLineItem> timeLineItems = new ArrayList<>();
	public String timeLines = "";
	public String title = "";
	public String totalCount = "";
	public String type = "";
	public String updateDuration = "";
	public String verifyState = "";
	public String videoCount = "";
	public String viewCount = "";
	/** The album screens also read these: its key and number, the count line, the comment table flag, pay flag and subtitle. */
	public String albumKey = "";
	public String albumNumber = "";
	public String countInfo = "";
	public String flag = "";
	public String payFlag = "";
	public String subtitle = "";
	/** The album's state; code "1" and "-1" mark albums whose plays are not recorded. */
	public Status mStatus = new Status();

	public static class Status
	{
		public String code = "";
	}

	/**
	 * Drops what the item holds: strings and sub-objects become null, lists are cleared and
	 * become null; numbers keep their values. The item is not used afterwards.
	 */
	public void release()
	{
		actionCount = null;
		actualCount = null;
		actualNum = null;
		albumId = null;
		albumInfo = null;
		albumType = null;
		badCount = null;
		cacheKey = null;
		cacheName = null;
		caiCount = null;
		categoryId = null;
		categoryTitle = null;
		channel = null;
		cid = null;
		collectState = null;
		commentCount = null;
		commentNum = null;
		coverPath = null;
		coverUrl = null;
		ctid = null;
		desc = null;
		description = null;
		dingCount = null;
		download = null;
		downloadCount = null;
		downloadLimit = null;
		duration = null;
		if (episodes != null)
		{
			episodes.clear();
			episodes = null;
		}
		favoriteCount = null;
		if (filters != null)
		{
			filters.clear();
			filters = null;
		}
		focus = null;
		goodCount = null;
		headIcon = null;
		hotLineCount = null;
		hotlineCount = null;
		icon = null;
		iconStatus = null;
		id = null;
		image = null;
		info = null;
		itemId = null;
		itemScore = null;
		itemType = null;
		if (items != null)
		{
			items.clear();
			items = null;
		}
		lineCount = null;
		match = null;
		matchInfo = null;
		matchType = null;
		name = null;
		noDownload = null;
		packageId = null;
		page = null;
		pageNum = null;
		pageType = null;
		play = null;
		playLimit = null;
		rewords = null;
		seriesFlag = null;
		shareCount = null;
		if (sources != null)
		{
			sources.clear();
			sources = null;
		}
		subType = null;
		tag = null;
		if (tags != null)
		{
			tags.clear();
			tags = null;
		}
		thumbPath = null;
		thumbUrl = null;
		thumbnail = null;
		thumbnailKey = null;
		thumbnailPath = null;
		thumbnailUri = null;
		thumbnailUrl = null;
		if (timeLineItems != null)
		{
			timeLineItems.clear();
			timeLineItems = null;
		}
		timeLines = null;
		title = null;
		totalCount = null;
		type = null;
		updateDuration = null;
		verifyState = null;
		videoCount = null;
		viewCount = null;
	}
}
