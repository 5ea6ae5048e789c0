/*
 * Holds one dynamic entry: its id, text, user and timelines. The constructor gives each an empty
 * value; recycle nulls them after calling recycle on the user and each timeline.
 */
package com.jalvebex.video.datastruct;

import java.util.ArrayList;

/**
 * 新动态单element类
 */

public class DynamicItem {
	public String totalCount = "";
	public String updated = "";
	public String	id	    = null;
	public String	text	= null;
	public UserItem	user	= null;
	
	public ArrayList<TimeLineItem>	timeLines	= null;
	
	public DynamicItem()
	{
		id = "";
		text = "";
		user = new UserItem();
		timeLines = new ArrayList<TimeLineItem>();
	}
	
	public void recycle(){
		id    = null;
		text  = null;
		
		user.recycle();
		
		if(timeLines!=null)
		{
			for(TimeLineItem timeLineItem : timeLines){
				timeLineItem.recycle();
			}
			timeLines.clear();
			// A second recycle skips this block because timeLines is now null.
			timeLines = null;
		}
	}
}
