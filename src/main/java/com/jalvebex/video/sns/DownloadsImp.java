package com.jalvebex.video.sns;

import android.net.Uri;

/**
 * Static checks on download status codes, grouped in HTTP-style ranges.
 */
public final class DownloadsImp
{
	private DownloadsImp()
	{}

	public static final Uri DOWNLOADS_URI = Uri.parse("content://downloads/download");

	/**
	 * Only the exact value 194 counts.
	 */
	public static boolean isPaused(int status)
	{
		return status == 194;
	}
	/**
	 * Returns whether the status is a success (i.e. 2xx).
	 *
	 * @return true if and only if the status code is in the range 200-299.
	 */
	public static boolean isSuccess(int status)
	{
		return status >= 200 && status < 300;
	}
	/**
	 * Returns whether the status is an error (i.e. 4xx or 5xx).
	 *
	 * @return true if and only if the status code is in the range 400-599.
	 */
	public static boolean isError(int status)
	{
		return status >= 400 && status < 600;
	}
	/**
	 * Only the exact value 497, which also lies inside the isError range.
	 */
	public static boolean isSpecialFailure(int status)
	{
		return status == 497;
	}
	/**
	 * Returns whether the download has completed (either with success or error).
	 *
	 * @return true if and only if the status code is in the range 200-299 or
	 *         400-599.
	 */
	public static boolean isFinished(int status)
	{
		// Equals isSuccess(status) || isError(status), so 194 is not finished.
		return status >= 200 && status < 300 || status >= 400 && status < 600;
	}

}
