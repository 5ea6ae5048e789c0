/*
 * Holds the single shared history manager. getInstance creates the platform wrapper on the first
 * call and returns that same object afterwards. The abstract members list what the wrapper must
 * supply beyond IDBManager.
 */
package com.jalvebex.video.content;

import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.interfaces.IDBManager;

public abstract class HistoryDBManager implements IDBManager
{
	private static IDBManager instance = null;
    
	protected HistoryDBManager()
	{
		
	}
	
	/**
	 * The first call builds the wrapper, which opens its history database in its constructor;
	 * every later call returns that same object.
	 */
	public static IDBManager getInstance()
	{
		if(null == instance)
		{
			instance = new HistoryDBManagerAndroidWrapper();
		}
		return instance;
	}

	// The members each platform wrapper implements beside IDBManager.
	public abstract void initialize();
	public abstract void dropTable(String tbName);
	public abstract void setUserId(String strUserID);
	public abstract int removeById(String id);
	public abstract int deleteVideos(int type, int[] videoIds);
	public abstract int getItemCount();
	public abstract int deleteItems(String strTableName, String strDBIDs, String strIDs);
	public abstract int setVideo(int id, VideoNode node);
	public abstract int clearByType(int type);
	public abstract int countByType(int type);
	public abstract int deleteById(int id);
	public abstract int addVideo(VideoNode node);
	public abstract int queryList(int iType, String orderBy, int nGetNum);
	public abstract VideoNode getVideoForFriend(int friendid);
	public abstract VideoNode getNextVideoForFriend(int friendid);
	public abstract VideoNode findByWebUri(String weburi);
	public abstract void closeCursor();
}
