package com.jalvebex.video.interfaces;

/**
 * A publish task: it hands a local video to another app.
 */
public interface IPublisher extends ITask
{
	public int resume();
}
