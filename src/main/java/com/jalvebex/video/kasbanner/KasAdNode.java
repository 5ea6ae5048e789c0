package com.jalvebex.video.kasbanner;

/**
 * One ad as the ad server describes it: what to show, where it links and what to report.
 */
public class KasAdNode
{
	public String adAppDesc = "";
	public String adAppIcon = "";
	public String adAppImage = "";
	public String adAppName = "";
	public String adAppPackage = "";
	public String adId = "";
	public String adName = "";
	public String adType = "";
	public String adUrl = "";
	public String advertId = "";
	public String advertImg = "";
	public String advertText = "";
	public String advertType = "";
	public String cTrack = "";
	public String callbackUrl = "";
	public String clickUrl = "";
	public String fillingSdk = "";
	public String format = "";
	public String h5Url = "";
	public String htmlData = "";
	public String htmlSnippet = "";
	public String imageUrl = "";
	public String linkType = "";
	public String linkUrl = "";
	public String mediaUrl = "";
	public String multiClickFlag = "";
	public String refreshFlag = "";
	public String showUrl = "";
	public String thirdIcon = "";
	public String thirdIconUrl = "";
	public String type = "";
	public String vTrack = "";
	public String webUrl = "";
}
