// Stand-in for the nearby-sharing SDK's internal CodedException: an exception that carries a numeric error code.
package com.lenovo.anyshare.sdk.internal;

public class CodedException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final int code;

	public CodedException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public CodedException(int code, Throwable cause)
	{
		super(cause);
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}

	/** the SDK's short name for getCode, which the app's code calls */
	public int a()
	{
		return code;
	}

	@Override
	public String toString()
	{
		return super.toString() + " [code " + code + "]";
	}
}
