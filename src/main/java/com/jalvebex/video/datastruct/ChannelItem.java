package com.jalvebex.video.datastruct;

/**
 * A channel: its owner, counts, subscription state and the topic it shows.
 */
public class ChannelItem
{
	public String background = "";
	public String badCount = "";
	public String bgUrl = "";
	public String breakpoint = "";
	public String channelId = "";
	public String commentCount = "";
	public String count = "";
	public String desc = "";
	public String description = "";
	public String downBreakpoint = "";
	public String downCount = "";
	public String from = "";
	public String goodCount = "";
	public String headUrl = "";
	public String icon = "";
	public String iconUrl = "";
	public String id = "";
	public ItemInfo info;
	public String isSubscribed = "";
	public String isUpdated = "";
	public int itemCount;
	public String itemId = "";
	public TopicItem lastTopic = new TopicItem();
	public TopicItem latestTopic = new TopicItem();
	public String logo = "";
	public String mChannelId = "";
	public int miTotalCount;
	public String mode = "";
	public String name = "";
	public String navType = "";
	public String newFlag = "";
	public UserItem owner = new UserItem();
	public String period = "";
	public String periods = "";
	public String playCount = "";
	public int position;
	public String shareCount = "";
	public String shareUrl = "";
	public String shareWebUrl = "";
	public String showFlag = "";
	public String state = "";
	public String subscribeCount = "";
	public String subscribeState = "";
	public String subscribed = "";
	public String subscriberCount = "";
	public String thumbnail = "";
	public String thumbnailUrl = "";
	public String timelineCount = "";
	public String title = "";
	public TopicItem topic = new TopicItem();
	public int total;
	public int totalCount;
	public String totalPeriod = "";
	public String type = "";
	public String upCount = "";
	public String updateTo = "";
	public UserItem user = new UserItem();

	public ChannelItem()
	{
	}

	/**
	 * A copy that shares the source's strings and sub-objects but has its own lists.
	 */
	public ChannelItem(ChannelItem src)
	{
		this.background = src.background;
		this.badCount = src.badCount;
		this.bgUrl = src.bgUrl;
		this.breakpoint = src.breakpoint;
		this.channelId = src.channelId;
		this.commentCount = src.commentCount;
		this.count = src.count;
		this.desc = src.desc;
		this.description = src.description;
		this.downBreakpoint = src.downBreakpoint;
		this.downCount = src.downCount;
		this.from = src.from;
		this.goodCount = src.goodCount;
		this.headUrl = src.headUrl;
		this.icon = src.icon;
		this.iconUrl = src.iconUrl;
		this.id = src.id;
		this.info = src.info;
		this.isSubscribed = src.isSubscribed;
		this.isUpdated = src.isUpdated;
		this.itemCount = src.itemCount;
		this.itemId = src.itemId;
		this.lastTopic = src.lastTopic;
		this.latestTopic = src.latestTopic;
		this.logo = src.logo;
		this.mChannelId = src.mChannelId;
		this.miTotalCount = src.miTotalCount;
		this.mode = src.mode;
		this.name = src.name;
		this.navType = src.navType;
		this.newFlag = src.newFlag;
		this.owner = src.owner;
		this.period = src.period;
		this.periods = src.periods;
		this.playCount = src.playCount;
		this.position = src.position;
		this.shareCount = src.shareCount;
		this.shareUrl = src.shareUrl;
		this.shareWebUrl = src.shareWebUrl;
		this.showFlag = src.showFlag;
		this.state = src.state;
		this.subscribeCount = src.subscribeCount;
		this.subscribeState = src.subscribeState;
		this.subscribed = src.subscribed;
		this.subscriberCount = src.subscriberCount;
		this.thumbnail = src.thumbnail;
		this.thumbnailUrl = src.thumbnailUrl;
		this.timelineCount = src.timelineCount;
		this.title = src.title;
		this.topic = src.topic;
		this.total = src.total;
		this.totalCount = src.totalCount;
		this.totalPeriod = src.totalPeriod;
		this.type = src.type;
		this.upCount = src.upCount;
		this.updateTo = src.updateTo;
		this.user = src.user;
	}

	/**
	 * Drops what the item holds: strings and sub-objects become null, lists are cleared and
	 * become null; numbers keep their values. The item is not used afterwards.
	 */
	public void release()
	{
		background = null;
		badCount = null;
		bgUrl = null;
		breakpoint = null;
		channelId = null;
		commentCount = null;
		count = null;
		desc = null;
		description = null;
		downBreakpoint = null;
		downCount = null;
		from = null;
		goodCount = null;
		headUrl = null;
		icon = null;
		iconUrl = null;
		id = null;
		info = null;
		isSubscribed = null;
		isUpdated = null;
		itemId = null;
		lastTopic = null;
		latestTopic = null;
		logo = null;
		mChannelId = null;
		mode = null;
		name = null;
		navType = null;
		newFlag = null;
		owner = null;
		period = null;
		periods = null;
		playCount = null;
		shareCount = null;
		shareUrl = null;
		shareWebUrl = null;
		showFlag = null;
		state = null;
		subscribeCount = null;
		subscribeState = null;
		subscribed = null;
		subscriberCount = null;
		thumbnail = null;
		thumbnailUrl = null;
		timelineCount = null;
		title = null;
		topic = null;
		totalPeriod = null;
		type = null;
		upCount = null;
		updateTo = null;
		user = null;
	}

	public void clear()
	{
		release();
	}
}
