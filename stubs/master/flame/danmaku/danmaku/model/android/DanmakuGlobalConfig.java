/*
 * Stand-in for the DanmakuFlameMaster comment renderer (a native-backed drawing engine that can't be
 * had here). It keeps the comments handed to it and a play clock; it draws nothing.
 */
package master.flame.danmaku.danmaku.model.android;

public class DanmakuGlobalConfig
{
	public static final DanmakuGlobalConfig a = new DanmakuGlobalConfig();
	private int style = 0;
	private float styleValue = 0;

	/** Sets the text outline style and its width. */
	public DanmakuGlobalConfig a(int style, float value)
	{
		this.style = style;
		this.styleValue = value;
		return this;
	}
}
