/*
 * Bundles one category with its item list and video list, all created empty.
 */
package com.jalvebex.video.datastruct;

import java.util.ArrayList;

public class TodayItem {
	public Category category = new Category();
	public ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
	public ArrayList<VideoNode> videos = new ArrayList<VideoNode>();
}
