package com.jalvebex.video.datastruct;

import com.jalvebex.usermanager.UserRank;

/**
 * A friend or follower, with the last message exchanged.
 */
public class RelationItem
{
	public String account = "";
	public String avatarUrl = "";
	public String clientAccount = "";
	public String count = "";
	public String description = "";
	public String extraInfo = "";
	public String gender = "";
	public String headIcon = "";
	public String headUrl = "";
	public String jid = "";
	public MsgInfo lastMsg = new MsgInfo();
	public MsgInfo latestMsg = new MsgInfo();
	public String level = "";
	public UserRank levelInfo = new UserRank();
	public MsgInfo msgInfo = new MsgInfo();
	public String nickName = "";
	public String nickname = "";
	public String property = "";
	public UserRank rank = new UserRank();
	public String relation = "";
	public String relationType = "";
	public String signName = "";
	public String sub = "";
	public String summary = "";
	public String totalCount = "";
	public String userId = "";
	public String userName = "";
	public String username = "";

	/**
	 * Drops what the item holds: strings and sub-objects become null, lists are cleared and
	 * become null; numbers keep their values. The item is not used afterwards.
	 */
	public void release()
	{
		account = null;
		avatarUrl = null;
		clientAccount = null;
		count = null;
		description = null;
		extraInfo = null;
		gender = null;
		headIcon = null;
		headUrl = null;
		jid = null;
		lastMsg = null;
		latestMsg = null;
		level = null;
		levelInfo = null;
		msgInfo = null;
		nickName = null;
		nickname = null;
		property = null;
		rank = null;
		relation = null;
		relationType = null;
		signName = null;
		sub = null;
		summary = null;
		totalCount = null;
		userId = null;
		userName = null;
		username = null;
	}

	public void clear()
	{
		release();
	}
}
