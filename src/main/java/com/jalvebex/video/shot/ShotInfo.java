package com.jalvebex.video.shot;

/**
 * A screen shot (or a gif) taken from a video, and where it was shared.
 */
public class ShotInfo
{
	public String albumId = "";
	public String author = "";
	public String content = "";
	public String desc = "";
	public String description = "";
	public String downloadUrl = "";
	public String extraId = "";
	public String extraInfo = "";
	public String filePath = "";
	public String format = "";
	public String imageUrl = "";
	public int index;
	public String itemType = "";
	public String liveId = "";
	public String liveType = "";
	public String mAuthor = "";
	public String mChannelID = "";
	public String mID = "";
	public String mName = "";
	public String name = "";
	public String note = "";
	public String origHead = "";
	public String origHeadPath = "";
	public String pSuffix = "";
	public String pUrl = "";
	public String picDesc = "";
	public String pictureId = "";
	public String pid = "";
	public long playTime;
	public long position;
	public String reserved1 = "";
	public String reserved2 = "";
	public boolean selected;
	public String shotDesc = "";
	public String shotId = "";
	public int shotIndex;
	public String signName = "";
	public String sourceId = "";
	public String sourceType = "";
	public String sourceUrl = "";
	public int state;
	public int status;
	public String subtitle = "";
	public String suffix = "";
	public String thumbUrl = "";
	public String thumbnailPath = "";
	public String title = "";
	public String topicId = "";
	public String url = "";
	public String videoId = "";
	public String videoTitle = "";
	public String videoType = "";
	public String videoUrl = "";
	public String gifPath = "";

	public ShotInfo()
	{
	}

	/**
	 * A copy that shares the source's strings and sub-objects but has its own lists.
	 */
	public ShotInfo(ShotInfo src)
	{
		this.albumId = src.albumId;
		this.author = src.author;
		this.content = src.content;
		this.desc = src.desc;
		this.description = src.description;
		this.downloadUrl = src.downloadUrl;
		this.extraId = src.extraId;
		this.extraInfo = src.extraInfo;
		this.filePath = src.filePath;
		this.format = src.format;
		this.imageUrl = src.imageUrl;
		this.index = src.index;
		this.itemType = src.itemType;
		this.liveId = src.liveId;
		this.liveType = src.liveType;
		this.mAuthor = src.mAuthor;
		this.mChannelID = src.mChannelID;
		this.mID = src.mID;
		this.mName = src.mName;
		this.name = src.name;
		this.note = src.note;
		this.origHead = src.origHead;
		this.origHeadPath = src.origHeadPath;
		this.pSuffix = src.pSuffix;
		this.pUrl = src.pUrl;
		this.picDesc = src.picDesc;
		this.pictureId = src.pictureId;
		this.pid = src.pid;
		this.playTime = src.playTime;
		this.position = src.position;
		this.reserved1 = src.reserved1;
		this.reserved2 = src.reserved2;
		this.selected = src.selected;
		this.shotDesc = src.shotDesc;
		this.shotId = src.shotId;
		this.shotIndex = src.shotIndex;
		this.signName = src.signName;
		this.sourceId = src.sourceId;
		this.sourceType = src.sourceType;
		this.sourceUrl = src.sourceUrl;
		this.state = src.state;
		this.status = src.status;
		this.subtitle = src.subtitle;
		this.suffix = src.suffix;
		this.thumbUrl = src.thumbUrl;
		this.thumbnailPath = src.thumbnailPath;
		this.title = src.title;
		this.topicId = src.topicId;
		this.url = src.url;
		this.videoId = src.videoId;
		this.videoTitle = src.videoTitle;
		this.videoType = src.videoType;
		this.videoUrl = src.videoUrl;
		this.gifPath = src.gifPath;
	}
}
