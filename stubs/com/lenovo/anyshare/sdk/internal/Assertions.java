// Stand-in for the nearby-sharing SDK's internal Assertions: state checks that throw IllegalStateException when they fail.
package com.lenovo.anyshare.sdk.internal;

public final class Assertions
{
	private Assertions()
	{
	}

	public static void notNull(Object value)
	{
		if (value == null)
		{
			throw new IllegalStateException("expected a value");
		}
	}

	public static void isTrue(boolean expression)
	{
		if (!expression)
		{
			throw new IllegalStateException("expected true");
		}
	}

	public static void notEmpty(String value)
	{
		if (value == null || value.length() == 0)
		{
			throw new IllegalStateException("expected a non-empty string");
		}
	}

	public static void notEquals(Object a, Object b)
	{
		if (a == null ? b == null : a.equals(b))
		{
			throw new IllegalStateException("expected " + a + " != " + b);
		}
	}
}
