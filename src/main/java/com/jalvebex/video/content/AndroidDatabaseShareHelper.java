/*
 * Opens a second local SQLite file holding one shares table, whose rows track an item's share
 * status, byte progress, destination, account and paths.
 */
package com.jalvebex.video.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvebex.video.log.Alog;

public class AndroidDatabaseShareHelper extends SQLiteOpenHelper {

	public static final String logTag=Alog.makeTag("AndroidDatabaseShareHelper");

	private static final String DATABASE_NAME = "videoboxshare.db";
	private static final int DATABASE_VERSION = 1;
	
	/**
	 * Opening and closing once forces the file and its table to exist before first use.
	 */
	public AndroidDatabaseShareHelper(Context context) {
		
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
		SQLiteDatabase db = getReadableDatabase();
		db.close();
	}

	/**
	 * The helper runs this only for a new file, so the plain CREATE TABLE never meets an existing
	 * table.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL
		(
			"CREATE TABLE shares(" +
			"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"share_source_db_id TEXT, "+
			"title TEXT, " +
			"duration INTEGER, " +
			"status INTEGER, " +
			"play_uri TEXT, " +
			"current_bytes INTEGER, " +
			"send_to TEXT, " +
			"account TEXT," +
			"localpath TEXT," +
			"remotepath TEXT," +
			"thumbnailuri TEXT, " +
			"flag INTEGER);"
		);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
	}

}
