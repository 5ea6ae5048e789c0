package com.jalvebex.video.sns;

import com.jalvebex.video.interfaces.ISharer;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.interfaces.MTask;

/**
 * shares a video to a social platform
 *
 */
public abstract class Sharer extends MTask implements ISharer{
	/** The sites the video goes to, as the share list names them. */
	protected String shareSites;
	/** The account that shares. */
	protected String userName;

	protected Sharer()
	{
	}

	public void setShareSites(String sites)
	{
		shareSites = sites;
		if (videoNode != null)
			videoNode.shareSites = sites;
	}

	/** The platform the video is shared to: the one share site. */
	public void setPlatform(String platform)
	{
		setShareSites(platform);
	}

	public void setUserName(String name)
	{
		userName = name;
	}

	/** Each platform's sharer cancels its own way; stopping a share cancels it. */
	@Override
	public abstract int cancel();

	@Override
	public int stop()
	{
		return cancel();
	}
	
	/**
	 * Only "Android" gives an instance; any other name returns null, and a null name throws
	 * NullPointerException.
	 */
	public static Sharer create(String sharerPlatform)
	{
		Sharer ret = null;
		if (sharerPlatform.compareTo("Android") == 0)
		{
			ret = new SharerAndroidWrapper();
			ret.taskType = ITask.TASK_TYPE.SHARE;
		}
		return ret;
	}
}
