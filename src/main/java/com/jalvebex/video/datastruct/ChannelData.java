package com.jalvebex.video.datastruct;

import java.util.ArrayList;

/**
 * All three lists start empty, not null, until they are reassigned.
 */
public class ChannelData {
	public String name = "";
	public String id = "";
	public ArrayList<ChannelItem> items = new ArrayList<ChannelItem>();
	public ArrayList<SubCategory> subCategories = new ArrayList<SubCategory>();
	public ArrayList<SubCategory>  hotCategories = new ArrayList<SubCategory>();
}
