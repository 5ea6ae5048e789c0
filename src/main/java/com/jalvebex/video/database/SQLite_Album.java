/*
 * Opens album.db at schema version 1 and creates its tables on demand by name. The fixed album
 * table, tables whose names start with albumvideo_, and tables whose names start with team_ each
 * get their own schema. A name that matches none of these creates nothing. The album table holds
 * an album's metadata, source and match columns, albumvideo_ tables hold per-video rows with
 * paging and neighbour flags, and team_ tables hold team scores and vote data.
 */
package com.jalvebex.video.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalvebex.video.utils.KasLog;

/**实现“专辑数据”缓存数据库*/
public class SQLite_Album extends SQLite_Base
{	
	public static final String TAG = KasLog.identity("SQLite_Album");
	public static String databaseName = "album.db";
	/** 构造函数
	 * @param cxt 环境变量*/
	public SQLite_Album(Context cxt)
	{
		super(cxt,databaseName,null,1);
		//数据库创建时调用 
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
		// A null name or a null database does nothing.
		if (tableName == null || db == null)
		{
			return;
		}
		// Only the exact name album gets this schema; the two branches below match by prefix.
		if(tableName.equals("album"))
		{
			db
			.execSQL("CREATE  TABLE IF NOT EXISTS album("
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
					"matchid TEXT, " +
					"matchstatus TEXT, " +
					"beginetime TEXT, " +
					"endtime TEXT, " +
					"subscribecount TEXT, " +
					"albumtype TEXT," +
					"rewords TEXT," +
					"updateduration TEXT, " +
					"sourcedownload TEXT);");
		}
		else if(tableName.startsWith("albumvideo_"))
		{
			// The table name is concatenated into the SQL as it stands, so it must be a valid
			// identifier; IF NOT EXISTS makes repeating the call harmless.
			db.execSQL("CREATE  TABLE IF NOT EXISTS " + tableName + "("
					+ "ID INTEGER PRIMARY KEY AUTOINCREMENT," +
					"title TEXT, "+
					"duration INTEGER, "+
					"description TEXT, " +
					"sdi TEXT, "+
					"thumbnailuri TEXT, "+
					"thumbnailpath TEXT, "+
					"uri TEXT, "+
					"weburi TEXT, "+
					"cid TEXT, "+
					"videoid INTEGER, "+
					" albumid INTEGER, " +
					"itemtype TEXT, "+
					"viewcount INTEGER, "+
					"hd INTEGER, " +
					"releasedate TEXT, "+
					"page INTEGER, " +
					"goodcount INTEGER, " +
					"badcount INTEGER, "+
					"hasprevideo INTEGER, "+
					"hasnextvideo INTEGER, " +
					"h5weburl TEXT, "+
					"h5duration INTEGER, " +
					"playtype INTEGER,"+
					"play INTEGER, " +
					"download INTEGER, " +
					"sourcedownload TEXT);");
		}
		else if(tableName.startsWith("team_"))
		{
			// Team tables store every field as text, including score and supportcount.
			db
			.execSQL("CREATE  TABLE IF NOT EXISTS " + tableName + "(" +
					"ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"teamid TEXT, " +
					"name TEXT, " +
					"score TEXT, " +
					"thumb TEXT, " +
					"supportcount TEXT," +
					"voteid TEXT, "+
					"optionid TEXT);");
		}
	}
}
