package com.jalvebex.video.sns;

import com.jalvebex.video.datastruct.DynamicItem;
import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.datastruct.UserItem;

/**
 * Parses a dynamic (timeline) list reply: <response rc="0"><totalCount/><updated/><user>(whose
 * list)</user><line>(one dynamic)<author>..</author><item>(its video)</item></line>...</response>.
 */
public class SAX_GetDynamicList extends SAXFieldHandler
{
	public String resultCode;
	public DynamicItem dynamicItem = new DynamicItem();

	@Override
	public void endDocument()
	{
		resultCode = rc;
	}

	@Override
	protected Object root()
	{
		return dynamicItem;
	}

	@Override
	protected Object open(String name, Object parent)
	{
		if (name.equals("line"))
			return new TimeLineItem();
		if (name.equals("user") && parent == dynamicItem)
			return dynamicItem.user;
		if (name.equals("author") && parent instanceof TimeLineItem)
			return ((TimeLineItem) parent).user;
		if (name.equals("item") && parent instanceof TimeLineItem)
			return ((TimeLineItem) parent).itemInfo;
		return null;
	}

	@Override
	protected void close(String name, Object object, Object parent)
	{
		if (object instanceof TimeLineItem)
			dynamicItem.timeLines.add((TimeLineItem) object);
	}

	public void release()
	{
		if (dynamicItem != null)
			dynamicItem.recycle();
		dynamicItem = null;
	}
}
