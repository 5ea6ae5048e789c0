package com.jalvebex.video.sns;

import com.jalvebex.video.interfaces.ISharer;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.interfaces.MTask;

/**
 * shares a video to a social platform
 *
 */
public abstract class Sharer extends MTask implements ISharer{
	protected Sharer()
	{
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
