/*
 * Groups one channel's identifiers and names with its item list and three sub-category lists
 * (categories, subCategories, hotCategories), all starting as empty strings or empty lists.
 */
package com.jalvebex.video.datastruct;

import java.util.ArrayList;

public class ChannelData {
	public String catalog = "";
	public ArrayList<SubCategory> categories = new ArrayList<>();
	public String category = "";
	public String categoryId = "";
	public String channelId = "";
	public String subCategoryId = "";
	public String typeId = "";
	public String name = "";
	public String id = "";
	public ArrayList<ChannelItem> items = new ArrayList<ChannelItem>();
	public ArrayList<SubCategory> subCategories = new ArrayList<SubCategory>();
	public ArrayList<SubCategory>  hotCategories = new ArrayList<SubCategory>();
}
