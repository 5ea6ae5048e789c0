/*
 * Keeps playback history in "playhistory.db" at version 1 with two fixed tables. album holds one
 * row per album with the last viewed video and time. video holds one row per video with its resume
 * position, local file path and media properties. onCreate builds both tables, and onCreateTable
 * rebuilds either one by name.
 */
package com.jalvebex.video.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalvebex.video.utils.KasLog;

/**
 * 攒剧历史记录数据类
 */
public class SQLite_History extends SQLite_Base {
	//模块日志标记
	public static final String TAG = KasLog.identity("SQLite_History");

	/**
	 * Opening and closing a writable handle once at construction opens the database without
	 * keeping a connection.
	 */
	public SQLite_History(Context context) {
		super(context, "playhistory.db", null, 1);
		SQLiteDatabase db = getWritableDatabase();
		db.close();
	}

	/**
	 * 新建数据表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//攒剧专辑表
		String sql = "CREATE  TABLE IF NOT EXISTS album(ID INTEGER PRIMARY KEY AUTOINCREMENT,albumid INTEGER, "
				+ "title TEXT, lastview_vid INTEGER, lastview_time INTEGER, releasedate TEXT, "
				+ "totalnum INTEGER, area TEXT, actors TEXT, directors TEXT, "
				+ "type TEXT, viewcount INTEGER, weburi TEXT, "
				+ "sdi INTEGER, cid INTEGER, uri TEXT, hd INTEGER, description TEXT, "
				+ "thumbnailuri TEXT, thumbnailpath TEXT, mid INTEGER, lastmodifytime INTEGER);";
		// Both tables are created in one callback, album first. IF NOT EXISTS lets this run
		// against a file that already has them without error.
		db.execSQL(sql);
		//攒剧视频表
		sql = "CREATE  TABLE IF NOT EXISTS video(ID INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "videoid INTEGER, path TEXT, resume_position INTEGER, "
				+ "title TEXT, duration INTEGER, uri TEXT, weburi TEXT, hd INTEGER, thumbnailuri TEXT, "
				+ "thumbnailpath TEXT, cid INTEGER, viewcount INTEGER, albumid INTEGER, "
				+ "releasedate TEXT, area TEXT, actors TEXT, directors TEXT, type TEXT, sdi INTEGER, "
				+ "mid INTEGER, lastmodifytime INTEGER, bucket_id INTEGER, format TEXT, date_modified INTEGER, "
				+ "file_size INTEGER, fps INTEGER, width INTEGER, height INTEGER, bitrate INTEGER);";
		db.execSQL(sql);
	}

	/**
	 * 新建数据表
	 */
	@Override
	public void onCreateTable(SQLiteDatabase db, String tablename) {
		KasLog.info(TAG, "AndroidDatabaseHistory:[onCreateTable]");
		// A null database or name returns before any SQL runs.
		if (db == null || tablename == null)
			return;
		String sql = null;

		// Unlike the other caches, the argument only selects a statement: the table names album
		// and video are fixed in the SQL. The match ignores case, so "VIDEO" creates the table
		// named video. Any other name leaves sql null and nothing runs.
		if (tablename.equalsIgnoreCase("album")) {   //专辑表
			sql = "CREATE  TABLE IF NOT EXISTS album(ID INTEGER PRIMARY KEY AUTOINCREMENT,albumid INTEGER, "
					+ "title TEXT, lastview_vid INTEGER, lastview_time INTEGER, releasedate TEXT, "
					+ "totalnum INTEGER, area TEXT, actors TEXT, directors TEXT, "
					+ "type TEXT, viewcount INTEGER, weburi TEXT, "
					+ "sdi INTEGER, cid INTEGER, uri TEXT, hd INTEGER, description TEXT, "
					+ "thumbnailuri TEXT, thumbnailpath TEXT, mid INTEGER, lastmodifytime INTEGER);";
		} else if (tablename.equalsIgnoreCase("video")) {    //视频表
			// This column list matches the video statement in onCreate, so either path produces
			// the same table, and edits must go to both.
			sql = "CREATE  TABLE IF NOT EXISTS video(ID INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "videoid INTEGER, path TEXT, resume_position INTEGER, "
					+ "title TEXT, duration INTEGER, uri TEXT, weburi TEXT, hd INTEGER, thumbnailuri TEXT, "
					+ "thumbnailpath TEXT, cid INTEGER, viewcount INTEGER, albumid INTEGER, "
					+ "releasedate TEXT, area TEXT, actors TEXT, directors TEXT, type TEXT, "
					+ "sdi INTEGER, mid INTEGER, lastmodifytime INTEGER, bucket_id INTEGER, format TEXT, "
					+ "date_modified INTEGER, file_size INTEGER, fps INTEGER, width INTEGER, height INTEGER, bitrate INTEGER);";
		}
		if (sql != null)
			db.execSQL(sql);
	}
}
