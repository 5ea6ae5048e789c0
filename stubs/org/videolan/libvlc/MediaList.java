// Stand-in for libVLC's MediaList: the media the player can play, by index (a(Media) adds, a() counts).
package org.videolan.libvlc;

import java.util.ArrayList;
import java.util.List;

public class MediaList
{
	private final List<Media> items = new ArrayList<Media>();

	public void a(Media media)
	{
		items.add(media);
	}

	public int a()
	{
		return items.size();
	}

	Media get(int index)
	{
		return items.get(index);
	}

	void clear()
	{
		items.clear();
	}
}
