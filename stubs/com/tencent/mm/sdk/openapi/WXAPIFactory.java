// Stand-in for the WeChat open SDK's WXAPIFactory: the WeChat app is an outside service that this build cannot reach,
// so the API it makes reports WeChat as not installed and sends nothing.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory
{
	private WXAPIFactory()
	{
	}

	public static IWXAPI createWXAPI(Context context, String appId)
	{
		return new IWXAPI()
		{
			@Override
			public boolean isWXAppInstalled()
			{
				return false;
			}

			@Override
			public int getWXAppSupportAPI()
			{
				return 0;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req)
			{
				return false;
			}
		};
	}
}
