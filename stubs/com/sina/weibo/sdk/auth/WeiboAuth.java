// Stand-in for the Sina Weibo SDK's WeiboAuth: the app's Weibo key, redirect address and asked-for scope, which only
// the Weibo service (not here) would read.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth
{
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope)
	{
	}
}
