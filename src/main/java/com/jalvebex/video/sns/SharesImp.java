package com.jalvebex.video.sns;

/**
 * The states of a share (an upload to the server), which take the download status codes of
 * DownloadsImp: 2xx succeeded, 4xx and 5xx failed, anything else still going on.
 */
public final class SharesImp
{
	public static boolean isShareSucceeded(int state)
	{
		return DownloadsImp.isSuccess(state);
	}

	public static boolean isShareFailed(int state)
	{
		return DownloadsImp.isError(state);
	}

	public static boolean isFinished(int state)
	{
		return DownloadsImp.isFinished(state);
	}
}
