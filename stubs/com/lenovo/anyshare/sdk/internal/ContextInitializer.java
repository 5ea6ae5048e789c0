// Stand-in for the nearby-sharing SDK's ContextInitializer: makes the SDK's context the shared one.
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

public final class ContextInitializer
{
	public static void init(Context context)
	{
		SdkInitializer.init(context.getApplicationContext() != null ? context.getApplicationContext() : context);
	}
}
