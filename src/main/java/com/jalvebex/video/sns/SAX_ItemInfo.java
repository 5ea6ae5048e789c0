package com.jalvebex.video.sns;

import com.jalvebex.video.datastruct.AlbumInfo;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.datastruct.TeamItem;
import com.jalvebex.video.datastruct.TimeLineItem;

/**
 * Parses an item (album) info reply: <response rc="0"><album>(the album's values)
 * <episode>(one episode: SNS_ItemInfo counts them)</episode>...<item>(one of its videos, with
 * <source>(a site it plays from)</source>...: the rows DBManager_Album saves)</item>...
 * <source>(a site a single video (type 0) plays from: DBManager_AlbumVideo.saveAlbum keeps these)</source>...
 * <line>(a hot comment, with its <user>)</line>...<match>(its match, with a <team> each)</match></album></response>.
 */
public class SAX_ItemInfo extends SAXFieldHandler
{
	public AlbumInfo albumInfo = new AlbumInfo();

	@Override
	protected Object root()
	{
		return albumInfo;
	}

	@Override
	protected Object open(String name, Object parent)
	{
		if (name.equals("album"))
			return albumInfo;
		if (name.equals("episode") || name.equals("item"))
			return new ItemInfo();
		if (name.equals("source") && (parent instanceof ItemInfo || parent instanceof AlbumInfo))
			return new SourceInfo();
		if (name.equals("line"))
			return new TimeLineItem();
		if (name.equals("match") && parent instanceof AlbumInfo)
			return albumInfo.matchInfo;
		if (name.equals("team"))
			return new TeamItem();
		if (name.equals("user") && parent instanceof TimeLineItem)
			return ((TimeLineItem) parent).user;
		return null;
	}

	@Override
	protected void close(String name, Object object, Object parent)
	{
		if (name.equals("episode"))
			albumInfo.episodes.add((ItemInfo) object);
		else if (name.equals("item"))
			albumInfo.items.add((ItemInfo) object);
		else if (name.equals("source") && parent instanceof AlbumInfo)
			albumInfo.sources.add((SourceInfo) object);
		else if (name.equals("source"))
			((ItemInfo) parent).sources.add((SourceInfo) object);
		else if (name.equals("line"))
			albumInfo.timeLineItems.add((TimeLineItem) object);
		else if (name.equals("team"))
			albumInfo.matchInfo.teams.add((TeamItem) object);
	}

	public void release()
	{
		albumInfo = null;
	}
}
