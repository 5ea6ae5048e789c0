package com.jalvebex.video.content;

import com.jalvebex.video.interfaces.IDBManager;

public abstract class HistoryDBManager implements IDBManager
{
	private static IDBManager instance = null;
    
	protected HistoryDBManager()
	{
		
	}
	
	/**
	 * Creates the single shared wrapper on the first call. Later calls return that same object.
	 */
	public static IDBManager getInstance()
	{
		if(null == instance)
		{
			instance = new HistoryDBManagerAndroidWrapper();
		}
		return instance;
	}
}
