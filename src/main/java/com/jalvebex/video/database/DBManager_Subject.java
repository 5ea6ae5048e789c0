/*
 * Caches subject pages in SQLite through SQLite_Subject. saveAlbum writes one summary row into the
 * subjectinfo table and upserts each item into the table named by mTableName, all inside one
 * transaction; loadAlbum reads the summary back. For listing, requeryCount or query leaves an open
 * cursor over the current table in mCursor, and getNode turns the row at a given position into a
 * VideoNode via buildNode. An item's sources are stored as four parallel comma-joined strings
 * (sdi, sourcename, weburi, uri) and split back by position, so entries must stay aligned across
 * all four. One shared instance is handed out by getInstance.
 */
package com.jalvebex.video.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.datastruct.AlbumInfo;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.MatchItem;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.util.ArrayList;
import java.util.HashMap;

/** 缓存数据库管理类*/
public class DBManager_Subject extends DBManager_Base
{
	/**
	 * 数据库管理类单例
	 */
	private static DBManager_Base	instance = null;
	/**
	 * Creates the manager on the first call and returns that same object on every later call.
	 */
	public static DBManager_Base getInstance()
	{
		if (instance == null)
		{
			instance = new DBManager_Subject();
		}
		return instance;
	}
	public DBManager_Subject()
	{
		// Replaces the inherited map with a fresh empty one and opens the subject database helper
		// with the context held in KasConfigManager.application.
		if (mMap != null)
		{
			mMap.clear();
			mMap=null;
		}
		mMap = new HashMap<String, String>();
		mDbHelper= new SQLite_Subject(KasConfigManager.application);
	}
	/** 根据Cursor里面的内容，构造出对应的VideoNode实例
	 * @param cursor 游标
	 * 
	 * @return VideoNode，如果失败，返回NULL*/
	private VideoNode buildNode(Cursor cursor)
	{
		// The cursor must already sit on the wanted row; getNode moves it there before calling.
		// Any exception while reading drops the partly filled node and returns null. One such case
		// is an sdi list that is longer than the weburi or uri list.
		VideoNode node = null;
		try
		{
			KasLog.info("DBManager_Subject", "[buildNode]");
			if (cursor == null)
			{
				KasLog.info("DBManager_Subject", "[buildNode] illegal parameter");
				return node;
			}
			int iColumnId = cursor.getColumnIndex("ID");
			int iColumnTitle = cursor.getColumnIndex("title");
			int iColumnDuration = cursor.getColumnIndex("duration");
			int iColumnDescription = cursor.getColumnIndex("description");
			int iColumnSdi = cursor.getColumnIndex("sdi");
			int iColumnSourceName = cursor.getColumnIndex("sourcename");
			int iColumnThumbnailUri = cursor.getColumnIndex("thumbnailuri");
			int iColumnThumbnailPath = cursor.getColumnIndex("thumbnailpath");
			int iColumnUri = cursor.getColumnIndex("uri");
			int iColumnCtTitle = cursor.getColumnIndex("cttitle");
			int iColumnUploadTime = cursor.getColumnIndex("uploadtime");
			int iColumnWebUri = cursor.getColumnIndex("weburi");
			int iColumnHd = cursor.getColumnIndex("hd");
			int iColumnItemID = cursor.getColumnIndex("itemid");
			int iColumnItemType = cursor.getColumnIndex("itemtype");
			int iColumnTotalNum = cursor.getColumnIndex("totalnum");
			int iColumnActualNum = cursor.getColumnIndex("actualnum");
			int iColumnViewCount = cursor.getColumnIndex("viewcount");
			int iColumnPacketID = cursor.getColumnIndex("packageid");
			int iColumnFormat = cursor.getColumnIndex("itemscore");
			int iColumnCid = cursor.getColumnIndex("cid");
			int iColumnPlayable = cursor.getColumnIndex("play");	
			int iColumnDownLoadable = cursor.getColumnIndex("download");	
			int iColumnSummary= cursor.getColumnIndex("summary");
			int iColumnTotalCount= cursor.getColumnIndex("totalcount");
			int iColumnMatchStatus = cursor.getColumnIndex("matchstatus");
			int iColumnBeginTime = cursor.getColumnIndex("begintime");
			int iColumnEndTime = cursor.getColumnIndex("endtime");
			int iColumnAlbumType = cursor.getColumnIndex("albumtype");	
			int iColumnSubscribeCount= cursor.getColumnIndex("subscribecount");
			int iColumnMatchID = cursor.getColumnIndex("matchid");
			
			String strSdi = null;
			String strWebUri = null;
			String strUri = null;
			String strName = null;
			
			node = new VideoNode();
			node.miId = cursor.getInt(iColumnId);
			node.mstrTitle = cursor.getString(iColumnTitle);
			// Duration is held in milliseconds, because saveAlbum multiplies the item's seconds by
			// 1000: a stored 90000 is a 90-second item.
			node.mlDuration = cursor.getLong(iColumnDuration);
			node.mstrDescription = cursor.getString(iColumnDescription);
			node.mstrThumbUri = cursor.getString(iColumnThumbnailUri);
			node.mstrThumbPath = cursor.getString(iColumnThumbnailPath);
			node.mstrCtTitle = cursor.getString(iColumnCtTitle);
			node.mstrTime = cursor.getString(iColumnUploadTime);
			node.mstrHd = cursor.getString(iColumnHd);
			// Several columns land in fields with other names: itemtype in author, itemscore in
			// mstrVideoFormat, cid in actors, totalcount in rating and albumtype in sourceFormat.
			// Code that reads the node must look in these fields.
			node.author = cursor.getString(iColumnItemType);
			node.mPlayable=KasUtil.stringToInt(cursor.getString(iColumnPlayable));
			node.mDownloadable=KasUtil.stringToInt(cursor.getString(iColumnDownLoadable));
			//专辑item或普通item
			if(node.author!=null && node.author.equalsIgnoreCase("1"))
			{
				// An itemtype of "1", in any case, makes itemid an album id and zeroes mVideoID;
				// any other value, null included, makes it a video id and zeroes mAlbumID.
				node.mAlbumID = cursor.getInt(iColumnItemID);	// album
				node.mVideoID = 0;			
			}
			else
			{
				node.mVideoID = cursor.getInt(iColumnItemID);// video
				node.mAlbumID = 0;
			}
			node.mTotalNum = cursor.getInt(iColumnTotalNum);
			node.mActualNum = cursor.getInt(iColumnActualNum);
			node.mViewCount = cursor.getInt(iColumnViewCount);
			node.packageId = cursor.getInt(iColumnPacketID);
			node.mstrVideoFormat =  cursor.getString(iColumnFormat);
			node.actors =  cursor.getString(iColumnCid);
			node.mSummary = cursor.getString(iColumnSummary);
			node.rating = cursor.getInt(iColumnTotalCount);
			strSdi = cursor.getString(iColumnSdi);
			strWebUri = cursor.getString(iColumnWebUri);
			strUri = cursor.getString(iColumnUri);
			strName = cursor.getString(iColumnSourceName);
			// Without an sdi value the node keeps sources unset and its main source fields empty.
			// With one, weburi and uri must be non-null and hold at least as many entries, or the
			// catch below yields null; sourcename may be shorter or absent.
			if(strSdi != null)
			{
				// A limit of -1 keeps trailing empty entries, so "a," splits into ["a", ""], and
				// two sources written by saveAlbum come back as two even when the last one had no
				// sdi.
				String[] arrSdi = strSdi.split(",", -1);
				String[] arrWebUri = strWebUri.split(",", -1);
				String[] arrUri = strUri.split(",", -1);
				String[] arrName = strName != null ? strName.split(",", -1) : new String[0];
				int nLen = arrSdi.length;
				node.sources= new ArrayList<SourceInfo>();
				for (int i=0; i<nLen; i++)
				{
					SourceInfo source = new SourceInfo();
					source.sdi = arrSdi[i];
					source.webUri = arrWebUri[i];
					source.uri = arrUri[i];
					// Sources past the end of the name list keep a null sourceName.
					if (i < arrName.length)
					{
						source.sourceName = arrName[i];
					}
					node.sources.add(source);
					if (i==0)
					{
						// The first source doubles as the node's main source in the single-source
						// fields.
						node.mstrSdiOnServer = source.sdi;
						node.mstrReceiveFrom = source.sourceName;
						node.mstrWebUri = source.webUri;
						node.mstrRemotePageUri = source.uri;
					}
				}
			}
			node.sourceFormat = cursor.getString(iColumnAlbumType);
			// A MatchItem is always attached, even when every match column is null.
			node.match = new MatchItem();
			node.match.beginTime = cursor.getString(iColumnBeginTime);
			node.match.endTime = cursor.getString(iColumnEndTime);
			node.match.matchStatus = cursor.getString(iColumnMatchStatus);	
			node.match.subscribeCount = cursor.getString(iColumnSubscribeCount);
			node.match.matchId = cursor.getString(iColumnMatchID);
			// the subject list's rows read these names
			node.dateText = node.mstrDescription;
			node.thumbUrl = node.mstrThumbUri;
			node.thumbPath = node.mstrThumbPath;
			node.actualNum = node.mActualNum;
			node.subjectType = node.sourceFormat;
		}
		catch(Exception e)
		{
			// A failure while reading yields null rather than a half-filled node, so callers see
			// the same result as for a bad position.
			node = null;
		}
		return node;
	}
	/* (non-Javadoc)
	 * @see com.jalvebex.video.database.DBManager_Base#getNode(int)
	 */
	@Override
	public VideoNode getNode(int nPosition)
	{
		KasLog.info("DBManager_Subject", "[getNode]");
		VideoNode node = null;
		// A negative position returns null without touching the cursor. A missing cursor, or a
		// position past the last row that fails moveToPosition, also returns null.
		if(nPosition<0)
		{
			return node;
		}
		
		if(null != mCursor && mCursor.moveToPosition(nPosition))
		{
			node = buildNode(mCursor);
		}
		return node;
	}
	/** Reads the current table for the subject manager and reports its rows to it, then the end. */
	@Override
	public int query(int requestId, String where, int limit)
	{
		// The base query's result for this request is passed to reportRows, and whatever that
		// returns is handed back.
		return reportRows(requestId, super.query(requestId, where, limit));
	}

	/** 重新查询当前表，返回记录数 */
	@Override
	public int requeryCount()
	{
		// Returns 0 when isTableValid rejects the current table, and any earlier cursor is then
		// left as it was.
		int nCount = 0;
		if(isTableValid())
		{
			// The previous cursor is closed before the new query, so only one cursor over the
			// table is held at a time.
			if(null != mCursor)
			{
				mCursor.close();
				mCursor = null;
			}
			// Fetches all columns of all rows with no ordering; the cursor stays open in mCursor
			// for later getNode calls.
			mCursor = mDbHelper.getReadableDatabase().query(mTableName,null, null, null, null, null, null);
			if(mCursor != null)
			{
				nCount = mCursor.getCount();
			}
		}
		return nCount;
	}
	/*插入专辑信息
	 */
	public void saveAlbum(AlbumInfo albumInfo)
	{
		KasLog.debug("DBManager_Subject", "insertTransaction <-----");
		// A null album or null item list writes nothing, not even the subject row; an empty item
		// list still stores the subject row.
		if(null == albumInfo || albumInfo.items==null)
		{
			KasLog.error("DBManager_Subject", "list is empty");
			KasLog.debug("DBManager_Subject", "insertTransaction ----->");
			return;
		}
		try
		{
			// One transaction wraps the subject row and every item row. An SQLException in any of
			// them skips setTransactionSuccessful, and endTransaction in finally then discards the
			// whole album.
			mDbHelper.getReadableDatabase().beginTransaction();
			saveSubjectInfo(albumInfo);
			//add new 
			for (ItemInfo item : albumInfo.items)
			{
				ContentValues cv = new ContentValues();
				if (item.title != null)
				{
					cv.put("title", item.title);
				}
				if (item.duration != null)
				{
					// The duration string is read as whole seconds and stored as milliseconds, so
					// "90" becomes 90000; the product is an int, so it fits only up to 2147483
					// seconds.
					cv.put("duration", KasUtil.stringToInt(item.duration)*1000);
				}
				if (item.description != null)
				{
					cv.put("description", item.description);
				}
				if (item.thumbnailUri != null)
				{
					cv.put("thumbnailuri", item.thumbnailUri);
					// The local thumbnail path is derived from the URI by KasUtil and is stored
					// only when that call returns one.
					String thumbPath = KasUtil.getThumbnailPath(item.thumbnailUri);
					if(thumbPath != null)
					{
						cv.put("thumbnailpath", thumbPath);
					}
				}
				if (null != item.sources && item.sources.size()>0)
				{
					// The four source fields are joined with commas in the same order, and a null
					// field becomes an empty slot, so position i in each column still belongs to
					// source i: sdi values "a" and null give "a,". strUri gathers webUri for the
					// weburi column and strWebUri gathers uri for the uri column, which matches
					// how buildNode reads them.
					String strSdi="";
					String strUri="";
					String strWebUri="";
					String strName="";
					int nUrl = item.sources.size();
					for (int i=0; i<nUrl; i++)
					{
						SourceInfo source = item.sources.get(i);
						strSdi += source.sdi != null ? source.sdi : "";
						strUri += source.webUri != null ? source.webUri : "";
						strWebUri += source.uri != null ? source.uri : "";
						strName += source.sourceName != null ? source.sourceName : "";
						if(i != nUrl-1)
						{
							strSdi += ",";
							strUri += ",";
							strWebUri += ",";
							strName += ",";
						}
					}
					cv.put("sdi", strSdi);
					cv.put("sourcename", strName);
					cv.put("weburi", strUri);
					cv.put("uri", strWebUri);
				}
				if (item.itemType != null)
				{
					cv.put("itemtype", item.itemType);
				}
				if (item.itemId != null)
				{
					cv.put("itemid", item.itemId);
				}
				if (item.itemScore != null)
				{
					cv.put("itemscore", item.itemScore);
				}
				// These counters and flags are written on every save whatever their value, unlike
				// the text fields above, which are left out when null.
				cv.put("packageid", KasUtil.stringToInt(item.packageId));
				cv.put("totalnum", item.totalNum);
				cv.put("actualnum", item.actualNum);
				cv.put("badcount", item.badCount);
				cv.put("goodcount", item.goodCount);
				cv.put("play", item.play);
				cv.put("download", item.download);
				if (item.summary != null)
				{
					cv.put("summary", item.summary);
				}
				if (item.albumType != null)
				{
					cv.put("albumtype", item.albumType);
				}
				//比赛信息
				if(item.match != null)
				{
					if (item.match.beginTime != null)
					{
						cv.put("begintime", item.match.beginTime);
					}
					if (item.match.endTime != null)
					{
						cv.put("endtime", item.match.endTime);
					}
					if (item.match.matchStatus != null)
					{
						cv.put("matchstatus", item.match.matchStatus);
					}
					if (item.match.subscribeCount != null)
					{
						cv.put("subscribecount", item.match.subscribeCount);
					}
					if (item.match.matchId != null)
					{
						cv.put("matchid", item.match.matchId);
					}
				}	
				boolean bExist = false;
				String strTableName=mTableName;
				// Items are matched by itemid alone: an existing row is updated in place,
				// otherwise a new row is inserted. An item without an itemid skips the lookup and
				// is always inserted, so saving it twice leaves two rows.
				Cursor cursor = item.itemId == null ? null : mDbHelper.getReadableDatabase().query(strTableName,null, "itemid=?", new String[]{item.itemId}, null, null, null);
				if(cursor != null && cursor.moveToFirst())
				{
					bExist = true;
				}
				if(cursor != null)
				{
					cursor.close();
				}
				if (bExist)//专辑已存在，更新专辑
				{
					mDbHelper.getWritableDatabase().update(strTableName, cv,"itemid=?",  new String[]{item.itemId});
				}
				else
				{
					mDbHelper.getWritableDatabase().insert(strTableName,null,cv);
				}	
				try {
					// Pauses about a millisecond after each item; an interrupt is printed and the
					// loop carries on.
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mDbHelper.getReadableDatabase().setTransactionSuccessful();
		}
		catch (SQLException e)
		{
			KasLog.error("DBManager_Subject", e.getMessage());
		}
		finally
		{
			// Runs on every path and commits only when setTransactionSuccessful was reached;
			// exceptions other than SQLException still leave the method after the rollback.
			mDbHelper.getReadableDatabase().endTransaction();
		}
		KasLog.debug("DBManager_Subject", "insertTransaction ----->");
	}
	/*保存专题信息
	 * @param albumInfo
	 */
	private void saveSubjectInfo(AlbumInfo albumInfo)
	{
		//创建专题信息表
		String strTableName = "subjectinfo"; 
		// Creates the subjectinfo table on first use, so loadAlbum can find it afterwards.
		if(!isTableExist(strTableName))
		{
			createTable(strTableName);
		}
		ContentValues cv = new ContentValues();
		if(albumInfo.actualCount != null)
		{
			cv.put("actualcount", albumInfo.actualCount);
		}
		if(albumInfo.desc != null)
		{
			cv.put("desc", albumInfo.desc);
		}
		if(albumInfo.itemId != null)
		{
			cv.put("itemid", albumInfo.itemId);
		}
		if(albumInfo.itemType != null)
		{
			cv.put("itemtype", albumInfo.itemType);
		}
		if(albumInfo.icon != null)
		{
			cv.put("icon", albumInfo.icon);
		}
		if(albumInfo.name != null)
		{
			cv.put("name", albumInfo.name);
		}
		if(albumInfo.lineCount != null)
		{
			cv.put("linecount", albumInfo.lineCount);
		}
		if(albumInfo.subType != null)
		{
			cv.put("subtype", albumInfo.subType);
		}
		if (null != albumInfo.sources && albumInfo.sources.size()>0)
		{
			// Only the first source's webUri is kept, stored as weburl.
			cv.put("weburl", albumInfo.sources.get(0).webUri);
		}
		
		boolean bExist = false;
		// The subject row is keyed on itemid and itemtype together. Both must be non-null, because
		// Android rejects null selection arguments. An existing row is updated, otherwise one is
		// inserted.
		Cursor cursor = mDbHelper.getReadableDatabase().query(strTableName,null, "itemid=? AND itemtype=?", new String[]{albumInfo.itemId,albumInfo.itemType}, null, null, null);
		if(cursor != null && cursor.moveToFirst())
		{
			bExist = true;
		}
		if(cursor != null)
		{
			cursor.close();
		}
		if (bExist)//专辑已存在，更新专辑
		{
			mDbHelper.getWritableDatabase().update(strTableName, cv,"itemid=? AND itemtype=?",  new String[]{albumInfo.itemId,albumInfo.itemType});
		}
		else
		{
			mDbHelper.getWritableDatabase().insert(strTableName,null,cv);
		}	
	}
	/** 创建缓冲表名称
	 * @param strItemId
	 * @param strItemType
	 * 
	 * @return*/
	public static String buildTableName(String strItemId, String strItemType)
	{
		// Joins the absolute hash codes of both strings after the prefix, so itemId "1" and
		// itemType "2" give subject_49_50; both arguments must be non-null.
		String strTableName = "subject_";
		strTableName += Math.abs(strItemId.hashCode());
		strTableName += "_";
		strTableName += Math.abs(strItemType.hashCode());
		return strTableName;
	}
	/** 提取专题信息
	 * @param itemID
	 * 
	 * @return*/
	public AlbumInfo loadAlbum(String itemID)
	{
		// Returns null when itemID is null, when the subjectinfo table does not exist yet, or when
		// no row matches.
		AlbumInfo albumInfo = null;
		String strTableName = "subjectinfo"; 
		//判断缓存表是否存在
		if(itemID != null && isTableExist(strTableName))
		{
			// Looks rows up by itemid only, unlike saveSubjectInfo, which also keys on itemtype.
			// When rows for several types exist, the first row returned is used.
			Cursor dbCur = mDbHelper.getReadableDatabase().query(strTableName, null, "itemid = ?", new String[]{itemID}, null, null, null);
			if (dbCur != null && dbCur.getCount() != 0 && dbCur.moveToFirst())
			{
				albumInfo = new AlbumInfo();
				int iColumnActualCount = dbCur.getColumnIndex("actualcount");
				int iColumnDesc = dbCur.getColumnIndex("desc");
				int iColumnItemId = dbCur.getColumnIndex("itemid");
				int iColumnItemType = dbCur.getColumnIndex("itemtype");
				int iColumnIcon = dbCur.getColumnIndex("icon");
				int iColumnName = dbCur.getColumnIndex("name");
				int iColumnLinecount = dbCur.getColumnIndex("linecount");
				int iColumnSubType = dbCur.getColumnIndex("subtype");
				int iColumnWebUrl = dbCur.getColumnIndex("weburl");
				
				albumInfo.actualCount = dbCur.getString(iColumnActualCount);
				albumInfo.desc = dbCur.getString(iColumnDesc);
				albumInfo.itemId = dbCur.getString(iColumnItemId);	
				albumInfo.itemType = dbCur.getString(iColumnItemType);
				albumInfo.icon = dbCur.getString(iColumnIcon);
				albumInfo.name = dbCur.getString(iColumnName);
				albumInfo.lineCount = dbCur.getString(iColumnLinecount);
				albumInfo.subType = dbCur.getString(iColumnSubType);
				// The stored weburl comes back as a single source added to the album's source
				// list.
				SourceInfo source = new SourceInfo();
				source.webUri = dbCur.getString(iColumnWebUrl);
				albumInfo.sources.add(source);
				// the subject page reads the name, icon, comment count, kind and web address under these names
				albumInfo.title = albumInfo.name;
				albumInfo.thumbUrl = albumInfo.icon;
				albumInfo.commentCount = albumInfo.lineCount;
				albumInfo.pageType = albumInfo.subType;
				source.url = source.webUri;
			}
			if (dbCur != null)
			{
				dbCur.close();
			}
		}
		return albumInfo;
	}
}
