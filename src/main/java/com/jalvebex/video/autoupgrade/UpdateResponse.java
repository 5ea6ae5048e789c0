/*
 * Holds one parsed answer from the update server: version name and code, change log, download URI,
 * notify id and level, a message and a list of market items. UpdateManager's parser fills the
 * fields one setter at a time as it meets each tag, so any field may stay null when its tag is
 * missing, and clear resets all of them before a response is discarded.
 */
package com.jalvebex.video.autoupgrade;

import java.util.ArrayList;

/**
 * the software update description, it is fetched from the update server, 
 * it is a result of parsing xml file.
 */
public class UpdateResponse {

	private String versionCode;
	private String version;
	private String changeLog;
	private String downloadUri;
	private String notifyId;
	private String level;
	private String message;
	/**
	 * Created lazily by addMarketItem, so getMarketItems returns null rather than an empty list
	 * when the answer had no market elements.
	 */
	private ArrayList<MarketItem> marketItems;
	
	public String getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getChangeLog() {
		return changeLog;
	}
	public void setChangeLog(String changeLog) {
		this.changeLog = changeLog;
	}
	public String getNotifyId() {
		return notifyId;
	}
	public void setNotifyId(String notifyId) {
		this.notifyId = notifyId;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getDownloadUri() {
		return downloadUri;
	}
	public void setDownloadUri(String downloadUri) {
		this.downloadUri = downloadUri;
	}
	
	public void addMarketItem(MarketItem item)
	{
		if(marketItems == null)
			marketItems = new ArrayList<MarketItem>();
		marketItems.add(item);
	}
	public ArrayList<MarketItem> getMarketItems()
	{
		return marketItems;
	}
	/**
	 * downloadUri is cleared too, so a cleared response no longer offers a download.
	 */
	public void clear() {
		versionCode = null;
		version = null;
		changeLog = null;
		notifyId = null;
		level = null;
		message = null;
		downloadUri = null;
		if(marketItems!=null)
		{
			marketItems.clear();
			marketItems=null;
		}
	}
	
	@Override
	public String toString() {
		return "version: " + version +  
		"\nversionCode: " + versionCode +
		"changeLog: " + changeLog + "\n\n"; 
	}
	
	/**
	 * Inner, non-static class: each instance needs an enclosing response and is created as
	 * response.new MarketItem().
	 */
	public class MarketItem
	{
		public String name;//Package name
		public String description;
		public String url;//Url
		public String thumbnail;
	}
}
