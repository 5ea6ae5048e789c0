/*
 * Holds one shared database manager and declares the operations each platform wrapper adds to
 * IDBManager. getDBManager creates an OutBoxDBManagerAndroidWrapper only when no instance exists
 * yet and sOS is exactly "Android"; after that, any sOS returns the same instance.
 */
package com.jalvebex.video.content;

import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.interfaces.IDBManager;

public abstract class OutBoxDBManager implements IDBManager
{
	private static IDBManager instance = null;

	protected OutBoxDBManager()
	{
	}

	/**
	 * sOS is read only while instance is null, so before the first creation a null sOS throws and
	 * other names return null.
	 */
	public static IDBManager getDBManager(String sOS){
		if((instance == null) && (sOS.compareTo("Android") == 0))
			instance = new OutBoxDBManagerAndroidWrapper();
		return instance;
	}

	

	// The members each platform wrapper implements beside IDBManager.
	public abstract VideoNode getNodeById(int id);
	public abstract int queryIds(int srcId, int[] ids);
	public abstract void checkUnfinishedShares();
	public abstract int removeNodeByIndex(int vindex);
	public abstract int getNodeCount();
	public abstract void dropTable(String strKeyword);
	public abstract VideoNode checkFileUploaded(String mfilePath);
	public abstract int updateRemotePath(String mfilePath, String remoteFilePath , String remoteThumbUri);
	public abstract int deleteByPath(String Path);
	public abstract int updateFlag(int mflag);
	public abstract void clearNodeCache();
	public abstract void setTableName(String strKeyword);
}
