package com.jalvebex.video.sns;

/**
 * The server's answer to a request for a paid video: where to pay and what to tell the user.
 */
public class PayAuthInfo
{
	public String content = "";
	public boolean hasNotify;
	public String msg = "";
	public String notifyTitle = "";
	public String payUri = "";
	public String payUrl = "";
	public String responseCode = "";
	public String token = "";
	public String uri = "";
}
