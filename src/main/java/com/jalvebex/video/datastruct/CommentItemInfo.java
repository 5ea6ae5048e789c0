package com.jalvebex.video.datastruct;

import com.jalvebex.usermanager.UserRank;

/**
 * One comment or barrage line and its author.
 */
public class CommentItemInfo
{
	public String avatarUrl = "";
	public String badCount = "";
	public String comment = "";
	public String commentId = "";
	public String commentTime = "";
	public String content = "";
	public UserRank expInfo = new UserRank();
	public String forwardCount = "";
	public String gender = "";
	public String goodCount = "";
	public String headIcon = "";
	public String id = "";
	public String level = "";
	public String playTime = "";
	public String replyCount = "";
	public TextStyle style = new TextStyle();
	public String time = "";
	public String totalCount = "";
	public String userId = "";
	public String userName = "";
	public String itemTitle = "";

	/**
	 * Drops what the item holds: strings and sub-objects become null, lists are cleared and
	 * become null; numbers keep their values. The item is not used afterwards.
	 */
	public void release()
	{
		avatarUrl = null;
		badCount = null;
		comment = null;
		commentId = null;
		commentTime = null;
		content = null;
		expInfo = null;
		forwardCount = null;
		gender = null;
		goodCount = null;
		headIcon = null;
		id = null;
		level = null;
		playTime = null;
		replyCount = null;
		style = null;
		time = null;
		totalCount = null;
		userId = null;
		userName = null;
		itemTitle = null;
	}
}
