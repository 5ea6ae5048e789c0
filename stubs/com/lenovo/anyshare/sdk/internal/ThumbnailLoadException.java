// Stand-in for the nearby-sharing SDK's internal ThumbnailLoadException: a thumbnail could not be made or read.
package com.lenovo.anyshare.sdk.internal;

public class ThumbnailLoadException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ThumbnailLoadException(String message)
	{
		super(message);
	}
}
