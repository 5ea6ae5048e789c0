// Stand-in for the WeChat open SDK's WXMediaMessage: the message a WeChat share carries.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage
{
	/** what a message carries, such as a web page */
	public interface IMediaObject
	{
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;
}
