package com.jalvebex.video.sns;

/**
 * A video received from another user.
 */
public class VideoInfoInbox
{
	public String description = "";
	public String duration = "";
	public String extraInfo = "";
	public String from = "";
	public String hdType = "";
	public String pageUri = "";
	public String receiver = "";
	public String sdi = "";
	public String sender = "";
	public String state = "";
	public String syncStatus = "";
	public String thumbUri = "";
	public String thumbnail = "";
	public String title = "";
	public String uri = "";
	public String user = "";
	public String vid = "";
	public String webUri = "";
}
