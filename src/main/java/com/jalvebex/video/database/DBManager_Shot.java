/*
 * Stores screenshot records ("shots") and shot lists in SQLite through the helper, cache and
 * cursor inherited from DBManager_Base, converting between cursor rows, ContentValues and ShotInfo
 * or ShotListItem objects. Local shots live in table "shot" and are keyed by filepath. Shared
 * shots go into per-shot tables "share_<shotId>", list pages into "list_<shotId>" or
 * "video_<albumId>_<videoId>", and picture details into "detail_<shotId>". Save methods create a
 * missing table, look the row up by its key, then update it or insert it. List rows hold every
 * picture of an item by joining each column's values with "[=]" (appendValue), and
 * buildShotListItem splits them back with joinedValue. Positional reads through getShotAlbumVideo
 * use the cursor that queryCount opens, so queryCount has to run first.
 */
package com.jalvebex.video.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.shot.ShotInfo;
import com.jalvebex.video.shot.ShotListItem;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Used as a lazy singleton through getInstance; dbHelper, cache, cursor and currentTableName are
 * inherited fields that every method here shares.
 */
public class DBManager_Shot extends DBManager_Base
{
    /**
     * Replaces any existing cache map with an empty one and opens a SQLite_Shot helper on the
     * application object held by KasConfigManager.
     */
    public DBManager_Shot()
	{
    	if (cache != null){
			cache.clear();
			cache = null;
		}
		cache = new HashMap<>();
		dbHelper = new SQLite_Shot(KasConfigManager.application);
	}
	
	/**
	 * Typed as the base class, so getInstance casts it back on return.
	 */
	private static DBManager_Base instance;
	
	/**
	 * @return the DBManager_Shot instance
	 */
	public static DBManager_Shot getInstance(){
    	// Created on the first call; every later call returns the same object.
    	if (instance == null )
    		instance = new DBManager_Shot();
    	return (DBManager_Shot) instance;
    }

    /**
     * build a node from cursor
     * @param c
     */
	private ShotInfo buildShotInfo(Cursor c)
	{
		ShotInfo info = null;
		try
		{
			if(null != c)
			{
				int indexTitle = c.getColumnIndex("title");
				int indexShotDesc = c.getColumnIndex("shotdesc");
				// detail_ tables keep the picture's path in purl and have no state column
				int indexFilePath = c.getColumnIndex(c.getColumnIndex("filepath") >= 0 ? "filepath" : "purl");
				int indexPlayTime = c.getColumnIndex("playtime");
				int indexPicDesc = c.getColumnIndex("picdesc");
				int indexVideoId = c.getColumnIndex("videoid");
				int indexAlbumId = c.getColumnIndex("albumid");
				int indexShotId = c.getColumnIndex("shotid");
				int indexShotIndex = c.getColumnIndex("shotindex");
				int indexState = c.getColumnIndex("state");
				int indexItemType = c.getColumnIndex("itemtype");
				int indexReserved1 = c.getColumnIndex("reserverd1");
				int indexReserved2 = c.getColumnIndex("reserverd2");
				
				info = new ShotInfo();
				info.title = c.getString(indexTitle);
				info.description = c.getString(indexShotDesc);
				info.filePath = c.getString(indexFilePath);
				info.playTime = KasUtil.parseLong(c.getString(indexPlayTime));
				info.picDesc = c.getString(indexPicDesc);
				info.videoId = c.getString(indexVideoId);
				info.albumId = c.getString(indexAlbumId);
				info.shotId = c.getString(indexShotId);
				info.shotIndex = KasUtil.parseInt(c.getString(indexShotIndex));
				// Tables without a state column (detail_ rows) get state 0 instead of a failed
				// read.
				info.state = indexState >= 0 ? KasUtil.parseInt(c.getString(indexState)) : 0;
				info.itemType=c.getString(indexItemType);
				info.reserved1=c.getString(indexReserved1);
				info.reserved2=c.getString(indexReserved2);
			}
			else
				KasLog.info("DBManager_Shot","[buildNode] illegal parameter");
				
		} catch(Exception e){
			// Returning null rather than a half-filled object lets getShots and getShotsFromTable
			// skip the row.
			info=null;
		}
			
		return info;
	}
	
	/**
	 * Builds one list item from a list_ or video_ row, expanding the joined picture columns into
	 * one ShotInfo per picture. Any exception returns null.
	 */
	private ShotListItem buildShotListItem(Cursor c)
	{
		ShotListItem info = null;
		try
		{
			if(null != c)
			{
				int indexTitle = c.getColumnIndex("title");
				int indexShotId = c.getColumnIndex("shotid");
				int indexShotCreateTime = c.getColumnIndex("shotcreatetime");
				int indexUserName = c.getColumnIndex("username");
				int indexHeadIconUrl = c.getColumnIndex("headiconurl");
				int indexGender = c.getColumnIndex("gender");
				int indexUserId = c.getColumnIndex("userid");
				
				int indexPid = c.getColumnIndex("pid");
				int indexPIndex = c.getColumnIndex("pindex");
				int indexPDesc = c.getColumnIndex("pdesc");
				int indexPUrl = c.getColumnIndex("purl");
				int indexPVideoId = c.getColumnIndex("pvideoid");
				int indexPAlbumId = c.getColumnIndex("palbumid");
				int indexPPlayTime = c.getColumnIndex("pplaytime");
				int indexPItemType = c.getColumnIndex("pitemtype");
				int indexPChannelID = c.getColumnIndex("pchannelid");
				int indexPTopicID = c.getColumnIndex("ptopicid");
				int indexPSuffix = c.getColumnIndex("psuffix");
				
				info = new ShotListItem();
				info.title = c.getString(indexTitle);
				info.shotId = c.getString(indexShotId);
				info.createTime = c.getString(indexShotCreateTime);
				info.userName = c.getString(indexUserName);
				info.headIconUrl = c.getString(indexHeadIconUrl);
				info.gender = c.getString(indexGender);
				info.userId=c.getString(indexUserId);
				// the counts toListItemValues keeps (a shot row shows them)
				info.goodCount = c.getString(c.getColumnIndex("goodcount"));
				info.badCount = c.getString(c.getColumnIndex("badcount"));
				info.replyCount = c.getString(c.getColumnIndex("replycount"));
				
				// A video_ row holds single, unjoined values, so its pid splits into exactly one
				// picture; an empty or null pid gives no pictures.
				String pid = c.getString(indexPid);
				// list_ tables keep the values of all pictures joined with "[=]" (toListItemValues): one ShotInfo each
				int pictures = pid != null && pid.length() > 0 ? pid.split("\\[=\\]", -1).length : 0;
				// Each column is split again for picture i. With pid "a[=]b" and pdesc "x[=]null",
				// picture 0 gets picDesc "x" and picture 1 gets "" because joinedValue turns
				// "null" into an empty string.
				for(int i = 0; i < pictures; i++)
				{
					ShotInfo info2 = new ShotInfo();
					info2.albumId = joinedValue(c.getString(indexPAlbumId), i);
					info2.shotIndex = KasUtil.parseInt(joinedValue(c.getString(indexPIndex), i));
					info2.picDesc = joinedValue(c.getString(indexPDesc), i);
					info2.pid  = joinedValue(c.getString(indexPid), i);
					info2.playTime = KasUtil.parseLong(joinedValue(c.getString(indexPPlayTime), i));
					info2.pUrl = joinedValue(c.getString(indexPUrl), i);
					info2.videoId = joinedValue(c.getString(indexPVideoId), i);
					info2.itemType = joinedValue(c.getString(indexPItemType), i);
					// Channel id is carried in reserved1 and topic id in reserved2, the same
					// mapping toListItemValues uses when writing.
					info2.reserved1 = joinedValue(c.getString(indexPChannelID), i);
					info2.reserved2 = joinedValue(c.getString(indexPTopicID), i);
					info2.pSuffix = joinedValue(c.getString(indexPSuffix), i);
					info.shotInfos.add(info2);
				}
			}
			else
				KasLog.info("DBManager_Shot","[buildNode] illegal parameter");
				
		} catch(Exception e){
			info=null;
		}
			
		return info;
	}
	
	/**
	 * Null string fields are left out, so an update keeps whatever the row already holds for them.
	 * shotindex, state and playtime are always written, as decimal strings. Returns null for a
	 * null input.
	 */
	private ContentValues toShotValues(final ShotInfo pInfo)
	{
		ContentValues values = null;
		if(pInfo != null)
		{
			values = new ContentValues();
			if(null != pInfo.albumId)
				values.put("albumid", pInfo.albumId);
			if(null != pInfo.itemType)
				values.put("itemtype", pInfo.itemType);
			if(null != pInfo.filePath)
				values.put("filepath", pInfo.filePath);
			values.put("shotindex", String.valueOf(pInfo.shotIndex));
			values.put("state", String.valueOf(pInfo.state));
			if(null != pInfo.videoId)
				values.put("videoid", pInfo.videoId);
			if(null != pInfo.picDesc)
				values.put("picdesc", pInfo.picDesc);
			values.put("playtime", String.valueOf(pInfo.playTime));
			if(null != pInfo.description)
				values.put("shotdesc", pInfo.description);
			if(null != pInfo.shotId)
				values.put("shotid", pInfo.shotId);
			if(null != pInfo.title)
				values.put("title", pInfo.title);
			if(null != pInfo.reserved1)
				values.put("reserverd1", pInfo.reserved1);
			if(null != pInfo.reserved2)
				values.put("reserverd2", pInfo.reserved2);
			// Every saved shot row is tagged with the user name from shared preferences when one
			// is set.
			String user = SharedPreference_Manager.getInstance().getUserName();
			if(user != null)
				values.put("user", user);
		}
		return values;
	}
	
	/**
	 * Flattens a list item into one row; listItem.thumbnail is read directly, so it has to be
	 * non-null. When shotInfos is empty no picture columns are written, and an update then leaves
	 * the row's old picture columns in place.
	 */
	private ContentValues toListItemValues(final ShotListItem listItem)
	{
		ContentValues values = null;
		if(listItem != null)
		{
			values = new ContentValues();
			if(null != listItem.shotId)
				values.put("shotid", listItem.shotId);	
			if(null != listItem.title)
				values.put("title", listItem.title);
			if(null != listItem.createTime)
				values.put("shotcreatetime", listItem.createTime);
			if(null != listItem.userName)
				values.put("username", listItem.userName);
			if(null != listItem.headIconUrl)
				values.put("headiconurl", listItem.headIconUrl);
			if(null != listItem.gender)
				values.put("gender", listItem.gender);
			if(null != listItem.userId)
				values.put("userid", listItem.userId);
			if(null != listItem.goodCount)
				values.put("goodcount", listItem.goodCount);
			if(null != listItem.badCount)
				values.put("badcount", listItem.badCount);
			if(null != listItem.replyCount)
				values.put("replycount", listItem.replyCount);
			if(null != listItem.thumbnail.height)
				values.put("screenThumbnailHeight", listItem.thumbnail.height);
			if(null != listItem.thumbnail.width)
				values.put("screenThumbnailWidth", listItem.thumbnail.width);
			if(null != listItem.thumbnail.url)
				values.put("screenThumbnailUrl", listItem.thumbnail.url);
			
			if(null != listItem.shotInfos && listItem.shotInfos.size() > 0)
			{
				String pDesc = "";
				String pId = "";
				String pUrl = "";
				String pAlbumId = "";
				String pVideoId = "";
				String pIndex = "";
				String pPlayTime = "";
				String pItemType = "";
				String pChannelId = "";
				String pTopicId = "";
				String pSuffix = "";
				int index = 0;
				// index counts from 1, so index < length is false only for the last picture. With
				// three pictures a column becomes "a[=]b[=]c", with no trailing separator.
				int length = listItem.shotInfos.size();
				// values of all pictures are joined with "[=]"
				for(ShotInfo pInfo: listItem.shotInfos)
				{
					index++;
					pAlbumId += appendValue(pInfo.albumId, index < length);
					pDesc += appendValue(pInfo.picDesc, index < length);
					pId += appendValue(pInfo.pid, index < length);
					// shotIndex and playTime are primitives, so they always contribute a value,
					// e.g. "0" rather than "null".
					pIndex += appendValue(String.valueOf(pInfo.shotIndex), index < length);
					pPlayTime += appendValue(String.valueOf(pInfo.playTime), index < length);
					pUrl += appendValue(pInfo.pUrl, index < length);
					pVideoId += appendValue(pInfo.videoId, index < length);
					pItemType += appendValue(pInfo.itemType, index < length);
					pChannelId += appendValue(pInfo.reserved1, index < length);
					pTopicId += appendValue(pInfo.reserved2, index < length);
					pSuffix += appendValue(pInfo.pSuffix, index < length);
				}
				values.put("palbumid", pAlbumId);
				values.put("pdesc", pDesc);
				values.put("pid", pId);
				values.put("pindex", pIndex);
				values.put("pplaytime", pPlayTime);
				values.put("purl", pUrl);
				values.put("pvideoid", pVideoId);
				values.put("pitemtype", pItemType);
				values.put("pchannelid", pChannelId);
				values.put("ptopicid", pTopicId);
				values.put("psuffix", pSuffix);
			}
		}
		return values;
	}
	
	/**
	 * Unlike toShotValues, writes no filepath, state or user, and stores playtime and shotindex as
	 * numbers. The picture path goes into purl, which buildShotInfo reads back as filePath for
	 * detail_ tables.
	 */
	private ContentValues toDetailValues(final ShotInfo pInfo)
	{
		ContentValues values = null;
		if(pInfo != null)
		{
			values = new ContentValues();
			if(null != pInfo.albumId)
				values.put("albumid", pInfo.albumId);
			if(null != pInfo.itemType)
				values.put("itemtype", pInfo.itemType);
			if(null != pInfo.videoId)
				values.put("videoid", pInfo.videoId);
			if(null != pInfo.picDesc)
				values.put("picdesc", pInfo.picDesc);
			if(null != pInfo.pUrl)
				values.put("purl", pInfo.pUrl);
			if(null != pInfo.pid)
				values.put("pid", pInfo.pid);
			if(null != pInfo.reserved1)
				values.put("reserverd1", pInfo.reserved1);
			if(null != pInfo.reserved2)
				values.put("reserverd2", pInfo.reserved2);
			values.put("playtime", pInfo.playTime);
			values.put("shotindex", pInfo.shotIndex);
		}
		return values;
	}
	
	/**
	 * Inserts or updates one shot in the "shot" table, keyed by its filepath.
	 */
	public void saveShot(final ShotInfo aInfo)
	{
		saveShotToTable(aInfo, "shot");
	}
	
	/**
	 * 
	 * @param aInfo
	 * @param pTableName
	 * save aInfo to sql table pTableName
	 */
	private void saveShotToTable(ShotInfo aInfo, String pTableName)
	{
		if(null == aInfo)
			return;
		if(!tableExists(pTableName))
			this.createTable(pTableName);
		ContentValues values = toShotValues(aInfo);
		Cursor c = null;
		boolean flag = false;
		try
		{
			c = dbHelper.getReadableDatabase().query(pTableName, null, "filepath=?", new String[]{aInfo.filePath}, null, null, null);
			if (c != null && c.moveToFirst())
				flag = true;
		}
		finally
		{
			// The lookup cursor is closed before the write, whether or not the query threw.
			if (null != c)
				c.close();
		}
		
		if (flag) // exist
			dbHelper.getWritableDatabase().update(pTableName, values, "filepath=?", new String[]{aInfo.filePath});
		else
			// insert new
			dbHelper.getWritableDatabase().insert(pTableName, null, values);
	}
	
	/**
	 * 
	 * @param pSites
	 * save ShotInfo list to the shot table
	 */
	public void saveShots(ArrayList<ShotInfo> pSites)
	{		
		// Runs every upsert inside one transaction, so the batch is committed together. An empty
		// or null list returns before the table is touched.
		if(null == pSites || pSites.size() <= 0)
			return;
		if(!tableExists("shot"))
			createTable("shot");
		// create a new or update the exist data
		try
		{
			//get a ReadableDatabase
			dbHelper.getReadableDatabase().beginTransaction();
			for(ShotInfo aInfo : pSites)
			{
				saveShotToTable(aInfo, "shot");
				try {
					// Pauses one millisecond between rows; an interruption is only printed and the
					// loop carries on.
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			dbHelper.getReadableDatabase().setTransactionSuccessful();
		} catch (SQLException e){
			KasLog.error("DBManager_Shot", "saveShots failed, no shot saved: " + e);
		}
		finally {
			// Without setTransactionSuccessful, which a SQLException skips, ending the transaction
			// rolls back every row of this batch.
			dbHelper.getReadableDatabase().endTransaction();
		}
	}
	
	/**
	 * get data from database, rows whose file no longer exists are deleted
	 * @param nSort
	 */
	public ArrayList<ShotInfo> getShots(int nSort)
	{
		ArrayList<ShotInfo> list = null;
		ShotInfo item = null;
		if(!tableExists("shot"))
			return list;
		String order = null;
		if((nSort & 2) == 2)
			order = "ID desc";
		Cursor c = dbHelper.getReadableDatabase().query("shot", null, null, null, null, null, order);
		if (null != c)
		{
			if (c.moveToFirst())
			{
				boolean flag = false;
				list = new ArrayList<ShotInfo>();
				do
				{
					item = this.buildShotInfo(c);
					if (null != item)
					{
						flag = false;
						// A row is kept only when its path is non-empty and the file exists; every
						// other built row is deleted by that same filepath, while rows that failed
						// to build are neither returned nor deleted.
						if(null != item.filePath && item.filePath.length() > 0)
						{
							File file = new File(item.filePath);
							if(file.exists())
							{
								list.add(item);
								flag = true;
							}
						}
						
						if(!flag)
							dbHelper.getWritableDatabase().delete("shot", "filepath=?", new String[]{item.filePath});
					}
				} while (c.moveToNext());
			}
			c.close();
		}
		return list;
	}
	
	/**
	 * get data from database
	 * @param pTableName
	 */
	public ArrayList<ShotInfo> getShotsFromTable(String pTableName)
	{
		ArrayList<ShotInfo> list = null;
		ShotInfo item = null;
		if(!tableExists(pTableName))
			return list;
		Cursor c = dbHelper.getReadableDatabase().query(pTableName, null, null, null, null, null, null);
		if (null != c)
		{
			if (c.moveToFirst())
			{
				list = new ArrayList<ShotInfo>();
				do
				{
					item = this.buildShotInfo(c);
					if (null != item)
					{
						list.add(item);
					}
				} while (c.moveToNext());
			}
			c.close();
		}
		return list;
	}
	
	/**
	 * The table name comes from the first shot's shotId, and every shot in the list goes into that
	 * one table whatever its own shotId. A SQLException is swallowed, and the batch is rolled
	 * back.
	 */
	public void saveShareShots(ArrayList<ShotInfo> pSites)
	{		
		if(null == pSites || pSites.size() <= 0)
			return;
		ShotInfo info = pSites.get(0);
		if(null == info.shotId || info.shotId.length() == 0)
		{
			KasLog.error("DBManager_Shot", "invalid shot id!");
			return;
		}
		String tableName = "share_" + info.shotId;
		if(!tableExists(tableName))
			createTable(tableName);
		// create a new or update the exist data
		try
		{
			//get a ReadableDatabase
			dbHelper.getReadableDatabase().beginTransaction();
			for(ShotInfo aInfo : pSites)
			{
				saveShotToTable(aInfo, tableName);
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			dbHelper.getReadableDatabase().setTransactionSuccessful();
		} catch (SQLException e){}
		finally {
			dbHelper.getReadableDatabase().endTransaction();
		}
	}
	
	/**
	 * Only overwrites an existing row of share_<shotId> matched by filepath; it never creates the
	 * table or inserts, and logs when either is missing.
	 */
	public void updateShareShot(ShotInfo aInfo)
	{
		if(aInfo == null)
		{
			KasLog.error("DBManager_Shot", "upateShare invalid param ");
			return;
		}
		if(null == aInfo.shotId || aInfo.shotId.length() == 0)
		{
			KasLog.error("DBManager_Shot", "invalid shot id!");
			return;
		}
		String tableName = "share_" + aInfo.shotId;
		if(!tableExists(tableName))
		{
			KasLog.error("DBManager_Shot", "table: " + tableName + " not exist!");
			return;
		}
		
		
		Cursor c = null;
		boolean flag = false;
		try
		{
			c = dbHelper.getReadableDatabase().query(tableName, null, "filepath=?", new String[]{aInfo.filePath}, null, null, null);
			if (c != null && c.moveToFirst())
				flag = true;
		}
		finally
		{
			if (null != c)
				c.close();
		}
		
		if (flag) // exist
		{
			ContentValues values = toShotValues(aInfo);
			dbHelper.getWritableDatabase().update(tableName, values, "filepath=?", new String[]{aInfo.filePath});
		}
		else{
			KasLog.error("DBManager_Shot", aInfo.filePath + " not exist in " + tableName );
		}
	}
	
	/**
	 * Keeps the names starting with "share_", then empties the list that getTableNames returned.
	 */
	public List<String> getShareTableNames()
	{
		List<String> tables = dbHelper.getTableNames(dbHelper.getReadableDatabase());
		List<String> shareTables = new ArrayList<String>();
		for(String table:tables)
		{
			if(table.startsWith("share_"))
			{
				shareTables.add(table);
			}
		}
		if(tables != null)
			tables.clear();
		return shareTables;
	}
	
	/**
	 * Drops only share_<pShotId>; deleteShots delegates here, so the list_ and detail_ tables of
	 * that shot stay.
	 */
	public void deleteShareTable(String pShotId)
	{
		dropTable("share_" + pShotId);
	}

	/** Writes one list item (its counts after a vote) over its row in that list table. */
	public void saveShotListItem(ShotListItem item, String tableName)
	{
		if (item == null || tableName == null || !tableExists(tableName))
			return;
		// Update only: when no row has this shotid, nothing is written. Null fields are left out,
		// so they keep their stored values.
		dbHelper.getWritableDatabase().update(tableName, toListItemValues(item), "shotid=?", new String[]{item.shotId});
	}

	public void deleteShots(String pShotId)
	{
		deleteShareTable(pShotId);
	}
	
	/**
	 * 
	 * @param pShotId
	 * @return list_pShotId
	 */
	public static String listTableName(String pShotId)
	{
		return "list_" + pShotId;
	}
	
	public static String detailTableName(String pShotId)
	{
		return "detail_" + pShotId;
	}
	
	/**
	 * The album id comes first in the name even though it is the second parameter:
	 * videoTableName("v9", "a3") gives "video_a3_v9".
	 */
	public static String videoTableName(String pVideoId, String pAlbumId)
	{
		return "video_" + pAlbumId + "_" + pVideoId;
	}
	
	/**
	 * Reads from the cursor last opened by queryCount. Returns null for a negative position, when
	 * no cursor is open, or when moveToPosition fails because pos is past the last row.
	 */
	public ShotListItem getShotAlbumVideo(final int pos)
	{
		KasLog.info("DBManager_Shot", "[getShotAlbumVideo]");
		ShotListItem item = null;
		if (pos < 0)
			return null;

		if (null != cursor && cursor.moveToPosition(pos)){
			item = this.buildShotListItem(cursor);
		}
		
		return item;
	}
	
	/*
	 * queryCount
	 * return count of items
	 * query all from table in sqlite
	 */
	@Override
	public int queryCount()
	{
		int count = 0;
		if (tableExists(currentTableName))
		{
			if(cursor != null){
				cursor.close();
				cursor=null;
			}
			cursor = dbHelper.getReadableDatabase().query(
				currentTableName, null, null, null, null, null, null);
			if (null != cursor)
				count = cursor.getCount();
		}
		return count;
	}
	
	/*
	 * save all children item to SQLTable
	 */
	public void saveShotList(final ArrayList<ShotListItem> shotArrayList, String aShotId)
	{
		KasLog.debug("DBManager_Shot", "updateShotList <-----");
		if( null == shotArrayList || shotArrayList.size()==0 || null == aShotId || aShotId.length() == 0)
		{
			KasLog.error("DBManager_Shot", "shotArrayList is null");
			KasLog.error("DBManager_Shot", "updateShotList ----->");
			return;
		}
		
		//create a new or update the exist data
		try
		{
			dbHelper.getReadableDatabase().beginTransaction();
			boolean bRetChild;
			String tableName = listTableName(aShotId);
			if(!tableExists(tableName))
				createTable(tableName);
			// The table is emptied first, so the shotid lookup below only finds rows written
			// earlier in this batch. An item repeating a shotId overwrites the earlier row, and
			// the last one wins.
			clearTable(tableName);
			int length = shotArrayList.size();
			for(int i =0; i < length; i++)//database items
			{
				ShotListItem item = shotArrayList.get(i);
				ContentValues values = toListItemValues(item);
				
				String shotId = item.shotId;
				bRetChild = false;
				Cursor c = dbHelper.getReadableDatabase().query(tableName, null, "shotid=?", new String[]{shotId}, null, null, null);
				if (c != null && c.moveToFirst())
					bRetChild = true;
				if (null != c)
					c.close();
				
				if (bRetChild)// exist
					dbHelper.getWritableDatabase().update(tableName, values, "shotid=?", new String[]{shotId});
				else
					// insert new
					dbHelper.getWritableDatabase().insert(tableName, null, values);
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}
			dbHelper.getReadableDatabase().setTransactionSuccessful();
		} catch (SQLException e){
		} finally {
			dbHelper.getReadableDatabase().endTransaction();
		}
		
		KasLog.debug("DBManager_Shot", "updateShotList ----->");
	}
	
	/**
	 * Like saveShotList, but for video_<albumId>_<videoId>. Each row keeps only the item's first
	 * picture, unjoined, and rows are keyed by shotid together with pid.
	 */
	public void saveShotAlbumVideoList(final ArrayList<ShotListItem> shotArrayList, String pAlbumId, String pVideoId)
	{
		KasLog.debug("DBManager_Shot", "updateShotAlbumVideoList <-----");
		if( null == shotArrayList || shotArrayList.size()==0 || null == pAlbumId || pAlbumId.length() == 0
			|| null == pVideoId || pVideoId.length() == 0)
		{
			KasLog.error("DBManager_Shot", "shotArrayList is null");
			KasLog.error("DBManager_Shot", "updateShotAlbumVideoList ----->");
			return;
		}
		
		//create a new or update the exist data
		try
		{
			dbHelper.getReadableDatabase().beginTransaction();
			boolean bRetChild;
			String tableName = videoTableName(pVideoId, pAlbumId);
			if(!tableExists(tableName))
				createTable(tableName);
			clearTable(tableName);
			int length = shotArrayList.size();
			for(int i =0; i < length; i++)//database items
			{
				ShotListItem item = shotArrayList.get(i);
				String pid = "";
				ContentValues values = new ContentValues();
				if(item != null)
				{
					if(null != item.shotId)
						values.put("shotid", item.shotId);	
					if(null != item.title)
						values.put("title", item.title);
					if(null != item.createTime)
						values.put("shotcreatetime", item.createTime);
					if(null != item.userName)
						values.put("username", item.userName);
					if(null != item.headIconUrl)
						values.put("headiconurl", item.headIconUrl);
					if(null != item.gender)
						values.put("gender", item.gender);
					if(null != item.userId)
						values.put("userid", item.userId);
					if(null != item.shotInfos && item.shotInfos.size() > 0)
					{
						ShotInfo info = item.shotInfos.get(0);
						if(null != info.albumId)
							values.put("palbumid", info.albumId);
						if(null != info.picDesc)
							values.put("pdesc", info.picDesc);
						if(null != info.pid)
						{
							values.put("pid", info.pid);
							// This pid becomes the second key of the lookup; it stays "" when the
							// item has no picture or the picture has no pid.
							pid = info.pid;
						}
						if(null != info.pUrl)
							values.put("purl", info.pUrl);
						if(null != info.videoId)
							values.put("pvideoid", info.videoId);
						if(null != info.itemType)
							values.put("pitemtype", info.itemType);
						if(null != info.reserved1)
							values.put("pchannelid", info.reserved1);
						if(null != info.reserved2)
							values.put("ptopicid", info.reserved2);
						if(null != info.pSuffix)
							values.put("psuffix", info.pSuffix);
						// Stored as single numbers; buildShotListItem still reads them, because a
						// value without a separator splits into one element.
						values.put("pindex", info.shotIndex);
						values.put("pplaytime", info.playTime);
					}
				}
				String shotId = item.shotId;
				bRetChild = false;
				Cursor c = dbHelper.getReadableDatabase().query(tableName, null, "shotid=? AND pid=?", new String[]{shotId, pid}, null, null, null);
				if (c != null && c.moveToFirst())
					bRetChild = true;
				if (null != c)
					c.close();
				
				if (bRetChild)// exist
					dbHelper.getWritableDatabase().update(tableName, values, "shotid=? AND pid=?", new String[]{shotId, pid});
				else
					// insert new
					dbHelper.getWritableDatabase().insert(tableName, null, values);
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			dbHelper.getReadableDatabase().setTransactionSuccessful();
		} catch (SQLException e){
		} finally {
			dbHelper.getReadableDatabase().endTransaction();
		}
		
		KasLog.debug("DBManager_Shot", "updateShotAlbumVideoList ----->");
	}
	
	/*
	 * save all children item to SQLTable
	 */
	public void saveDetails(final ShotListItem item, String pShotId)
	{
		if( null == item || null == item.shotInfos ||  item.shotInfos.size()==0)
			return;
		if(null == pShotId || pShotId.length() == 0)
		{
			KasLog.error("DBManager_Shot", "invalid shot id!");
			return;
		}
		
		//create a new or update the exist data
		try
		{
			dbHelper.getReadableDatabase().beginTransaction();
			boolean bRetChild;
			String tableName = detailTableName(pShotId);
			if(!tableExists(tableName))
				createTable(tableName);
			clearTable(tableName);
			int length = item.shotInfos.size();
			for(int i =0; i < length; i++)//database items
			{
				ShotInfo info = item.shotInfos.get(i);
				ContentValues values = toDetailValues(info);
				if(null != item.shotId)
					values.put("shotid", item.shotId);
				if(null != item.title)
					values.put("title", item.title);
				
				String pid = info.pid;
				bRetChild = false;
				Cursor c = dbHelper.getReadableDatabase().query(tableName, null, "pid=?", new String[]{pid}, null, null, null);
				if (c != null && c.moveToFirst())
					bRetChild = true;
				if (null != c)
					c.close();
				
				if (bRetChild)// exist
					dbHelper.getWritableDatabase().update(tableName, values, "pid=?", new String[]{pid});
				else
					// insert new
					dbHelper.getWritableDatabase().insert(tableName, null, values);
				
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			dbHelper.getReadableDatabase().setTransactionSuccessful();
		} catch (SQLException e){
			
		} finally {
			dbHelper.getReadableDatabase().endTransaction();
		}
	}
	
	/*
	 * empty values are stored as "null"; the separator is appended when more values follow
	 */
	private String appendValue(final String pValue, final boolean pHasNext)
	{
		String str = "";
		if(pValue != null && pValue.length() > 0)
			str += pValue;
		else
			str += "null";
		
		if(pHasNext)
			str += "[=]";
		return str;
	}
	
	/** Value i of a column that appendValue joined ("null" stood for an empty one). */
	private static String joinedValue(final String pJoined, final int pIndex)
	{
		if(pJoined == null)
			return null;
		String[] parts = pJoined.split("\\[=\\]", -1);
		return pIndex >= parts.length || "null".equals(parts[pIndex]) ? "" : parts[pIndex];
	}
	
	/**
	 * Drops every table except SQLite's and Android's bookkeeping tables, "shot" and the share_
	 * tables. All list_, detail_ and video_ tables go, so cached lists must be saved again.
	 */
	@Override
	public void clearOtherTables()
	{
		List<String> tables = dbHelper.getTableNames(dbHelper.getReadableDatabase());
		List<String> otherTables = new ArrayList<String>();
		for(String table :tables)
		{
			if(table.compareTo("android_metadata") == 0)
				continue;
			if(table.compareTo("sqlite_sequence") == 0)
				continue;
			if(table.equals("shot"))
				continue;
			if(table.startsWith("share_"))
				continue;
			otherTables.add(table);
		}
		
		for(String table :otherTables)
		{
			dropTable(table);
		}
		
		if(otherTables != null)
			otherTables.clear();
		if(tables!=null)
			tables.clear();
	}
	
	/**
	 * Drops detail_<pShotId> only if it appears in the current table list, so no drop is attempted
	 * when it does not exist.
	 */
	public void clearDetailTable(String pShotId)
	{
		List<String> tables = dbHelper.getTableNames(dbHelper.getReadableDatabase());
		List<String> otherTables = new ArrayList<String>();
		String detailtable = detailTableName(pShotId);
		for(String table :tables)
		{
			if(table.compareTo("android_metadata") == 0)
				continue;
			if(table.compareTo("sqlite_sequence") == 0)
				continue;
			if(table.equals(detailtable))
			{
				otherTables.add(table);
			}
		}
		
		for(String table :otherTables)
		{
			dropTable(table);
		}
		
		if(otherTables != null)
			otherTables.clear();
		if(tables!=null)
			tables.clear();
	}
	
	/**
	 * Removes the rows of "shot" whose filepath equals pInfo.filePath. Does nothing when pInfo is
	 * null or the table does not exist.
	 */
	public void deleteShot(final ShotInfo pInfo) 
	{
		if(pInfo == null)
			return;
		if (tableExists("shot"))
		{
			String filename = pInfo.filePath;
			dbHelper.getWritableDatabase().delete("shot", "filepath=?", new String[]{filename});
		}
	}
}
