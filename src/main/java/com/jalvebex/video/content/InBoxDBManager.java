/*
 * Holds one shared inbox manager. Its abstract members, beside IDBManager, cover reserved ids,
 * node access by index or id, URL lookups and counts of pending tasks.
 */
package com.jalvebex.video.content;

import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.interfaces.IDBManager;

public abstract class InBoxDBManager implements IDBManager{
	private static IDBManager instance = null;
    
	protected InBoxDBManager()
	{
		
	}
	
	/**
	 * Creates the wrapper only when none exists and the argument equals "Android" exactly. Any
	 * other argument then returns null, a null argument throws, and once an instance exists the
	 * argument is ignored.
	 */
	public static IDBManager getInstanceByType(String strFilePath)
	{
		if((null == instance) && (0 == strFilePath.compareTo("Android")))
		{
			instance = new InBoxDBManagerAndroidWrapper();
		}
		return instance;
	}

	// The members each platform wrapper implements beside IDBManager.
	public abstract int reserveIds(int column, int[] strIds);
	public abstract VideoNode getNodeById(int downloadId);
	public abstract VideoNode getNodeAt(int nIndex);
	public abstract int removeNodeAt(int n);
	public abstract int getReservedCount(int column);
	public abstract void closeCursor();
	public abstract VideoNode findNodeByUrl(String url);
	public abstract void notifyUnfinishedTasks();
	public abstract int removeNodeById(int id);
	public abstract int saveEntry(String tag, String key, String val);
	public abstract void clearUrl(String strUrl);
	public abstract void clearPageUrl(String strUrl);
	public abstract int getPendingCount();
	public abstract int countDuplicateDownloads(String url);
}
