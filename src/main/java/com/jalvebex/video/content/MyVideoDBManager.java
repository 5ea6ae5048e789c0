/*
 * Creates and hands out a single shared IDBManager for the my-video store, built lazily in
 * getDBManager. It also declares the operations its platform wrapper must provide beyond
 * IDBManager.
 */
package com.jalvebex.video.content;

import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.interfaces.IVideoCallback;
import com.jalvebex.video.interfaces.IDBManager;

public abstract class MyVideoDBManager implements IDBManager
{
	private static IDBManager instance=null;
	protected MyVideoDBManager(){
	}
	/**
	 * Only a first call with "Android" creates the instance. Later calls return that instance for
	 * any name, and a first call with any other name returns null.
	 */
	public static IDBManager getDBManager(String platformname)
	{
		if(instance==null && platformname.compareTo("Android")==0)
		{
			instance=new MyVideoDBManagerAndroidWrapper();
		}
		return instance;
	}

	// The members each platform wrapper implements beside IDBManager.
	public abstract void closeCursor();
	public abstract void setParameter(String key);
	public abstract String addCallback(IVideoCallback callback);
	public abstract int requestChildren(int deep, int[] indexPath);
	public abstract VideoNode getNodeAt(int id);
	public abstract VideoNode getNodeById(int id);
	public abstract int deleteNode(VideoNode node);
	public abstract int deleteVideo(int id);
	public abstract int getCount();
	public abstract void release();
	public abstract int favoriteNode(int myVideoId);
	public abstract int deleteByPath(String path);
	public abstract VideoNode getNodeByPath(String path);
	public abstract int upload(String path, String url, String type);
	public abstract void execSql(String sql);
}
