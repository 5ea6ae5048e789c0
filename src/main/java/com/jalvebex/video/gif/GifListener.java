package com.jalvebex.video.gif;

/**
 * Told of a GifView's frames and events (GifView.EVENT_LOADED, GifView.EVENT_FAILED).
 */
public interface GifListener
{
	public void onGifFrame(int time);

	public void onGifEvent(int event);
}
