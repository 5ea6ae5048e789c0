/*
 * Keeps videolist.db at version 2 with two fixed tables, table_videos and table_camera, that share
 * one schema describing a video file. That schema holds a required path, bucket and text details,
 * modification time, watched and hidden flags, resume position, subtitle offset and media
 * properties. This class overrides onCreate itself rather than a per-name hook, so both tables are
 * made together when the database is first created.
 */
package com.jalvebex.video.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalvebex.video.utils.KasLog;

public class SQLite_LocalVideo extends SQLite_Base {
	public static final String TAG = KasLog.identity("SQLite_LocalVideo");
	
	public SQLite_LocalVideo(Context context) {
		super(context, "videolist.db", null, 2);
		KasLog.debug(TAG, "AndroidDatabaseVideo construct");
		getWritableDatabase().close();
	}
	
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    	KasLog.debug(TAG, "AndroidDatabaseVideo onCreate");
    	// path is the only NOT NULL column. The BOOLEAN columns get SQLite's numeric affinity, so
    	// they hold numbers rather than a separate boolean type.
    	sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + 
    			"table_videos ( " +
		    	"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
		    	"path TEXT NOT NULL, " +
		    	"bucket_id TEXT," +
				"title TEXT, " +
				"description TEXT, " +
				"file_extension TEXT, " +
				"format TEXT, " +
				"date_modified INTEGER, " +
				"has_subtitle BOOLEAN, " +
				"marked_watched BOOLEAN, " +
				"resume_position INTEGER, " +
				"file_size INTEGER, " +
				"fps INTEGER, " +
				"file_hidden BOOLEAN, " +
				"subtitle_offset INTEGER, " +
				"width INTEGER, " +
				"height INTEGER," +
				"duration INTEGER, " +
				"bitrate INTEGER, " +
				"has_video INTEGER " +
		    	");");
    	
    	// The column list matches table_videos and is repeated in onUpgrade. All three copies must
    	// change together, or fresh and upgraded databases will differ.
    	sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + 
        	"table_camera ( " +
	    	"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
	    	"path TEXT NOT NULL, " +
	    	"bucket_id TEXT," +
	    	"title TEXT, " +
			"description TEXT, " +
			"file_extension TEXT, " +
			"format TEXT, " +
			"date_modified INTEGER, " +
			"has_subtitle BOOLEAN, " +
			"marked_watched BOOLEAN, " +
			"resume_position INTEGER, " +
			"file_size INTEGER, " +
			"fps INTEGER, " +
			"file_hidden BOOLEAN, " +
			"subtitle_offset INTEGER, " +
			"width INTEGER, " +
			"height INTEGER," +
			"duration INTEGER, " +
			"bitrate INTEGER, " +
			"has_video INTEGER " +
	    	");");
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    	KasLog.debug(TAG,"onUpgrade oldVersion="+oldVersion+" newVersion="+newVersion);
		// Both version numbers are only logged. The upgrade just creates table_camera when it is
		// missing, and IF NOT EXISTS makes it a no-op when it is present; table_videos and its
		// rows are never touched.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + 
				"table_camera ( " +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"path TEXT NOT NULL, " +
				"bucket_id TEXT," +
				"title TEXT, " +
				"description TEXT, " +
				"file_extension TEXT, " +
				"format TEXT, " +
				"date_modified INTEGER, " +
				"has_subtitle BOOLEAN, " +
				"marked_watched BOOLEAN, " +
				"resume_position INTEGER, " +
				"file_size INTEGER, " +
				"fps INTEGER, " +
				"file_hidden BOOLEAN, " +
				"subtitle_offset INTEGER, " +
				"width INTEGER, " +
				"height INTEGER," +
				"duration INTEGER, " +
				"bitrate INTEGER, " +
				"has_video INTEGER " +
				");");
    }
}
