package com.jalvebex.video.download;

import java.util.List;

/**
 * One row of the downloads table (SQLite_Download) as DownloadService keeps it in memory and
 * hands it to a download thread. Several columns carry values unrelated to their names (see
 * DBManager_Download): the row's columns fill the fields under the names the threads read.
 */
public class DownloadInfo
{
	public enum DownloadStatus
	{
		DOWNLOAD_STATUS_RUNNING,
		DOWNLOAD_STATUS_PAUSE_MANUAL,
		DOWNLOAD_STATUS_COMPLETE
	}

	public int id;
	public String uri;
	public int entity;
	public int noIntegrity;
	public String downloadDbUri;
	public String otaUpdate;
	public String hint;
	public String filePath;
	public String mimeType;
	public int destination;
	public int visibility;
	public int control;
	public int status;
	public int numFailed;
	public int retryAfter;
	public int redirectCount;
	public long lastMod;
	public String notificationExtras;
	public String cookies;
	public String userAgent;
	public String referer;
	public int totalBytes;
	public int currentBytes;
	public String etag;
	public String mediaScanned;
	public String account;
	public int currentSeg;
	public int totalSeg;
	public String multiDuration;
	public String vidOnServer;
	public String sdiOnServer;
	public String pageUri;
	public String thumbUri;
	public int duration;
	public String webUri;
	public String noSystem;
	public String hd;

	/** Set by DownloadService when it starts a thread, cleared by the thread when it exits. */
	public boolean threadStarted = false;
	public DownloadStatus downloadStatus;

	// The names the download threads and the task file read, taken from the row's columns.
	public int method;
	public String fileName;
	public String title;
	public String folderName;
	public String storageType;
	public String videoId;
	public String videoParam;
	public String parseOption;
	public String sourceId;
	public int times;
	public String reference;
	public String playInfo;
	public String url;
	public String realUrl;
	public String thumbnail;
	public String sourceName;
	public String source;
	public String category;
	public String episode;
	public String resolution;
	public String appInfo;
	public String extraInfo;
	public String note;
	public int totalSize;
	public int downloadedSize;
	public int position;

	// The P2P and engine threads' names for the same row.
	public String itemId;
	public String backupUri;
	public int bitrate;
	public String statFlag;
	public String sourceInfo;
	public List<String> selectedIds;
	public String videoUrl;
	public String videoSource;
	public String parseType;
	public String savePath;
	public int startPosition;
	public String backendTag;
	public String definition;
	public List<String> supportedIds;
	public String fileType;
	public String adapterLink;

	public DownloadInfo(int id, String uri, int entity, int noIntegrity, String downloadDbUri, String otaUpdate,
			String hint, String filePath, String mimeType, int destination, int visibility, int control, int status,
			int numFailed, int retryAfter, int redirectCount, long lastMod, String notificationExtras, String cookies,
			String userAgent, String referer, int totalBytes, int currentBytes, String etag, String mediaScanned,
			String account, int currentSeg, int totalSeg, String multiDuration, String vidOnServer, String sdiOnServer,
			String pageUri, String thumbUri, int duration, String webUri, String noSystem, String hd)
	{
		this.id = id;
		this.uri = uri;
		this.entity = entity;
		this.noIntegrity = noIntegrity;
		this.downloadDbUri = downloadDbUri;
		this.otaUpdate = otaUpdate;
		this.hint = hint;
		this.filePath = filePath;
		this.mimeType = mimeType;
		this.destination = destination;
		this.visibility = visibility;
		this.control = control;
		this.status = status;
		this.numFailed = numFailed;
		this.retryAfter = retryAfter;
		this.redirectCount = redirectCount;
		this.lastMod = lastMod;
		this.notificationExtras = notificationExtras;
		this.cookies = cookies;
		this.userAgent = userAgent;
		this.referer = referer;
		this.totalBytes = totalBytes;
		this.currentBytes = currentBytes;
		this.etag = etag;
		this.mediaScanned = mediaScanned;
		this.account = account;
		this.currentSeg = currentSeg;
		this.totalSeg = totalSeg;
		this.multiDuration = multiDuration;
		this.vidOnServer = vidOnServer;
		this.sdiOnServer = sdiOnServer;
		this.pageUri = pageUri;
		this.thumbUri = thumbUri;
		this.duration = duration;
		this.webUri = webUri;
		this.noSystem = noSystem;
		this.hd = hd;

		// The thread writes method back as (method << 28) + retryAfter, the service reads the top
		// bits as redirectCount.
		this.method = redirectCount;
		this.fileName = filePath;
		this.title = hint;
		this.realUrl = uri;
		this.url = pageUri;
		this.playInfo = pageUri;
		this.thumbnail = thumbUri;
		this.totalSize = totalBytes;
		this.downloadedSize = currentBytes;
		// download_db_uri holds the album title, notificationextras the channel name, cookiedata
		// the source site and no_system the channel id (DBManager_Download.buildContentValues).
		this.category = downloadDbUri;
		this.sourceName = notificationExtras;
		this.source = cookies;
		this.reference = noSystem;
		this.times = entity;
		// The parser takes sdi, video key, web url and the server's video id.
		this.videoId = sdiOnServer;
		this.videoParam = pageUri;
		this.parseOption = webUri;
		this.sourceId = vidOnServer;
		this.resolution = hd;
		this.folderName = entity > 0 ? String.valueOf(entity) : String.valueOf(id);
		this.storageType = folderName;
		// The engine threads name the same values their own way.
		this.itemId = String.valueOf(id);
		this.backupUri = pageUri;
		this.sourceInfo = sdiOnServer;
		this.statFlag = noSystem;
		this.bitrate = entity;
		this.videoUrl = sdiOnServer;
		this.videoSource = pageUri;
		this.parseType = webUri;
		this.definition = hd;
		this.backendTag = noSystem;
		this.startPosition = entity;
		this.fileType = notificationExtras;
		this.adapterLink = cookies;
	}

	/**
	 * A row may get a thread when the network is up, the service is active, the user has neither
	 * paused (194) nor cancelled (490) it, and it has not finished or failed.
	 */
	public boolean isReadyToStart(boolean networkAvailable, boolean isActive)
	{
		if (!networkAvailable || !isActive)
		{
			return false;
		}
		if (control == 194 || control == 490)
		{
			return false;
		}
		return !DownloadUtils.isSuccessOrError(status) && !DownloadUtils.signal194(status);
	}
}
