/*
 * Stand-in for the Sohu/valsaro player SDK core (com.valsaro.player, a native player engine with its
 * own servers, which can't be had). It keeps what the project's com.valsaro.api facade hands it.
 */
package com.valsaro.player.net.entity;

/** One video's answer from the SDK's video server: its id, preview and the address of each definition. */
public class VideoDetail
{
	private long vid;
	private long previewVid;
	private String normalUrl, normalBackupUrl, highUrl, highBackupUrl, superUrl, superBackupUrl, originalUrl, originalBackupUrl;

	public long getVid() { return vid; }
	public long getPreviewVid() { return previewVid; }
	public String getNormalUrl() { return normalUrl; }
	public String getNormalBackupUrl() { return normalBackupUrl; }
	public String getHighUrl() { return highUrl; }
	public String getHighBackupUrl() { return highBackupUrl; }
	public String getSuperUrl() { return superUrl; }
	public String getSuperBackupUrl() { return superBackupUrl; }
	public String getOriginalUrl() { return originalUrl; }
	public String getOriginalBackupUrl() { return originalBackupUrl; }
}
