package com.jalvebex.video.datastruct;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A user profile page: the user and its profile groups by type.
 */
public class UserProfile
{
	public String account = "";
	public String age = "";
	public String avatarPath = "";
	public String avatarUrl = "";
	public String birthday = "";
	public String city = "";
	public String description = "";
	public String fanCount = "";
	public String fansCount = "";
	public String friendCount = "";
	public String friendStatus = "";
	public String gender = "";
	public String headIcon = "";
	public String headerPath = "";
	public String headerUrl = "";
	public String iconUrl = "";
	public String idolCount = "";
	public ArrayList<ItemInfo> itemList = new ArrayList<>();
	public String lastLoginDate = "";
	public String lastLoginTime = "";
	public String nickName = "";
	public String orgHeadIcon = "";
	public HashMap<String,ProfileItem> profileItems = new HashMap<>();
	public ArrayList<String> profileKeys = new ArrayList<>();
	public ArrayList<String> profileTypes = new ArrayList<>();
	public String relation = "";
	public String signName = "";
	public ArrayList<String> titleList = new ArrayList<>();
	public ArrayList<String> typeList = new ArrayList<>();
	public String userId = "";
	public String userName = "";

	/**
	 * Drops what the item holds: strings and sub-objects become null, lists are cleared and
	 * become null; numbers keep their values. The item is not used afterwards.
	 */
	public void release()
	{
		account = null;
		age = null;
		avatarPath = null;
		avatarUrl = null;
		birthday = null;
		city = null;
		description = null;
		fanCount = null;
		fansCount = null;
		friendCount = null;
		friendStatus = null;
		gender = null;
		headIcon = null;
		headerPath = null;
		headerUrl = null;
		iconUrl = null;
		idolCount = null;
		if (itemList != null)
		{
			itemList.clear();
			itemList = null;
		}
		lastLoginDate = null;
		lastLoginTime = null;
		nickName = null;
		orgHeadIcon = null;
		if (profileItems != null)
		{
			profileItems.clear();
			profileItems = null;
		}
		if (profileKeys != null)
		{
			profileKeys.clear();
			profileKeys = null;
		}
		if (profileTypes != null)
		{
			profileTypes.clear();
			profileTypes = null;
		}
		relation = null;
		signName = null;
		if (titleList != null)
		{
			titleList.clear();
			titleList = null;
		}
		if (typeList != null)
		{
			typeList.clear();
			typeList = null;
		}
		userId = null;
		userName = null;
	}

	public void clear()
	{
		release();
	}
}
