// Stand-in for the iResearch video tracker's IRVideo: play-time analytics, an outside service; this records and sends
// nothing. The callers use the SDK's short names (a(String) start with a user-agent id, a(vid, size, isNew) a new
// video, a() play, b() pause, c() stop, d() leave).
package cn.com.iresearch.mvideotracker;

import android.content.Context;

public final class IRVideo
{
	private static final IRVideo INSTANCE = new IRVideo();

	private IRVideo()
	{
	}

	public static IRVideo a(Context context)
	{
		return INSTANCE;
	}

	public void a(String uaId)
	{
	}

	public void a(String videoId, long size, boolean isNew)
	{
	}

	public void a()
	{
	}

	public void b()
	{
	}

	public void c()
	{
	}

	public void d()
	{
	}
}
