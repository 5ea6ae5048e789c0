package com.jalvebex.video.content;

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
}
