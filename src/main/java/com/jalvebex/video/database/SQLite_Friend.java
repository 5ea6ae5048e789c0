/*
 * Holds the social cache "friend.db" at version 1 and creates tables on demand from their name
 * prefix. friend_, searchuser_ and msguser_ tables share one user row with relation type, last
 * message, and level and medal columns. msglist_ tables hold message rows only.
 */
package com.jalvebex.video.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalvebex.video.utils.KasLog;

/**
 * 好友列表、用户搜索历史、消息列表、消息用户缓存类
 */
public class SQLite_Friend extends SQLite_Base
{
	/**
	 * Opening and closing a readable handle here opens the database once at construction without
	 * keeping a connection.
	 */
	public SQLite_Friend(Context context)
	{
		super(context, "friend.db", null, 1);
		SQLiteDatabase db = getReadableDatabase();
		db.close();
	}

	/**
	 * 新建数据表
	 */
	@Override
	public void onCreateTable(SQLiteDatabase db, String tablename)
	{
		KasLog.info("SQLite_Friend", "[onCreateTable]");
		if(tablename==null||tablename.length()==0)
			return;
		// Only the first matching prefix builds a statement; with none, strTable stays null and
		// nothing executes. The name is spliced into the SQL unchanged, so it must be a valid
		// identifier, and IF NOT EXISTS turns repeat calls into no-ops. The three user schemas are
		// copies, so a column change must be applied to all three to keep them alike.
		String strTable=null;
		if(tablename.startsWith("friend_")){
			strTable="CREATE  TABLE IF NOT EXISTS "+tablename+"(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"userid TEXT, jid TEXT, nickname TEXT, signname TEXT, account TEXT, relationtype TEXT, gender TEXT,"
				+"headicon TEXT, totalcount TEXT, msgid TEXT, msgcreatedtime TEXT, msgtype TEXT, msgcontent TEXT,"
				+" level TEXT, leveltitle TEXT, point TEXT, exp TEXT, medalid TEXT, medaltitle TEXT, medalicon TEXT);";
		}else if(tablename.startsWith("searchuser_")){
			strTable="CREATE  TABLE IF NOT EXISTS "+tablename+"(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"userid TEXT, jid TEXT, nickname TEXT, signname TEXT, account TEXT, relationtype TEXT, gender TEXT,"
				+"headicon TEXT, totalcount TEXT, msgid TEXT, msgcreatedtime TEXT, msgtype TEXT, msgcontent TEXT,"
				+" level TEXT, leveltitle TEXT, point TEXT, exp TEXT, medalid TEXT, medaltitle TEXT, medalicon TEXT);";
		}else if(tablename.startsWith("msguser_")){
			strTable="CREATE  TABLE IF NOT EXISTS "+tablename+"(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"userid TEXT, jid TEXT, nickname TEXT, signname TEXT, account TEXT, relationtype TEXT, gender TEXT,"
				+"headicon TEXT, totalcount TEXT, msgid TEXT, msgcreatedtime TEXT, msgtype TEXT, msgcontent TEXT,"
				+" level TEXT, leveltitle TEXT, point TEXT, exp TEXT, medalid TEXT, medaltitle TEXT, medalicon TEXT);";
		}else if(tablename.startsWith("msglist_")){
			strTable="CREATE  TABLE IF NOT EXISTS "+tablename+"(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"msgid TEXT, createdtime TEXT, type TEXT, content TEXT, totalcount TEXT);";
		}
		if(strTable!=null)
			db.execSQL(strTable);
	}
}
