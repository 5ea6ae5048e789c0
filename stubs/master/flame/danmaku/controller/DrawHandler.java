/*
 * Stand-in for the DanmakuFlameMaster comment renderer (a native-backed drawing engine that can't be
 * had here). It keeps the comments handed to it and a play clock; it draws nothing.
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler
{
	public interface Callback
	{
		/** The clock moved on. */
		void a(DanmakuTimer timer);

		/** The comments are prepared; the view may start. */
		void a();
	}
}
