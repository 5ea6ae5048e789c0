/*
 * Stand-in for the DanmakuFlameMaster comment renderer (a native-backed drawing engine that can't be
 * had here). It keeps the comments handed to it and a play clock; it draws nothing.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceView;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuSurfaceView extends SurfaceView
{
	private DrawHandler.Callback callback = null;
	private IDanmakus danmakus = null;
	private long startedAt = -1;
	private long pausedAt = -1;

	public DanmakuSurfaceView(Context context)
	{
		super(context);
	}

	public DanmakuSurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void a(DrawHandler.Callback callback)
	{
		this.callback = callback;
	}

	/** Prepares the comment list from the parser and tells the callback. */
	public void a(BaseDanmakuParser parser)
	{
		danmakus = parser.c();
		if (callback != null) {
			callback.a();
		}
	}

	/** Whether the comments are prepared. */
	public boolean j()
	{
		return danmakus != null;
	}

	/** Turns the drawing cache on or off. */
	public void a(boolean cache)
	{
	}

	/** Starts the clock. */
	public void n()
	{
		startedAt = SystemClock.uptimeMillis();
		pausedAt = -1;
	}

	/** The clock's time in ms, 0 before start. */
	public long o()
	{
		if (startedAt < 0) {
			return 0;
		}
		return (pausedAt >= 0 ? pausedAt : SystemClock.uptimeMillis()) - startedAt;
	}

	public void a(BaseDanmaku item)
	{
		if (danmakus != null) {
			danmakus.a(item);
		}
	}

	public void pause()
	{
		if (startedAt >= 0 && pausedAt < 0) {
			pausedAt = SystemClock.uptimeMillis();
		}
	}

	public void resume()
	{
		if (pausedAt >= 0) {
			startedAt += SystemClock.uptimeMillis() - pausedAt;
			pausedAt = -1;
		}
	}

	/** Removes the comments shown. */
	public void clear()
	{
		if (danmakus != null) {
			danmakus.b();
		}
	}

	/** Removes every comment. */
	public void g()
	{
		clear();
	}

	/** Stops and lets go of the comments. */
	public void h()
	{
		clear();
		danmakus = null;
		startedAt = -1;
		pausedAt = -1;
	}
}
