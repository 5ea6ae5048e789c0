/*
 * Holds one billboard's title, image, link and subtitle with its category, sub-category and
 * channel-item lists, all starting empty.
 */
package com.jalvebex.video.datastruct;

import java.util.ArrayList;

public class Billboard {
	public String title = "";
	public String image = "";
	public String link = "";
	public String subtitle = "";
	public ArrayList<Category> categories = new ArrayList<Category>();
	public ArrayList<Category> subCategories = new ArrayList<Category>();
	public ArrayList<ChannelItem> channelItems = new ArrayList<ChannelItem>();
}
