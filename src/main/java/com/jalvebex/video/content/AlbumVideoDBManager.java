package com.jalvebex.video.content;

import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.interfaces.IDBManager;

/**
 * This class define the common the interface which will be used to operate the node list of data
 */
public abstract class AlbumVideoDBManager implements IDBManager
{
	private static IDBManager instance = null;
	protected AlbumVideoDBManager(){}

	/**
	 * Lazy single instance: only "Android" creates it. Any other value returns null unless the
	 * instance already exists.
	 */
	public static IDBManager getDBManager(String systemTpye)
	{
		if (instance==null)
		{
			if (systemTpye.compareTo("Android")==0)
			{
				instance = new AlbumVideoDBManagerAndroidWrapper();
			}
		}
		return instance;
	}

	// The members each platform wrapper implements beside IDBManager.
	public abstract void release();
	public abstract int getTypeCount(String type);
	public abstract VideoNode findNode(int nodeIndex);
	public abstract int searchIds(int videoList, int[] id);
	public abstract int getNodeCount(int videoList);
	public abstract int deleteNode(int nodeIndex);
	public abstract int getRowCount();
	public abstract void setTableName(String name);
	public abstract void dropTable(String tablename);
	public abstract VideoNode findNodeByName(String name);
	public abstract int moveNode(String name, String fromCat, String toCat);
	public abstract int getTypeCountById(int i);
	public abstract void closeCursor();
}
