// Stand-in for the iResearch video tracker's VVUtil: holds the channel code the tracker would report (a).
package cn.com.iresearch.mvideotracker;

public final class VVUtil
{
	/** the app's channel code */
	public static String a;

	private VVUtil()
	{
	}
}
