package com.jalvebex.video.download;

/**
 * What DownloadUtils.prepareDownloadFile hands back: the "[=]"-joined path list of the files to
 * write and their base name, or null for both with the failing status (492 no storage, 497 no
 * space); status is 0 when the files are ready.
 */
public class DownloadFileInfo
{
	public String filename;
	public String baseName;
	public int status;

	public DownloadFileInfo(String filename, String baseName, int status)
	{
		this.filename = filename;
		this.baseName = baseName;
		this.status = status;
	}
}
