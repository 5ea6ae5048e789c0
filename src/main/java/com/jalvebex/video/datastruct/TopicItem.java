/*
 * Holds one topic with its text, media, counters and play and timeline lists. The no-argument
 * constructor sets the strings to empty and makes players and playItems one list. The copy
 * constructor takes each field from the source, giving players, timeLines, images and playList new
 * lists that still hold the source's elements. recycle nulls most strings and clears the player
 * and timeline lists.
 */
package com.jalvebex.video.datastruct;

import com.jalvebex.video.shot.ShotInfo;

import java.util.ArrayList;

/**
 * 话题element类
 */

public class TopicItem {
	public String content = "";
	public String mode = "";
	public String breakpoint = "";
	public String channelId = "";
	public String commentCount = "";
	public String cover = "";
	public String desc = "";
	public String description = "";
	public String downCount = "";
	public String imageUrl = "";
	public ArrayList<ShotInfo> images = new ArrayList<>();
	public String name = "";
	public String period = "";
	public String playCount = "";
	public ArrayList<TopicPlayItem> playItems = new ArrayList<>();
	public ArrayList<TopicPlayItem> playList = new ArrayList<>();
	public long publishTime;
	public long publishedTime;
	public String shareCount = "";
	public String shareUrl = "";
	public String shareWebUrl = "";
	public String thumbnailUrl = "";
	public String timelineCount = "";
	public String topicId = "";
	public String totalCount = "";
	public String upCount = "";
	/**
	 * Unlike the block above, these have no initializer; they start null and only the constructors
	 * give them values.
	 */
	public String                   id;
	public String                   title;

	public String                   summary;
	public String                   image;
	public long                     time;
	public String                   url;

	public String                   author;
	public String                   source;

	public ArrayList<TopicPlayItem>	players;
	public ArrayList<TimeLineItem>	timeLines;
	
	public String category;
	public String label;
	public String icon;
	public String banner;
	public String date;
	
	public String extra;
	public String extraUrl;
	public String subTitle;
	
	public TopicItem()
	{
		id          = "";
		title       = "";
		summary     = "";
		image       = "";
		time 	= 0;
        url        = "";
		
		author      = "";
		source      = "";
		players     = playItems; // one list: the stores fill playItems, the players read players
		timeLines   = new ArrayList<TimeLineItem>();
		category    = "";
		label = "";
		icon = "";
		banner = "";
		date = "";
		extra = "";
		extraUrl = "";
		subTitle = "";
	}

	public TopicItem(TopicItem topicItem)
	{
		this.id        = topicItem.id;
		this.title      = topicItem.title;
		
		this.summary    = topicItem.summary;
		this.image      = topicItem.image;
		this.time 	    = topicItem.time;
		this.url       = topicItem.url;
		
		this.author     = topicItem.author;
		this.source     = topicItem.source;
		// Builds one new list from the source's players and stores it under both names, so the
		// copy keeps a single shared list; the source's playItems is not read.
		this.players    = playItems = new ArrayList<TopicPlayItem>(topicItem.players);
		// The source must not have been recycled: its players and timeLines would be null and
		// these list copies would throw a NullPointerException.
		this.timeLines  = new ArrayList<TimeLineItem>(topicItem.timeLines);
		this.category   = topicItem.category;
		this.label = topicItem.label;
		this.icon = topicItem.icon;
		this.banner = topicItem.banner;
		this.date = topicItem.date;
		
		this.extra = topicItem.extra;
        this.extraUrl = topicItem.extraUrl;
        this.subTitle = topicItem.subTitle;

		this.content = topicItem.content;
		this.mode = topicItem.mode;
		this.breakpoint = topicItem.breakpoint;
		this.channelId = topicItem.channelId;
		this.commentCount = topicItem.commentCount;
		this.cover = topicItem.cover;
		this.desc = topicItem.desc;
		this.description = topicItem.description;
		this.downCount = topicItem.downCount;
		this.imageUrl = topicItem.imageUrl;
		// Shallow copies: the new lists hold the same ShotInfo and TopicPlayItem objects, so
		// editing an element shows in both topics.
		this.images = new ArrayList<>(topicItem.images);
		this.name = topicItem.name;
		this.period = topicItem.period;
		this.playCount = topicItem.playCount;
		this.playList = new ArrayList<>(topicItem.playList);
		this.publishTime = topicItem.publishTime;
		this.publishedTime = topicItem.publishedTime;
		this.shareCount = topicItem.shareCount;
		this.shareUrl = topicItem.shareUrl;
		this.shareWebUrl = topicItem.shareWebUrl;
		this.thumbnailUrl = topicItem.thumbnailUrl;
		this.timelineCount = topicItem.timelineCount;
		this.topicId = topicItem.topicId;
		this.totalCount = topicItem.totalCount;
		this.upCount = topicItem.upCount;
	}
	
	public void recycle(){
		id            = null;
		title         = null;
		
        summary       = null;
        image         = null;
        url           = null;
		
		author        = null;
		source        = null;
		// While players and playItems are one list, as both constructors leave them, clearing here
		// empties playItems too; only players is set to null, so playItems stays an empty list.
		if(players!=null)
		{
			players.clear();
			players = null;
		}
		if(timeLines!=null)
		{
			timeLines.clear();
			timeLines = null;
		}
		// recycle leaves content, images, playList, time, the counters and the other fields of the
		// first block untouched.
		category      = null;
		label = null;
		icon = null;
		banner = null;
		date = null;
		extra = null;
		extraUrl = null;
		subTitle = null;
	}
}
