/*
 * Holds the comment cache database "comment.db" at version 1 and creates its tables by name
 * prefix. Line tables carry one comment line with its counts, author, level, medal and screenshot
 * fields. linesubcomment tables carry the replies under a line, linked by lineid and linetype.
 */
package com.jalvebex.video.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalvebex.video.utils.KasLog;

/**
 * 用户热点评论缓存
 */
public class SQLite_Comment extends SQLite_Base
{
	//log tag
	public static final String TAG=KasLog.identity("SQLite_Comment");

	/**
	 * Opens and closes a readable handle once, so the database is opened at construction and
	 * nothing stays open.
	 */
	public SQLite_Comment(Context context)
	{
		super(context,"comment.db",null,1);
		SQLiteDatabase db = getReadableDatabase();
		db.close();
	}

	/**
	 * 创建数据表
	 */
	@Override
	public void onCreateTable(SQLiteDatabase db, String tablename)
	{
		KasLog.info(TAG,"[onCreateTable]");
		if(tablename==null || tablename.length()==0)
			return;
		// A null or empty name returns early, but db itself is not checked, so callers must pass
		// an open database. "linesubcomment1" misses "line_" because its fifth character is 's',
		// so it falls through to the reply branch.
		if(tablename.startsWith("hotline_")||
				tablename.startsWith("fullhotline_")||
				tablename.startsWith("line_")){
			String sql="CREATE  TABLE IF NOT EXISTS "+tablename+"(ID INTEGER PRIMARY KEY AUTOINCREMENT, linereplycount TEXT, linegoodcount TEXT, linebadcount TEXT, linecontent TEXT, lineid TEXT,linetype TEXT, linetime TEXT, lineweburl TEXT, breakpoint TEXT, totalcount TEXT, lineinfoid TEXT, lineinfotitle TEXT, lineinfotype TEXT, lineuserid TEXT, nickname TEXT, userGender TEXT, userHeadicon TEXT, screenthumbwidth TEXT, screenthumbheight TEXT, screenthumburl TEXT, picstatus TEXT, userlevel TEXT, userleveltitle TEXT, userpoint TEXT, userexp TEXT, usermedalid TEXT, usermedalicon TEXT, usermedaltitle TEXT);";
			db.execSQL(sql);
		}else if(tablename.startsWith("linesubcomment")){
			String sql="CREATE  TABLE IF NOT EXISTS "+tablename+"(ID INTEGER PRIMARY KEY AUTOINCREMENT, lineid TEXT, linetype TEXT, commentcontent TEXT, commentid TEXT, commenttime TEXT, commentheadicon TEXT, commentuserid TEXT, commentusername TEXT);";
			db.execSQL(sql);
		}
	}
}
