// Stand-in for the nearby-sharing SDK's internal FileNameHelper: file name helpers.
package com.lenovo.anyshare.sdk.internal;

public final class FileNameHelper
{
	private FileNameHelper()
	{
	}

	/**
	 * The part after the last dot of the name's last path segment, without the dot: "a/b.mp4" gives "mp4"; a name
	 * without one, or null, gives "".
	 */
	public static String getExtension(String name)
	{
		if (name == null)
		{
			return "";
		}
		int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		int dot = name.lastIndexOf('.');
		return dot > slash ? name.substring(dot + 1) : "";
	}
}
