// Stand-in for the Sohu news ad SDK's SdkFactory: ads are an outside service; this loads and shows nothing.
package com.sohu.tv.news.ads.sdk;

import android.content.Context;

public final class SdkFactory
{
	private static final SdkFactory INSTANCE = new SdkFactory();

	private SdkFactory()
	{
	}

	public static SdkFactory getInstance()
	{
		return INSTANCE;
	}

	public void prepare(Context context)
	{
	}

	/** (sic) the SDK's name for release */
	public void destory()
	{
	}
}
