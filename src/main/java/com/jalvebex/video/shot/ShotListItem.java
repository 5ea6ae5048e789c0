package com.jalvebex.video.shot;

import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.PictureInfo;
import java.util.ArrayList;

/**
 * A set of screen shots shared by a user, with its counts.
 */
public class ShotListItem
{
	public String avatarUrl = "";
	public String badCount = "";
	public String count = "";
	public String createTime = "";
	public String createdTime = "";
	public String date = "";
	public String gender = "";
	public String goodCount = "";
	public String headIconUrl = "";
	public String itemId = "";
	public String nickName = "";
	public String pictureCount = "";
	public ArrayList<ShotInfo> pictures = new ArrayList<>();
	public String replyCount = "";
	public String shotCount = "";
	public String shotId = "";
	public ArrayList<ShotInfo> shotInfos = new ArrayList<>();
	public String shotTitle = "";
	public ArrayList<ShotInfo> shots = new ArrayList<>();
	public PictureInfo thumbnail = new PictureInfo();
	public String timestamp = "";
	public String title = "";
	public String userGender = "";
	public String userHeadIcon = "";
	public String userId = "";
	public String userName = "";
	public String userNickname = "";
	public String userPic = "";
	public ArrayList<ItemInfo> videos = new ArrayList<>();
}
