package com.jalvebex.video.content;

import com.jalvebex.video.interfaces.IDBManager;

public abstract class MyVideoDBManager implements IDBManager
{
	private static IDBManager instance=null;
	protected MyVideoDBManager(){
	}
	/**
	 * The instance is created only on the first call with "Android". Until then other names return
	 * null. Once created, every name returns it.
	 */
	public static IDBManager getDBManager(String platformname)
	{
		if(instance==null && platformname.compareTo("Android")==0)
		{
			instance=new MyVideoDBManagerAndroidWrapper();
		}
		return instance;
	}
}
