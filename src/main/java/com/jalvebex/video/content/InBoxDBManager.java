package com.jalvebex.video.content;

import com.jalvebex.video.interfaces.IDBManager;

public abstract class InBoxDBManager implements IDBManager{
	private static IDBManager instance = null;
    
	protected InBoxDBManager()
	{
		
	}
	
	public static IDBManager getInstanceByType(String strFilePath)
	{
		// Creates the instance only when the argument is exactly "Android". Before that, any other
		// value returns null, and a null argument throws NullPointerException. Once created, the
		// argument is ignored.
		if((null == instance) && (0 == strFilePath.compareTo("Android")))
		{
			instance = new InBoxDBManagerAndroidWrapper();
		}
		return instance;
	}
}
