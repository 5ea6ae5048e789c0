/*
 * Stores followed-TV item records in an SQLite table through a lazily created shared manager.
 * insertItems walks a list of ItemInfo and turns each one into column values with
 * buildContentValues. It then upserts each record keyed on itemid, all inside one transaction,
 * writing to the inherited tableName field. followTableName derives a per-item table name from the
 * hash of an item id.
 */
package com.jalvebex.video.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DBManager_FollowTV extends DBManager_Base
 {
	private static DBManager_Base instance = null;
	
	/**
	 * Creates the manager on the first call and returns that same object afterwards; the
	 * constructor is public, so other instances can still be made directly.
	 */
	public static DBManager_Base getInstance()
	{
		if(instance == null)
			instance = new DBManager_FollowTV();
		return instance;
	}
	
	/**
	 * Each construction replaces the inherited cache with a new empty map and opens a new
	 * SQLite_FollowTV helper on the application context.
	 */
	public DBManager_FollowTV()
	{
		if (cache != null)
		{
			cache.clear();
			cache = null;
		}
		cache = new HashMap<String, String>();
		
		this.dbHelper = new SQLite_FollowTV(KasConfigManager.application);
	}
	
	public void insertItems(ArrayList<ItemInfo> items)
	{
		KasLog.debug("DBManager_FollowTV", "insertTransaction <-----");
		// Only null is rejected here; an empty list still opens and commits an empty transaction.
		if(items == null)
		{
			KasLog.error("DBManager_FollowTV", "list is empty");
			KasLog.debug("DBManager_FollowTV", "insertTransaction ----->");
			return;
		}
		
		try
		{
			dbHelper.getReadableDatabase().beginTransaction();
			Iterator<ItemInfo> iter = items.iterator();
			while(iter.hasNext())
			{
				boolean isExists = false;
				ItemInfo item = iter.next();
				ContentValues cv = buildContentValues(item);

				// Existence is checked per item by itemid, so an id already stored is updated in
				// place and a new id is inserted; two items with the same id in one list end up as
				// a single row holding the later item's values.
				Cursor cursor = dbHelper.getReadableDatabase().query(tableName, null,
						"itemid" + "=?", new String[] { item.itemId }, null, null, null);
				if (cursor != null)
				{
					if(cursor.moveToFirst())
					{
						isExists = true;
					}
				}
				if (cursor != null)
				{
					cursor.close();
				}
				if(isExists)
				{
					dbHelper.getWritableDatabase().update(tableName, cv,
							"itemid" + "=?",
							new String[] { item.itemId });
				}
				else
				{
					dbHelper.getWritableDatabase().insert(tableName, null, cv);
				}
				try
				{
					// Pauses one millisecond after every row while the transaction stays open, so
					// a list of 500 items adds at least half a second.
					Thread.sleep(1);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			dbHelper.getReadableDatabase().setTransactionSuccessful();
		}
		catch(SQLException e)
		{
			// the transaction is ended below without being marked successful
			KasLog.error("DBManager_FollowTV", "insertTransaction failed: " + e.getMessage());
			// After logging, the exception propagates to the caller; the finally block still ends
			// the transaction, so every row written by this call is rolled back.
			throw e;
		}
		finally
		{
			dbHelper.getReadableDatabase().endTransaction();
		}
		KasLog.debug("DBManager_FollowTV", "insertTransaction ----->");
	}
	/**build content values for inserting or updating an item record*/
	private ContentValues buildContentValues(ItemInfo item)
	{
		ContentValues values = new ContentValues();
		// Nullable fields are added only when present, so an update leaves the stored column
		// unchanged for a null field, while the counters and flags further down are always
		// written.
		if(item.title != null)
			values.put("title", item.title);
		
		// The parsed duration is multiplied by 1000, so "90" is stored as 90000.
		if(item.duration != null)
			values.put("duration", KasUtil.parseInt(item.duration)*1000);
		
		if(item.description != null)
			values.put("description", item.description);
		
		if(item.thumbnailUri != null)
		{
			values.put("thumbnailuri", item.thumbnailUri);
			values.put("thumbnailpath", KasUtil.getThumbnailPath(item.thumbnailUri));
		}
		
		if(item.sources != null && item.sources.size() > 0)
		{
			// Sources are flattened into four parallel comma-joined columns in list order; two
			// sources with uri "a" and "b" give uri "a,b", and a null field is appended as the
			// text "null".
			String sdi = "";
			String webUri = "";
			String uri = "";
			String sourceName = "";
			int size = item.sources.size();
			for(int i = 0; i < size; i++)
			{
				SourceInfo info = item.sources.get(i);
				sdi += info.sdi;
				webUri += info.webUri;
				uri += info.uri;
				sourceName += info.sourceName;
				if(i != size-1)
				{
					sdi += ",";
					webUri += ",";
					uri += ",";
					sourceName += ",";
				}
			}
			values.put("sdi", sdi);
			values.put("sourcename", sourceName);
			values.put("weburi", webUri);
			values.put("uri", uri);
		}
		
		if(item.itemType != null)
			values.put("itemtype", item.itemType);
		
		if(item.itemId != null)
			values.put("itemid", item.itemId);
		
		if(item.itemScore != null)
			values.put("itemscore", item.itemScore);
		
		if(item.viewCount != null)
			values.put("viewcount", item.viewCount);
		
		values.put("packageid", KasUtil.parseInt(item.packageId));
		
		values.put("totalnum", item.totalNum);
		
		values.put("actualnum", item.actualNum);
		
		values.put("badcount", item.badCount);
		
		values.put("goodcount", item.goodCount);
		
		values.put("play", item.play);
		values.put("download", item.download);
		
		if(item.summary != null)
			values.put("summary", item.summary);
		
		if(item.albumType != null)
			values.put("albumtype", item.albumType);
		
		if(item.album != null)
		{
			if(item.album.beginTime != null)
				values.put("begintime", item.album.beginTime);
			if(item.album.endTime != null)
				values.put("endtime", item.album.endTime);
			if(item.album.matchStatus != null)
				values.put("matchstatus", item.album.matchStatus);
			
			if(item.album.subscribeCount != null)
				values.put("subscribecount", item.album.subscribeCount);
			
			if(item.album.matchId != null)
				values.put("matchid", item.album.matchId);
		}
		return values;
	}
	
	public static String followTableName(String itemid)
	{
		// A null itemid throws here; equal ids always map to the same name, "followtv_" followed
		// by the absolute value of the id's hash.
		return "followtv_" + Math.abs(itemid.hashCode());
	}
}
