/*
 * Single-method callback type; onSourceReceived takes the source as a plain String.
 */
package com.jalvebex.video.videoparser;

/**
 * 获取到视频源时回调
 */
public interface IGetVideoSource
{
	public void onSourceReceived(String source);
}
