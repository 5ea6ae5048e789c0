package com.letv.sdk.kaixun.video.play.bean;

/**
 * One video (episode) as the server describes it:
 * videoId: the video id;
 * thumb: the media id (mid) its files are asked for by;
 * episode: the episode label;
 * fileSize: the length, seconds;
 * quality: the stream quality code it is counted under;
 * payType: 2: paid;
 * needPay: playing needs a purchase;
 * vip: may be played here;
 * drm: protected, played only on the site;
 * hlsUrl: the country codes of the copyright rule;
 * sortOrder: the copyright rule (LetvTools.getRestrictionCode);
 * poster: the stream level codes it has, comma separated (VideoFile levels);
 * duration: the free trial start, seconds;
 * size: the free trial end, seconds.
 */
public class Video extends AlbumVideo {

	private long videoId;
	private String thumb;
	private String name;
	private String episode;
	private long fileSize;
	private int quality;
	private int payType;
	private boolean needPay;
	private boolean vip;
	private boolean drm;
	private String hlsUrl;
	private int sortOrder;
	private String poster;
	private String version;
	private long duration;
	private long size;
	private boolean vipOnly;
	private boolean downloadable;

	public Video() {
		super(VIDEO);
	}

	public long getVideoId() {
		return videoId;
	}

	public void setVideoId(long videoId) {
		this.videoId = videoId;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEpisode() {
		return episode;
	}

	public void setEpisode(String episode) {
		this.episode = episode;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public boolean isNeedPay() {
		return needPay;
	}

	public void setNeedPay(boolean needPay) {
		this.needPay = needPay;
	}

	public boolean isVip() {
		return vip;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}

	public boolean isDrm() {
		return drm;
	}

	public void setDrm(boolean drm) {
		this.drm = drm;
	}

	public String getHlsUrl() {
		return hlsUrl;
	}

	public void setHlsUrl(String hlsUrl) {
		this.hlsUrl = hlsUrl;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	/** Only VIPs may play it. */
	public boolean isVipOnly() {
		return vipOnly;
	}

	public void setVipOnly(boolean vipOnly) {
		this.vipOnly = vipOnly;
	}

	/** The partner may download it. */
	public boolean canDownload() {
		return downloadable;
	}

	public void setDownloadable(boolean downloadable) {
		this.downloadable = downloadable;
	}
}
