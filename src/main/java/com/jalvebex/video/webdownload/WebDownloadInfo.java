package com.jalvebex.video.webdownload;

import java.io.File;

/**
 * One file being fetched by WebDownloadService: its notification id (the url's hash), the url,
 * the title shown, the file it ends in, and its status as kept in the preferences (122 waiting,
 * 123 downloading, 130 done, 125 cancelled, 120 failed).
 */
public class WebDownloadInfo
{
	public int id;
	public String url;
	public String title;
	public File file;
	public int status;
	private boolean showNotification = true;

	public WebDownloadInfo(int id, String url, String title, File file, int status)
	{
		this.id = id;
		this.url = url;
		this.title = title;
		this.file = file;
		this.status = status;
	}

	public boolean isShowNotification()
	{
		return showNotification;
	}

	public void setShowNotification(boolean showNotification)
	{
		this.showNotification = showNotification;
	}
}
