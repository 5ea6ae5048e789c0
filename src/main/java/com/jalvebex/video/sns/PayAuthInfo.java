package com.jalvebex.video.sns;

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
