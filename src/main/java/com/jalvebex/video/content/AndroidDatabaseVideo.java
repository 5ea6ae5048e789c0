/*
 * Defines the video-list database. The public KEY_ constants name each column of table_videos, and
 * onCreate builds its CREATE statement from those same constants, so outside queries use matching
 * names. The constructor opens a writable handle once so the file and table exist before first
 * use. The version stays at 1 and onUpgrade only logs, so the schema is exactly what onCreate
 * builds.
 */
package com.jalvebex.video.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.jalvebex.video.log.Alog;

import java.util.ArrayList;
import java.util.HashMap;

public class AndroidDatabaseVideo extends SQLiteOpenHelper 
{
	public static final String logTag = Alog.makeTag("AndroidDatabaseVideo");

	private static final String DATABASE_NAME = "videolist.db";
	private static final int DATABASE_VERSION = 1;

	// Column names of table_videos.
	public static final String KEY_ID = "_id";
    /**
     * path is the only column declared NOT NULL, so every insert into table_videos must supply it.
     */
    public static final String KEY_PATH = "path";
    public static final String KEY_TITLE = "title";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_EXTENSION = "file_extension";
    public static final String KEY_FORMAT = "format";
    public static final String KEY_MODIFIED = "date_modified";
    public static final String KEY_BUCKET = "bucket_id";
    /**
     * BOOLEAN columns get numeric affinity in SQLite, so flags are stored as numbers such as 0 and
     * 1.
     */
    public static final String KEY_HASSUBTITLE = "has_subtitle";
    public static final String KEY_WATCHED = "marked_watched";
    public static final String KEY_POSITION = "resume_position";
    public static final String KEY_FILESIZE = "file_size";
    public static final String KEY_FPS = "fps";
    public static final String KEY_HIDDEN = "file_hidden";
    public static final String KEY_SUBOFFSET = "subtitle_offset";

    public static final String KEY_WIDTH = "width";
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_BITRATE = "bitrate";
    public static final String KEY_VIDEO = "has_video";

    public static final Uri videosUri= Uri.parse("content://videolist/videos");
    private ArrayList<HashMap<String,Object>> videoRows = new ArrayList<HashMap<String,Object>>();
    private boolean dirty=false;
	private boolean enabled = true;
    public AndroidDatabaseVideo(Context context) {
        // Pass the name and version to the superclass
        // which constructs the database object.
        super( context, DATABASE_NAME,null, DATABASE_VERSION);
        Alog.debug(logTag, "AndroidDatabaseVideo construct");
        // A writable open closed at once makes the helper create the file and run onCreate on
        // first launch; later instances just open and close it.
        SQLiteDatabase db = getWritableDatabase();
        db.close();
    }

    // This is a callback passed to the superclass
    // that is used to initialize a new database
    // if it does not yet exist.
    @Override
    public void onCreate(SQLiteDatabase db) {
        Alog.debug(logTag, "AndroidDatabaseVideo onCreate");
    	// Each fragment ends in a comma so fragments can be joined freely; the table's column
    	// order comes from the concatenation below, not from these declarations.
    	String path = KEY_PATH + " TEXT NOT NULL, ";
    	String title = KEY_TITLE + " TEXT, ";
    	String description = KEY_DESCRIPTION + " TEXT, ";
    	String extension = KEY_EXTENSION + " TEXT, ";
    	String format = KEY_FORMAT + " TEXT, ";
    	String modified = KEY_MODIFIED + " INTEGER, ";
    	String bucket = KEY_BUCKET + " TEXT,";
    	String hasSubtitle = KEY_HASSUBTITLE + " BOOLEAN, ";
    	String watched = KEY_WATCHED + " BOOLEAN, ";
    	String position = KEY_POSITION + " INTEGER, ";
    	String filesize = KEY_FILESIZE + " INTEGER, ";
    	String fps = KEY_FPS + " INTEGER, ";
    	String hidden = KEY_HIDDEN + " BOOLEAN, ";
    	String subOffset = KEY_SUBOFFSET + " INTEGER, ";
        // This is the SQL statement to create the videos table.
        String sql = 
			"CREATE TABLE IF NOT EXISTS table_videos ( " +
			KEY_ID  + " INTEGER PRIMARY KEY AUTOINCREMENT, " + 
			path + bucket + title + description + 				
			extension + format + modified + 
			hasSubtitle + watched + 
			position + filesize + fps + hidden + subOffset + KEY_WIDTH + " INTEGER, "
			+ KEY_HEIGHT + " INTEGER,"
			+ KEY_DURATION + " INTEGER, "
			+ KEY_BITRATE + " INTEGER, "
			+ KEY_VIDEO + " INTEGER );";
			
        // IF NOT EXISTS lets the statement run again without error when table_videos is already
        // there.
        db.execSQL(sql);
        return;
    }

    /**
     * Only logs the version pair; an existing table_videos keeps its current columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Alog.debug(logTag, "onUpgrade oldVersion="+oldVersion+" newVersion="+newVersion);
    }

}
