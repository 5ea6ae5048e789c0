/*
 * Opens albumvideo.db at schema version 1 and creates tables on demand. Names starting with
 * sourcelist_ get a small source table, and every other name gets the album-style schema with
 * extra channel columns.
 */
package com.jalvebex.video.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalvebex.video.utils.KasLog;

/**实现“专辑数据”缓存数据库*/
public class SQLite_AlbumVideo extends SQLite_Base
{	
	public static final String TAG = KasLog.identity("SQLite_AlbumVideo");
	public static String databaseName = "albumvideo.db";
	/** 构造函数
	 * @param cxt 环境变量*/
	public SQLite_AlbumVideo(Context cxt)
	{
		super(cxt,databaseName,null,1);
		// Opening and closing once at construction creates the database file straight away.
		getReadableDatabase().close();
	}
	/* 按表名创建对应的数据表
	 * @param db
	 * @param tableName 
	 * @see com.jalvebex.video.database.SQLite_Base#onCreateTable(android.database.sqlite.SQLiteDatabase, java.lang.String)
	 */
	@Override
	public void onCreateTable(SQLiteDatabase db,String tableName)
	{
		KasLog.info(TAG, "AndroidDatabaseAlbumVideo:[onCreateTable]");
		// Only a null database is screened; tableName must be non-null, or startsWith throws.
		if (db == null)
		{
			return;
		}
		if(tableName.startsWith("sourcelist_"))
		{
			db
			.execSQL("CREATE  TABLE IF NOT EXISTS " + tableName + "(" +
					"ID INTEGER PRIMARY KEY AUTOINCREMENT," +
					"title TEXT, " +
					"uri TEXT, "+
					"sdi TEXT, "+
					"sourcename TEXT, "+
					"weburi TEXT);");
		}
		else
		{
			// Every name that is not a sourcelist_ one lands here, and IF NOT EXISTS leaves an
			// existing table untouched.
			db
			.execSQL("CREATE  TABLE IF NOT EXISTS " + tableName + "("
					+ "ID INTEGER PRIMARY KEY AUTOINCREMENT," +
					"title TEXT, "+
					"description TEXT, "+
					"thumbnailuri TEXT, "+
					"thumbnailpath TEXT, " +
					"uri TEXT, "+
					"viewcount INTEGER, "+
					"downloadcount INTEGER, " +
					"favoritecount INTEGER, " +
					" sharecount INTEGER, "+
					"hotlinecount TEXT, " +
					"linecount TEXT, "+
					"itemtype TEXT, "+
					"itemid INTEGER, " +
					"releasedate TEXT, "+
					"actualnum INTEGER, "+
					"albuminfo TEXT, " +
					"duration TEXT, "+
					"sdi TEXT, "+
					"sourcename TEXT, "+
					"weburi TEXT, "+
					"goodcount INTEGER, "+
					"badcount INTEGER, "+
					"itemscore TEXT, "+
					"cid TEXT, "+
					"packageid TEXT, "+
					"h5weburl TEXT, "+
					"h5duration INTEGER, "+
					"playtype INTEGER, " +
					"play INTEGER, " +
					"download INTEGER," +
					"albumtype TEXT, " +
					"channelid TEXT, " +
					"channellogo TEXT, " +
					"channeltitle TEXT, " +
					"channelperiod TEXT, " +
					"sourcedownload TEXT);");
		}
	}
}
