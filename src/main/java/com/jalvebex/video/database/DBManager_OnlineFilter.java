/*
 * Caches album filter tags in SQLite and reads them back. saveTags turns each TagInfo of an
 * AlbumInfo into one row of the current table inside a transaction, packing each tag's property
 * ids and titles into two "$"-joined columns. loadTags reads the rows of a per-album table named
 * from the album id, and parseProperties splits those columns back into PropertyInfo lists.
 * loadCursor and dropAllTables work on the tables of the SQLite_OnlineFilter helper that the
 * constructor installs.
 */
package com.jalvebex.video.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.datastruct.AlbumInfo;
import com.jalvebex.video.datastruct.PropertyInfo;
import com.jalvebex.video.datastruct.TagInfo;
import com.jalvebex.video.utils.KasLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DBManager_OnlineFilter extends DBManager_Base
{
	private static final String TAG = KasLog.identity("DBManager_OnlineFilter");
	private static DBManager_Base instance = null;
	/**
	 * 获得唯一实例
	 * @return DBManager_Base--DBManager_OnlineFilter
	 */
	public static DBManager_Base getInstance()
	{
		// Created on the first call and shared by every later call; callers get it typed as the
		// base class.
		if (instance == null)
		{
			instance = new DBManager_OnlineFilter();
		}
		return instance;
	}
	
	public DBManager_OnlineFilter()
	{
		// create hashmap for query.
		if (queryMap != null)
		{
			// Any map already held is emptied before a new one replaces it, so no earlier query
			// entries carry over.
			queryMap.clear();
			queryMap = null;
		}
		queryMap = new HashMap<String, String>();
		
		dbHelper = new SQLite_OnlineFilter(KasConfigManager.application);
	}
	
	@Override
	public int loadCursor()
	{
		if (hasTable())
		{
			// The previous cursor is closed before a new one over the whole table takes its place;
			// when there is no table, the old cursor stays and 0 is returned.
			if (cursor != null)
			{
				cursor.close();
				cursor = null;
			}
			
			cursor = dbHelper.getReadableDatabase().query(tableName, null, null, null, null, null,
					null);
			
			if (cursor != null)
				return cursor.getCount();
		}
		return 0;
	}
	
	/**
	 * 清空tags表
	 */
	public void dropAllTables()
	{
		List<String> tableNames = dbHelper.getTableNames(dbHelper.getReadableDatabase());
		List<String> dropNames = new ArrayList<String>();
		for (String name : tableNames)
		{
			// The internal tables kept by Android and SQLite are skipped; every other table name
			// is collected first and only then dropped.
			if (name.compareTo("android_metadata") != 0
					&& name.compareTo("sqlite_sequence") != 0)
			{
				dropNames.add(name);
			}
		}
		for (String s : dropNames)
		{
			dropTable(s);
		}
		
		if (dropNames != null)
		{
			dropNames.clear();
		}
		if (tableNames != null)
		{
			tableNames.clear();
		}
	}
	
	/**
	 * 缓存tags
	 * @param catInfo 包含tags的AlbumInfo
	 */
	public void saveTags(AlbumInfo catInfo)
	{
		if (catInfo == null || catInfo.tags == null)
		{
			KasLog.error(TAG, "AlbumInfo is empty");
			return;
		}
		
		try
		{
			// Begin, success mark and end all use the handle from getReadableDatabase, while rows
			// go in through getWritableDatabase.
			dbHelper.getReadableDatabase().beginTransaction();
			for (TagInfo tag : catInfo.tags)
			{
				
				ContentValues initialValues = new ContentValues();
				if (catInfo.id != null)
					initialValues.put("ctid", catInfo.id);
				if (catInfo.title != null)
					initialValues.put("cttile", catInfo.title);
				if (tag.type != null)
					initialValues.put("tagtype", tag.type);
				if (tag.name != null)
					initialValues.put("tagname", tag.name);
				if (tag.properties != null)
				{
					// Ids and titles are joined in the same order with "$" between them, e.g.
					// properties (3, A) and (7, B) give "3$7", "A$B" and propertycount 2; an empty
					// list leaves both builders empty, so only propertycount 0 is stored.
					StringBuilder proIds = new StringBuilder();
					StringBuilder proTitles = new StringBuilder();
					for (int i = 0; i < tag.properties.size(); i++)
					{
						PropertyInfo pro = tag.properties.get(i);
						proIds.append(pro.id);
						proTitles.append(pro.title);
						if (i != tag.properties.size() - 1)
						{
							proIds.append("$");
							proTitles.append("$");
						}
					}
					
					if (proIds.length() != 0)
					{
						initialValues.put("propertyids", proIds.toString());
						initialValues.put("propertytitles", proTitles.toString());
						initialValues.put("propertycount", tag.properties.size());
					}
					else
						initialValues.put("propertycount", 0);
				}
				else
					initialValues.put("propertycount", 0);
				dbHelper.getWritableDatabase().insert(tableName, null, initialValues);
				
				try
				{
					// Pauses 1 ms after each row; an interrupt is only printed and the loop goes
					// on.
					Thread.sleep(1);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			dbHelper.getReadableDatabase().setTransactionSuccessful();
		}
		catch (SQLException sqle)
		{
			// the transaction is ended without being marked successful
		}
		finally
		{
			// Runs on every path, so after a SQLException the rows inserted so far are rolled
			// back, because setTransactionSuccessful was never reached.
			dbHelper.getReadableDatabase().endTransaction();
		}
	}
	
	/**
	 * 读取指定ctid下的Tags
	 * 
	 * @param id ctid
	 * @return ArrayList<TagInfo> 筛选条件
	 */
	public ArrayList<TagInfo> loadTags(String id)
	{
		ArrayList<TagInfo> results = null;
		try
		{
			// Tables are looked up per album, e.g. id "12" reads table ctid_12; a missing table,
			// an empty table or any exception yields null rather than an empty list.
			String name = "ctid_" + id;
			if (tableExists(name))
			{
				Cursor catCursor = dbHelper
						.getReadableDatabase()
						.query(name, null, null, null, null, null, null);
				if (catCursor != null && catCursor.getCount() != 0
						&& catCursor.moveToFirst())
				{
					results = new ArrayList<TagInfo>();
					int tagNameIndex = catCursor
							.getColumnIndex("tagname");
					int tagTypeIndex = catCursor
							.getColumnIndex("tagtype");
					int proIdsIndex = catCursor
							.getColumnIndex("propertyids");
					int proTitlesIndex = catCursor
							.getColumnIndex("propertytitles");
					
					do
					{
						TagInfo tagInfo = new TagInfo();
						tagInfo.name = catCursor
								.getString(tagNameIndex);
						tagInfo.type = catCursor
								.getString(tagTypeIndex);
						tagInfo.properties = parseProperties(
									catCursor.getString(proIdsIndex),
									catCursor.getString(proTitlesIndex));
						results.add(tagInfo);
					} 
					while (catCursor.moveToNext());
				}
				if (catCursor != null)
				{
					catCursor.close();
				}
			}
		}
		catch (Exception e)
		{
			results = null;
		}
		
		return results;
	}
	
	/**
	 * 解析筛选条件
	 * @param proIds 可选条件Id
	 * @param proTitles 可选条件名称
	 * @return PropertyInfo 筛选条件
	 */
	private ArrayList<PropertyInfo> parseProperties(String proIds, String proTitles)
	{
		ArrayList<PropertyInfo> proList = null;
		if (proIds != null && proTitles != null)
		{
			// The separator is escaped because split takes a regular expression, and a bare $
			// means end of input.
			String[] proIdArray = proIds.split("\\$");
			String[] proTitleArray = proTitles.split("\\$");
			
			// Ids and titles pair up by position, so differing counts, e.g. "3$7" against "A",
			// give null instead of a partial list.
			if (proIdArray.length == proTitleArray.length)
			{
				proList = new ArrayList<PropertyInfo>();
				for (int i = 0; i < proIdArray.length; i++)
				{
					PropertyInfo proInfo = new PropertyInfo();
					proInfo.id = proIdArray[i];
					proInfo.title = proTitleArray[i];
					proList.add(proInfo);
				}
				if (proList.size() == 0)
					proList = null;
			}	
		}
		return proList;
	}
}
