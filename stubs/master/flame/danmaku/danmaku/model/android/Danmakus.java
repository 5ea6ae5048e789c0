/*
 * Stand-in for the DanmakuFlameMaster comment renderer (a native-backed drawing engine that can't be
 * had here). It keeps the comments handed to it and a play clock; it draws nothing.
 */
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus
{
	private final List<BaseDanmaku> items = new ArrayList<BaseDanmaku>();

	public void a(BaseDanmaku item)
	{
		items.add(item);
	}

	public void b()
	{
		items.clear();
	}

	public int c()
	{
		return items.size();
	}
}
