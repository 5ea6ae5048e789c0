/*
 * Creates the tables of topic.db on demand, picking a fixed schema from the table name's prefix,
 * so many same-shaped tables can share one database. The constructor opens a writable connection
 * and closes it at once, so the base class's open-time work runs when the object is built. Each
 * branch issues CREATE TABLE IF NOT EXISTS, so calling it again for an existing table changes
 * nothing.
 */
package com.jalvebex.video.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalvebex.video.utils.KasLog;

public class SQLite_Topic extends SQLite_Base
{

	public SQLite_Topic(Context context)
	{
		super(context, "topic.db", null, 1);
		getWritableDatabase().close();
	}
	
	@Override
	public void onCreateTable(SQLiteDatabase db, String table)
	{
		KasLog.info("SQLite_Topic", "[onCreateTable]");
		// A null database or name ends the call. An empty name matches no prefix below and creates
		// nothing.
		if (db == null || table == null) return;
		
		// These prefixes do not overlap: "topicplayitem_x" and "topicinfo" do not start with
		// "topic_", so they reach their own branches below.
		if (table.startsWith("topic_") || table.startsWith("playtopic") || table.startsWith("relativetopic_"))
		{
			// Only this branch passes the name through quote before building the SQL; the other
			// branches concatenate it as given.
			String sqlCreate = "CREATE  TABLE IF NOT EXISTS " + quote(table)
					+ "(ID INTEGER PRIMARY KEY AUTOINCREMENT, topicid TEXT, channelid TEXT, title TEXT, desc TEXT, cover TEXT, publishtime TEXT, breakpoint TEXT, totalcount TEXT, period TEXT, shareweburl TEXT, timelinecount TEXT, upcount TEXT, downcount TEXT, playcount TEXT);";
			db.execSQL(sqlCreate);
		}
		else if (table.startsWith("topicplayitem_"))
		{
			String sqlCreate = "CREATE  TABLE IF NOT EXISTS " + table
					+ "(ID INTEGER PRIMARY KEY AUTOINCREMENT, itemid TEXT, itemtype TEXT, title TEXT, sdi TEXT, thumbnail TEXT, uri TEXT, weburi TEXT, starttime TEXT, endtime TEXT, playable INTEGER, playtype INTEGER, downloadable INTEGER);";
			db.execSQL(sqlCreate);
		}
		else if (table.startsWith("channelinfo"))
		{
			String sqlCreate = "CREATE  TABLE IF NOT EXISTS " + table
					+ "(ID INTEGER PRIMARY KEY AUTOINCREMENT, channelid TEXT, title TEXT, subscriberCount TEXT, goodcount TEXT, badcount TEXT, isSubscribed TEXT, timelinecount TEXT, sharecount TEXT, periods TEXT, playcount TEXT, logo TEXT,desc TEXT, shareweburl TEXT, background TEXT, channeluid TEXT, channeluserheadicon TEXT,channelusergender TEXT, channelusernickname TEXT);";
			db.execSQL(sqlCreate);
		}
		else if (table.startsWith("category_"))
		{
			String sqlCreate = "CREATE  TABLE IF NOT EXISTS " + table
					+ "(ID INTEGER PRIMARY KEY AUTOINCREMENT, categoryid TEXT, categorytitle TEXT);";
			db.execSQL(sqlCreate);
		}
		else if (table.startsWith("topicinfo"))
		{
			String sqlCreate = "CREATE  TABLE IF NOT EXISTS " + table
					+ "(ID INTEGER PRIMARY KEY AUTOINCREMENT, channelid TEXT, channeltitle TEXT, channeldesc TEXT, channellogo TEXT, totalperiod TEXT, issubscribed TEXT, topicid TEXT, topicupcount TEXT, topicdowncount TEXT, topicsharecount TEXT, topictitle TEXT, topiccover TEXT, topicdesc TEXT, topictime TEXT, period TEXT, weburl TEXT, topicplaycount TEXT, channelsubscribecount TEXT, channelplaycount TEXT);";
			db.execSQL(sqlCreate);
		} else if(table.startsWith("topiccomment_")){
			String sqlCreate = "CREATE  TABLE IF NOT EXISTS " + table
					+ "(ID INTEGER PRIMARY KEY AUTOINCREMENT, nickname TEXT, content TEXT, userid TEXT, lineid TEXT, linetype TEXT);";
			db.execSQL(sqlCreate);
		}
		
	}
}
