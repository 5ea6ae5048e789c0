/*
 * Stand-in for the Qiniu upload library's response (outside code that can't be had), with the
 * member names its caller (uploadmanager.QiniuCompletionHandler) uses: a is the status code, the
 * HTTP one or a negative local one (-1 network broken, -2 cancelled, -3 unknown host, -4 cannot
 * connect); the tests on it are worked out from that code.
 */
package com.qiniu.android.http;

public final class ResponseInfo
{
	public final int a;
	public final String error;

	public ResponseInfo(int statusCode, String error)
	{
		this.a = statusCode;
		this.error = error;
	}

	/** Cancelled by the caller. */
	public boolean b()
	{
		return a == -2;
	}

	/** Succeeded. */
	public boolean c()
	{
		return a == 200 && error == null;
	}

	/** The network broke off. */
	public boolean d()
	{
		return a == -1;
	}

	/** The server failed (5xx). */
	public boolean e()
	{
		return a >= 500 && a < 600;
	}

	/** Worth sending again: a local network failure. */
	public boolean g()
	{
		return a < 0 && a != -2;
	}

	@Override
	public String toString()
	{
		return "{statusCode:" + a + ", error:" + error + "}";
	}
}
