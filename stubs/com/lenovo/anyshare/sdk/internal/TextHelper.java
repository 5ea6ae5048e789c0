// Stand-in for the nearby-sharing SDK's internal TextHelper: string helpers.
package com.lenovo.anyshare.sdk.internal;

public final class TextHelper
{
	private TextHelper()
	{
	}

	public static boolean isEmpty(String text)
	{
		return text == null || text.length() == 0;
	}
}
