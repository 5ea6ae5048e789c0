// Stand-in for the Sina Weibo SDK's WeiboAuth: the app's Weibo key, redirect address and asked-for scope; the sign-in
// stand-in (SsoHandler) makes its answer from the key.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth
{
	private final String appKey;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope)
	{
		this.appKey = appKey;
	}

	public String getAppKey()
	{
		return appKey;
	}
}
