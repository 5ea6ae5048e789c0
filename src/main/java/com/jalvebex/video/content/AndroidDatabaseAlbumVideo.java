/*
 * Opens the file albumvideo.db at version 1 and creates no tables when it is first opened.
 * createTable and dropTable create and remove tables on demand by name, each with the same column
 * layout, and queryTables lists the table names from sqlite_master. The album-video wrapper uses
 * these calls to manage its tables.
 */
package com.jalvebex.video.content;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvebex.video.log.Alog;

import java.util.ArrayList;
import java.util.List;

public class AndroidDatabaseAlbumVideo extends SQLiteOpenHelper {
	public static final String TAG = Alog.makeTag("AndroidDatabaseAlbumVideo");
	public AndroidDatabaseAlbumVideo(Context context) {
		super(context,"albumvideo.db",null,1);
		// Opening and closing once makes SQLiteOpenHelper create the database file during
		// construction.
		this.getReadableDatabase().close();
	}

	SQLiteDatabase getWritableDb()
	{
		return this.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		return ;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		return	;
	}

	/**
	 * Does nothing when the name or db is null. IF NOT EXISTS turns a repeat call into a no-op.
	 * The name is pasted into the SQL, so it must be a valid table identifier. Note that videoid,
	 * albumid, viewcount and uploadtime are TEXT columns.
	 */
	public void createTable(SQLiteDatabase db, String tableName){
		Alog.log(TAG,"AndroidDatabaseAlbumVideo:[onCreateTable]");
		if (tableName == null || db == null) {
			return ;
		}
		else {
			String sql = "CREATE  TABLE IF NOT EXISTS " + tableName +
					"(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
					"title TEXT, " +
					"duration INTEGER, " +
					"description TEXT, " +
					"sdi TEXT, " +
					"thumbnailuri TEXT, " +
					"thumbnailpath TEXT, " +
					"uri TEXT, " +
					"uploadtime TEXT," +
					"uploaddate TEXT, "+
					"weburi TEXT, " +
					"cid TEXT, " +
					"videoid TEXT, " +
					"viewcount TEXT, " +
					"resumepos INTEGER, " +
					"albumid TEXT, " +
					"hd INTEGER, " +
					"releasedate TEXT, " +
					"totalnum INTEGEr, " +
					"area TEXT, " +
					"actors TEXT, " +
					"directors TEXT, " +
					"type TEXT);";
			db.execSQL(sql);
		}
	}

	public void dropTable(SQLiteDatabase db, String tablename)
	{
		Alog.log(TAG,"AndroidDatabaseAlbumVideo:[onDeleteTable]");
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
	 * Returns an empty list when the query gives null or no rows. The list includes Android's and
	 * SQLite's internal tables, which callers filter out themselves.
	 */
	public List<String> queryTables(SQLiteDatabase db)
	{
		List<String> nameList = new ArrayList<String>();
		final String columnName = "name";
		String sql[] = {columnName};
		Alog.log(TAG,"AndroidDatabaseAlbumVideo:[onQueryTable]");
		Cursor cursor = db.query("sqlite_master", sql, "type=\"table\"", null, null, null, null);
		if (cursor == null) {
			Alog.d(TAG,"AndroidDatabaseAlbumVideo:[onQueryTable] fail to query the table sqlite_master");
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
