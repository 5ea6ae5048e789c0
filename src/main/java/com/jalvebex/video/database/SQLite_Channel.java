/*
 * Keeps the channel cache database "channel.db" at version 1 and builds its per-list tables on
 * demand. The constructor opens and closes the database once. onCreateTable then maps a table name
 * to one of two schemas by its prefix: item rows with topic, count and artwork columns for
 * channel, subscription and billboard lists, or short category rows. Every column apart from the
 * key is TEXT.
 */
package com.jalvebex.video.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalvebex.video.utils.KasLog;

/**
 * 频道信息缓存类
 */
public class SQLite_Channel extends SQLite_Base
{
	/**
	 * Opening and then closing a writable handle opens the database file at construction; the
	 * handle is not kept, so no connection stays open after the constructor returns.
	 */
	public SQLite_Channel(Context context)
	{
		super(context,"channel.db",null,1);
		SQLiteDatabase db = getWritableDatabase();
		db.close();
	}

	@Override
	public void onCreateTable(SQLiteDatabase db, String tablename)
	{
		KasLog.info("SQLite_Channel","[onCreateTable]");
		if(db==null||tablename==null)
			return;
		// Branches are tested top down and the first match wins; a name matching none of them
		// creates nothing. The name is spliced into the SQL unchanged, so it must be a valid
		// SQLite identifier. IF NOT EXISTS turns a repeat call for an existing table into a no-op.
		if(tablename.startsWith("ctitem_")){
			String sql="CREATE  TABLE IF NOT EXISTS "+tablename+"(ID INTEGER PRIMARY KEY AUTOINCREMENT, itemid TEXT, itemtitle TEXT, desc TEXT, topicid TEXT, topictitle TEXT, topiccover TEXT, topicdesc TEXT, topictime TEXT, breakpoint TEXT, type TEXT, commentcount TEXT, topicperiod TEXT, upcount TEXT, downcount TEXT, sharecount TEXT, subscribecount TEXT, itemcount TEXT, totalperiod TEXT, logo TEXT, background TEXT, topictimelinecount TEXT, topicshareurl TEXT, isupdated TEXT);";
			db.execSQL(sql);
		}else if(tablename.startsWith("subscribechannel_")){
			String sql="CREATE  TABLE IF NOT EXISTS "+tablename+"(ID INTEGER PRIMARY KEY AUTOINCREMENT, itemid TEXT, itemtitle TEXT, desc TEXT, topicid TEXT, topictitle TEXT, topiccover TEXT, topicdesc TEXT, topictime TEXT, breakpoint TEXT, type TEXT, commentcount TEXT, topicperiod TEXT, upcount TEXT, downcount TEXT, sharecount TEXT, subscribecount TEXT, itemcount TEXT, totalperiod TEXT, logo TEXT, background TEXT, topictimelinecount TEXT, topicshareurl TEXT, isupdated TEXT);";
			db.execSQL(sql);
		}else if(tablename.startsWith("mainbillboard_")||
				tablename.startsWith("billboard_")){
			String sql="CREATE  TABLE IF NOT EXISTS "+tablename+"(ID INTEGER PRIMARY KEY AUTOINCREMENT, itemid TEXT, itemtitle TEXT, desc TEXT, topicid TEXT, topictitle TEXT, topiccover TEXT, topicdesc TEXT, topictime TEXT, breakpoint TEXT, type TEXT, commentcount TEXT, topicperiod TEXT, upcount TEXT, downcount TEXT, sharecount TEXT, subscribecount TEXT, itemcount TEXT, totalperiod TEXT, logo TEXT, background TEXT, topictimelinecount TEXT, topicshareurl TEXT, isupdated TEXT);";
			db.execSQL(sql);
		}else if(tablename.startsWith("mainsubcategory_")||
				tablename.equals("allcategory")||tablename.startsWith("subcategory_")||
				tablename.startsWith("mainbillboardflow")||
				tablename.startsWith("billboardcategory_")||
				tablename.startsWith("billboardsubcategory_")){
			// The mixed checks route by exact spelling. "mainbillboardflow1" fails
			// "mainbillboard_" because its next character is 'f', not '_', so it lands here and
			// gets the category schema. "allcategory" must match exactly, not as a prefix.
			String sql="CREATE  TABLE IF NOT EXISTS "+tablename+"(ID INTEGER PRIMARY KEY AUTOINCREMENT, categoryid TEXT, categorytitle TEXT, type TEXT);";
			db.execSQL(sql);
		}
	}
}
