/*
 * Opens the file videoshow.db at version 1, and on first creation builds a downloads table and a
 * shares table, each keyed by an autoincrement _id. onUpgrade does nothing, so the schema stays as
 * onCreate first wrote it. CONTENT_URI is a fixed content URI for the downloads table.
 */
package com.jalvebex.video.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.jalvebex.video.log.Alog;

public class AndroidDatabaseHelper extends SQLiteOpenHelper {
	public static final String TAG = Alog.makeTag("AndroidDatabaseHelper");
	public static final Uri CONTENT_URI = Uri.parse("content://videoshow/downloads");
	public AndroidDatabaseHelper(Context context) {
		super(context,"videoshow.db",null,1);
		// Opening and closing once makes the file, and runs onCreate if needed, during
		// construction.
		this.getReadableDatabase().close();
	}

	/**
	 * This runs only when the database file is first created. Because onUpgrade does nothing and
	 * the version stays at 1, an edit to these statements reaches only newly created databases.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The numbers in the inline comments count columns after _id starting from 0. A cursor
		// over all columns therefore finds the column marked n at index n + 1; for example uri,
		// marked 0, sits at index 1.
		String sql="CREATE TABLE downloads(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+/*0*/"uri TEXT, "
				+/*1*/"method INTEGER, "
				+/*2*/"entity TEXT, "
				+/*3*/"no_integrity BOOLEAN, "
				+/*4*/"hint TEXT, "
				+/*5*/"otaupdate BOOLEAN, "
				+/*6*/"_data TEXT, "
				+/*7*/"mimetype TEXT, "
				+/*8*/"destination INTEGER, "
				+/*9*/"no_system BOOLEAN, "
				+/*10*/"visibility INTEGER, "
				+/*11*/"control INTEGER, "
				+/*12*/"status INTEGER, "
				+/*13*/"numfailed INTEGER, "
				+/*14*/"lastmod BIGINT, "
				+/*15*/"notificationpackage TEXT, "
				+/*16*/"notificationclass TEXT, "
				+/*17*/"notificationextras TEXT, "
				+/*18*/"cookiedata TEXT, "
				+/*19*/"useragent TEXT, "
				+/*20*/"referer TEXT, "
				+/*21*/"total_bytes INTEGER, "
				+/*22*/"current_bytes INTEGER, "
				+/*23*/"etag TEXT, "
				+/*24*/"uid INTEGER, "
				+/*25*/"otheruid INTEGER, "
				+/*26*/"title TEXT, "
				+/*27*/"description TEXT, "
				+/*28*/"scanned BOOLEAN, "
				+/*29*/"page_uri TEXT, "
				+/*30*/"thumb_uri TEXT, "
				+/*31*/"thumb_path TEXT, "
				+/*32*/"receive_from TEXT, "
				+/*33*/"download_db_uri TEXT, "
				+/*34*/"duration INTEGER, "
				+/*35*/"multi_duration TEXT, "
				+/*36*/"resolution TEXT, "
				+/*37*/"sdi_on_server TEXT, "
				+/*38*/"account TEXT, "
				+/*39*/"vid_onserver INTEGER,"
				+/*40*/"weburi TEXT, "
				+/*41*/"current_seg INTEGER, "
				+/*42*/"total_seg INTEGER, "
				+/*43*/"hd TEXT);";
		db.execSQL(sql);
		String sql2="CREATE TABLE shares(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+/*0*/"share_source_db_id TEXT, "
				+/*1*/"title TEXT, "
				+/*2*/"duration INTEGER, "
				+/*3*/"status INTEGER, "
				+/*4*/"play_uri TEXT, "
				+/*5*/"current_bytes INTEGER, "
				+/*6*/"send_to TEXT, "
				+/*7*/"account TEXT,"
				+/*8*/"localpath TEXT,"
				+/*9*/"remotepath TEXT,"
				+/*10*/"thumbnailuri TEXT);";
		db.execSQL(sql2);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		return	;
	}
}
