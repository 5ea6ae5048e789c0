// Stand-in for the nearby-sharing SDK's internal AppCategory: the kinds an application item is sorted into.
package com.lenovo.anyshare.sdk.internal;

public final class AppCategory
{
	private AppCategory()
	{
	}

	public enum Type
	{
		OTHER
	}
}
