package com.jalvebex.video.sns;

import com.jalvebex.video.datastruct.AlbumInfo;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.ProfileItem;

/**
 * Parses a profile list reply: <response rc="0"><profile>(the list's values)<item>..</item>...
 * </profile><album>(the album the list shows)</album></response>; in a comment list (type 2) an item holds
 * its comment's values in <comment>..</comment>.
 */
public class SAX_GetProfileList extends SAXFieldHandler
{
	public ProfileItem profileItem = new ProfileItem();
	public AlbumInfo albumInfo = new AlbumInfo();

	@Override
	protected Object root()
	{
		return profileItem;
	}

	@Override
	protected Object open(String name, Object parent)
	{
		if (name.equals("profile"))
			return profileItem;
		if (name.equals("album"))
			return albumInfo;
		if (name.equals("item"))
			return new ItemInfo();
		if (name.equals("comment") && parent instanceof ItemInfo)
			return ((ItemInfo) parent).comment;
		return null;
	}

	@Override
	protected void close(String name, Object object, Object parent)
	{
		if (object instanceof ItemInfo)
			profileItem.items.add((ItemInfo) object);
	}

	public void clear()
	{
		profileItem = null;
		albumInfo = null;
	}
}
