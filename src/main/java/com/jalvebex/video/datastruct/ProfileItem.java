package com.jalvebex.video.datastruct;

import java.util.ArrayList;

/**
 * One group of a user profile page (favorites, rooms, ...) and its items.
 */
public class ProfileItem
{
	public String categoryId = "";
	public String cid = "";
	public String count = "";
	public String id = "";
	public ArrayList<ItemInfo> items = new ArrayList<>();
	public String onlineCount = "";
	public String requestType = "";
	public String resultCode = "";
	public ArrayList<RoomInfo> roomList = new ArrayList<>();
	public ArrayList<RoomInfo> rooms = new ArrayList<>();
	public String sortType = "";
	public String title = "";
	public String type = "";
	public String typeId = "";

	/**
	 * Drops what the item holds: strings and sub-objects become null, lists are cleared and
	 * become null; numbers keep their values. The item is not used afterwards.
	 */
	public void release()
	{
		categoryId = null;
		cid = null;
		count = null;
		id = null;
		if (items != null)
		{
			items.clear();
			items = null;
		}
		onlineCount = null;
		requestType = null;
		resultCode = null;
		if (roomList != null)
		{
			roomList.clear();
			roomList = null;
		}
		if (rooms != null)
		{
			rooms.clear();
			rooms = null;
		}
		sortType = null;
		title = null;
		type = null;
		typeId = null;
	}
}
