// Stand-in for the nearby-sharing SDK's internal Preconditions: argument and state checks that throw when they fail.
package com.lenovo.anyshare.sdk.internal;

public final class Preconditions
{
	private Preconditions()
	{
	}

	public static <T> T checkNotNull(T reference)
	{
		if (reference == null)
		{
			throw new NullPointerException();
		}
		return reference;
	}

	public static void checkArgument(boolean expression)
	{
		if (!expression)
		{
			throw new IllegalArgumentException();
		}
	}

	public static void checkTrue(boolean expression)
	{
		if (!expression)
		{
			throw new IllegalStateException("expected true");
		}
	}

	public static void checkFalse(boolean expression)
	{
		if (expression)
		{
			throw new IllegalStateException("expected false");
		}
	}
}
