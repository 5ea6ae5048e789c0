/*
 * Stores watch-point data per item in SQLite through SQLite_WatchPoint. updateWatchPoint keeps one
 * row per item in the watchpoint table, whose playtime column holds the item's play times joined
 * by commas. updateWatchPicture rebuilds a separate table per item, named by
 * buildPictureTableName, with one row per picture. Both update methods are synchronized on the
 * shared instance and create their table on first use.
 */
package com.jalvebex.video.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.datastruct.WatchPicture;
import com.jalvebex.video.utils.KasLog;

import java.util.ArrayList;
import java.util.HashMap;

/** 观点热图数据数据库管理类*/
public class DBManager_WatchPoint extends DBManager_Base 
{
	/**
	 * 数据库管理类
	 */
	private static DBManager_Base	instance = null;
	public static DBManager_Base getInstance()
	{
		// Creates the manager on the first call and returns that same object afterwards.
		if (instance == null)
		{
			instance = new DBManager_WatchPoint();
		}
		return instance;
	}
	public DBManager_WatchPoint()
	{
		// Replaces the inherited map with a fresh empty one and opens the watch-point database
		// helper.
		if (mMap != null)
		{
			mMap.clear();
			mMap=null;
		}
		mMap = new HashMap<String, String>();
		mDbHelper= new SQLite_WatchPoint(KasConfigManager.application);
	}
	/** 保存观点热图数据
	 * @param itemid 观点热图所属的item
	 * @param watchPoints 观点热图对应的视频播放时间
	 */
	public synchronized void updateWatchPoint(String itemid,ArrayList<Integer> watchPoints)
	{
		KasLog.info("DBManager_WatchPoint", "updateWatchPoint");
		if (itemid == null)
		{
			KasLog.error("DBManager_WatchPoint", "itemid ==null");
			return;
		}
		String tableName = "watchpoint";
		if(!isTableExist(tableName))
		{
			createTable(tableName);
		}
		String strSelection = "itemid=?";
		String[] selectionArgs ={itemid};
		// A null or empty list removes the item's row instead of storing an empty value.
		if (watchPoints == null || watchPoints.size() == 0)
		{
			//无观点热图数据，删除此item保存的数据
			mDbHelper.getReadableDatabase().delete(tableName, strSelection,selectionArgs);
		}
		else
		{
			ContentValues values = new ContentValues();
			values.put("itemid", itemid);
			//保存观点热图对应到视频播放时间
			int nSize = watchPoints.size();
			String strPlaytime="";
			// Play times are joined in list order, so [12, 45, 90] becomes "12,45,90"; a null
			// element is written as the text null.
			for (int i=0; i<nSize; i++)
			{
				Integer time = watchPoints.get(i);
				strPlaytime += time;
				if(i != nSize-1)
				{
					strPlaytime += ",";
				}
			}
			values.put("playtime", strPlaytime);
			//是否保存过
			boolean bExsit= false;
			// Upserts by itemid: an existing row is updated, otherwise one is inserted, so each
			// item keeps at most one row.
			Cursor cursor= mDbHelper.getReadableDatabase().query(tableName,null, strSelection,selectionArgs, null, null, null);
			if(cursor != null && cursor.moveToFirst())
			{
				bExsit = true;
			}
			if(cursor != null)
			{
				cursor.close();
			}
			if(bExsit)
			{
				mDbHelper.getReadableDatabase().update(tableName, values, strSelection, selectionArgs);
			}
			else
			{
				mDbHelper.getReadableDatabase().insert(tableName,null, values);
			}
		}
	}
	/** 保存观点热图数据对应的图片
	 * @param itemid 观点热图所属的item
	 * @param watchPictures 一些视频播放时间对应的图片url等参数数据
	 */
	public synchronized void updateWatchPicture(String itemid,ArrayList<WatchPicture> watchPictures)
	{
		KasLog.info("DBManager_WatchPoint", "updateWatchPicture");
		// Nothing is written, and no old pictures are cleared, when the item or the list is null
		// or empty.
		if (itemid == null || watchPictures == null || watchPictures.size()==0)
		{
			KasLog.error("DBManager_WatchPoint", "itemid ==null");
			return;
		}
		String tableName = buildPictureTableName(itemid);
		if(!isTableExist(tableName))
		{
			createTable(tableName);
		}
		// Old rows are wiped first, so after a successful call the table holds only this call's
		// pictures.
		clearTable(tableName);
		try
		{
			mDbHelper.getReadableDatabase().beginTransaction();
			//入库
			int nSize = watchPictures.size();
			for (int i=0; i<nSize; i++)
			{
				WatchPicture watchPic = watchPictures.get(i);
				ContentValues cv = new ContentValues();
				if (watchPic.nickname != null)
				{
					cv.put("nickname", watchPic.nickname);
				}
				if (watchPic.playTime != null)
				{
					cv.put("playtime", watchPic.playTime);
				}
				if (watchPic.picUrl != null)
				{
					cv.put("picurl", watchPic.picUrl);
				}
				if (watchPic.picDesc != null)
				{
					cv.put("picdesc", watchPic.picDesc);
				}
				String strSelection = "playtime=?";
				String[] selectionArgs ={watchPic.playTime};
				//是否保存过
				boolean bExsit= false;
				// Within one call, pictures are matched by playtime, so a later picture with the
				// same play time overwrites the earlier row. A picture without a play time skips
				// the lookup and is always inserted.
				Cursor cursor= watchPic.playTime == null ? null : mDbHelper.getReadableDatabase().query(tableName,null, strSelection, selectionArgs, null, null, null);
				if(cursor != null && cursor.moveToFirst())
				{
					bExsit = true;
				}
				if(cursor != null)
				{
					cursor.close();
				}
				if(bExsit)
				{
					mDbHelper.getReadableDatabase().update(tableName, cv, strSelection, selectionArgs);
				}
				else
				{
					mDbHelper.getReadableDatabase().insert(tableName, null, cv);
				}
			}
			mDbHelper.getReadableDatabase().setTransactionSuccessful();
		}
		catch (SQLiteException e)
		{	
			// 写入失败时放弃本次事务
		}
		finally
		{
			mDbHelper.getReadableDatabase().endTransaction();
		}
	}

	/** 得到播放观点图片数据的表名
	 * @param itemid */
	public static String buildPictureTableName(String itemid)
	{
		String strTableName = "watchpicture_";
		// A name made only of letters, digits and underscores is used as it stands, so "abc_1"
		// gives watchpicture_abc_1. Any other name is replaced by the hex of its hash code, so
		// "a-b" gives watchpicture_171f6. itemid must be non-null.
		if (itemid.matches("\\w+"))
		{
			strTableName += itemid;
		}
		else
		{
			strTableName += Integer.toHexString(itemid.hashCode());
		}
		return strTableName;
	}
}
