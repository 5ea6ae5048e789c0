package com.jalvebex.video.datastruct;

import com.jalvebex.usermanager.UserRank;

/**
 * A user as lines, comments and channels show one.
 */
public class UserItem
{
	public String account = "";
	public String age = "";
	public String bigIconUrl = "";
	public String birthday = "";
	public ChannelItem channel;
	public UserRank expInfo = new UserRank();
	public String fanCount = "";
	public String fansNum = "";
	public String favoriteCount = "";
	public String favoriteNum = "";
	public String friendCount = "";
	public String friendStatus = "";
	public String gender = "";
	public String headIcon = "";
	public String headIconPath = "";
	public String iconPath = "";
	public String iconUrl = "";
	public String idolCount = "";
	public String lastLoginDate = "";
	public String lastLoginTime = "";
	public String name = "";
	public String nickName = "";
	public String origHeadIcon = "";
	public UserRank rank = new UserRank();
	public String relation = "";
	public String replyCount = "";
	public String shareCount = "";
	public String shotCount = "";
	public String signName = "";
	public String signature = "";
	public String userId = "";
	public String userName = "";
	public String avatarPath = "";
	public String avatarUrl = "";
	public String clientParameter = "";
	public String id = "";
	public String level = "";
	public UserRank levelInfo = new UserRank();
	public String vipFlag = "";
	public UserRank medal = new UserRank();
	public UserRank properties = new UserRank();
	public String uid = "";
	public String nickname = "";
	public String avatar = "";

	/**
	 * Drops what the item holds: strings and sub-objects become null, lists are cleared and
	 * become null; numbers keep their values. The item is not used afterwards.
	 */
	public void release()
	{
		account = null;
		age = null;
		bigIconUrl = null;
		birthday = null;
		channel = null;
		expInfo = null;
		fanCount = null;
		fansNum = null;
		favoriteCount = null;
		favoriteNum = null;
		friendCount = null;
		friendStatus = null;
		gender = null;
		headIcon = null;
		headIconPath = null;
		iconPath = null;
		iconUrl = null;
		idolCount = null;
		lastLoginDate = null;
		lastLoginTime = null;
		name = null;
		nickName = null;
		origHeadIcon = null;
		rank = null;
		relation = null;
		replyCount = null;
		shareCount = null;
		shotCount = null;
		signName = null;
		signature = null;
		userId = null;
		userName = null;
		avatarPath = null;
		avatarUrl = null;
		clientParameter = null;
		id = null;
		level = null;
		levelInfo = null;
		vipFlag = null;
		medal = null;
		properties = null;
		uid = null;
		nickname = null;
		avatar = null;
	}

	public void recycle()
	{
		release();
	}
}
