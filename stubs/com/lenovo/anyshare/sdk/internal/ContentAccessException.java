// Stand-in for the nearby-sharing SDK's internal ContentAccessException: content could not be loaded or saved.
package com.lenovo.anyshare.sdk.internal;

public class ContentAccessException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ContentAccessException(String message)
	{
		super(message);
	}
}
