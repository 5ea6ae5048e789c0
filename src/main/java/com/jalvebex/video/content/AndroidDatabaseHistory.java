/*
 * Opens the file history.db at version 1, and on first creation builds an album table and a video
 * table. createTable can rebuild either table by name, dropTable removes any table by name, and
 * queryTables lists table names from sqlite_master. Each table has an autoincrement ID key.
 */
package com.jalvebex.video.content;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvebex.video.log.Alog;

import java.util.ArrayList;
import java.util.List;

public class AndroidDatabaseHistory extends SQLiteOpenHelper {
	public static final String TAG = Alog.makeTag("AndroidDatabaseHistory");
	public AndroidDatabaseHistory(Context context) {
		super(context,"history.db",null,1);
		// Opening for writing once creates the file and runs onCreate during construction.
		this.getWritableDatabase().close();
	}

	SQLiteDatabase getWritableDb()
	{
		return this.getWritableDatabase();
	}

	/**
	 * These two statements repeat the ones in createTable; the two copies have to be changed
	 * together, or tables rebuilt later will differ from the ones created here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE  TABLE IF NOT EXISTS album" +
				"(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
				"albumid INTEGER, " +
				"title TEXT, " +
				"lastview_vid INTEGER, " +
				"lastview_time INTEGER, " +
				"releasedate TEXT, " +
				"totalnum INTEGER, " +
				"area TEXT, " +
				"actors TEXT, " +
				"directors TEXT, " +
				"type TEXT, " +
				"viewcount INTEGER, " +
				"weburi TEXT, " +
				"sdi INTEGER, " +
				"cid INTEGER, " +
				"uri TEXT, " +
				"hd INTEGER, " +
				"description TEXT, " +
				"thumbnailuri TEXT, " +
				"thumbnailpath TEXT, " +
				"mid INTEGER);";
		db.execSQL(sql);

		String sql2 = "CREATE  TABLE IF NOT EXISTS video" +
				"(ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"videoid INTEGER, " +
				"path TEXT, " +
				"resume_position INTEGER, " +
				"title TEXT, " +
				"duration INTEGER, " +
				"uri TEXT, " +
				"weburi TEXT, " +
				"hd INTEGER, " +
				"thumbnailuri TEXT, " +
				"thumbnailpath TEXT, " +
				"cid INTEGER, " +
				"viewcount INTEGER, " +
				"albumid INTEGER, " +
				"releasedate TEXT, " +
				"area TEXT, " +
				"actors TEXT, " +
				"directors TEXT, " +
				"type TEXT, " +
				"sdi INTEGER, " +
				"mid INTEGER);";
		db.execSQL(sql2);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		return	;
	}

	/**
	 * Only "album" or "video", matched in any letter case, produce a statement, and the table
	 * created uses the lowercase name; for example, "Album" creates album. It returns early when
	 * db or tableName is null.
	 */
	public void createTable(SQLiteDatabase db, String tableName){
		Alog.log(TAG,"AndroidDatabaseHistory:[onCreateTable]");
		String sql = null;
		if (db == null || tableName == null) {
			return;
		}
		else if (tableName.equalsIgnoreCase("album")) {
			sql = "CREATE  TABLE IF NOT EXISTS album" +
					"(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
					"albumid INTEGER, " +
					"title TEXT, " +
					"lastview_vid INTEGER, " +
					"lastview_time INTEGER, " +
					"releasedate TEXT, " +
					"totalnum INTEGER, " +
					"area TEXT, " +
					"actors TEXT, " +
					"directors TEXT, " +
					"type TEXT, " +
					"viewcount INTEGER, " +
					"weburi TEXT, " +
					"sdi INTEGER, " +
					"cid INTEGER, " +
					"uri TEXT, " +
					"hd INTEGER, " +
					"description TEXT, " +
					"thumbnailuri TEXT, " +
					"thumbnailpath TEXT, " +
					"mid INTEGER);";
		}
		else if (tableName.equalsIgnoreCase("video")) {
			sql = "CREATE  TABLE IF NOT EXISTS video" +
					"(ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"videoid INTEGER, " +
					"path TEXT, " +
					"resume_position INTEGER, " +
					"title TEXT, " +
					"duration INTEGER, " +
					"uri TEXT, " +
					"weburi TEXT, " +
					"hd INTEGER, " +
					"thumbnailuri TEXT, " +
					"thumbnailpath TEXT, " +
					"cid INTEGER, " +
					"viewcount INTEGER, " +
					"albumid INTEGER, " +
					"releasedate TEXT, " +
					"area TEXT, " +
					"actors TEXT, " +
					"directors TEXT, " +
					"type TEXT, " +
					"sdi INTEGER, " +
					"mid INTEGER"+
					");";
		}
		db.execSQL(sql);
	}


	/**
	 * A null or empty name is ignored. IF EXISTS means dropping a missing table raises no error.
	 * The name is pasted into the SQL, so it must be a valid table identifier.
	 */
	public void dropTable(SQLiteDatabase db, String tablename)
	{
		Alog.log(TAG,"AndroidDatabaseHistory:[onDeleteTable]");
		if (tablename == null || tablename.length() == 0) {
			return ;
		}
		else {
			String sql = "DROP TABLE IF EXISTS ";
			sql = sql + tablename;
			db.execSQL(sql);
		}
	}


	/**
	 * Returns an empty list when the query gives null or no rows. The cursor is closed before the
	 * method returns, whatever the outcome.
	 */
	public List<String> queryTables(SQLiteDatabase db)
	{
		List<String> nameList = new ArrayList<String>();
		final String columnName = "name";
		String sql[] = {columnName};
		Alog.log(TAG,"AndroidDatabaseHistory:[onQueryTable]");
		Cursor cursor = db.query("sqlite_master", sql, "type=\"table\"", null, null, null, null);
		if (cursor == null) {
			Alog.d(TAG,"AndroidDatabaseHistory:[onQueryTable] fail to query the table sqlite_master");
		}
		else {
			int index =0;
			if (cursor.moveToFirst()) {
				do {
					index = cursor.getColumnIndex(columnName);
					nameList.add(cursor.getString(index));
				} while (cursor.moveToNext() == true);
			}
		}
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		return nameList;
	}
}
