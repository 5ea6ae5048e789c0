package com.jalvebex.video.datastruct;

import java.util.ArrayList;

/**
 * A category page: its items and sub-categories, with the paging counts.
 */
public class CategoryInfo
{
	public String cid = "";
	public String id = "";
	public ArrayList<ItemInfo> itemList = new ArrayList<>();
	public ArrayList<ItemInfo> items = new ArrayList<>();
	public String name = "";
	public ArrayList<SubCategory> subCategories = new ArrayList<>();
	public String title = "";
	public String totalCount = "";
	public String totalPage = "";

	/**
	 * Drops what the item holds: strings and sub-objects become null, lists are cleared and
	 * become null; numbers keep their values. The item is not used afterwards.
	 */
	public void release()
	{
		cid = null;
		id = null;
		if (itemList != null)
		{
			itemList.clear();
			itemList = null;
		}
		if (items != null)
		{
			items.clear();
			items = null;
		}
		name = null;
		if (subCategories != null)
		{
			subCategories.clear();
			subCategories = null;
		}
		title = null;
		totalCount = null;
		totalPage = null;
	}
}
