/*
 * Holds one picture entry's strings, each starting empty; picUrl and pictureUrl, picDesc and
 * pictureDesc, and nickname and userNickname are separate fields.
 */
package com.jalvebex.video.datastruct;

/**
 * mainpage watchpicture setup
 */
public class WatchPicture {
	public String nickname = "";
	public String picDesc = "";
	public String picUrl = "";
	public String pictureDesc = "";
	public String pictureUrl = "";
	public String playTime = "";
	public String userNickname = "";
	public String title = "";
	public String image = "";
	public String url = "";
	public String link = "";

}
