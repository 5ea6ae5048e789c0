/*
 * Holds the schema of the video cache database videocache.db, version 1: onCreate builds fixed
 * downloads and shares tables, and onCreateTable builds one listing table for each name it is
 * given. The constructor opens and closes the database once, so creation happens up front. URI
 * constants name the cached downloads and the system download authority.
 */
package com.jalvebex.video.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.jalvebex.video.utils.KasLog;

public class SQLite_Download extends SQLite_Base
{
	public static final String downloadTag = KasLog.makeTag(SQLite_Download.class.getSimpleName());

	public SQLite_Download(Context context)
	{
		super(context, "videocache.db", null, 1);
		// Opening and at once closing the database runs onCreate for a new file during
		// construction instead of on the first query.
		getReadableDatabase().close();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		// Progress is kept twice: bytes in current_bytes against total_bytes, and segments in
		// current_seg against total_seg.
		db.execSQL("CREATE TABLE downloads(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "uri TEXT, "
				+ "method INTEGER, "
				+ "entity TEXT, "
				+ "no_integrity BOOLEAN, "
				+ "hint TEXT, "
				+ "otaupdate BOOLEAN, "
				+ "_data TEXT, "
				+ "mimetype TEXT, "
				+ "destination INTEGER, "
				+ "no_system BOOLEAN, "
				+ "visibility INTEGER, "
				+ "control INTEGER, "
				+ "status INTEGER, "
				+ "numfailed INTEGER, "
				+ "lastmod BIGINT, "
				+ "notificationpackage TEXT, "
				+ "notificationclass TEXT, "
				+ "notificationextras TEXT, "
				+ "cookiedata TEXT, "
				+ "useragent TEXT, "
				+ "referer TEXT, "
				+ "total_bytes INTEGER, "
				+ "current_bytes INTEGER, "
				+ "etag TEXT, "
				+ "uid INTEGER, "
				+ "otheruid INTEGER, "
				+ "title TEXT, "
				+ "description TEXT, "
				+ "scanned BOOLEAN, "
				+ "page_uri TEXT, "
				+ "thumb_uri TEXT, "
				+ "thumb_path TEXT, "
				+ "receive_from TEXT, "
				+ "download_db_uri TEXT, "
				+ "duration INTEGER, "
				+ "multi_duration TEXT, "
				+ "resolution TEXT, "
				+ "sdi_on_server TEXT, "
				+ "account TEXT, "
				+ "vid_onserver INTEGER,"
				+ "weburi TEXT, "
				+ "current_seg INTEGER, "
				+ "total_seg INTEGER, "
				+ "hd TEXT"+");");
		
		// share_source_db_id is plain TEXT with no foreign key, so nothing in the schema ties a
		// share to a downloads row.
		db.execSQL("CREATE TABLE shares(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "share_source_db_id TEXT, " 
				+ "title TEXT, " 
				+ "duration INTEGER, " 
				+ "status INTEGER, " 
				+ "play_uri TEXT, " 
				+ "current_bytes INTEGER, " 
				+ "send_to TEXT, " 
				+ "account TEXT," 
				+ "localpath TEXT," 
				+ "remotepath TEXT," 
				+ "thumbnailuri TEXT" + ");");
	}
	
	@Override
	public void onCreateTable(SQLiteDatabase db, String tab)
	{
		KasLog.log(downloadTag,"AndroidDatabaseHelper:[onCreateTable]");
		// A null or empty name does nothing; other names go straight into the SQL, so they must be
		// valid identifiers.
		if(tab == null || tab.length() == 0)
		{
			return;
		}
		// IF NOT EXISTS makes repeat calls harmless, but an existing table keeps its old columns
		// even if this list changes.
		db.execSQL("CREATE  TABLE IF NOT EXISTS "+tab+"(ID INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "title TEXT, "
				+ "duration INTEGER, " 
				+ "description TEXT, " 
				+ "sdi TEXT, " 
				+ "thumbnailuri TEXT, "
				+ "thumbnailpath TEXT,"
				+ "uri TEXT,"
				+ "uploaddate TEXT,"
				+ "uploadtime TEXT,"
				+ "weburi TEXT"+");");
	}
	
	/**
	 * 缓存视频的相关信息
	 */
	public static final Uri cacheDownloadsUri = Uri.parse("content://videocache/downloads");
	/** The downloads that DBManager_Download reads and writes through the content resolver. */
	public static final Uri CONTENT_URI = cacheDownloadsUri;
	public static final Uri systemDownloadsUri = Uri.parse("content://downloads/download");
}
