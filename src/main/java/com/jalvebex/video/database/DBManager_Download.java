/*
 * Stores download records in the "downloads" table and turns each row into a VideoNode for the
 * download list and the player. Reads go straight to SQLite through mDbHelper, while most inserts,
 * updates and deletes go through the app's ContentResolver at SQLite_Download.CONTENT_URI.
 * loadNodeAt and searchNodes replace the shared mCursor, and getNodeAt, removeNodeAt and
 * removeNodes turn list positions into rows of that cursor, so a position only means something for
 * the latest of those two queries. Results and changes are reported to the first entry of
 * mCallbackMap, because each notify loop breaks after one callback. Most reads are limited to the
 * current account, but updates and deletes by _id, fixMissingEntities and notifyUnfinishedTasks
 * are not.
 */
package com.jalvebex.video.database;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.RemoteException;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.download.DownloadUtils;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.interfaces.IVideoCallback;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DBManager_Download extends DBManager_Base
{
	public static final String TAG = KasLog.makeTag("DBManager_Download");
	/**
	 * Singleton instance, created on the first getInstance call and reused after that.
	 */
	private static DBManager_Base sInstance;
	/**
	 * Value returned by searchNodes as a request counter; it increases by one on each search.
	 */
	int searchCounter = 0;
	public static DBManager_Base getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new DBManager_Download();
		}
		return sInstance;
	}
	/**
	 * Starts from an empty callback map and binds this manager to the download SQLite helper,
	 * which every query below uses.
	 */
	protected DBManager_Download()
	{
		if (mCallbackMap != null)
		{
			mCallbackMap.clear();
			mCallbackMap = null;
		}
		mCallbackMap = new HashMap<String, IVideoCallback>();
		mDbHelper = new SQLite_Download(KasConfigManager.application);
	}

	/**
	 * Account value from shared preferences, made into a String so it can be a bound "?" argument
	 * in account filters.
	 */
	private static String currentAccount()
	{
		return String.valueOf(SharedPreference_Manager.getInstance().getAccount());
	}

	/**
	 * Builds a VideoNode from the cursor's current row; it does not move the cursor. Several
	 * fields are stored in columns whose names do not match them: album title in download_db_uri,
	 * album thumbnail in otaupdate, episode index in no_integrity, cache state in receive_from,
	 * channel id in no_system, channel name in notificationextras, source site in cookiedata, last
	 * update in scanned. Any exception while reading returns null, so callers must allow a null
	 * node.
	 */
	private VideoNode generateNode(Cursor cur)
	{
		try{
			if (cur == null)
			{
				KasLog.info(TAG, "exit generateNode because of cur is null");
				return null;
			}
			int indexID = cur.getColumnIndex("_id");
			int indexUri = cur.getColumnIndex("uri");
			int indexFileName = cur.getColumnIndex("_data");
			int indexTotal = cur.getColumnIndex("total_bytes");
			int indexCurrent = cur.getColumnIndex("current_bytes");
			int indexStatus = cur.getColumnIndex("status");
			int indexMimeType = cur.getColumnIndex("mimetype");
	
			int indexTitle = cur.getColumnIndex("title");
			int indexDescription = cur.getColumnIndex("description");
	
			int indexDuration = cur.getColumnIndex("duration");
			int indexMultiDuration = cur.getColumnIndex("multi_duration");
			int indexAlbumTitle = cur.getColumnIndex("download_db_uri");
			int indexThumbUri = cur.getColumnIndex("thumb_uri");
			int indexThumbPath = cur.getColumnIndex("thumb_path");
			cur.getColumnIndex("receive_from");
			int indexPageUri = cur.getColumnIndex("page_uri");
	
			int indexSdiOnServer = cur.getColumnIndex("sdi_on_server");
			int indexVidOnServer = cur.getColumnIndex("vid_onserver");
			int indexWebUri = cur.getColumnIndex("weburi");
			int indexHD = cur.getColumnIndex("hd");
			int indexEntity = cur.getColumnIndex("entity");
			int indexScanned = cur.getColumnIndex("scanned");
			int indexIntegrity = cur.getColumnIndex("no_integrity");
			int indexAlbumThumb = cur.getColumnIndex("otaupdate");
			int indexCurrentSeg = cur.getColumnIndex("current_seg");
			int indexTotalSeg = cur.getColumnIndex("total_seg");
			int indexCacheState = cur.getColumnIndex("receive_from");
			int indexChannelID = cur.getColumnIndex("no_system");
			int indexChannelName = cur.getColumnIndex("notificationextras");
			int indexSourceSite = cur.getColumnIndex("cookiedata");
			VideoNode node = new VideoNode();
			node.miId = cur.getInt(indexID);
			node.mstrRemotePlayUri = cur.getString(indexUri);
			node.mstrPath = cur.getString(indexFileName);
			node.mlTotal_bytes = cur.getLong(indexTotal);
			node.mlCurrent_bytes = cur.getLong(indexCurrent);
			node.miStatus = cur.getInt(indexStatus);
			node.mstrMimeType = cur.getString(indexMimeType);
			node.mstrTitle = cur.getString(indexTitle);
			node.mstrDescription = cur.getString(indexDescription);
			node.mlDuration = cur.getLong(indexDuration);//单集的总时长
			node.mstrMultiDuration = cur.getString(indexMultiDuration);//多集的总时长
			node.mstrAlbumTitle = cur.getString(indexAlbumTitle);
			node.mstrThumbUri = cur.getString(indexThumbUri);
			node.mstrThumbPath = cur.getString(indexThumbPath);
			node.mVideoID = cur.getInt(indexVidOnServer);
			node.mstrHd = cur.getString(indexHD);
			node.mAlbumID = KasUtil.toInt(cur.getString(indexEntity));
			node.lastUpdate = cur.getString(indexScanned);
			node.mVideoIndex = cur.getInt(indexIntegrity);
			node.mAlbumThumb = cur.getString(indexAlbumThumb);
			node.mlCurrentSeg = cur.getInt(indexCurrentSeg);
			node.mlTotalSeg = cur.getInt(indexTotalSeg);
			node.channelId = cur.getString(indexChannelID);
			node.channelName = cur.getString(indexChannelName);
			node.sourceSite = cur.getString(indexSourceSite);
			//缓存状态
			String strState = cur.getString(indexCacheState);
			// Cache state defaults to 0 and keeps the parsed receive_from value only when it is
			// zero or more.
			node.cacheState = 0;
			if(strState != null)
			{
				int state = KasUtil.toInt(strState);
				if(state>=0)
				{
					node.cacheState = state;
				}
			}
			String sdis = cur.getString(indexSdiOnServer);
			String webUris = cur.getString(indexWebUri);
			String pageUris = cur.getString(indexPageUri);
			// sdi_on_server, weburi and page_uri hold parallel comma-separated lists, and entry i
			// of each forms one SourceInfo. For example, "a,b", "w1,w2" and "p1,p2" give two
			// sources, and the node's own sdi, web and page fields are copied from the first one.
			if(null != sdis)
			{
				String[] sdiArray = sdis.split(",");
				String[] webArray = webUris.split(",");
				String[] pageArray = pageUris.split(",");
				int count = sdiArray.length;
				node.sources = new ArrayList<SourceInfo>();
				for(int i=0;i<count;i++)
				{
					SourceInfo si = new SourceInfo();
					si.sdiOnServer = sdiArray[i];
					si.webUri = webArray[i];
					si.pageUri = pageArray[i];
					node.sources.add(si);
					if(i == 0)
					{
						node.mstrRemotePageUri = si.pageUri;
						node.mstrSdiOnServer = si.sdiOnServer;
						node.mstrWebUri = si.webUri;
					}
				}
			}
			// the same values under the names the download list (Activity_InBox) and the player read
			node.id = node.miId;
			node.name = node.mstrTitle;
			node.status = node.miStatus;
			node.albumId = node.mAlbumID;
			node.path = node.filePath = node.mstrPath;
			node.totalBytes = node.mlTotal_bytes;
			node.downloadedBytes = node.mlCurrent_bytes;
			node.albumTitle = node.mstrAlbumTitle;
			node.thumbnailUrl = node.mstrThumbUri;
			node.thumbnailPath = node.mstrThumbPath;
			node.albumThumbnailUrl = node.mAlbumThumb;
			node.description = node.mstrDescription;
			node.duration = node.mlDuration;
			return node;
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	/**
	 * 
	 * 得到下载库中的个数
	 * */
	public int getCountByEntity(int entity)
	{
		// Returns 0 without querying when the downloads table does not exist.
		int iCount = 0;
		if(this.tableExists("downloads"))
		{
			SQLiteDatabase db = mDbHelper.getReadableDatabase();
			StringBuilder sbWhere = new StringBuilder();
			sbWhere.append("account").append(" = ?");
			sbWhere.append(" and ").append("entity").append(" = ").append(entity);
			// The entity is an int appended to the where text; only the account is a bound
			// argument. Only the row count is used.
			Cursor cursor = db.query("downloads", null,
					sbWhere.toString(), new String[] { currentAccount() }, null, null, null);
			if (cursor != null) 
			{
				iCount = cursor.getCount();
				cursor.close();
			}
		}
		return iCount;
	}
	
	/**
	 * Returns null, not an empty list, when the table is missing or the album has no rows for this
	 * account.
	 */
	public ArrayList<VideoNode> getNodesByEntity(int entity) 
	{
		Cursor cur;
		ArrayList<VideoNode> nodeList = null;
		if(this.tableExists("downloads"))
		{
			SQLiteDatabase db = mDbHelper.getReadableDatabase();
			StringBuilder sbWhere = new StringBuilder();
			sbWhere.append("account").append(" = ?");
			sbWhere.append(" and ").append("entity").append(" = ").append(entity);
			cur = db.query("downloads", null,
					sbWhere.toString(), new String[] { currentAccount() }, null, null, null);
			if (cur != null && cur.moveToFirst()) 
			{
				nodeList = new ArrayList<VideoNode>();
				do
				{
					VideoNode node = generateNode(cur);
					nodeList.add(node);
				}
				while(cur.moveToNext());
			}
			if(cur != null)
			{
				cur.close();
			}
		}
		return nodeList;
	}
	
	/**
	 * 得到指定VID所在的位置和总个数
	 * @param vid
	 * @return
	 */
	public Integer[] getPositionInfoByVid(int entity, int vid) 
	{
		Integer[] nPosition = null;
		if(this.tableExists("downloads"))
		{
			SQLiteDatabase db = mDbHelper.getReadableDatabase();
			StringBuilder sqlStr = new StringBuilder();
			sqlStr.append("account").append(" = ?");
			sqlStr.append(" and ").append("entity").append(" = ").append(entity);
			// Outside debug builds, only rows with status 200 are counted, so position and total
			// ignore unfinished downloads.
			if(!KasGlobalDef.debugEnabled)
			{
				sqlStr.append(" and ").append("status").append(" = ").append(200);
			}
			// Rows are ordered by no_integrity (the episode index), and that order defines the
			// position returned below.
			Cursor cursor = db.query("downloads", null,
					sqlStr.toString(), new String[] { currentAccount() }, null, null, "no_integrity");
			if(cursor != null)
			{
				// Result layout is [total rows, 0-based position of vid or -1]. For example, vids
				// 5, 7, 9 in episode order and vid 7 give [3, 1], and vid 8 gives [3, -1]. The
				// whole result is null only when the table is missing.
				nPosition = new Integer[2];
				nPosition[0] = cursor.getCount();
				nPosition[1] = -1;
				if (cursor.moveToFirst()) 
				{
					do
					{
						int videoid = cursor.getInt(cursor.getColumnIndex("vid_onserver"));
						if(videoid == vid)
						{
							nPosition[1] = cursor.getPosition();
							break;
						}
					}
					while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
		return nPosition;
	}
	/**
	 * 得到指定VID的下一个视频对象
	 * @param entity
	 * @param vid
	 * @return
	 */
	public VideoNode getNextNodeAfterVid(int entity, int vid) 
	{
		VideoNode nextNode = null;
		if(this.tableExists("downloads"))
		{
			boolean valid = false;
			SQLiteDatabase db = mDbHelper.getReadableDatabase();
			StringBuilder sqlStr = new StringBuilder();
			sqlStr.append("account").append(" = ?");
			sqlStr.append(" and ").append("entity").append(" = ").append(entity);
			if(!KasGlobalDef.debugEnabled)
			{
				sqlStr.append(" and ").append("status").append(" = ").append(200);
			}
			Cursor cursor = db.query("downloads", null,
					sqlStr.toString(), new String[] { currentAccount() }, null, null, "no_integrity");
			if(cursor != null)
			{
				if (cursor.moveToFirst()) 
				{
					do
					{
						if(valid)
						{
							nextNode = generateNode(cursor);
							break;
						}
						else
						{
							int videoid = cursor.getInt(cursor.getColumnIndex("vid_onserver"));
							if(videoid == vid)
							{
								valid = true;
								// In a do-while, continue still evaluates cursor.moveToNext(), so
								// the next pass reads the row after the match.
								continue;
							}
						}
					}
					while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
		return nextNode;
	}
	
	/***
	 * 得到指定VID的前一个视频对象
	 * @param vid
	 * @return
	 */
	public VideoNode getPreviousNodeBeforeVid(int entity, int vid) 
	{
		VideoNode nextNode = null;
		if(this.tableExists("downloads"))
		{
			boolean valid = false;
			SQLiteDatabase db = mDbHelper.getReadableDatabase();
			StringBuilder sqlStr = new StringBuilder();
			sqlStr.append("account").append(" = ?");
			sqlStr.append(" and ").append("entity").append(" = ").append(entity);
			if(!KasGlobalDef.debugEnabled)
			{
				sqlStr.append(" and ").append("status").append(" = ").append(200);
			}
			Cursor cursor = db.query("downloads", null,
					sqlStr.toString(), new String[] { currentAccount() }, null, null, "no_integrity");
			if(cursor != null)
			{
				if (cursor.moveToLast()) 
				{
					do
					{
						if(valid)
						{
							nextNode = generateNode(cursor);
							break;
						}
						else
						{
							int videoid = cursor.getInt(cursor.getColumnIndex("vid_onserver"));
							if(videoid == vid)
							{
								valid = true;
								continue;
							}
						}
					}
					while (cursor.moveToPrevious());
				}
				cursor.close();
			}
		}
		return nextNode;
	}
	
	/**
	 * 通过路径得到对象
	 * @param path
	 */
	public VideoNode getNodeByPath(String path) 
	{
		// A null or empty path returns null without opening the database.
		if (path == null || path.length() == 0)
		{
			return null;
		}
		Cursor cur;
		VideoNode node = null;
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		StringBuilder sqlStr = new StringBuilder();
		sqlStr.append("account").append(" = ?");
		// Both account and path are bound arguments; only the first matching row is turned into a
		// node.
		sqlStr.append(" and ").append("_data").append(" = ?");
		cur = db.query("downloads", null,
				sqlStr.toString(), new String[] { currentAccount(), path }, null, null, null);
		if (cur != null && cur.moveToFirst()) 
		{
			node = generateNode(cur);
		}
		if(cur != null)
		{
			cur.close();
		}
		return node;
	}
	
	public VideoNode getNodeByVidOnServer(int vidOnServer) 
	{
		Cursor cur;
		VideoNode node = null;
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		StringBuilder sqlStr = new StringBuilder();
		sqlStr.append("account").append(" = ?");
		// The vid is written into the where text inside double quotes rather than bound; the first
		// matching row wins.
		sqlStr.append(" and ").append("vid_onserver").append(" = ").append("\"").append(String.valueOf(vidOnServer)).append("\"");
		cur = db.query("downloads", null,
				sqlStr.toString(), new String[] { currentAccount() }, null, null, null);
		if (cur != null && cur.moveToFirst()) 
		{
			node = generateNode(cur);
		}
		if(cur != null)
		{
			cur.close();
		}
		return node;
	}
	
	/**
	 * 通过媒资得到列表对象
	 * @param entity
	 */
	public VideoNode loadNodeAt(String entity, int position) 
	{
		VideoNode node = null;
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		String sqlWhere = null;
		String[] whereArgs = null;
		String orderBy = "_id" + " DESC";
		StringBuilder sbWhere = new StringBuilder();
		sbWhere.append("account").append(" = ?");
		whereArgs = new String[] { currentAccount() };
		// The previous shared cursor is closed before it is replaced, so earlier positions are no
		// longer valid.
		if(null != mCursor)
		{
			 mCursor.close();
			 mCursor = null;
		}
		// A non-empty entity switches from the album overview to the episodes of one album,
		// ordered by episode index.
		if(entity != null && entity.length() > 0)
		{
			orderBy = "no_integrity";
			sbWhere.append(" and ").append("entity");
			sbWhere.append(" = ?");
			whereArgs = new String[] { currentAccount(), entity };
		}
		sqlWhere = sbWhere.toString();
		if(sqlWhere != null)
		{
			KasLog.info(TAG, "sql where=" + sqlWhere);
		}
		StringBuilder sqlStr = new StringBuilder();
		if(entity != null && entity.length() > 0)
		{
			sqlStr.append("SELECT * FROM ").append("downloads");
			sqlStr.append(" WHERE ").append(sqlWhere);
			sqlStr.append(" ORDER BY ").append(orderBy);
		}
		else
		{
			// With no entity, rows are grouped by entity so the cursor has one row per album,
			// newest _id first.
			sqlStr.append("SELECT *, count(distinct ").append("entity").append(") FROM ");
			sqlStr.append("downloads").append(" WHERE ").append(sqlWhere);
			sqlStr.append(" GROUP BY ").append("entity");
			sqlStr.append(" ORDER BY ").append(orderBy);
		}
		KasLog.debug(TAG, sqlStr.toString());
		mCursor = db.rawQuery(sqlStr.toString(), whereArgs);
		if(position >= 0 && null != mCursor)
		{
			if (mCursor.moveToPosition(position)) 
			{
				node = generateNode(mCursor);
			}
		}
		return node;
	}

	@Override
	public VideoNode getNodeAt(int index)
	{
		VideoNode node = null;
		if(index >= 0 && null != mCursor)
		{
			if (mCursor.moveToPosition(index)) 
			{
				node = generateNode(mCursor);
			}
		}
		return node;
	}
	
	@Override
	public int insertNode(VideoNode node) 
	{
		ContentResolver cResolver = KasConfigManager.application.getContentResolver();
		if (node != null) //按照vid_onserver判重
		{
			boolean havedFlag = false;
			StringBuilder sbWhere = new StringBuilder();
			sbWhere.append("account").append(" = ?");
			sbWhere.append(" and ").append("vid_onserver");
			sbWhere.append(" = \"").append(String.valueOf(node.mVideoID)).append("\"");
			Cursor cur = cResolver.query(SQLite_Download.CONTENT_URI,
					new String[] { "_id" }, sbWhere.toString(), new String[] { currentAccount() }, null);
			if (cur != null && cur.moveToFirst()) 
			{
				havedFlag = true;
				int indexID = cur.getColumnIndexOrThrow("_id");
				node.miId = cur.getInt(indexID);
			}
			if(cur != null)
			{
				cur.close();
			}
			if(!havedFlag)
			{
				// buildContentValues with start=false forces the status to 190, so every new row
				// starts with that status.
				ContentValues values = buildContentValues(node,false);
				Uri uri = cResolver.insert(SQLite_Download.CONTENT_URI, values);
				if (uri != null) 
				{
					// The new id is the second path segment of the returned Uri, as with a path
					// such as <table>/42, which gives 42.
					int index = KasUtil.toInt(uri.getPathSegments().get(1));
					KasLog.info(TAG, "insert item to inbox_db, id = " + index);
					node.miId = index;
					return index;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Inserts every node directly into SQLite inside one transaction and writes each row id back
	 * to node.miId. Unlike insertNode, it does not check for duplicate vid_onserver. If an
	 * SQLException is thrown, the transaction is never marked successful, so endTransaction in
	 * finally rolls back all rows of the batch.
	 */
	public void insertNodes(ArrayList<VideoNode> nodeArray)
	{
		try {
			mDbHelper.getReadableDatabase().beginTransaction();
			for (int i = 0, count = nodeArray.size(); i < count; i++)
			{
				VideoNode node = nodeArray.get(i);
				ContentValues values = buildContentValues(node,false);
				int index = (int)mDbHelper.getWritableDatabase().insert("downloads", null, values);
				
				node.miId = index;
				nodeArray.set(i,node);
				try {
					// Pauses one millisecond after each row; an interrupt is only printed and the
					// loop goes on.
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mDbHelper.getReadableDatabase().setTransactionSuccessful();
		} catch (SQLException e)
		{
			
		} finally 
        {
			mDbHelper.getReadableDatabase().endTransaction();
        }
	}
	
	/**
	 * Builds the column values for a row and also changes the node. The episode index is reset to
	 * 0 when there is no positive album id, the status becomes 190 unless start is true, and the
	 * thumbnail path is replaced by a new unique ".thp" name under thumbDirCopy unless it already
	 * lies there. Null strings are skipped, so those columns keep their default or existing value.
	 */
	private ContentValues buildContentValues(VideoNode node,boolean start)
	{
		ContentValues values = new ContentValues();
		if(node.mAlbumID <= 0)
		{
			node.mVideoIndex = 0;
		}
		values.put("entity", node.mAlbumID);
		if (node.lastUpdate != null) 
		{
			values.put("scanned", node.lastUpdate);
		}
		if (node.channelId != null) 
		{
			values.put("no_system", node.channelId);
		}
		values.put("no_integrity", node.mVideoIndex);
		if (node.mstrPath != null)
			values.put("_data", node.mstrPath);
		values.put("total_bytes", node.mlTotal_bytes);
		values.put("current_bytes", node.mlCurrent_bytes);
		if(!start)
			node.miStatus = 190;
		values.put("status", node.miStatus);
		if (node.mstrMimeType != null)
			values.put("mimetype", node.mstrMimeType);
		
		// Every row stores the same fixed user-agent string.
		values.put("useragent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6 (.NET CLR 3.5.30729)");

		if (node.mstrTitle != null)
		{
			values.put("title", node.mstrTitle);
			values.put("hint", node.mstrTitle);
		}
		if (node.mstrRemotePlayUri != null)
			values.put("uri", node.mstrRemotePlayUri);
		if (node.mstrDescription != null)
			values.put("description",node.mstrDescription);
		values.put("duration", node.mlDuration);
		if (node.mstrMultiDuration != null)
			values.put("multi_duration", node.mstrMultiDuration);
		if (node.mstrWebUri != null)
			values.put("weburi", node.mstrWebUri);
		if (node.mstrRemotePageUri != null)
			values.put("page_uri",
					node.mstrRemotePageUri);
		if (node.mstrReceiveFrom != null)
			values.put("receive_from", node.mstrReceiveFrom);
		
		if (node.mstrThumbUri != null)
			values.put("thumb_uri", node.mstrThumbUri);
		
		if (node.mstrThumbPath != null)
		{
			if (node.mstrThumbPath.startsWith(KasGlobalDef.thumbDirCopy)) 
			{
				values.put("thumb_path", node.mstrThumbPath);
			}
			else 
			{
				node.mstrThumbPath = KasGlobalDef.thumbDirCopy + KasUtil.newUniqueName() + ".thp";
				values.put("thumb_path", node.mstrThumbPath);
			}
		}
		else
		{
			node.mstrThumbPath = KasGlobalDef.thumbDirCopy + KasUtil.newUniqueName() + ".thp";
			values.put("thumb_path", node.mstrThumbPath);
		}
		
		if (node.mstrSdiOnServer != null)
			values.put("sdi_on_server",
					node.mstrSdiOnServer);
		
		// The account is stored on every row; fixMissingEntities removes it again so that a repair
		// does not move a row to the current account.
		values.put("account", SharedPreference_Manager.getInstance().getAccount());
		// A zero video id is not written, so the column keeps its default or existing value.
		if (node.mVideoID != 0)
			values.put("vid_onserver", node.mVideoID);
		if (node.mstrHd != null)
			values.put("hd", node.mstrHd);

		if (node.mstrAlbumTitle != null)
			values.put("download_db_uri", node.mstrAlbumTitle);
			
		values.put("visibility", 1);
		
		if(node.mAlbumThumb != null)
			values.put("otaupdate", node.mAlbumThumb);
		
		if(node.channelName != null)
		{
			values.put("notificationextras", node.channelName);
		}
		
		if(node.sourceSite != null)
		{
			values.put("cookiedata", node.sourceSite);
		}
		return values;
	}
	@Override
	public int removeNodeAt(int index) 
	{
		ContentResolver cResolver = KasConfigManager.application.getContentResolver();
		long id = 0;
		if (mCursor.moveToPosition(index)) 
		{
			int indexID = mCursor.getColumnIndex("_id");
			id = mCursor.getInt(indexID);
		}
		if (id > 0) 
		{
			cResolver.delete(SQLite_Download.CONTENT_URI, 
					"_id" + " = " + id, null);
			// Only the first registered callback gets onInfo(null) to signal that the list
			// changed.
			Iterator<Map.Entry<String, IVideoCallback>> iter = mCallbackMap.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry entry = (Map.Entry) iter.next();
				IVideoCallback callback = (IVideoCallback) entry.getValue();
				callback.onInfo(null);
				break;
			}
			KasLog.info(TAG, "removenode index:" + id);
		}
		return 0;
	}
	
	/**
	 * Turns every position into an _id from the current mCursor before anything is deleted, so all
	 * positions refer to the same snapshot. Then it deletes the rows in one batch on the
	 * "videocache" authority. Failures are only printed, the first callback is told even when
	 * nothing was deleted, and the result is always 0.
	 */
	public int removeNodes(ArrayList<Integer> list) 
	{
		ContentResolver cResolver = KasConfigManager.application.getContentResolver();
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		Iterator<Integer> iter = list.iterator();
		while (iter.hasNext())
		{
			int position = iter.next();
			long id = 0;
			if (mCursor != null && !mCursor.isClosed() && mCursor.moveToPosition(position)) 
			{
				int indexID = mCursor.getColumnIndex("_id");
				id = mCursor.getInt(indexID);
			}
			if (id > 0) 
			{
				operationList.add(ContentProviderOperation.newDelete(SQLite_Download.CONTENT_URI).withSelection("_id" + " =? ",
						new String[] { String.valueOf(id) }).build());
			}
		}
		if(null != cResolver)
		{
			try {
				cResolver.applyBatch("videocache",operationList);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		Iterator<Map.Entry<String, IVideoCallback>> iter2 = mCallbackMap.entrySet().iterator();
		while (iter2.hasNext())
		{
			Map.Entry entry = (Map.Entry) iter2.next();
			IVideoCallback callback = (IVideoCallback) entry.getValue();
			callback.onInfo(null);
			break;
		}
		return 0;
	}
	
	/**
	 * Deletes every row of one album for the current account and returns the number of deleted
	 * rows reported by the resolver.
	 */
	public int removeByEntity(int entity) 
	{
		ContentResolver cResolver = KasConfigManager.application.getContentResolver();
		StringBuilder sbWhere = new StringBuilder();
		sbWhere.append("account").append(" = ?");
		sbWhere.append(" and ").append("entity");
		sbWhere.append(" = \"").append(entity).append("\"");
		int iResult = cResolver.delete(SQLite_Download.CONTENT_URI,sbWhere.toString(), new String[] { currentAccount() });
		Iterator<Map.Entry<String, IVideoCallback>> iter2 = mCallbackMap.entrySet().iterator();
		while (iter2.hasNext())
		{
			Map.Entry entry = (Map.Entry) iter2.next();
			IVideoCallback callback = (IVideoCallback) entry.getValue();
			callback.onInfo(null);
			break;
		}
		return iResult;
	}
	
	/** The managers' startQuery asks under this name; the rows are read by searchNodes. */
	@Override
	public int query(int requestId, String where, int limit)
	{
		// The arguments are passed on by position: requestId becomes the entity passed to
		// callbacks, where becomes the album key, and limit becomes the status filter.
		return searchNodes(requestId, where, limit);
	}

	@Override
	public int searchNodes(int entity, String key, int nFilter) 
	{
		KasLog.info(TAG, "[search]");
		if (!KasConfigManager.getInstance().cacheEnabled) 
		{
			Iterator<Map.Entry<String, IVideoCallback>> iter = mCallbackMap.entrySet()
					.iterator();
			while (iter.hasNext()) 
			{
				Map.Entry entry = (Map.Entry) iter.next();
				IVideoCallback callback = (IVideoCallback) entry.getValue();
				callback.onPlayStateChanged(entity,0, true);
				break;
			}
		} 
		else 
		{
			SQLiteDatabase db = mDbHelper.getReadableDatabase();
			String sqlWhere = null;
			String[] whereArgs = null;
			String orderBy = "_id" + " DESC";
			StringBuilder sbWhere = new StringBuilder();
			sbWhere.append("account").append(" = ?");
			whereArgs = new String[] { currentAccount() };
			String nStr = null;
			// Status filter: 1 keeps 200 to 299, 2 keeps values below 200, 3 keeps 400 to 599, and
			// any other value adds no status condition.
			switch (nFilter)
			{
				case 1:// 完成
					nStr = "status"
							+ " between 200 and 299";
					break;
				case 2:// 正在下载
					nStr = "status" + " < 200";
					break;
				case 3:// 失败
					nStr = "status"
							+ " between 400 and 599";
					break;
				default:
					break;
			}
			if(null != mCursor)
			{
				 mCursor.close();
				 mCursor = null;
			}
			// As in loadNodeAt, a non-empty key lists the episodes of that album by episode index,
			// and an empty key groups rows into one row per album.
			if(key != null && key.length() > 0)
			{
				orderBy = "no_integrity";
				sbWhere.append(" and ").append("entity");
				sbWhere.append(" = ?");
				whereArgs = new String[] { currentAccount(), key };
			}
			if (null != nStr) 
			{
				sbWhere.append(" and ").append(nStr);
			}
			sqlWhere = sbWhere.toString();
			if(sqlWhere != null)
			{
				KasLog.info(TAG, "sql where=" + sqlWhere);
			}
			StringBuilder sqlStr = new StringBuilder();
			if(key != null && key.length() > 0)
			{
				sqlStr.append("SELECT * FROM ").append("downloads");
				sqlStr.append(" WHERE ").append(sqlWhere);
				sqlStr.append(" ORDER BY ").append(orderBy);
			}
			else
			{
				sqlStr.append("SELECT *, count(distinct ").append("entity").append(") FROM ");
				sqlStr.append("downloads").append(" WHERE ").append(sqlWhere);
				sqlStr.append(" GROUP BY ").append("entity");
				sqlStr.append(" ORDER BY ").append(orderBy);
			}
			KasLog.debug(TAG, sqlStr.toString());
			mCursor = db.rawQuery(sqlStr.toString(), whereArgs);
			// Both branches report each row's cursor position the same way; only this one checks
			// mCursor for null before moving it.
			if((nFilter == 1 || nFilter == 2 || nFilter == 3))
			{
				if(null != mCursor && mCursor.moveToFirst())
				{
					do 
					{
						Iterator<Map.Entry<String, IVideoCallback>> iter = mCallbackMap.entrySet()
								.iterator();
						while (iter.hasNext())
						{
							Map.Entry entry = (Map.Entry) iter.next();
							IVideoCallback callback = (IVideoCallback) entry.getValue();
							callback.onPlayStateChanged(entity,mCursor.getPosition(), false);
							break;
						}
					} while (mCursor.moveToNext());
				}
			}
			else
			{
				KasLog.info(TAG, "search result count"+mCursor.getCount());
				if(mCursor.moveToFirst())
				{
					do
					{
						Iterator<Map.Entry<String, IVideoCallback>> iter = mCallbackMap.entrySet()
								.iterator();
						while (iter.hasNext()) 
						{
							Map.Entry entry = (Map.Entry) iter.next();
							IVideoCallback callback = (IVideoCallback) entry.getValue();
							callback.onPlayStateChanged(entity,mCursor.getPosition(), false);
							break;
						}
					}
					while(mCursor.moveToNext());
				}
			}
			// The final call with true marks the end of the result, after all per-row calls.
			Iterator<Map.Entry<String, IVideoCallback>> iter2 = mCallbackMap.entrySet()
					.iterator();
			while (iter2.hasNext()) 
			{
				Map.Entry entry = (Map.Entry) iter2.next();
				IVideoCallback callback = (IVideoCallback) entry.getValue();
				callback.onPlayStateChanged(entity,0, true);
				break;
			}
		}
		return searchCounter++;
	}

	/** Writes the node's fields to its row, found by the node's id. */
	public int updateVideoNode(VideoNode node)
	{
		// The position -1 is ignored by updateNode; only node.miId selects the row.
		return updateNode(-1, node);
	}

	@Override
	public int updateNode(int position, VideoNode node) {
		int iRes = -1;
		if (node != null) 
		{
			ContentValues values = new ContentValues();
			if (node.mstrPath != null)
				values.put("_data", node.mstrPath);
			if (node.mstrMimeType != null)
				values.put("mimetype", node.mstrMimeType);
			if (node.mstrTitle != null)
				values.put("title", node.mstrTitle);
			if (node.mstrRemotePlayUri != null)
				values.put("uri", node.mstrRemotePlayUri);
			if (node.mstrDescription != null)
				values.put("description",node.mstrDescription);
			values.put("duration", node.mlDuration);
			if (node.mstrMultiDuration != null)
				values.put("multi_duration", node.mstrMultiDuration);
			if (node.mstrWebUri != null)
				values.put("weburi", node.mstrWebUri);
			if (node.mstrRemotePageUri != null)
				values.put("page_uri",
						node.mstrRemotePageUri);
			if (node.mstrAlbumTitle != null)
				values.put("download_db_uri", node.mstrAlbumTitle);
			if (node.mstrReceiveFrom != null)
				values.put("receive_from", node.mstrReceiveFrom);
			
			if (node.mstrThumbUri != null)
				values.put("thumb_uri", node.mstrThumbUri);
			
			if (node.mstrThumbPath != null)
				values.put("thumb_path", node.mstrThumbPath);
			
			if (node.mVideoID != 0)
				values.put("vid_onserver", node.mVideoID);
			if (node.miStatus != 0)
				values.put("status", node.miStatus);
			
			ContentResolver cResolver = KasConfigManager.application.getContentResolver();
			iRes = cResolver.update(SQLite_Download.CONTENT_URI, values,
					"_id" + " = " + node.miId, null);
			KasLog.info(TAG, "update item to inbox_db, id = " + node.miId	+ " iRes = " + iRes);
		}
		return iRes;
	}
	
	/**
	 * 查找状态未完成的内容
	 */
	public void notifyUnfinishedTasks() 
	{
		Cursor cur = null;
		try {
			ContentResolver cResolver = KasConfigManager.application.getContentResolver();
			cur = cResolver.query(SQLite_Download.CONTENT_URI, null, null,null, null);
			if (cur != null)
			{
				if (cur.moveToFirst())
				{
					do 
					{
						VideoNode node = generateNode(cur);
						int iStatus = cur.getInt(cur.getColumnIndex("status"));
						// 如果任务未完成
						if(!DownloadUtils.isSuccessOrError(iStatus))
						{
							String account = cur.getString(cur.getColumnIndex("account"));
							// 通知任务未完成
							KasLog.info(TAG, "search from download db, task not complete");
							Iterator<Map.Entry<String, IVideoCallback>> iter2 = mCallbackMap.entrySet().iterator();
							while (iter2.hasNext())
							{
								Map.Entry entry =  (Map.Entry) iter2.next();
								IVideoCallback callback = (IVideoCallback) entry.getValue();
								callback.onTaskAction(node, ITask.TASK_TYPE.DOWNLOAD,account);
								break;
							}
						}
					}
					while (cur.moveToNext());
				}
			} else
			{
				KasLog.warn(TAG, "local dabase cur null");
			}
		}
		catch (Exception e) {
		}
		finally {
			if(cur != null)
			{
				cur.close();
			}
		}
	}
	/**
	 * Deletes by row id regardless of account; ids of zero or less do nothing, and the result is
	 * always 0.
	 */
	public int removeNodeById(int id) 
	{
		ContentResolver cResolver = KasConfigManager.application.getContentResolver();
		if (id > 0) {
			cResolver.delete(SQLite_Download.CONTENT_URI, 
					"_id" + " = " + id, null);
			Iterator<Map.Entry<String, IVideoCallback>> iter = mCallbackMap.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry entry = (Map.Entry) iter.next();
				IVideoCallback callback = (IVideoCallback) entry.getValue();
				callback.onInfo(null);
				break;
			}
			KasLog.info(TAG, "removenode index:" + id);
		}
		return 0;
	}
	
	/**
	 * The argument is compared with vid_onserver, not with a URL column; the result is how many
	 * rows of the current account have that video id.
	 */
	public int countDuplicateUrls(String url) 
	{
		int iCount = 0;
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		KasLog.debug(TAG, "doubleDownloadCheck url="+url);
		Cursor cursor = db.query("downloads", null,
				"vid_onserver" + " = ? and "+"account" + " = ?",
				new String[] { String.valueOf(url), currentAccount() }, null, null, null);
		if (cursor != null) 
		{
			iCount = cursor.getCount();
			cursor.close();
		}
		return iCount;
	}
	
	@Override
	public int getCount() 
	{
		int iCount = 0;
		if(this.tableExists("downloads"))
		{
			SQLiteDatabase db = mDbHelper.getReadableDatabase();
			Cursor cursor = db.query("downloads", null,
					"account" + " = ?",
					new String[] { currentAccount() }, null, null, null);
			if (cursor != null) 
			{
				iCount = cursor.getCount();
				cursor.close();
			}
		}
		return iCount;
	}
	
	/**
	 * 修复entity丢失的问题
	 */
	public void fixMissingEntities()
	{
		// Covers rows of every account whose entity is 0 or NULL. Each one gets entity =
		// -vid_onserver, so a video with id 123 becomes its own album -123. With start=true,
		// buildContentValues keeps the status. Because the new album id is not positive, it also
		// resets the episode index to 0, and it may give the row a new thumbnail path.
		if(this.tableExists("downloads"))
		{
			SQLiteDatabase db = mDbHelper.getReadableDatabase();
			StringBuilder sbWhere = new StringBuilder();
			sbWhere.append("entity").append(" = 0");
			sbWhere.append(" or ");
			sbWhere.append("entity").append(" IS NULL ");
			Cursor cur = db.query("downloads", null,
					sbWhere.toString(), null, null, null, null);
			if (cur != null && cur.moveToFirst()) 
			{
				do
				{
					VideoNode node = generateNode(cur);
					if(node != null && node.mAlbumID <= 0)
					{
						node.mAlbumID = 0 - node.mVideoID;
						ContentValues value = buildContentValues(node,true);
						value.remove("account");
						db.update("downloads", value, 
								"_id" + " = ?", new String[] { String.valueOf(node.miId) });
					}
				}
				while (cur.moveToNext());
			}
			if(cur != null)
			{
				cur.close();
			}
		}
	}
	
	/**
	 * Same as rebuildEntityMap.
	 */
	public void refreshEntityMap()
	{
		rebuildEntityMap();
	}

	public void rebuildEntityMap()
	{
		// The shared groupMap is cleared even when the table is missing, so it is left empty in
		// that case.
		boolean havedDownloadsTable = this.tableExists("downloads");
		if(KasConfigManager.getInstance().groupMap == null)
		{
			KasConfigManager.getInstance().groupMap = new HashMap<Integer, ArrayList<Integer>>();
		}
		KasConfigManager.getInstance().groupMap.clear();
		if(havedDownloadsTable)
		{
			SQLiteDatabase db = mDbHelper.getReadableDatabase();
			StringBuilder sbWhere = new StringBuilder();
			sbWhere.append("account").append(" = ?");
			// Builds entity to distinct video ids for the current account in row order. For
			// example, rows (1,10), (1,11), (1,10) and (2,20) give {1:[10,11], 2:[20]}.
			Cursor cur = db.query("downloads", null, sbWhere.toString(), new String[] { currentAccount() }, null, null, null);
			if (cur != null && cur.moveToFirst()) 
			{
				do
				{
					VideoNode node = generateNode(cur);
					if(node == null)
					{
						// In a do-while, continue still runs moveToNext, so a row that cannot be
						// read is skipped rather than ending the loop.
						continue;
					}
					int entity = node.mAlbumID;
					int vid = node.mVideoID;
					if(KasConfigManager.getInstance().groupMap.containsKey(entity))
					{
						ArrayList<Integer> values = KasConfigManager.getInstance().groupMap.get(entity);
						if(!values.contains(vid))
						{
							values.add(vid);
						}
					}
					else
					{
						ArrayList<Integer> values = new ArrayList<Integer>();
						values.add(vid);
						KasConfigManager.getInstance().groupMap.put(entity, values);
					}
				}
				while (cur.moveToNext());
			}
			if(cur != null)
			{
				cur.close();
			}
		}
	}
}
