package com.jalvebex.video.content;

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
		// Created once and then reused; later calls return it whatever platform they pass.
		if(instance==null)
		{
			// Only "Android" yields an instance; any other value returns null.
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

}
