package com.jalvebex.video.sns;

import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.ProfileItem;
import com.jalvebex.video.datastruct.RoomInfo;

import java.util.ArrayList;

/**
 * Parses a video bar reply: <response rc="0"><profile>(one bar's values)<room>..(<detail>, <mainVideo>: items)</room>...
 * <item>..</item>...</profile>...<room>(a room outside any bar)</room>...</response>.
 */
public class SAX_RoomList extends SAXFieldHandler
{
	public ArrayList<ProfileItem> profiles = new ArrayList<ProfileItem>();
	public ArrayList<RoomInfo> rooms = new ArrayList<RoomInfo>();
	private final ProfileItem top = new ProfileItem();

	@Override
	protected Object root()
	{
		return top;
	}

	@Override
	protected Object open(String name, Object parent)
	{
		if (name.equals("profile"))
			return new ProfileItem();
		if (name.equals("room"))
			return new RoomInfo();
		if (name.equals("item") || parent instanceof RoomInfo && (name.equals("detail") || name.equals("mainvideo")))
			return new ItemInfo();
		return null;
	}

	@Override
	protected void close(String name, Object object, Object parent)
	{
		if (object instanceof ProfileItem)
			profiles.add((ProfileItem) object);
		else if (object instanceof RoomInfo)
		{
			if (parent instanceof ProfileItem && parent != top)
				((ProfileItem) parent).rooms.add((RoomInfo) object);
			else
				rooms.add((RoomInfo) object);
		}
		else if (object instanceof ItemInfo && parent instanceof ProfileItem)
			((ProfileItem) parent).items.add((ItemInfo) object);
		else if (name.equals("detail"))
			((RoomInfo) parent).detail = (ItemInfo) object;
		else if (name.equals("mainvideo"))
			((RoomInfo) parent).mainVideo = (ItemInfo) object;
	}
}
