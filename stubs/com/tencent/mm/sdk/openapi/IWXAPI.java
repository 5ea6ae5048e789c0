// Stand-in for the WeChat open SDK's IWXAPI: the link to the WeChat app that share requests go through.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI
{
	boolean isWXAppInstalled();

	/** the API level the installed WeChat supports */
	int getWXAppSupportAPI();

	/** true when the request was handed to WeChat */
	boolean sendReq(SendMessageToWX.Req req);
}
