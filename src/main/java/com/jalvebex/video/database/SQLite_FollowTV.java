/*
 * Holds the follow-TV cache "followtv.db" at version 1 and creates its tables on demand. followtv_
 * and todayitem tables share one video-item schema whose ids and counters are typed INTEGER.
 * todaycategory tables store category and sub-category ids with their titles and a tag flag.
 */
package com.jalvebex.video.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalvebex.video.utils.KasLog;

/**
 * 今日追剧缓存类
 */
public class SQLite_FollowTV extends SQLite_Base
{
	/**
	 * Opens and closes a readable handle once at construction; no connection is kept.
	 */
	public SQLite_FollowTV(Context context)
	{
		super(context, "followtv.db", null, 1);
		SQLiteDatabase db = getReadableDatabase();
		db.close();
	}

	/**
	 * 新建数据表
	 */
	@Override
	public void onCreateTable(SQLiteDatabase db, String tablename)
	{
		KasLog.info("SQLite_FollowTV", "[onCreateTable]");
		if(tablename==null||tablename.length()==0)
			return;
		// strTable stays null when no prefix matches, and the check before execSQL then skips the
		// call, so unknown names are ignored. db itself is not checked, so a matching name needs
		// an open database. No underscore follows todayitem or todaycategory in the checks, so
		// "todayitem_3" and "todayitems" both match.
		String strTable=null;
		if(tablename.startsWith("followtv_")){
			strTable="CREATE  TABLE IF NOT EXISTS "+tablename+"(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"title TEXT, duration INTEGER, description TEXT, sdi TEXT, sourcename TEXT, thumbnailuri TEXT, thumbnailpath TEXT,"
				+"uri TEXT,cttitle TEXT,uploadtime TEXT,weburi TEXT,hd TEXT,"
				+"cid TEXT,itemid INTEGER, itemtype TEXT, viewcount TEXT, releasedate TEXT, totalnum INTEGER, badcount INTEGER, goodcount INTEGER, actualnum INTEGER, packageid INTEGER, itemscore TEXT, play INTEGER, download INTEGER, summary TEXT,"
				+"totalcount INTEGER, albumtype TEXT, matchstatus TEXT, begintime TEXT, endtime TEXT, subscribecount TEXT, matchid TEXT);";
		}else if(tablename.startsWith("todayitem")){
			strTable="CREATE  TABLE IF NOT EXISTS "+tablename+"(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"title TEXT, duration INTEGER, description TEXT, sdi TEXT, sourcename TEXT, thumbnailuri TEXT, thumbnailpath TEXT,"
				+"uri TEXT,cttitle TEXT,uploadtime TEXT,weburi TEXT,hd TEXT,"
				+"cid TEXT,itemid INTEGER, itemtype TEXT, viewcount TEXT, releasedate TEXT, totalnum INTEGER, badcount INTEGER, goodcount INTEGER, actualnum INTEGER, packageid INTEGER, itemscore TEXT, play INTEGER, download INTEGER, summary TEXT,"
				+"totalcount INTEGER, albumtype TEXT, matchstatus TEXT, begintime TEXT, endtime TEXT, subscribecount TEXT, matchid TEXT);";
		}else if(tablename.startsWith("todaycategory")){
			strTable="CREATE  TABLE IF NOT EXISTS "+tablename+"(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"cid TEXT, subcid TEXT, cttitle TEXT, tagflag TEXT);";
		}
		if(strTable!=null)
			db.execSQL(strTable);
	}
}
