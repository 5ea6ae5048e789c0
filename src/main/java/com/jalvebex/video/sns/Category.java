/*
 * Holds one category of online videos: its cid, title, display name and description, plus four
 * lists that callers fill in place. The constructor creates every list, so the list getters never
 * return null, and they hand out the live lists themselves.
 */
package com.jalvebex.video.sns;

import java.util.ArrayList;

public class Category
{

	public class DataStruct
	{
	    
	}
    
	/** 版块名*/
	private String title;
	/** 版块id*/
	private String cid;
    /** 备选名称*/
	private String display;
	/** 版块介绍*/
	private String  description;
	/** 视频列表*/
	private ArrayList<VideoInfoOnline> videos;
	/** 数据集合*/
	private ArrayList<DataStruct> dataStructs;
	/** 可选数据集合*/
	private ArrayList<DataStruct> altDataStructs;
	/** 扩展数据集合*/
	private ArrayList<DataStruct>  extraDataStructs;
    
	public String getDisplay()
	{
		return display;
	}
	public void setDisplay(String display)
	{
		this.display = display;
	}

	public String getTitle()
	{
		return title;
	}

    
    
	public Category()
	{
		// No setters exist for these lists, so these same instances last for the life of the
		// object.
		videos = new ArrayList<VideoInfoOnline>();
		dataStructs = new ArrayList<Category.DataStruct>();
		altDataStructs = new ArrayList<Category.DataStruct>();
		extraDataStructs = new ArrayList<Category.DataStruct>();
        
	}

	@Override
	public String toString()
	{
		// description and the three DataStruct lists are not included.
		return "Category [cid=" + cid + ", display=" + display + ", title=" + title + ", videos=" + videos + "]";
	}
	public void setTitle(String title)
	{
		this.title = title;
	}
	public String getCid()
	{
		return cid;
	}
	public void setCid(String cid)
	{
		this.cid = cid;
	}
	public ArrayList<VideoInfoOnline> getVideos()
	{
		return videos;
	}
	public void setDescription(String description)
	{
		this.description = description;
	}
	public String getDescription()
	{
		return description;
	}
	public ArrayList<DataStruct> getDataStructs()
	{
	    return dataStructs;
	}

	public ArrayList<DataStruct> getAltDataStructs()
	{
	    return altDataStructs;
	}
	public ArrayList<DataStruct> getExtraDataStructs()
	{
	    return extraDataStructs;
	}

	/** The id and name the search page's menu shows: cid and title. */
	public String getId()
	{
		return cid;
	}

	public String getName()
	{
		return title;
	}

}
