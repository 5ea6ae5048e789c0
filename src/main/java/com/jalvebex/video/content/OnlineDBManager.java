/*
 * Creates the online database manager lazily and keeps it as one static instance. The platform
 * argument matters only on the first call that finds no instance: "Android" creates an
 * OnlineDBManagerAndroidWrapper, and any other value leaves the instance null. Once an instance
 * exists, every call returns it, whatever platform is passed.
 */
package com.jalvebex.video.content;

import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.interfaces.IDBManager;

public abstract class OnlineDBManager implements IDBManager
{
	/**
	 * 获取一个DB管理对象 
	 * @param platform 平台如Android
	 * @return
	 */
	public static IDBManager getDBManager(String platform)
	{
		if(instance==null)
		{
			// compareTo makes an exact, case-sensitive match, and it is called on platform, so a
			// null platform throws while no instance exists.
			if (platform.compareTo("Android") == 0) 
			{
				instance = new OnlineDBManagerAndroidWrapper();
			}
		}
		return instance;
	}

	/**
	 * 构造函数
	 */
	protected OnlineDBManager()
	{
	}
	
	private static IDBManager instance = null;

	// The members each platform wrapper implements beside IDBManager.
	public abstract VideoNode getNodeById(int nID);
	public abstract void init();
	public abstract int getIdByName(String sName);
	public abstract int getNodeIndex(int nID);
	public abstract int getTotalCount();
	public abstract int removeNode(int nID, int[] nErr);
	public abstract int deleteNode(int nID);
	public abstract int deleteNodesFrom(int nFirstID);
	public abstract void setTableName(String sTableName);
	public abstract void dropTable(String sTableName);
	public abstract VideoNode getNodeBySid(String nSid);
	public abstract int searchByField(String key_name, String value, String operator);
	public abstract void closeCursor();
}
