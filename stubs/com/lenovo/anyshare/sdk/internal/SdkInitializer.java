// Stand-in for the nearby-sharing SDK's SdkInitializer: keeps the application context the SDK runs in.
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

public final class SdkInitializer
{
	private static Context context;

	public static void init(Context appContext)
	{
		context = appContext;
	}

	public static Context getContext()
	{
		return context;
	}
}
