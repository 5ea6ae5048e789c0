/*
 * Adds three fields to VideoInfo — a local thumbnail path, cid and videoId — with plain getters
 * and setters, plus a toString that prints them with the inherited fields. The local thumbnail is
 * meant to be set when a video is favourited and cleared on download or delete, but nothing shown
 * here does that.
 */
package com.jalvebex.video.sns;

/**
 * define the data structure for every video, which can be dedicated to an online resource or local resource
 *
 */
public class VideoInfoOnline extends VideoInfo
{
	@Override
	public String toString() {
		// Most labels carry an m prefix, e.g. thumbnailLocal prints as mthumbnailLocal, which
		// matters when searching logs.
		return "VideoInfoOnline [cid=" + cid + ", mthumbnailLocal="
				+ thumbnailLocal + ", videoid=" + videoId + ", mSize="
				+ size + ", mdescription=" + description + ", mduration="
				+ duration + ", mhd=" + hd + ", mmultiDuration="
				+ multiDuration + ", msdi=" + sdi + ", mstatus=" + status
				+ ", mthumbnail=" + thumbnail + ", mtitle=" + title
				+ ", muploadDate=" + uploadDate + ", muploadTime="
				+ uploadTime + ", muri=" + uri
				+ ", mvideosource=" + videoSource + ", mviewCount="
				+ viewCount + ", mwebUri=" + webUri
				+ "]";
	}
	/**
	 * 本地缩略图，添加到收藏夹时保存。下载，和删除任务时清除
	 */
	private String thumbnailLocal;      
	private String cid;    //影片id  
	private String videoId; //唯一标识，空间id：vid
	public VideoInfoOnline()
	{
		super();
	}
	public String getThumbnailLocal() {
		return thumbnailLocal;
	}
	public void setThumbnailLocal(String thumbnailLocal) {
		this.thumbnailLocal = thumbnailLocal;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getVideoId() {
		return videoId;
	}
	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}
	
}
