package com.jalvebex.video.sns;

/**
 * The server's answer to a request for a paid video: where to pay and what to tell the user.
 */
public class PayAuthInfo
{
	/** Shown before paying when needConfirm is set, under title. */
	public String message = "";
	public boolean needConfirm;
	public String msg = "";
	public String title = "";
	/** Where to pay, and the play address once paid. */
	public String payUrl = "";
	public String playUri = "";
	public String responseCode = "";
	public String token = "";
}
