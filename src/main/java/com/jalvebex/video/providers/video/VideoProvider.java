/*
 * Serves the video table of the local database through a content provider. A UriMatcher sorts each
 * URI into the whole collection (code 1) or one row by _id (code 2), and delete, update and query
 * turn the row code into an extra _id condition on top of the caller's selection. Insert accepts
 * only the collection URI and copies a fixed set of columns. Every method goes through openHelper,
 * which onCreate sets. Changes notify observers of the URI that was used, and query cursors watch
 * that same URI.
 */
package com.jalvebex.video.providers.video;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;

import com.jalvebex.video.consts.AndroidUtil;
import com.jalvebex.video.content.AndroidDatabaseVideo;
import com.jalvebex.video.database.SQLite_LocalVideo;
import com.jalvebex.video.log.Alog;
import com.jalvebex.video.providers.downloads.Constants;

/**
 * Content provider for table_videos under the "videolist" authority. Its database helper is the
 * SQLite_LocalVideo created in onCreate, the same videolist.db that the local video scan fills.
 */
public class VideoProvider extends ContentProvider {
	/**
	 * Every switch below branches on the codes match() returns; any other URI gives NO_MATCH (-1)
	 * and lands in the default branch.
	 */
	private static final UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// 1: all videos, 2: a single video by _id
		uriMatcher.addURI("videolist", "videos", 1);
		// The # wildcard matches only digits, so for code 2 the second path segment is a numeric
		// id, e.g. videos/42 gives the segment "42".
		uriMatcher.addURI("videolist", "videos/#", 2);
	}

    SQLiteOpenHelper openHelper = null; 

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) 
	{
		SQLiteDatabase db = openHelper.getWritableDatabase();
		int count;
		int match = uriMatcher.match(uri);
		switch (match) 
		{
		case 1:
		case 2:
		{
			// Builds the where text: the caller's clause goes in parentheses, and for a single-row
			// URI it is joined with AND to the id test. For where "title=?" on videos/7 the result
			// is "( title=? ) AND  ( _id = 7 ) "; with a null where on videos/7 it is just " ( _id
			// = 7 ) ".
			String myWhere = "";
			if (where != null)
			{
				if (match == 1)
					myWhere ="( " + where + " )";
				else
					myWhere = "( " + where + " ) AND ";
			}
			if (match == 2) 
			{
				long videoId = AndroidUtil.parseLongSafe(uri.getPathSegments().get(1));
				myWhere += " ( _id = " + videoId + " ) ";
			}
			// whereArgs bind only to placeholders in the caller's where, since the id is written
			// into the text itself.
			count = db.delete("table_videos", myWhere, whereArgs);
			// Observers are notified even when no row was deleted.
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		}
		default:
			Alog.info("DownloadManager", "deleting unknown/invalid URI: " + uri);
			throw new UnsupportedOperationException("Cannot delete URI: " + uri);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) 
	{
		Alog.info("VideoProvider","enter getType");
		String type = null;
		switch (uriMatcher.match(uri)) {
		case 1:
			// Directory MIME type for the collection; the item type below is for one row.
			type = "vnd.android.cursor.dir/video";
			break;
		case 2:
			type = "vnd.android.cursor.item/video";
			break;
		default:
			if (Constants.LOGV) Alog.verbose("DownloadManager", "calling getType on an unknown URI: " + uri);
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) 
	{
		SQLiteDatabase db = openHelper.getWritableDatabase();

		// ensure we're working with a valid URI
		Alog.warn("VideoProvider", "Insert uri=" + uri.toString());

		int match = uriMatcher.match(uri);
		if (match != 1)
		{
			Alog.info("VideoProvider", "calling insert on an unknown/invalid URI: " + uri);
			throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
		}
		// Only the keys copied below reach the table; any other key in values is dropped, and a
		// key that is absent or null is not written.
		ContentValues filteredValues = new ContentValues();

		copyString("_id", values, filteredValues);
		copyString("path", values, filteredValues);
		copyString("title", values, filteredValues);
		copyString("file_extension", values, filteredValues);

		copyString("date_modified", values, filteredValues);
		copyString("has_subtitle", values, filteredValues);
		// These two go through getAsInteger, so a value that can't be read as an integer is left
		// out rather than stored.
		copyInteger("marked_watched", values, filteredValues);

		copyInteger("resume_position", values, filteredValues);
		copyString("file_size", values, filteredValues);
		copyString("file_hidden", values, filteredValues);

		copyString("subtitle_offset", values, filteredValues);
		copyString("duration", values, filteredValues);
		copyString("thumb_path", values, filteredValues);
		
		copyString("bucket_id", values, filteredValues);
		copyString("fps", values, filteredValues);
		copyString("format", values, filteredValues);
		copyString("width", values, filteredValues);
		copyString("height", values, filteredValues);
		
		// has_video is set to 1 whatever the caller sent.
		filteredValues.put("has_video", 1);

		Context context = getContext();
        long rowID = db.insert("table_videos", null, filteredValues);
        Uri myNewUri = null;

        // db.insert returns -1 on failure, and then null is returned with no notification.
        // Otherwise the new URI is videosUri plus "/" plus the row id, e.g. row 15 gives videosUri
        // + "/15".
        if (rowID != -1) {
            myNewUri = Uri.parse(
                    AndroidDatabaseVideo.videosUri.toString() + "/" + rowID);
            context.getContentResolver().notifyChange(uri, null);
        } else {
            Alog.info("DownloadManager", "couldn't insert into downloads database");
        }

        return myNewUri;
	}

	@Override
	public boolean onCreate() 
	{
		Context context = getContext();
		Alog.info("VideoProvider","onCreate");
		openHelper = new SQLite_LocalVideo(context);
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) 
	{
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor ret = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Alog.info("VideoProvider","enter query, uri = " + uri.toString());

		int match = uriMatcher.match(uri);
	    Alog.info("VideoProvider","match = " + match);

		switch (match) 
		{
		case 1:
			qb.setTables("table_videos");
			break;

		case 2:
			qb.setTables("table_videos");
			// The builder ANDs this id test with the caller's selection in query(); the segment is
			// digits only because of the # pattern.
			qb.appendWhere("_id=");
			qb.appendWhere(uri.getPathSegments().get(1));
			break;

		default:
			if (Constants.LOGV) Alog.verbose("DownloadManager", "querying unknown URI: " + uri);
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		Alog.info("VideoProvider","db =" + db);

		ret = qb.query(db, projection, selection, args, null, null, sortOrder);

		if (ret != null)  {
			Alog.info("VideoProvider","ccount = " + ret.getCount());
			// The cursor watches the query URI, so a notifyChange on that URI from insert, update
			// or delete reaches it.
			ret.setNotificationUri(getContext().getContentResolver(), uri);
			Alog.verbose("VideoProvider", "created cursor " + ret + " on behalf of " + Binder.getCallingPid());
		}else {
			Alog.info("VideoProvider", "query failed in downloads database");
		}

		return ret;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) 
	{
		SQLiteDatabase db = openHelper.getWritableDatabase();
		int count = 0;
		int match = uriMatcher.match(uri);
		switch (match) 
		{
		case 1:
		case 2:
		{
			String myWhere = "";
			if (where != null)
			{
				if (match == 1)
					myWhere ="( " + where + " )";
				else
					myWhere = "( " + where + " ) AND ";
			}
			if (match == 2) 
			{
				long videoId = AndroidUtil.parseLongSafe(uri.getPathSegments().get(1));
				myWhere = myWhere + " ( _id = " + videoId + " ) ";
			}
			// With no values the update is skipped and count stays 0, yet observers are still
			// notified.
			if (values.size() > 0) 
			{
				count = db.update("table_videos", values, myWhere, whereArgs);

			}
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		}
		default:
			Alog.info("DownloadManager", "updating unknown/invalid URI: " + uri);
			throw new UnsupportedOperationException("Cannot update URI: " + uri);
		}
		return count;
	}

	/* 复制Integer型的值 */
	private static final void copyInteger(String key, ContentValues from,
			ContentValues to) {
		Integer i = from.getAsInteger(key);
		if (i != null) {
			to.put(key, i);
		}
	}

	/* 复制String型的值 */
	private static final void copyString(String key, ContentValues from,
			ContentValues to) {
		// Any non-null value is stored in its string form, so a number passed for a key such as
		// width is put as text.
		String s = from.getAsString(key);
		if (s != null) {
			to.put(key, s);
		}
	}

	/* 复制Boolean型的值 */
	private static final void copyBoolean(String key, ContentValues from,
			ContentValues to) {
		Boolean b = from.getAsBoolean(key);
		if (b != null) {
			to.put(key, b);
		}
	}
}
