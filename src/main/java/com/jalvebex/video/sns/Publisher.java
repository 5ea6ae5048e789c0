/*
 * Base type for video publishing tasks, joining MTask with IPublisher.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.interfaces.IPublisher;
import com.jalvebex.video.interfaces.MTask;

/** 视频上传任务接口
 */
public abstract class Publisher extends MTask implements IPublisher
{

	protected Publisher()
	{
        
	}

}
