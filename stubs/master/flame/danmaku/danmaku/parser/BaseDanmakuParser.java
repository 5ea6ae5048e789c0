/*
 * Stand-in for the DanmakuFlameMaster comment renderer (a native-backed drawing engine that can't be
 * had here). It keeps the comments handed to it and a play clock; it draws nothing.
 */
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;

public abstract class BaseDanmakuParser
{
	/** Makes the list the view keeps its comments in. */
	protected abstract IDanmakus b();

	public IDanmakus c()
	{
		return b();
	}
}
