package com.jalvebex.video.datastruct;

/**
 * mainpage watchpicture setup
 */
public class WatchPicture {
	/**
	 * All four fields start as empty strings and stay non-null unless assigned null.
	 */
	public String title = "";
	public String image = "";
	public String url = "";
	public String link = "";

}
