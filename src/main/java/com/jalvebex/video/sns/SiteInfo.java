package com.jalvebex.video.sns;

/**
 * A video site and the definitions it serves.
 */
public class SiteInfo
{
	public boolean alternateAvailable;
	public boolean available;
	public String bigLogo = "";
	public boolean hasHd1;
	public boolean hasHd2;
	public String hd = "";
	public boolean hd1Enabled;
	public boolean hd2Enabled;
	public String hdStatus = "";
	public String logo = "";
	public String name = "";
	public String sdi = "";
	public String smallLogo = "";
	public String id = "";
	public String url = "";
}
