package com.jalvebex.video.sns;

import com.jalvebex.video.datastruct.CommentInfo;
import com.jalvebex.video.datastruct.CommentItemInfo;
import com.jalvebex.video.shot.ShotInfo;

/**
 * Parses a dynamic's detail reply: <response rc="0"><totalCount/><head>(the dynamic)<author>..
 * </author><item>(its video)</item><picture>(a shot's picture)</picture>...</head><comment>(one comment)</comment>...</response>.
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
		if (name.equals("picture") && parent == commentInfo.head)
			return new ShotInfo();
		if (name.equals("comment"))
			return new CommentItemInfo();
		return null;
	}

	@Override
	protected void close(String name, Object object, Object parent)
	{
		if (object instanceof CommentItemInfo)
			commentInfo.comments.add((CommentItemInfo) object);
		else if (object instanceof ShotInfo)
			commentInfo.head.shots.add((ShotInfo) object);
	}

	public void release()
	{
		commentInfo = null;
	}
}
