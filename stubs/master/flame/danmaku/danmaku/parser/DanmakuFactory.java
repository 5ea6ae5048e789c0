/*
 * Stand-in for the DanmakuFlameMaster comment renderer (a native-backed drawing engine that can't be
 * had here). It keeps the comments handed to it and a play clock; it draws nothing.
 */
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory
{
	/** A comment of the given kind, or null for a kind there is none of. */
	public static BaseDanmaku a(int type)
	{
		switch (type) {
			case 1:
			case 4:
			case 5:
			case 6:
				return new BaseDanmaku(type);
			default:
				return null;
		}
	}
}
