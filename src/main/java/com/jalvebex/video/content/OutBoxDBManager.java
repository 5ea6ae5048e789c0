package com.jalvebex.video.content;

import com.jalvebex.video.interfaces.IDBManager;

public abstract class OutBoxDBManager implements IDBManager
{
	private static IDBManager instance = null;

	protected OutBoxDBManager()
	{
	}

	/**
	 * Creates the instance only when sOS is "Android"; once created, it is returned for any sOS.
	 */
	public static IDBManager getDBManager(String sOS){
		if((instance == null) && (sOS.compareTo("Android") == 0))
			instance = new OutBoxDBManagerAndroidWrapper();
		return instance;
	}

	
}
