package com.jalvebex.video.datastruct;

import com.jalvebex.usermanager.UserRank;

/**
 * A notification to the user: who did what to which line or target.
 */
public class NotifyItem
{
	public String commentId = "";
	public String content = "";
	public String gender = "";
	public String h5Url = "";
	public String headIcon = "";
	public String id = "";
	public TimeLineItem line = new TimeLineItem();
	public String notifyId = "";
	public String notifyType = "";
	public String objectType = "";
	public String property = "";
	public String serialNo = "";
	public TimeLineItem target;
	public String time = "";
	public TimeLineItem timeLine;
	public String title = "";
	public String totalCount = "";
	public String totalPage = "";
	public String type = "";
	public String userId = "";
	public UserRank userInfo = new UserRank();
	public String userName = "";
}
