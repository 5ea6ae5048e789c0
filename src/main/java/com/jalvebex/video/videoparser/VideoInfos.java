/*
 * Mutable holder for the title, format, referer, playable URL, page URL, size, duration and key of
 * a fetch, all null until set, with getters only for URL, duration and size.
 */
package com.jalvebex.video.videoparser;

public class VideoInfos
{
	private String mTitle=null;
	private String mFormat=null;
	private String mReferer=null;
	private String mUrl=null;
	private String mPageUrl=null;
	private String mSize=null;
	private String mDuration=null;
	private String mKey=null;
	
	public void setUrl(String url){
		mUrl=url;
	}
	public String getUrl(){
		return mUrl;
	}
	public void setTitle(String title){
		mTitle=title;
	}
	public void setDuration(String duration){
		mDuration=duration;
	}
	
	public String getDuration(){
		return mDuration;
	}
	public void setSize(String size){
		mSize=size;
	}
	
	public String getSize(){
		return mSize;
	}
	public void setPageUrl(String url){
		mPageUrl=url;
	}
	
	public void setKey(String key){
		mKey=key;
	}
}
