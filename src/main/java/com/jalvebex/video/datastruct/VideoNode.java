package com.jalvebex.video.datastruct;

import java.util.ArrayList;

/**
 * 视频契约类
 * 
 *         此类为传递视频的契约类
 */
public class VideoNode {
    public int miId;
    public String mstrTitle;
    public String mstrMimeType;
    public long mlDuration;
    public String mstrMultiDuration;
    public String mstrDescription;
    public String mstrCtTitle;
    public String mstrTime;
    public long mlTotal_bytes;
    public long mlCurrent_bytes;
    public int mlTotalSeg;
    public int mlCurrentSeg;
    public String mstrPath;
    public String mstrReceiveFrom;
    public int miStatus;
    public String mstrAlbumTitle;
    public String mstrThumbUri;
    public String mstrThumbPath;
    public String mstrRemotePageUri;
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
    public long mVideoResumePos;
    public int mVideoID;
    public int mViewCount;
    public int mNodePageNum;
    public String mstrVideoFormat;
    public String mstrHd;
    public String reservedText;
    /**
     * These explicit zeros match the defaults the other int fields get implicitly.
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
    public int mPlaytype;
    public int mH5Duration;
    public String mH5weburl;
    public int mPlayable;
    public int mDownloadable;
    public String mSummary;
    public String sourceFormat;
    public MatchItem match;
    /**
     * This stays null until assigned, unlike the list fields in the other data classes.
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
    /**
     * This is a shallow copy: strings, sources and match refer to the same objects as in node. A
     * null node throws NullPointerException.
     */
    public VideoNode(VideoNode node) {

        this.miId = node.miId;
        // The copy starts with null strings, so a skipped null source leaves the same null that an
        // unguarded copy would.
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
        this.level = node.level;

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
        // From here on, fields are copied without a null check; a null in the source stays null in
        // the copy.
        this.actors = node.actors;

        // Both nodes share one sources list, so adding to or removing from it in either node shows
        // in the other.
        this.sources = node.sources;
        this.mPlaytype = node.mPlaytype;
        this.mH5Duration = node.mH5Duration;
        this.mH5weburl = node.mH5weburl;
        this.mPlayable = node.mPlayable;
        this.mDownloadable = node.mDownloadable;
        this.mSummary = node.mSummary;
        this.sourceFormat = node.sourceFormat;
        // The same MatchItem instance is shared, so changes through either node affect both.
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
    }
    
    /**
     * Numeric fields start at 0 and object fields at null, including sources and match.
     */
    public VideoNode(){}

	/**
	 * Null fields print as "null". mlTotalSeg and mlCurrentSeg are labelled mTotalSeg and
	 * mCurrentSeg in this output.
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
