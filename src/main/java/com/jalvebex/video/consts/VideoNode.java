/*
 * Holds one video's data as public fields that callers set and read directly, with no logic beyond
 * a copying constructor. The album-video store reads a subset of these fields from its table
 * columns and writes a subset back, so only that subset survives a round trip through its
 * database.
 */
package com.jalvebex.video.consts;

public class VideoNode {
	//row id of the node in its table
	public int id;
	//video title
	public String title;
	public String subtitle;
	public String label;
	//video duration
	public long duration;
	public String alias;
	/**
	 * Stored in the album-video table's "description" column; insertNode leaves that column unset
	 * when this is null.
	 */
	public String description;

	public String posterUri;
	/**
	 * Stored in the "thumbnailuri" column; thumbnailPath below is not read back by buildNode.
	 */
	public String thumbnailUri;
	public String thumbnailPath;
	//url
	public String uri;
	public String localPath;
	/**
	 * Kept as text in the album-video table's "sdi" column and read back with getString.
	 */
	public String sdi;
	public String videoIdText;
	public String releaseDate;
	public String cid;
	public String format;
	public String resolution;
	public String actors;
	public String directors;
	public String region;
	public String type;
	public String area;
	public int totalNum;
	/**
	 * Stored in the "weburi" column, both by insertNode and by insertVideoList.
	 */
	public String webUri;
	public String sdiOnServer;
	public int hd;
	public String author;
	public String album;
	public String category;
	public String director;
	public long fileSize;
	public long lastModified;
	public int quality;
	/**
	 * insertNode writes this only when it is greater than 0, so 0 or a negative value leaves the
	 * "uploadtime" column unset.
	 */
	public long uploadTime;
	public long publishTime;
	public int status;
	/**
	 * Written to the "resumepos" column only when positive, and read back from it by buildNode.
	 */
	public long resumePos;
	public int sourceType;
	/**
	 * buildNode does not take this from a column; it fills it from Global.getSource() for each
	 * node it builds.
	 */
	public String source;
	//indicate the watched times
	public int viewCount;

	public int method;
	public int state;
	/**
	 * Stored in the "videoid" column, which the album-video table declares as TEXT; insertNode
	 * writes it only when above 0, and buildNode reads it back with getInt.
	 */
	public int videoId;
	public int progress;
	public long totalBytes;
	/**
	 * Stored in the "albumid" TEXT column under the same rule as videoId: written only when above
	 * 0 and read back with getInt.
	 */
	public int albumId;
	/** A local video's file and what its metadata says: frame size, frames a second, bits a second, and 1 when it has a picture. */
	public String filePath;
	public int width;
	public int height;
	public int fps;
	public int bitrate;
	public int hasVideo;

	/*
	 * The inbox, outbox, search, online and album lists and the player fill and read these.
	 */
	public String pageUri;
	public String thumbUri;
	public String thumbPath;
	public String receiveFrom;
	public String vid;
	public String vidOnServer;
	public String mimeType;
	public String multiDuration;
	public String downloadDbUri;
	public String path;
	public String siteName;
	public String sourceUri;
	public String downloadPath;
	public String thumbnailUrl;
	public String pageUrl;
	public String site;
	public String mstrHd;
	public String url;
	public String webSite;
	public String webSiteName;
	public String videoIds;
	public String genre;
	public String synopsis;
	public String shareUrl;
	public String dataPath;
	public String data;
	public String recipients;
	public String shareSource;
	public String sendTo;
	public String name;
	public String taskInfo;
	public String videoSource;
	public String durationText;
	public String secondaryPath;
	public String videoUrl;
	public String webUrl;
	public String shareSites;
	public String origin;
	public String sourceTag;
	public String fileExtension;
	public String uploadDate;
	public String shareSourceDbId;
	public String playUri;
	public String remotePath;
	public String extraInfo;
	public String mvArtist;
	public String mvInfo;
	public String localUri;
	public long currentBytes;
	public long size;
	public long transferredSize;
	public long time;
	public long dateModified;
	public long bucketId;
	public long resumePosition;
	public int episodeCount;
	public int localDuration;
	public int flag;
	public int shareState;
	public int vidNumber;
	public int albumCount;
	public int mid;
	public int downloadStatus;

	public VideoNode()
	{
	}

	/**
	 * Builds a copy of node. node must not be null, because the first read of node.id would throw
	 * a NullPointerException. Java strings are immutable, so the copy reads the same values
	 * whether a field gets a fresh String or shares the reference. Reassigning a field on either
	 * node afterwards does not affect the other.
	 */
	public VideoNode(VideoNode node)
	{
		id=node.id;
		filePath=node.filePath;
		width=node.width;
		height=node.height;
		fps=node.fps;
		bitrate=node.bitrate;
		hasVideo=node.hasVideo;

		// The null check is needed because new String with a null argument throws a
		// NullPointerException; a null field therefore stays null in the copy.
		if (null!=node.title)
		{
			title = new String(node.title);
		}

		if (null!=node.subtitle)
		{
			subtitle = new String(node.subtitle);
		}

		if (null!=node.label)
		{
			label = new String(node.label);
		}
		duration=node.duration;

		if (null!=node.alias)
		{
			alias = new String(node.alias);
		}

		if (null!=node.description)
		{
			description = new String(node.description);
		}

		if (null!=node.posterUri)
		{
			posterUri = new String(node.posterUri);
		}

		if (null!=node.localPath)
		{
			localPath = new String(node.localPath);
		}
		fileSize=node.fileSize;
		lastModified=node.lastModified;

		if (null!=node.author)
		{
			author = new String(node.author);
		}

		if (null!=node.album)
		{
			album = new String(node.album);
		}

		if (null!=node.category)
		{
			category = new String(node.category);
		}

		if (null!=node.director)
		{
			director = new String(node.director);
		}
		quality=node.quality;

		if (null!=node.format)
		{
			format = new String(node.format);
		}

		if (null!=node.thumbnailUri)
		{
			thumbnailUri = new String(node.thumbnailUri);
		}

		if (null!=node.thumbnailPath)
		{
			thumbnailPath = new String(node.thumbnailPath);
		}

		if (null!=node.uri)
		{
			uri = new String(node.uri);
		}

		if (null!=node.sdi)
		{
			sdi = new String(node.sdi);
		}

		if (null!=node.videoIdText)
		{
			videoIdText = new String(node.videoIdText);
		}
		publishTime=node.publishTime;
		uploadTime=node.uploadTime;

		if (null!=node.region)
		{
			region = new String(node.region);
		}

		if (null!=node.actors)
		{
			actors = new String(node.actors);
		}

		if (null!=node.directors)
		{
			directors = new String(node.directors);
		}
		totalNum=node.totalNum;

		if (null!=node.webUri)
		{
			webUri = new String(node.webUri);
		}
		albumId=node.albumId;
		hd=node.hd;

		if (null!=node.releaseDate)
		{
			releaseDate = new String(node.releaseDate);
		}

		if (null!=node.area)
		{
			area = new String(node.area);
		}

		if (null!=node.type)
		{
			type = new String(node.type);
		}

		if (null!=node.cid)
		{
			cid = new String(node.cid);
		}

		if (null!=node.resolution)
		{
			resolution = new String(node.resolution);
		}
		sourceType=node.sourceType;
		state=node.state;
		method=node.method;
		status=node.status;
		progress=node.progress;
		totalBytes=node.totalBytes;
		videoId=node.videoId;
		resumePos=node.resumePos;
		viewCount=node.viewCount;

		if (null!=node.sdiOnServer)
		{
			sdiOnServer = new String(node.sdiOnServer);
		}

		if (null!=node.source)
		{
			source = new String(node.source);
		}
		// From here each field is assigned by reference, nulls included, so no null checks are
		// needed.
		pageUri=node.pageUri;
		thumbUri=node.thumbUri;
		thumbPath=node.thumbPath;
		receiveFrom=node.receiveFrom;
		vid=node.vid;
		vidOnServer=node.vidOnServer;
		mimeType=node.mimeType;
		multiDuration=node.multiDuration;
		downloadDbUri=node.downloadDbUri;
		path=node.path;
		siteName=node.siteName;
		sourceUri=node.sourceUri;
		downloadPath=node.downloadPath;
		thumbnailUrl=node.thumbnailUrl;
		pageUrl=node.pageUrl;
		site=node.site;
		mstrHd=node.mstrHd;
		url=node.url;
		webSite=node.webSite;
		webSiteName=node.webSiteName;
		videoIds=node.videoIds;
		genre=node.genre;
		synopsis=node.synopsis;
		shareUrl=node.shareUrl;
		dataPath=node.dataPath;
		data=node.data;
		recipients=node.recipients;
		shareSource=node.shareSource;
		sendTo=node.sendTo;
		name=node.name;
		taskInfo=node.taskInfo;
		videoSource=node.videoSource;
		durationText=node.durationText;
		secondaryPath=node.secondaryPath;
		videoUrl=node.videoUrl;
		webUrl=node.webUrl;
		shareSites=node.shareSites;
		origin=node.origin;
		sourceTag=node.sourceTag;
		fileExtension=node.fileExtension;
		uploadDate=node.uploadDate;
		shareSourceDbId=node.shareSourceDbId;
		playUri=node.playUri;
		remotePath=node.remotePath;
		extraInfo=node.extraInfo;
		mvArtist=node.mvArtist;
		mvInfo=node.mvInfo;
		currentBytes=node.currentBytes;
		size=node.size;
		transferredSize=node.transferredSize;
		time=node.time;
		dateModified=node.dateModified;
		bucketId=node.bucketId;
		resumePosition=node.resumePosition;
		episodeCount=node.episodeCount;
		localDuration=node.localDuration;
		flag=node.flag;
		shareState=node.shareState;
		vidNumber=node.vidNumber;
		albumCount=node.albumCount;
		mid=node.mid;
		localUri=node.localUri;
		downloadStatus=node.downloadStatus;
	}
}
