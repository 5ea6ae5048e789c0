/*
 * Keeps hotkeywordlist.db, where every table, whatever its name, gets the same text columns for a
 * keyword id, its title and its order.
 */
package com.jalvebex.video.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalvebex.video.utils.KasLog;

/**
 * SQL tables，本地存放热门关键词
 * <br>hotkeywordlist
 */
public class SQLite_HotKeywordList extends SQLite_Base
{
	public final static String TAG = KasLog.identity("SQLite_HotKeywordList");

	public SQLite_HotKeywordList(Context cnt)
	{
		super(cnt,"hotkeywordlist.db",null,1);
		getWritableDatabase().close();
	}

	/**
	 * 创立表
	 * @param database 数据库对象
	 * @param tablename 表名
	 */
	@Override
	public void onCreateTable(SQLiteDatabase database, String tablename)
	{
		KasLog.info(TAG,"[onCreateTable]");
		// Only the database is checked for null; the name goes into the statement as given.
		if(database!=null )
		{
			database.execSQL("CREATE  TABLE IF NOT EXISTS " +
					tablename + 
					"(ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"wordid TEXT, " +
					"title TEXT, " +
					"wordorder TEXT);");
		}
	}
}
