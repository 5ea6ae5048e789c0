// Stand-in for the nearby-sharing SDK's AppInfo: the app registered with the SDK's usage statistics.
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

public class AppInfo
{
	public final String appKey;
	public final String packageName;
	public final int sdkVersion;
	public final String channel;

	public AppInfo(Context context, String appKey, String packageName, int sdkVersion, String channel)
	{
		this.appKey = appKey;
		this.packageName = packageName;
		this.sdkVersion = sdkVersion;
		this.channel = channel;
	}
}
