// Stand-in for the WeChat open SDK's SendMessageToWX: a request to share a message to a chat (scene 0) or the timeline (1).
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX
{
	private SendMessageToWX()
	{
	}

	public static class Req
	{
		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
