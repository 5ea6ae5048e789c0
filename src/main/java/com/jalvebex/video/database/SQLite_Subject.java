/*
 * Creates the tables of subject.db on demand, choosing a column layout from the table name's
 * prefix. The constructor opens and closes the database once, so the base class's open-time work
 * happens during construction.
 */
package com.jalvebex.video.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalvebex.video.utils.KasLog;

public class SQLite_Subject extends SQLite_Base
{
	/**
	 * 适用于专辑相关的全部数据库操作
	 */
	public SQLite_Subject(Context context)
	{
		super(context, "subject.db", null, 1);
		getReadableDatabase().close();
	}
	
	@Override
	public void onCreateTable(SQLiteDatabase db, String table)
	{
		KasLog.info("SQLite_Subject", "[onCreateTable]");
		// A null or empty name returns before any SQL runs.
		if (table == null || table.length() == 0) return;
		
		String sqlCreate = null;
		// "subjectinfo" has no underscore after "subject", so it skips this branch and reaches the
		// next one. A name like "subject_123" gets the item layout.
		if (table.startsWith("subject_"))
		{
			sqlCreate = "CREATE  TABLE IF NOT EXISTS " + table
				+ "(ID INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT, duration INTEGER, description TEXT, sdi TEXT, sourcename TEXT, thumbnailuri TEXT, thumbnailpath TEXT,uri TEXT,cttitle TEXT,uploadtime TEXT,weburi TEXT,hd TEXT,cid TEXT,itemid INTEGER, itemtype TEXT, viewcount TEXT, releasedate TEXT, totalnum INTEGER, badcount INTEGER, goodcount INTEGER, actualnum INTEGER, packageid INTEGER, itemscore TEXT, play INTEGER, download INTEGER, summary TEXT,totalcount INTEGER, albumtype TEXT, matchstatus TEXT, begintime TEXT, endtime TEXT, subscribecount TEXT, matchid TEXT);";
		}
		else if (table.startsWith("subjectinfo"))
		{
			sqlCreate = "CREATE  TABLE IF NOT EXISTS " + table
				+ "(ID INTEGER PRIMARY KEY AUTOINCREMENT, itemid TEXT, itemtype TEXT, actualcount TEXT, icon TEXT, name TEXT, desc TEXT,linecount TEXT,subtype TEXT,weburl);";
		}
		// Any other prefix leaves sqlCreate null, so nothing is executed.
		if (sqlCreate != null)
		{
			db.execSQL(sqlCreate);
		}
	}
}
