/*
 * Keeps videoboxsearch.db, whose tables are created on demand by name prefix. subcategory_ and
 * sonsubcategory_ tables hold a sub-column id, icon and name. recommend_ tables hold video
 * entries, and newcategoryitem_ tables hold topic and banner data. Any other non-empty name gets a
 * wider album schema with match and subscription fields. onCreateTable picks one statement into
 * strSQL and runs it once at the end.
 */
package com.jalvebex.video.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalvebex.video.utils.KasLog;

/**
 * Store Onlinevideo List Data
 *
 */
public class SQLite_OnlineVideo extends SQLite_Base
{
	public final static String TAG=KasLog.identity("SQLite_OnlineVideo");
	
	/**
	 *SQLiteData for onlinevideo
	 * @param cnt context
	 */
	public SQLite_OnlineVideo(Context cnt)
	{
		super(cnt,"videoboxsearch.db",null,2);
		// The handle is opened and closed only to bring the file up at construction; no reference
		// is kept.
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
		KasLog.info(TAG,"[onCreateTable]");
		// A null or empty name creates nothing. Any other name reaches exactly one branch, so
		// strSQL is never null when it is executed.
		if(tablename!=null && tablename.length()!=0)
		{
			String strSQL = null;
			// sonsubcategory_ names do not start with subcategory_, so they reach their own
			// branch, which has the same columns.
			if(tablename.startsWith("subcategory_"))
			{
				strSQL = "CREATE  TABLE IF NOT EXISTS " +
						 tablename + 
						"(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
						"subctid INTEGER, " +//子栏目id
						"subcticon TEXT, " +//子栏目icon
						"subctname TEXT);";//子栏目名称
			}
			else if(tablename.startsWith("recommend_"))
			{
				// Unlike the fallback schema, this one has uploaddate and lacks cttitle and every
				// column from itemscore onward.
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
						"uploaddate TEXT," +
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
                    	"packageid INTEGER);";//同一资源的id
			}
			else if(tablename.startsWith("sonsubcategory_"))
			{
				strSQL = "CREATE  TABLE IF NOT EXISTS " +
						 tablename + 
						"(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
						"subctid INTEGER, " +//子栏目id
						"subcticon TEXT, " +//子栏目icon
						"subctname TEXT);";//子栏目名称
			}
			else if(tablename.startsWith("newcategoryitem_")){
				// Every column is TEXT, counts and times included, so ordering by them compares
				// strings; for example, '10' sorts before '9'.
				strSQL="CREATE  TABLE IF NOT EXISTS " +
						 tablename + 
						"(ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"itemid TEXT, "+//第一个banner id
						"itemtitle TEXT, "+//第一个banner title
						"desc TEXT, "+//第一个banner desc
						"topicid TEXT, " +//主题id
						"topictitle TEXT, " +//主题title
						"topiccover TEXT, " +//主题cover
						"topicdesc TEXT, " +//主题描述
						"topictime TEXT, "+//主题更新时间
						"breakpoint TEXT, "+//断点时间
						"commentcount TEXT, "+//主题评论数
						"topicperiod TEXT, "+//当前主题更新到的集数
						"upcount TEXT, "+//顶的次数
						"downcount TEXT, "+//踩次数
						"topicplaycount TEXT, "+//播放数
				    	"subscribecount TEXT, "+//订阅数
				    	"playcount TEXT, "+//全部主题中的播放数
				    	"itemcount TEXT, " +//总共主题数
				    	"totalperiod TEXT, " +//第一个banner的总集数
				    	"logo TEXT, " +//主题是否有logo
						"topictimelinecount TEXT, "+//时间线个数
				    	"type TEXT" +
				    	");";
			}else{
				// Fallback for every other name. For example, a table named hot_5 lands here and
				// gets this album schema, with itemid stored as INTEGER.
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
						"cttitle TEXT," +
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
						"summary TEXT,"+
						
						"totalcount INTEGER, "+ 
				    	"albumtype TEXT, "+
				    	"matchstatus TEXT, "+
				    	"begintime TEXT, "+
				    	"endtime TEXT, " +
				    	"subscribecount TEXT, " +
				    	"matchid TEXT," +
				    	"subtype TEXT, "+
				    	"updateday TEXT, " +
				    	"newflag TEXT, " + //专辑最新这一期关键帧标识
                    	"rewordscount TEXT" +
						");";

			}

			// IF NOT EXISTS leaves an existing table and its rows untouched when the same name is
			// created again.
			database.execSQL(strSQL);
			
		}
	}
}
