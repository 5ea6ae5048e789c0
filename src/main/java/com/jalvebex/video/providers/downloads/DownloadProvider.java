package com.jalvebex.video.providers.downloads;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.jalvebex.video.database.SQLite_Download;

/**
 * Content provider for the cached downloads (the "downloads" table of videocache.db) under the
 * "videocache" authority, as SQLite_Download.CONTENT_URI names it: DBManager_Download adds,
 * finds, updates and removes its download rows through it. "downloads" is the whole table and
 * "downloads/#" one row by _id.
 */
public class DownloadProvider extends ContentProvider
{
	private static final String TABLE = "downloads";
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static
	{
		uriMatcher.addURI("videocache", "downloads", 1);
		uriMatcher.addURI("videocache", "downloads/#", 2);
		// The older inbox (AndroidDatabaseHelper.CONTENT_URI) names the same downloads "videoshow".
		uriMatcher.addURI("videoshow", "downloads", 1);
		uriMatcher.addURI("videoshow", "downloads/#", 2);
	}

	private SQLite_Download openHelper = null;

	@Override
	public boolean onCreate()
	{
		openHelper = new SQLite_Download(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri)
	{
		switch (uriMatcher.match(uri))
		{
			case 1:
				return "vnd.android.cursor.dir/download";
			case 2:
				return "vnd.android.cursor.item/download";
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}

	/** The caller's selection, narrowed to the row's _id for a "downloads/#" URI. */
	private String where(Uri uri, String selection)
	{
		int match = uriMatcher.match(uri);
		if (match == 1)
		{
			return selection;
		}
		if (match != 2)
		{
			throw new UnsupportedOperationException("Unknown URI: " + uri);
		}
		String id = "_id = " + ContentUris.parseId(uri);
		return selection == null || selection.length() == 0 ? id : "(" + selection + ") AND " + id;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		String where = where(uri, selection);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE);
		Cursor c = qb.query(openHelper.getReadableDatabase(), projection, where, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		if (uriMatcher.match(uri) != 1)
		{
			throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
		}
		long rowId = openHelper.getWritableDatabase().insert(TABLE, null, values);
		if (rowId == -1)
		{
			if (Constants.LOGV)
			{
				Log.v(Constants.TAG, "couldn't insert into downloads database");
			}
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(SQLite_Download.CONTENT_URI, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		String where = where(uri, selection);
		int count = values.size() > 0 ? openHelper.getWritableDatabase().update(TABLE, values, where, selectionArgs) : 0;
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		String where = where(uri, selection);
		SQLiteDatabase db = openHelper.getWritableDatabase();
		int count = db.delete(TABLE, where, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
