package com.jalvebex.video.sns;

import com.jalvebex.video.datastruct.CommentInfo;
import com.jalvebex.video.datastruct.CommentItemInfo;

/**
 * Parses a dynamic's detail reply: <response rc="0"><totalCount/><head>(the dynamic)<author>..
 * </author><item>(its video)</item></head><comment>(one comment)</comment>...</response>.
 */
public class SAX_GetDyDetail extends SAXFieldHandler
{
	public String resultCode;
	public CommentInfo commentInfo = new CommentInfo();

	@Override
	public void endDocument()
	{
		resultCode = rc;
	}

	@Override
	protected Object root()
	{
		return commentInfo;
	}

	@Override
	protected Object open(String name, Object parent)
	{
		if (name.equals("head"))
			return commentInfo.head;
		if (name.equals("author") && parent == commentInfo.head)
			return commentInfo.head.user;
		if (name.equals("item") && parent == commentInfo.head)
			return commentInfo.head.itemInfo;
		if (name.equals("comment"))
			return new CommentItemInfo();
		return null;
	}

	@Override
	protected void close(String name, Object object, Object parent)
	{
		if (object instanceof CommentItemInfo)
			commentInfo.comments.add((CommentItemInfo) object);
	}

	public void release()
	{
		commentInfo = null;
	}
}
