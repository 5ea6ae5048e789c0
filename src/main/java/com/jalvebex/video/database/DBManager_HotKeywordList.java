/*
 * Keeps search hot keywords in the SQLite database behind SQLite_HotKeywordList, through one
 * lazily created shared instance. updateTable upserts keyword rows by wordid into a table that
 * must already exist. getHotKeyWords returns the title of each row in the table named by the
 * inherited tableName field. getTableName builds table names from hashed ids and a level, and
 * clearAllTables drops every table except the system ones.
 */
package com.jalvebex.video.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.datastruct.Category;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能:manage hots search keywords info in database.用于管理搜索热词的SQLite记录
 *
 */
public class DBManager_HotKeywordList extends DBManager_Base
{
	private static final String logTag = KasLog.makeTag("DBManager_HotKeywordList");
	private static DBManager_Base instance;

	public static DBManager_Base getInstance()
	{
		if (instance == null)
			instance = new DBManager_HotKeywordList();
		return instance;
	}

	public DBManager_HotKeywordList()
	{
		if(tableMap!=null)
		{
			tableMap.clear();
			tableMap=null;
		}		
		tableMap = new HashMap<>();
		dbHelper = new SQLite_HotKeywordList(KasConfigManager.application);
	}
	/**
	 * Creating and dropping tables both go to the helper, using the database from its getDatabase.
	 */
	@Override
	public void createTable(String strTableName)
	{
		dbHelper.createTable(dbHelper.getDatabase(), strTableName);
	}
	@Override
	public void dropTable(String strTableName)
	{
		dbHelper.dropTable(dbHelper.getDatabase(), strTableName);
	}
	/**删除系统表以外的所有表*/
	@Override
	public void clearAllTables()
	{
		// Drops every table except android_metadata and sqlite_sequence, collecting the names
		// before dropping any.
		List<String> cacheName = dbHelper.getTableNames(dbHelper.getReadableDatabase());
		
		//存储---要删除的表
		List<String> deleteNames = new ArrayList<String>();
		for (String str : cacheName)
		{
			if (str.compareTo("android_metadata") == 0 || str.compareTo("sqlite_sequence") == 0)
			{
				continue;
			}
			else
			{
				deleteNames.add(str);
			}
			
		}
		for (String str : deleteNames)
		{
			dropTable(str);
		}
		
		if (deleteNames != null)
		{
			deleteNames.clear();
		}
		if (cacheName != null)
		{
			cacheName.clear();
		}
	}
	/*****************************************category tables keyword*/
	/***
	 * 更新或插入热词记录
	 * 
	 * 
	 */
	public synchronized void updateTable(ArrayList<Category> data, String strTableName)
	{
		KasLog.verbose(logTag, "[updateTable]");
		// Nothing is written for null data, a null table name or a missing table; this method does
		// not create the table.
		if (data == null || strTableName==null)
		{
			KasLog.warning(logTag,"list ==null");
		}
		else if(isTableExist(strTableName))
		{
				// The upserts share one transaction, which is committed only if the loop finishes
				// without an exception.
				dbHelper.getReadableDatabase().beginTransaction();
				try
				{
				Category cat;
				ContentValues initialValues;
				Cursor cursor;
				boolean bExist;
				int counts = data.size();
				for (int i = 0; i < counts; i++)
				{
					cat = data.get(i);
					if (cat != null)
					{
						initialValues = new ContentValues();
						// wordid keys the upsert, and the category's url is stored as the word's
						// order in wordorder.
						initialValues.put("wordid", cat.getName());
						initialValues.put("wordorder", cat.getUrl());
						initialValues.put("title", cat.getTitle());
						
						bExist=false;
						cursor = dbHelper.getReadableDatabase().query(strTableName, null, "wordid=?", new String[] {cat.getName()}, null, null, null);
						if (cursor != null && cursor.moveToFirst())
						{
							bExist=true;
						}
						
						if(cursor!=null)
							cursor.close();
						if(bExist)
							dbHelper.getReadableDatabase().update(strTableName, initialValues, "wordid=?", new String[] {cat.getName()});
						else
							dbHelper.getReadableDatabase().insert(strTableName, null, initialValues);
					}
				}
				dbHelper.getReadableDatabase().setTransactionSuccessful();
				}
				finally
				{
				dbHelper.getReadableDatabase().endTransaction();
				}
		}
	}
	public static String getTableName(String ctid,String ctparentid,int level)
	{
		// Each id's hash goes through KasUtil.formatHashCode and is followed by an underscore.
		// Null ids are skipped, so two null ids with level 2 give hotkeywordlist_2.
		String strSubTableName = "hotkeywordlist_";///表名以字母开头
		if(ctid !=null)
			strSubTableName += KasUtil.formatHashCode(ctid.hashCode())+"_";
		if(ctparentid !=null)
			strSubTableName += KasUtil.formatHashCode(ctparentid.hashCode())+"_";
		strSubTableName += level;
		return strSubTableName;
	}

	public ArrayList<String> queryHotKeywords()
	{
		return getHotKeyWords();
	}

	public synchronized ArrayList<String> getHotKeyWords()
	{
		KasLog.verbose(logTag, "queryHotKeyWords() <-----");
		
		ArrayList<String> data=null;
		Cursor cursor = null;
		String tn = "";
		if (dbHelper != null)
		{
			// Reads the table named by the inherited tableName field; a missing table or a table
			// with no rows gives null.
			tn = this.tableName;
			if (!isTableExist(tn))
			{
				KasLog.verbose("hotkey", "the tablename is not exist");
				return data;
			}			
			// No ordering is requested, so wordorder does not sort the result.
			cursor = dbHelper.getReadableDatabase().query(tn, null, null, null, null, null, null);
			
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					data = new ArrayList<String>();
					do
					{
						// Each row's title is added as it is, even when it is null.
						String header = parseKeyword(cursor);
						if (data != null)
							data.add(header);
						// The loop advances with moveToNext and stops once isAfterLast is true, so
						// each row is visited once.
						cursor.moveToNext();
					} while (cursor.isAfterLast()==false);
					KasLog.debug(logTag,  " hotKeywords number = "+data.size());
				}
				cursor.close();
			}
			KasLog.verbose(logTag, "queryHotKeyWords() ----->");
		}
		return data;
	}
	/**从记录中提取热词*/
	private String parseKeyword(Cursor cursor)
	{
		String strHotrecommend=null;
		if (cursor != null)
		{
			int iDisplayColid = cursor.getColumnIndex("title");
			strHotrecommend = cursor.getString(iDisplayColid);
		}
		return strHotrecommend;
	}
}
