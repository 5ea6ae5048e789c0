/*
 * Flat record of one source of a video, since the same video may have several. Every field is a
 * String that starts empty.
 */
package com.jalvebex.video.datastruct;

/**
 * @ClassName: SourceInfo
 * @Description: 资源，相同的视频可能有多种资源
 */
public class SourceInfo {
	public String author = "";
	public String count = "";
	public String h5Duration = "";
	public String h5Url = "";
	public String h5WebUrl = "";
	public String hidden = "";
	public String iconName = "";
	public String id = "";
	public String label = "";
	public String link = "";
	public String optionId = "";
	public String optionName = "";
	public String optionUri = "";
	public String optionWebUri = "";
	public String pageUri = "";
	public String playType = "";
	public String resolution = "";
	public String sdi = "";
	public String sdiOnServer = "";
	public String site = "";
	public String siteName = "";
	public String source = "";
	public String sourceDownload = "";
	public String sourceName = "";
	/**
	 * Java names are case-sensitive, so this field and sourceName hold independent values.
	 */
	public String sourcename = "";
	public String uid = "";
	public String uri = "";
	public String webUri = "";
	/**
	 * Independent of webUri, since the names differ in case only.
	 */
	public String weburi = "";
	public String name="";
	public String url="";
	public String format="";
	public String size="";
	/** The kind of source, as the player names and icons it. */
	public String sourceType = "";
	public String type = "";
}
