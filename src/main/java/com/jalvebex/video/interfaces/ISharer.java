package com.jalvebex.video.interfaces;

/**
 * A share task: it sends a video (uploading a local one first) to the sites given.
 */
public interface ISharer extends ITask
{
	/** The words that go with the shared video. */
	public void setText(String text);

	/** Stops the share and its upload. */
	public int cancel();
}
