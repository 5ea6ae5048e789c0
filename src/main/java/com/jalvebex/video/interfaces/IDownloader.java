package com.jalvebex.video.interfaces;

import com.jalvebex.video.sns.VideoInfo;

/**
 * A download task: it waits for the video's source address when it has none, then downloads it.
 */
public interface IDownloader extends ITask
{
	/** Starts again a download that stopped part way. */
	public int resume();

	/** The answer to a source request for the page strPageUri; errCode 0 means pageInfo holds it. */
	public void checkDownload(String strPageUri, int errCode, VideoInfo pageInfo);
}
