/*
 * Keeps recommend.db at version 1. Only tables whose names start with recommend_ are created; each
 * holds video and album entries with titles, links, counts, album totals, match times and a
 * servinfo column.
 */
package com.jalvebex.video.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalvebex.video.utils.KasLog;

/**
 * recommend   video table store recommend&follow 
 *
 */
public class SQLite_Recommend extends SQLite_Base
{
	/**
	 * 初始化表
	 * @param cnt 上下文
	 */
	public SQLite_Recommend(Context cnt)
	{
		super(cnt,"recommend.db",null,1);
		getReadableDatabase().close();
	}
	/**
	 * on create table
	 * @param database 
	 * @param tablename table name
	 */
	@Override
	public void onCreateTable(SQLiteDatabase database, String tablename)
	{
		KasLog.info("SQLite_Recommend","[onCreateTable]");
		if(tablename!=null && tablename.length()!=0)
		{
			String strSQL = null;
			// Any other non-empty name leaves strSQL null, and the check before execSQL then skips
			// it; a null or empty name skips everything.
			if(tablename.startsWith("recommend_"))
			{
				// Has the same leading columns as the fallback schema in videoboxsearch.db, but
				// ends with servinfo instead of subtype, updateday, newflag and rewordscount.
				strSQL = "CREATE  TABLE IF NOT EXISTS " +
						 tablename + 
						"(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
						"title TEXT, " +
						"duration INTEGER, " +
						"description TEXT, " +
						"sdi TEXT, " +
						"sourcename TEXT, " +
						"thumbnailuri TEXT, " +
						"thumbnailpath TEXT," +
						"uri TEXT," +//真实播放地址
						"cttitle TEXT," +//父栏目名称
						"uploadtime TEXT," +
						"weburi TEXT," +
						"hd TEXT," +
						"cid TEXT," +
						"itemid INTEGER, " +//视频ID
						"itemtype TEXT, " +//视频类型
						"viewcount TEXT, " +//播放次数
						"releasedate TEXT, " +//栏目专辑的创建时间
						"totalnum INTEGER, " +//专辑总集数
						"badcount INTEGER, " +//专辑差评总数
						"goodcount INTEGER, " +//专辑好评总数
						"actualnum INTEGER, "+//更新至第几集
						"packageid INTEGER, " +//同一资源的id
						
						"itemscore TEXT, " +
						"play INTEGER, " +
						"download INTEGER, " +	
						"summary TEXT,"+//专辑最新一期解说
						"totalcount INTEGER, "+//专辑总的解说 
				    	"albumtype TEXT, "+
				    	"matchstatus TEXT, " +
				    	"begintime TEXT, " +
				    	"endtime TEXT, " +
				    	"subscribecount TEXT, " +
				    	"matchid TEXT, "+
				    	"servinfo TEXT);";
			}
			if(strSQL!=null){
				database.execSQL(strSQL);
			}
		}
	}
}
