/*
 * Provides video records from an Android ContentResolver on AndroidDatabaseVideo.videosUri and
 * reports search results to registered callbacks. search builds a where clause and sort order,
 * replaces the shared cursor under Global.dbLock, and reports each row position to one callback.
 * getNodeAt, getNode and removeNode then index into that cursor by position, so they return
 * nothing useful until a search has run. generateNode turns a row into a VideoNode and fills a
 * missing duration from an in-memory cache that updateNode fills and search empties. Several
 * overrides return 0 or null and do nothing else.
 */
package com.jalvebex.video.content;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.jalvebex.video.config.Inst;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.engine.OutBoxVideoManager;
import com.jalvebex.video.interfaces.IVideoCallback;
import com.jalvebex.video.log.Alog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Android Wrapper
 * DBManager
 */
public class MyVideoDBManagerAndroidWrapper extends MyVideoDBManager
{
	public static final String TAG = Alog.makeTag(MyVideoDBManagerAndroidWrapper.class.getSimpleName());
	/**
	 * Static, so it is shared by every instance; search reads it to choose the sort column, and
	 * setSortByDate changes it for all later searches.
	 */
	private static boolean sortByDate = true;
	/**
	 * Evaluated once, when the class loads, from the external storage directory.
	 */
	public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory().toString()+"/jalvebex/videoshow/download";
	public static final String DOWNLOAD_DIR_HASH = hashPath(DOWNLOAD_DIR);
	
	/**
	 * 关闭当前的查询游标
	 */
	@Override
	public void closeCursor()
	{
		// Global.dbLock guards the cursor that search replaces and that getNodeAt and removeNode
		// read.
		synchronized(Global.dbLock)
		{
			if(cursor!=null)
			{
				if(!cursor.isClosed())
				{
					cursor.close();
				}
				// Set to null so that later getNodeAt and removeNode calls find no result, instead
				// of touching a closed cursor.
				cursor = null;
			}
		}
		
	}
	
	@Override
	public void setParameter(String key)
	{
		
	}
	
	/**
	 * 添加请求的回调接口
	 * @param callback 异步返回值的时用的回调接口
	 * @return 返回添加的请求ID
	 */
	@Override
	public String addCallback(IVideoCallback callback)
	{
		// Regenerates until the id is not already a key, so a new callback never replaces one that
		// is already registered.
		String id = Global.generateId();
		while(callbacks.containsKey(id))
		{
			id = Global.generateId();
		}
		callbacks.put(id, callback);
		return id;
	}
	
	@Override
	public int requestChildren(int deep, int[] indexPath)
	{
		return 0;
	}
	
	/**
	 * 根据游标中的位置获取对应的节点信息
	 * @param id 游标中的位置
	 * @return 
	 */
	@Override
	public VideoNode getNodeAt(int id)
	{
		VideoNode node = null;
		synchronized(Global.dbLock)
		{
			// An empty result fails moveToFirst, and a negative position or one past the last row
			// fails a check, so each of these cases returns null.
			if (id >= 0 && cursor != null && cursor.moveToFirst())
			{
				if (cursor.moveToPosition(id))
					node = generateNode(cursor);
			}
			
			return node;
		}
	}
	
	/**
	 * 根据数据库中的_id获取对应的节点信息
	 * @param id
	 * @return 
	 */
	@Override
	public VideoNode getNodeById(int id)
	{
		VideoNode node = null;
		
		if(id>=0)
		{
			// Uses its own cursor, separate from the search cursor, and closes it before
			// returning; for example, id 42 queries with "_id = 42".
			ContentResolver cr = Inst.getInstance().config.context.getContentResolver();	
			Cursor cur = cr.query(AndroidDatabaseVideo.videosUri, null,
	                "_id = "+id, null, null);
			
			if(cur!=null&&cur.moveToFirst())
			{
				node = generateNode(cur);
			}
			if(cur!=null)
				cur.close();
		}
		
		return node;
	}
	
	/**
	 * get video node from cursor 
	 * @param myVideoCur cursor of videos database
	 * @return
	 */
	public VideoNode generateNode(Cursor myVideoCur)
	{
		if(myVideoCur==null)
			Alog.log(TAG,"exit generateNode because of cur is null");
		
		VideoNode node = null;
		
		// The cursor must contain every one of these columns, as a query with a null projection on
		// videosUri returns.
		int idColumnIndex = myVideoCur.getColumnIndex("_id");
		int pathColumnIndex = myVideoCur.getColumnIndex("path");
		int sizeColumnIndex = myVideoCur.getColumnIndex("file_size");
		int fileTypeColumnIndex = myVideoCur.getColumnIndex("file_extension");
		int titleColumnIndex =myVideoCur.getColumnIndex("title");
		int durationColumnIndex =myVideoCur.getColumnIndex("duration");
		int descriptionColumnIndex =myVideoCur.getColumnIndex("description");
		int dateColumnIndex =myVideoCur.getColumnIndex("date_modified");
		int widthColumnIndex =myVideoCur.getColumnIndex("width");
		int heightColumnIndex =myVideoCur.getColumnIndex("height");
		int fpsColumnIndex =myVideoCur.getColumnIndex("fps");
		int bitrateColumnIndex =myVideoCur.getColumnIndex("bitrate");
		int videoTypeColumnIndex =myVideoCur.getColumnIndex("format");
		int hasvideoColumnIndex =myVideoCur.getColumnIndex("has_video");
		int bucketidColumnIndex =myVideoCur.getColumnIndex("bucket_id");
		
		node = new VideoNode();	
		node.id = myVideoCur.getInt(idColumnIndex);
		node.path = myVideoCur.getString(pathColumnIndex);
		// the file under the names the outbox, the file delete, the sharer and the metadata reader read
		node.localPath = node.filePath = node.path;
		node.fileSize = myVideoCur.getLong(sizeColumnIndex);
		node.fileExtension = myVideoCur.getString(fileTypeColumnIndex);
		node.title = myVideoCur.getString(titleColumnIndex);
		node.duration = myVideoCur.getLong(durationColumnIndex);
		node.description = myVideoCur.getString(descriptionColumnIndex);
		node.dateModified = myVideoCur.getLong(dateColumnIndex);
		node.width = myVideoCur.getInt(widthColumnIndex);
		node.height = myVideoCur.getInt(heightColumnIndex);
		node.fps = myVideoCur.getInt(fpsColumnIndex);
		node.bitrate = myVideoCur.getInt(bitrateColumnIndex);
		node.format = myVideoCur.getString(videoTypeColumnIndex);
		node.hasVideo = myVideoCur.getInt(hasvideoColumnIndex);
		node.bucketId = myVideoCur.getLong(bucketidColumnIndex);
		
		// With a global directory the thumbnail is named by the path's hashCode; otherwise it is a
		// hidden file in a ".myvideo_thumbnail" folder beside the video, for example
		// "/sdcard/a/b.mp4" gives "/sdcard/a/.myvideo_thumbnail/." followed by that hashCode.
		if(Inst.getInstance().config.useGlobalThumbnailDir)
			node.thumbnailPath = Global.thumbnailDir+String.valueOf(node.path.hashCode());
		else
			node.thumbnailPath =getThumbnailDir(node.path) + "." + String.valueOf(node.path.hashCode());
		
		//from cache get missing parameters
		if(node.duration<=0 
				&& MyVideoDBManagerAndroidWrapper.this.getCacheInfo(node.id)!=null)
		{
			node.duration = MyVideoDBManagerAndroidWrapper.this.getCacheInfo(node.id).duration;
			node.width = MyVideoDBManagerAndroidWrapper.this.getCacheInfo(node.id).width;
			node.height = MyVideoDBManagerAndroidWrapper.this.getCacheInfo(node.id).height;
		}
		
		return node;
	}
	
	/**
	 * @return 0
	 */
	@Override
	public int deleteNode(VideoNode node)
	{
		return 0;
	}
	
	/**
	 * update video 's parameters
	 * @param id 数据库中的_id
	 * @param node updated VideoNode
	 * @return 0
	 */
	@Override
	public int updateNode(int id,VideoNode node)
	{
		ContentResolver cr = Inst.getInstance().config.context.getContentResolver();
		
		ContentValues values = new ContentValues();
		// Only these six columns are written, and the row is chosen by its database _id, not by a
		// cursor position.
		values.put("duration", node.duration);
		values.put("fps", node.fps);
		values.put("width", node.width);
		values.put("height", node.height);
		values.put("bitrate", node.bitrate);
		values.put("has_video", node.hasVideo);
		cr.update(AndroidDatabaseVideo.videosUri, values,
				"_id="+id, null);

	    // The cache keeps duration and size by _id so that generateNode can fill them when the row
	    // still has no duration; the next search empties it.
	    VideoCacheInfo info = new VideoCacheInfo(node.duration,node.width,node.height);
	    if(info!=null)
	    	putCacheInfo(id,info);
		return 0;
	}
	
	/**
	 * @return 0
	 */
	@Override
	public int deleteVideo(int id)
	{
		return 0;
	}
	
	/**
	 * delete video 
	 * @param id 游标中的位置
	 * @return 0
	 */
	@Override
	public int removeNode(int id)
	{
		//get _id by cursor position
		ContentResolver cr = Inst.getInstance().config.context.getContentResolver();	
		// Stays 0 when there is no cursor or the position is invalid; the delete below then does
		// not run, because it requires an id above 0.
		long myVideo_id = 0;
		
		synchronized(Global.dbLock)
		{
			if(cursor!=null && cursor.moveToPosition(id))
			{
				int idColumnIndex = cursor.getColumnIndex("_id");
				myVideo_id = cursor.getLong(idColumnIndex);
			}
		}
		
		Alog.log(TAG,"removeNode");
		//remove out box video task from list
		int[] taskIdList=new int[10];
		int count=OutBoxVideoManager.getInstance().fillIds((int)myVideo_id, taskIdList);
		if(count>0)
		{
			for(int i=0;i<count;i++)
			{
				Alog.log(TAG,"removeNode myvideo:"+taskIdList[i]);
				OutBoxVideoManager.getInstance().removeNode2(taskIdList[i]);
			}
		}
		
		 if(myVideo_id>0 && cr.delete(AndroidDatabaseVideo.videosUri,
					"_id = "+myVideo_id, null) > 0)
		 {
			 // only the first registered callback is notified
			 for (Map.Entry<String, IVideoCallback> call : callbacks.entrySet()) {
		   		  // onInfo(null) tells one callback, in HashMap iteration order, that a row was
		   		  // deleted; this happens only when the provider reports at least one deleted row.
		   		  call.getValue().onInfo(null);
		   		  break;
			 }
		 }
		
		return 0;
	}
		
	/**
	 * search ... from key 
	 * @param deep 请求的深度
	 * @param key 关键词
	 * @param type 类型 
	 * @return 0
	 */
	@Override
	public int search(int deep, String key,int type)
	{
		ContentResolver cr = Inst.getInstance().config.context.getContentResolver();	
		// Cache entries from updateNode therefore last only until the next search.
		clearCacheInfos();
		synchronized(Global.dbLock)
		{
			if(cursor!=null)
			{
				cursor.close();
				cursor = null;
			}
		
			//filter out videos in sub-folders of the download directory
			File dir = null;
			StringBuilder sb = new StringBuilder();
			dir = new File(DOWNLOAD_DIR);
			// Only direct subfolders of the download directory are excluded, matched by hashPath
			// of each subfolder; files directly inside it still appear. With two subfolders the
			// clause reads bucket_id != "h1" and bucket_id != "h2".
			if (dir.isDirectory() && dir.exists()){
				File []files = dir.listFiles();
				if (files!=null)
				{
					int len = files.length;
					for (int i = 0; i < len; i++) 
					{
			            if (files[i].isDirectory()) 
			            { // 判断是文件还是文件夹
			            	if(sb.length()>0)
				            	sb.append(" and ");
			            	sb.append("bucket_id != "+ "\""+hashPath(files[i].getPath())+"\"");
			            } 
					}
				}
			}
			
			if(key!=null && key.length()>0)
			{
				// Double quotes are doubled for the quoted literal, and '/' is the LIKE escape
				// character, so '/', '%', ''' and '_' get a '/' prefix; for example, key 50%_off
				// becomes title like "%50/%/_off%"ESCAPE'/'.
				String keyFilter = key.replace("\"", "\"\"").replace("/", "//").replace("%", "/%").replace("'", "/'").replace("_", "/_");
				if(sb.length()>0)
					sb.append(" and ");
				sb.append("title like "+"\"%"+keyFilter+"%\"ESCAPE'/'");
			}
			
			//sort
			String sortBy = "date_modified";
			if(sortByDate)
				sortBy = "date_modified";
			else
				sortBy = "title";
			
	        // The sort gives no direction, so SQL sorts ascending.
	        cursor = cr.query(AndroidDatabaseVideo.videosUri, null,
	        		sb.toString(), null, sortBy);
	        Alog.log(TAG,"search where:"+sb.toString());
	        if(cursor==null)
	        {
	        	Alog.log(TAG,"search none row");
	        }
	        else
	        {
	            // Callbacks run while dbLock is held; Java locks are reentrant, so a callback on
	            // this thread can still call getNodeAt.
	            if(cursor.moveToFirst())
	            {
	            	Alog.log(TAG,"cursor:"+cursor.getCount());
	            	//response
	            	do
	    			{
		    			for (Map.Entry<String, IVideoCallback> call : callbacks.entrySet()) 
		    			{
		    				// Reports each row position with false to just one callback, the first
		    				// in HashMap iteration order.
		    				call.getValue().onPlayStateChanged(deep, cursor.getPosition(), false);
		    				break;
		    			}
		    		}while(cursor.moveToNext());
	            }
	        }
		}
		
		// Runs after the lock is released, even when the cursor is null or empty, and passes true
		// to mark the end of the results.
		for (Map.Entry<String, IVideoCallback> call : callbacks.entrySet()) {
			call.getValue().onPlayStateChanged(deep, 0, true);
			break;
		}
		
		return 0;
	
	}
	
	/**
	 * 获取总数
	 * @return 0
	 */
	@Override
	public int getCount()
	{
		return 0;
	}
	
	/**
	 * 释放
	 */
	@Override
	public void release()
	{}
	
	@Override
	public int favoriteNode(int myVideoId)
	{
		return 0;
	}
	
	@Override
	public int deleteByPath(String path)
	{
		return 0;
	}
	
	@Override
	public VideoNode getNodeByPath(String path)
	{
		return null;
	}
	
	/**
	 * 上传
	 * @param path 视频在本地的路径
	 * @param url 上传的网址
	 * @param type 上传的格式
	 * @return 0
	 */
	@Override
	public int upload(String path, String url, String type)
	{
		return 0;
	}
	
	@Override
	public void execSql(String sql)
	{
	}
	
	/** get thumbnail folder by path
	 * @param path file path
	 * @return
	 */
	private String getThumbnailDir(String path)
	{
		String ret = null;
		// A null path gives null, and a path with no '/' gives "/"; for example, "/sdcard/a/b.mp4"
		// gives "/sdcard/a/.myvideo_thumbnail/".
		if(path==null)
			ret = null;
		else
		{
			ret = "/";
			int index = path.lastIndexOf("/");
			if(-1!=index)
				ret = path.substring(0, index) + "/" + ".myvideo_thumbnail"+"/";
		}
		
		return ret;
	}

	/**
	 * Keyed by the ids that addCallback generates; a plain HashMap with no locking around it.
	 */
	protected HashMap<String,IVideoCallback> callbacks = new HashMap<String,IVideoCallback>();
	/**
	 * Keyed by database _id; every access synchronizes on the map itself.
	 */
	protected HashMap<Integer, VideoCacheInfo> cacheInfos = new HashMap<Integer, VideoCacheInfo>();
	/**
	 * The result of the last search; positions given to getNodeAt and removeNode index into it.
	 */
	private Cursor cursor = null;
	
	/**
	 * Holds the duration and size that updateNode recorded, for generateNode to use when the row's
	 * duration is missing.
	 */
	private class VideoCacheInfo
	{
		public Long duration;
		public int width;
		public int height;
		
		public VideoCacheInfo(Long duration,int width,int height)
		{
			this.duration = duration;
			this.width = width;
			this.height = height;
		}
	}
	
	private VideoCacheInfo getCacheInfo(int id)
	{
		VideoCacheInfo info = null;
		if(cacheInfos!=null)
		{
			synchronized (cacheInfos) 
			{
				if (cacheInfos.containsKey(id)) 
				{
					info = cacheInfos.get(id);
				}
			}
		}
		return info;
	}
	
	private void putCacheInfo(int id, VideoCacheInfo info)
	{
		if(cacheInfos!=null)
		{
			synchronized (cacheInfos) 
			{
				if (cacheInfos.containsKey(id)) 
				{
					cacheInfos.remove(id);
				}
				
				cacheInfos.put(id, info);
			}
		}
	}
	
	private void clearCacheInfos()
	{
		if(cacheInfos!=null)
		{
			synchronized (cacheInfos) 
			{
				cacheInfos.clear();
			}
		}
	}
	
	public static String hashPath(String path)
	{
		// Lower-cases the path before String.hashCode, so "/A" and "/a" give the same decimal
		// string; search compares this value with bucket_id.
		return String.valueOf(path.toLowerCase().hashCode());
	}
	
	public static void setSortByDate(boolean sortByDate) {
		MyVideoDBManagerAndroidWrapper.sortByDate = sortByDate;
	}

	

	@Override
	public String registerCallback(IVideoCallback callback)
	{
		return addCallback(callback);
	}

	/** Records a video file under its path and title; returns the new row id, or -1. */
	@Override
	public int insertNode(VideoNode node)
	{
		// A null node or path returns -1 at once; the title defaults to the file name, and
		// File.lastModified gives 0 for a missing file.
		if (node == null || node.path == null)
			return -1;
		ContentValues values = new ContentValues();
		values.put(AndroidDatabaseVideo.KEY_PATH, node.path);
		values.put(AndroidDatabaseVideo.KEY_TITLE, node.title != null ? node.title : new File(node.path).getName());
		values.put(AndroidDatabaseVideo.KEY_MODIFIED, new File(node.path).lastModified());
		Uri uri = Inst.getInstance().config.context.getContentResolver().insert(AndroidDatabaseVideo.videosUri, values);
		if (uri == null)
			return -1;
		// parseId reads the id at the end of the returned Uri, and it is narrowed to int.
		node.id = (int) ContentUris.parseId(uri);
		return node.id;
	}

	/** Reads the row at a position that the last search reported. */
	@Override
	public VideoNode getNode(int id)
	{
		// The argument is a position in the last search, not a database _id.
		return getNodeAt(id);
	}

	/** Forgets the rows of the last search. */
	@Override
	public void clear()
	{
		// Later getNode calls return null until the next search.
		closeCursor();
	}
}
