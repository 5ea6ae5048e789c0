/*
 * Stand-in for the DanmakuFlameMaster comment renderer (a native-backed drawing engine that can't be
 * had here). It keeps the comments handed to it and a play clock; it draws nothing.
 */
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku
{
	/** Time to show, in ms of the comment clock. */
	public long a;
	/** Text, plain or with spans. */
	public CharSequence b;
	/** Text colour. */
	public int d;
	/** Text size in px. */
	public float i;
	/** Border colour, 0 for none. */
	public int j;
	/** Padding in px. */
	public int k;
	/** Priority. */
	public int l;
	/** Kind: 1 scrolls right to left, 4 sits at the bottom, 5 at the top, 6 scrolls left to right. */
	public final int type;

	public BaseDanmaku(int type)
	{
		this.type = type;
	}
}
