package com.jalvebex.video.datastruct;

/**
 * A live or chat room: its owner, state, audience and the video it plays.
 */
public class RoomInfo
{
	public int actorLevel;
	public String anchorId = "";
	public String audienceCount = "";
	public String avatar = "";
	public String breakpoint = "";
	public String count = "";
	public String coverUrl = "";
	public String createTime = "";
	public String description = "";
	public ItemInfo detail;
	public TimeLineItem detailInfo;
	public String extra = "";
	public String gender = "";
	public String headUrl = "";
	public String iconUrl = "";
	public boolean isRookie;
	public boolean isSuper;
	public boolean isWeekly;
	public ItemInfo item;
	public String jid = "";
	public int level;
	public long liveEndTime;
	public long liveStartTime;
	public ItemInfo mainVideo;
	public String maxCount = "";
	public String maxMemberCount = "";
	public String maxMembers = "";
	public String memberCount = "";
	public String name = "";
	public long nextStartTime;
	public String nickname = "";
	public String onlineCount = "";
	public UserItem owner = new UserItem();
	public String playTime = "";
	public String posterUrl = "";
	public int richLevel;
	public boolean rookie;
	public String roomId = "";
	public String roomJid = "";
	public String roomType = "";
	public String signature = "";
	public String sourceId = "";
	public boolean starM;
	public boolean starW;
	public int state;
	public int status;
	public String thumbUrl = "";
	public String thumbnail = "";
	public String thumbnailUrl = "";
	public String time = "";
	public String type = "";
	public String userId = "";
	public String videoIndex = "";
	public String watchCount = "";
}
