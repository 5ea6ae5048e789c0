/*
 * Keeps showgirl.db and creates its tables by name. sglist_ tables list live rooms with anchor,
 * type, level, name, thumbnail and audience count. follow_ tables add breakpoint and an integer
 * status to those columns. sg_source_list maps integer source ids to names.
 */
package com.jalvebex.video.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalvebex.video.utils.KasLog;

/**
 * SQL tables,本地存放美女秀直播播放列表，关注，等相关信息
 *
 */
public class SQLite_ShowGirl extends SQLite_Base
{
	public SQLite_ShowGirl(Context cnt)
	{
		super(cnt,"showgirl.db",null,1);
		getWritableDatabase().close();
	}

	/**
	 * sql创建showgirl.db中的表
	 */
	@Override
	public void onCreateTable(SQLiteDatabase database, String tablename)
	{
		KasLog.info("SQLite_ShowGirl","[onCreateTable]");
		// A null database or name does nothing. A name outside the three families leaves strSQL
		// null, and the check before execSQL skips it.
		if(database!=null && tablename!=null)
		{
			String strSQL = null;
			// The tests use startsWith, so sg_source_list, which starts with neither sglist_ nor
			// follow_, reaches only the exact-name branch.
			if(tablename.startsWith("sglist_")){
				strSQL = "CREATE  TABLE IF NOT EXISTS " +
						 tablename + 
						"(ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"roomid TEXT, " +//房间ID
						"anchorid TEXT, " +//主播Id
						"roomtype TEXT, " +//房间类型
						"level TEXT, " +//等级
						"name TEXT, " +//名字
						"thumbnail TEXT, " +//缩略图
						"audiencecount TEXT);";//观看人数
			}else if(tablename.startsWith("follow_")){
				strSQL = "CREATE  TABLE IF NOT EXISTS " +
						 tablename + 
						"(ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"roomid TEXT, " +//房间ID
						"anchorid TEXT, " +//主播Id
						"roomtype TEXT, " +//房间类型
						"level TEXT, " +//等级
						"name TEXT, " +//名字
						"thumbnail TEXT, " +//缩略图
						"audiencecount TEXT, " +//观看人数
						"breakpoint TEXT,"+
						"status INTEGER);";//主播状态
			}else if(tablename.equals("sg_source_list")){
				strSQL = "CREATE  TABLE IF NOT EXISTS " +
						 tablename + 
						"(ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"sourceid INTEGER, " +//源ID
						"name TEXT);";//源NAME
			}
			if(strSQL!=null){
				database.execSQL(strSQL);
			}
		}
	}
}
