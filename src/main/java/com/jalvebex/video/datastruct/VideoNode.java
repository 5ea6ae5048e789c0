/*
 * Carries one video's data as public fields that callers read and write directly, with no checks
 * on values. The m-prefixed fields near the top and the plainly named ones further down are stored
 * separately, so a value set under one name is not seen under another. The copy constructor builds
 * a node from another field by field, sharing its lists and MatchItem objects.
 * useFirstSourceForDownload moves sdi, webUri and uri into m-prefixed fields, and toString renders
 * part of the m-prefixed group as one string.
 */
package com.jalvebex.video.datastruct;

import java.util.ArrayList;

import com.jalvebex.video.sns.SiteInfo;

/**
 * 视频契约类
 * 
 *         此类为传递视频的契约类
 */
public class VideoNode {
    /**
     * These fields have no initializers except the four ints below, so numbers start at 0 and
     * strings and objects at null until a caller sets them.
     */
    public int miId;
    public String mstrTitle;
    public String mstrMimeType;
    /**
     * A long; mH5Duration and h5Duration are ints, so a value past Integer.MAX_VALUE fits only
     * here or in duration.
     */
    public long mlDuration;
    public String mstrMultiDuration;
    public String mstrDescription;
    public String mstrCtTitle;
    public String mstrTime;
    /**
     * Both are longs; the counters totalBytes and downloadedBytes further down are separate, and
     * nothing in this class derives one pair from the other.
     */
    public long mlTotal_bytes;
    public long mlCurrent_bytes;
    /**
     * Declared int, unlike the long byte counts above; toString prints them under the labels
     * mTotalSeg and mCurrentSeg.
     */
    public int mlTotalSeg;
    public int mlCurrentSeg;
    public String mstrPath;
    public String mstrReceiveFrom;
    public int miStatus;
    public String mstrAlbumTitle;
    /**
     * mstrThumbUri and mstrThumbPath are two of many thumbnail fields; thumbUrl, thumbPath,
     * thumbnail, thumbnailPath, thumbnailUri, thumbnailUrl, albumThumbnail, albumThumbnailUrl and
     * mAlbumThumb are all separate, so a reader must use the one its writer filled.
     */
    public String mstrThumbUri;
    public String mstrThumbPath;
    public String mstrRemotePageUri;
    /**
     * With mstrWebUri, mstrRemotePageUri and mstrRemotePlayUri, overwritten by
     * useFirstSourceForDownload from sdi, webUri and uri.
     */
    public String mstrSdiOnServer;
    public String mstrRemotePlayUri;
    public long mlAddDate;
    public int mVideoIndex;
    public String mstrWebUri;

    public int miBitrate;
    public int miVideoWidth;
    public int miVideoHeight;
    public int miFps;
    public int miHasVideo;
    public long miBucketId;
    public int mAlbumID;
    public int mTotalNum;
    public int mActualNum;
    /**
     * mVideoResumePos and playPosition are both longs kept apart; a copy carries each without
     * linking them.
     */
    public long mVideoResumePos;
    public int mVideoID;
    /**
     * mViewCount and viewCount are separate ints and playCount is a String, so a count written to
     * one is not seen through the others.
     */
    public int mViewCount;
    public int mNodePageNum;
    public String mstrVideoFormat;
    public String mstrHd;
    public String reservedText;
    /**
     * These four start at an explicit 0, the same as the Java default; being ints, the copy
     * constructor copies them without any null test.
     */
    public int level = 0;
    public int quality = 0;
    public int language = 0;
    public int reservedValue = 0;
    public String category;
    public String tags;
    public int rating;
    public String coverUrl;
    public String director;
    public String mAlbumThumb;
    public String actors;
    /**
     * mPlaytype and playType differ by the case of one letter and are distinct ints; assigning one
     * never changes the other.
     */
    public int mPlaytype;
    /**
     * The same holds for mH5Duration with h5Duration and mH5weburl with h5WebUrl.
     */
    public int mH5Duration;
    public String mH5weburl;
    public int mPlayable;
    public int mDownloadable;
    public String mSummary;
    public String sourceFormat;
    /**
     * Separate from matchItem and liveInfo, the other MatchItem fields; a copy shares all three
     * objects with its source rather than duplicating them.
     */
    public MatchItem match;
    /**
     * Starts null, unlike the lists in the other classes of this package, so callers must test it
     * before iterating; a copy shares this same list object.
     */
    public ArrayList<SourceInfo> sources = null;

    public String lastUpdate;
    public String channelId;
    public String channelName;
    public String sourceSite;
    public String ownerId;
    public String extra;
    
    /** 第几集*/
    public String episode;
    /** 分享链接*/
    public String shareUrl;
    /** 发布时间*/
    public String publishDate;
    public String collectionId;//合集id

    /*
     * The names that the list, detail, download and database code use. Several stand beside an
     * older field for the same value (albumId and mAlbumID, ...): each caller
     * reads the one it writes.
     */
    public int actualNum;
    public int albumId;
    public int albumIndex;
    public int bitrate;
    public int cacheState;
    public int categoryId;
    public int childId;
    public int download;
    public int downloadFlag;
    public int downloadStatus;
    public int downloadSpeed;
    /**
     * An int, while episode above is a String; neither is derived from the other.
     */
    public int episodeCount;
    public int episodeFlag;
    public int fps;
    public int h5Duration;
    public int hasNext;
    public int hasPrevious;
    public int hasVideo;
    public int height;
    /**
     * An int, while the ids in Category and TopicItem are strings; nothing here converts between
     * them.
     */
    public int id;
    public int index;
    public int itemId;
    public int liveType;
    public int mPayFlag;
    public int miRecord;
    public int otherId;
    public int packageId;
    public int page;
    public int pageIndex;
    public int pageNo;
    public int payType;
    public int play;
    public int playState;
    public int playStatus;
    public int playType;
    public int position;
    public int segmentCount;
    public int segmentIndex;
    public int state;
    /**
     * status, state, playState, playStatus, subStatus and downloadStatus are distinct ints beside
     * miStatus; nothing in this class sets one from another.
     */
    public int status;
    public int subStatus;
    public int topicId;
    public int totalCount;
    public int totalNum;
    public int typeOneItemId;
    /**
     * Independent of mVideoIndex: setting videoIndex = 3 on a new node leaves mVideoIndex at 0.
     */
    public int videoIndex;
    public int viewCount;
    public int width;
    /**
     * Declared long, so values beyond the int range fit; toString prints none of them.
     */
    public long bucketId;
    public long createTime;
    public long dateModified;
    public long duration;
    public long fileSize;
    public long downloadedBytes;
    public long totalBytes;
    public long playPosition;
    public String albumThumbnail;
    public String albumThumbnailUrl;
    public String albumTitle;
    public String albumType;
    public String alias;
    public String author;
    public String badCount;
    public String categoryName;
    public String categoryTitle;
    public String cid;
    public String cloudStatus;
    public String cloudUrl;
    public String ctTitle;
    public String description;
    public String detail;
    public String durationText;
    public String extension;
    public String favoriteDesc;
    public String filePath;
    public String format;
    public String goodCount;
    public String h5WebUrl;
    public String hd;
    public String imageUrl;
    public String itemScore;
    public String itemStatus;
    public String itemTitle;
    public String itemType;
    public String length;
    public String mainId;
    public String mode;
    /**
     * A second channel-name string beside channelName; the copy constructor carries both, each
     * unchecked.
     */
    public String mstrChannelName;
    public String name;
    public String newFlag;
    public String note;
    public String onlineAddr;
    public String openPay;
    public String originUrl;
    public String pageUrl;
    public String path;
    public String playCount;
    public String playFlag;
    public String playUrl;
    public String players;
    public String remark;
    public String resolution;
    public String rewordText;
    public String rewordsCount;
    public String score;
    public String sdi;
    /**
     * sdi feeds mstrSdiOnServer in useFirstSourceForDownload; sdiOnServer is another string that
     * method leaves alone.
     */
    public String sdiOnServer;
    public String servInfo;
    public String showMode;
    public String site;
    public String siteId;
    public String siteName;
    public String snsType;
    public String source;
    public String sourceDir;
    public String sourceId;
    public String sourceName;
    public String sourceType;
    public String sourceUrl;
    public String subType;
    public String subtitle;
    public String summary;
    public String tag;
    public String thumbFileName;
    public String thumbPath;
    public String thumbUrl;
    public String thumbnail;
    public String thumbnailPath;
    public String thumbnailUri;
    public String thumbnailUrl;
    public String topicTitle;
    public String topicType;
    public String type;
    public String uid;
    public String updateCount;
    public String updateDay;
    /**
     * updateTime, updated, updateDay and lastUpdate are four unrelated strings; this class neither
     * parses nor compares them.
     */
    public String updateTime;
    public String updated;
    public String uploadDate;
    public String uploadTime;
    /**
     * uri and webUri are inputs to useFirstSourceForDownload; set them before that call, or on a
     * fresh node its targets become null.
     */
    public String uri;
    public String videoType;
    public String webUri;
    /**
     * These lists and matchItem start null; the copy constructor passes the same objects to the
     * new node, so changes through either node show in both.
     */
    public ArrayList<String> comeFromList;
    public ArrayList<SiteInfo> sites;
    public ArrayList<SourceInfo> sourceList;
    public MatchItem matchItem;
    /** The category lists read these: group and date headers, live matches, subjects and badges. */
    public String dateText;
    public String groupKey;
    public String info;
    public String liveFlag;
    public String nodeType;
    public String selfMade;
    public String subjectType;
    public String mItemType;
    public int indexInPage;
    public int thumbType;
    public int verifyFlag;
    public int mSourceType;
    public MatchItem liveInfo;
    /** The kind of thing shared when this node is shared (the share screen's class). */
    public int shareClass;
    /** A search row's or a video page's first source (sdi, webUri, uri) under the names the download table writes. */
    public void useFirstSourceForDownload() {
        // Overwrites all four targets even when a source is null; with uri = "u", both
        // mstrRemotePageUri and mstrRemotePlayUri become "u", and a null webUri sets mstrWebUri to
        // null.
        mstrSdiOnServer = sdi;
        mstrWebUri = webUri;
        mstrRemotePageUri = mstrRemotePlayUri = uri;
    }

    /**
     * Throws NullPointerException when node is null, at its first read. The string tests below
     * leave a field null when the source's is null, which the new field already holds, so they
     * give the same result as a direct copy.
     */
    public VideoNode(VideoNode node) {

        this.miId = node.miId;
        if (node.mstrTitle != null)
            this.mstrTitle = node.mstrTitle;
        if (node.mstrMimeType != null)
            this.mstrMimeType = node.mstrMimeType;

        this.mlDuration = node.mlDuration;
        if (node.mstrMultiDuration != null)
            this.mstrMultiDuration = node.mstrMultiDuration;
        if (node.mstrDescription != null)
            this.mstrDescription = node.mstrDescription;
        if (node.mstrCtTitle != null)
            this.mstrCtTitle = node.mstrCtTitle;
        if (node.mstrTime != null)
            this.mstrTime = node.mstrTime;

        this.mlTotal_bytes = node.mlTotal_bytes;
        this.mlCurrent_bytes = node.mlCurrent_bytes;
        
        this.mlTotalSeg = node.mlTotalSeg;
        this.mlCurrentSeg = node.mlCurrentSeg;
        
        if (node.mstrPath != null)
            this.mstrPath = node.mstrPath;
        if (node.mstrReceiveFrom != null)
            this.mstrReceiveFrom = node.mstrReceiveFrom;

        this.miStatus = node.miStatus;
        if (node.mstrAlbumTitle != null)
            this.mstrAlbumTitle = node.mstrAlbumTitle;

        if (node.mstrThumbUri != null)
            this.mstrThumbUri = node.mstrThumbUri;
        if (node.mstrThumbPath != null)
            this.mstrThumbPath = node.mstrThumbPath;
        if (node.mstrRemotePageUri != null)
            this.mstrRemotePageUri = node.mstrRemotePageUri;
        if (node.mstrSdiOnServer != null)
            this.mstrSdiOnServer = node.mstrSdiOnServer;
        if (node.mstrRemotePlayUri != null)
            this.mstrRemotePlayUri = node.mstrRemotePlayUri;

        this.mlAddDate = node.mlAddDate;
        this.mVideoIndex = node.mVideoIndex;

        if (node.mstrWebUri != null)
            this.mstrWebUri = node.mstrWebUri;

        // From here the int and long fields are copied straight, since they cannot be null.
        this.mAlbumID = node.mAlbumID;
        this.mTotalNum = node.mTotalNum;
        this.mActualNum = node.mActualNum;
        this.miBitrate = node.miBitrate;
        this.miVideoWidth = node.miVideoWidth;
        this.miVideoHeight = node.miVideoHeight;
        this.miFps = node.miFps;
        this.miHasVideo = node.miHasVideo;
        this.mVideoID = node.mVideoID;
        this.mVideoResumePos = node.mVideoResumePos;
        this.mViewCount = node.mViewCount;
        this.miBucketId = node.miBucketId;
        this.mNodePageNum = node.mNodePageNum;

        if (node.mstrVideoFormat != null)
            this.mstrVideoFormat = node.mstrVideoFormat;
        if (node.mstrHd != null)
            this.mstrHd = node.mstrHd;
        // Copied without tests, as are actors and every field from sources on; null values simply
        // carry over.
        this.level = node.level;
        this.quality = node.quality;
        this.language = node.language;
        this.reservedValue = node.reservedValue;
        this.reservedText = node.reservedText;

        if (node.category != null)
            this.category = node.category;
        if (node.tags != null)
            this.tags = node.tags;
        this.rating = node.rating;
        if (node.coverUrl != null)
            this.coverUrl = node.coverUrl;
        if (node.director != null)
            this.director = node.director;
        if (node.mAlbumThumb != null)
            this.mAlbumThumb = node.mAlbumThumb;
        this.actors = node.actors;

        // Shares the source's list: the two nodes then hold one ArrayList, so clearing or adding
        // through one node changes the other.
        this.sources = node.sources;
        this.mPlaytype = node.mPlaytype;
        this.mH5Duration = node.mH5Duration;
        this.mH5weburl = node.mH5weburl;
        this.mPlayable = node.mPlayable;
        this.mDownloadable = node.mDownloadable;
        this.mSummary = node.mSummary;
        this.sourceFormat = node.sourceFormat;
        this.match = node.match;
        this.lastUpdate = node.lastUpdate;
        this.channelId = node.channelId;
        this.channelName = node.channelName;
        this.sourceSite = node.sourceSite;
        this.ownerId = node.ownerId;
        this.extra = node.extra;
        this.episode = node.episode;
        this.shareUrl = node.shareUrl;
        this.publishDate = node.publishDate;
        this.collectionId = node.collectionId;
        // The plainly named block is copied in declaration order; a field added to the class must
        // also be added here, or a copy leaves it at its default.
        this.actualNum = node.actualNum;
        this.albumId = node.albumId;
        this.albumIndex = node.albumIndex;
        this.bitrate = node.bitrate;
        this.cacheState = node.cacheState;
        this.categoryId = node.categoryId;
        this.childId = node.childId;
        this.download = node.download;
        this.downloadFlag = node.downloadFlag;
        this.downloadStatus = node.downloadStatus;
        this.downloadSpeed = node.downloadSpeed;
        this.episodeCount = node.episodeCount;
        this.episodeFlag = node.episodeFlag;
        this.fps = node.fps;
        this.h5Duration = node.h5Duration;
        this.hasNext = node.hasNext;
        this.hasPrevious = node.hasPrevious;
        this.hasVideo = node.hasVideo;
        this.height = node.height;
        this.id = node.id;
        this.index = node.index;
        this.itemId = node.itemId;
        this.liveType = node.liveType;
        this.mPayFlag = node.mPayFlag;
        this.miRecord = node.miRecord;
        this.otherId = node.otherId;
        this.packageId = node.packageId;
        this.page = node.page;
        this.pageIndex = node.pageIndex;
        this.pageNo = node.pageNo;
        this.payType = node.payType;
        this.play = node.play;
        this.playState = node.playState;
        this.playStatus = node.playStatus;
        this.playType = node.playType;
        this.position = node.position;
        this.segmentCount = node.segmentCount;
        this.segmentIndex = node.segmentIndex;
        this.state = node.state;
        this.status = node.status;
        this.subStatus = node.subStatus;
        this.topicId = node.topicId;
        this.totalCount = node.totalCount;
        this.totalNum = node.totalNum;
        this.typeOneItemId = node.typeOneItemId;
        this.videoIndex = node.videoIndex;
        this.viewCount = node.viewCount;
        this.width = node.width;
        this.bucketId = node.bucketId;
        this.createTime = node.createTime;
        this.dateModified = node.dateModified;
        this.duration = node.duration;
        this.fileSize = node.fileSize;
        this.downloadedBytes = node.downloadedBytes;
        this.totalBytes = node.totalBytes;
        this.playPosition = node.playPosition;
        this.albumThumbnail = node.albumThumbnail;
        this.albumThumbnailUrl = node.albumThumbnailUrl;
        this.albumTitle = node.albumTitle;
        this.albumType = node.albumType;
        this.alias = node.alias;
        this.author = node.author;
        this.badCount = node.badCount;
        this.categoryName = node.categoryName;
        this.categoryTitle = node.categoryTitle;
        this.cid = node.cid;
        this.cloudStatus = node.cloudStatus;
        this.cloudUrl = node.cloudUrl;
        this.ctTitle = node.ctTitle;
        this.description = node.description;
        this.detail = node.detail;
        this.durationText = node.durationText;
        this.extension = node.extension;
        this.favoriteDesc = node.favoriteDesc;
        this.filePath = node.filePath;
        this.format = node.format;
        this.goodCount = node.goodCount;
        this.h5WebUrl = node.h5WebUrl;
        this.hd = node.hd;
        this.imageUrl = node.imageUrl;
        this.itemScore = node.itemScore;
        this.itemStatus = node.itemStatus;
        this.itemTitle = node.itemTitle;
        this.itemType = node.itemType;
        this.length = node.length;
        this.mainId = node.mainId;
        this.mode = node.mode;
        this.mstrChannelName = node.mstrChannelName;
        this.name = node.name;
        this.newFlag = node.newFlag;
        this.note = node.note;
        this.onlineAddr = node.onlineAddr;
        this.openPay = node.openPay;
        this.originUrl = node.originUrl;
        this.pageUrl = node.pageUrl;
        this.path = node.path;
        this.playCount = node.playCount;
        this.playFlag = node.playFlag;
        this.playUrl = node.playUrl;
        this.players = node.players;
        this.remark = node.remark;
        this.resolution = node.resolution;
        this.rewordText = node.rewordText;
        this.rewordsCount = node.rewordsCount;
        this.score = node.score;
        this.sdi = node.sdi;
        this.sdiOnServer = node.sdiOnServer;
        this.servInfo = node.servInfo;
        this.showMode = node.showMode;
        this.site = node.site;
        this.siteId = node.siteId;
        this.siteName = node.siteName;
        this.snsType = node.snsType;
        this.source = node.source;
        this.sourceDir = node.sourceDir;
        this.sourceId = node.sourceId;
        this.sourceName = node.sourceName;
        this.sourceType = node.sourceType;
        this.sourceUrl = node.sourceUrl;
        this.subType = node.subType;
        this.subtitle = node.subtitle;
        this.summary = node.summary;
        this.tag = node.tag;
        this.thumbFileName = node.thumbFileName;
        this.thumbPath = node.thumbPath;
        this.thumbUrl = node.thumbUrl;
        this.thumbnail = node.thumbnail;
        this.thumbnailPath = node.thumbnailPath;
        this.thumbnailUri = node.thumbnailUri;
        this.thumbnailUrl = node.thumbnailUrl;
        this.topicTitle = node.topicTitle;
        this.topicType = node.topicType;
        this.type = node.type;
        this.uid = node.uid;
        this.updateCount = node.updateCount;
        this.updateDay = node.updateDay;
        this.updateTime = node.updateTime;
        this.updated = node.updated;
        this.uploadDate = node.uploadDate;
        this.uploadTime = node.uploadTime;
        this.uri = node.uri;
        this.videoType = node.videoType;
        this.webUri = node.webUri;
        this.comeFromList = node.comeFromList;
        this.sites = node.sites;
        this.sourceList = node.sourceList;
        this.matchItem = node.matchItem;
        this.dateText = node.dateText;
        this.groupKey = node.groupKey;
        this.info = node.info;
        this.liveFlag = node.liveFlag;
        this.nodeType = node.nodeType;
        this.selfMade = node.selfMade;
        this.subjectType = node.subjectType;
        this.mItemType = node.mItemType;
        this.indexInPage = node.indexInPage;
        this.thumbType = node.thumbType;
        this.verifyFlag = node.verifyFlag;
        this.mSourceType = node.mSourceType;
        // liveInfo, like match and matchItem, stays the same object as in the source node.
        this.liveInfo = node.liveInfo;
        this.shareClass = node.shareClass;
    }
    
    /**
     * Leaves every field at its declared default: 0 for numbers, null for strings, lists and
     * objects.
     */
    public VideoNode(){}

	/**
	 * Prints the fields from miId through mSummary except reservedText, level, quality, language,
	 * reservedValue, category, tags, rating, coverUrl, director and actors; sourceFormat, match,
	 * sources and every field declared after them are left out.
	 */
	@Override
	public String toString() {
		return "VideoNode [miId=" + miId + ", mstrTitle=" + mstrTitle
				+ ", mstrMimeType=" + mstrMimeType + ", mlDuration="
				+ mlDuration + ", mstrMultiDuration=" + mstrMultiDuration
				+ ", mstrDescription=" + mstrDescription + ", mstrCtTitle="
				+ mstrCtTitle + ", mstrTime=" + mstrTime + ", mlTotal_bytes="
				+ mlTotal_bytes + ", mlCurrent_bytes=" + mlCurrent_bytes
				+ ", mstrPath=" + mstrPath + ", mAlbumThumb=" + mAlbumThumb
				+ ", mstrReceiveFrom=" + mstrReceiveFrom + ", miStatus="
				+ miStatus + ", mstrAlbumTitle=" + mstrAlbumTitle
				+ ", mstrThumbUri=" + mstrThumbUri + ", mstrThumbPath="
				+ mstrThumbPath + ", mstrRemotePageUri=" + mstrRemotePageUri
				+ ", mstrSdiOnServer=" + mstrSdiOnServer
				+ ", mstrRemotePlayUri=" + mstrRemotePlayUri
				+ ", mlAddDate=" + mlAddDate + ", mVideoIndex=" + mVideoIndex
				+ ", mstrWebUri=" + mstrWebUri
				+ ", miBitrate=" + miBitrate + ", miVideoWidth=" + miVideoWidth
				+ ", miVideoHeight=" + miVideoHeight + ", miFps=" + miFps
				+ ", mstrVideoFormat=" + mstrVideoFormat
				+ ", miHasVideo=" + miHasVideo + ", miBucketId=" + miBucketId
				+ ", mstrHd=" + mstrHd
				+ ", mAlbumID=" + mAlbumID + ", mTotalNum=" + mTotalNum
				+ ", mActualNum=" + mActualNum + ", mVideoResumePos="
				+ mVideoResumePos + ", mVideoID=" + mVideoID + ", mViewCount="
				+ mViewCount + ", mNodePageNum=" + mNodePageNum
				+ ", mTotalSeg=" + mlTotalSeg + ", mCurrentSeg=" + mlCurrentSeg + "]"
				+ ", mPlaytype=" + mPlaytype + ", mH5Duration="
				+ mH5Duration + ", mH5weburl=" + mH5weburl + ", mPlayable=" + mPlayable
				+ ", mDownloadable=" + mDownloadable + ", mSummary=" + mSummary;
	}
}
