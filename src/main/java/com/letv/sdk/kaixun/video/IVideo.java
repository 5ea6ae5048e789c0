package com.letv.sdk.kaixun.video;

/**
 * The video that a partner app hands to the player (LetvSdk.startPlay) and gets back in each
 * BDVideoPartner event: what to play, where playback stands, and what the player learnt of it.
 * Times are in seconds.
 */
public class IVideo
{
	/** playType/type: play by video id, play a given file or address, or a download was resolved. */
	public static final int TYPE_VIDEO = 0;
	public static final int TYPE_URL = 1;
	public static final int TYPE_DOWNLOAD = 2;

	public long vid;
	public long aid;
	public int playType = TYPE_VIDEO;
	public int type = TYPE_VIDEO;
	public long currentTime;
	public long duration;
	public long totalTime;
	public boolean screenSwitchEnabled;
	public boolean downloadable = true;
	public String name;
	public String title;
	public String localPath;
	public String localUrl;
	public String playUrl;
	public String downloadUrl;
	public String version;
	public String banner;
	public String score;
	public String status;
	public String year;
	public String alias;
	public String logo;
}
