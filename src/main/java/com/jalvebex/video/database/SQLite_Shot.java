/*
 * Keeps shot.db, with key-frame records in tables chosen by name. The shot table, matched ignoring
 * case, and share_ tables share one schema: album, video, file path, play time, order, user and
 * upload state. list_ and video_ tables share a schema of posted frames with author, counts and
 * screen thumbnail size. detail_ tables hold a reduced frame record. onUpgrade from version 1 to 2
 * appends three screen-thumbnail columns to list_ tables.
 */
package com.jalvebex.video.database;

import java.util.ArrayList;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalvebex.video.utils.KasLog;

/**
 * shot table : store shot data
 *
 */
public class SQLite_Shot extends SQLite_Base
{
	public final static String TAG=KasLog.identity("SQLite_Shot");

	/**
	 * SQL tables,本地存放关键帧信息
	 * <ul>
	 * <li>shot  :  我的关键帧</li>
	 * <li>share_%  :  分享到 关键帧</li>
	 * <li>list_% :    评论 关键帧 列表</li>
	 * </ul>
	 *
	 * @param cnt 上下文
	 */
	public SQLite_Shot(Context cnt)
	{
		// Version 2 is the target of the only upgrade step onUpgrade handles.
		super(cnt,"shot.db",null,2);
		getWritableDatabase().close();
	}

	/**
	 * Creat the shot table
	 * @param database shot.db对象
	 * @param tablename creat table name
	 */
	@Override
	public void onCreateTable(SQLiteDatabase database, String tablename)
	{
		KasLog.info(TAG,"[onCreateTable]");
		// A null database or name does nothing.
		if(database!=null && tablename!=null)
		{
			String strSQL = null;
			// equalsIgnoreCase lets SHOT or Shot take this branch too; every other branch tests a
			// lowercase prefix, case-sensitively.
			if(tablename.equalsIgnoreCase("shot") )
			{
				// state and itemtype are TEXT, so their numeric codes are stored and compared as
				// strings.
				strSQL = "CREATE  TABLE IF NOT EXISTS " +
						 tablename + 
						"(ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"title TEXT, " +//表示专辑名字（视频抓拍displayname）
						"shotdesc TEXT, " +//表示当前关键帧的描述
						"albumid TEXT, " +//专辑（视频）id
						"videoid TEXT, " +//视频抓拍图片videoid
						"shotid TEXT, " +
						"filepath TEXT, " +//图片路径
						"picdesc TEXT, " +//图片描述
						"playtime TEXT, " +//视频播放时间（精确到毫秒）
						"shotindex TEXT, " +//关键帧顺序
						"user TEXT, " +//用户key值
						"state TEXT, " +//为0表示为未上传分享和未退出app，为1表示悲剧地向服务器分享脚本退出过一次
						"itemtype TEXT, " +//视频类型（0为抓拍视频，1为手机摄像视频，2为在线视频，3为本地视频）
						"reserverd1 TEXT, "+//在线视频ctid（抓拍视频albumid）
						"reserverd2 TEXT, "+//deviceid
						"reserverd3 TEXT);";
		    		
			}else if(tablename.startsWith("share_")){
				// Same columns as shot, kept in a separate table for each share_ suffix.
				strSQL = "CREATE  TABLE IF NOT EXISTS " +
						 tablename + 
						"(ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"title TEXT, " +//表示专辑名字（视频抓拍displayname）
						"shotdesc TEXT, " +//表示当前关键帧的描述
						"albumid TEXT, " +//专辑（视频）id
						"videoid TEXT, " +//视频抓拍图片videoid
						"shotid TEXT, " +
						"filepath TEXT, " +//图片路径
						"picdesc TEXT, " +//图片描述
						"playtime TEXT, " +//视频播放时间（精确到毫秒）
						"shotindex TEXT, " +//关键帧顺序
						"user TEXT, " +//用户key值
						"state TEXT, " +//为0表示为未上传分享和未退出app，为1表示悲剧地向服务器分享脚本退出过一次
						"itemtype TEXT, " +//视频类型（0为抓拍视频,1为手机摄像视频，2为在线视频，3为本地视频）
						"reserverd1 TEXT, "+//在线视频ctid（抓拍视频albumid）
						"reserverd2 TEXT, "+//deviceid
						"reserverd3 TEXT);";//要分享到的平台
			}else if(tablename.startsWith("list_")){
				// list_ and video_ tables have identical columns, so rows from either can be read
				// with the same column names.
				strSQL = "CREATE  TABLE IF NOT EXISTS " +
						 tablename + 
						"(ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"title TEXT, " +
						"shotid TEXT, " +
						"shotcreatetime TEXT, " +
						"username TEXT, " +
						"headiconurl TEXT, " +
						"gender TEXT, " +
						"userid TEXT, " +
						"pid TEXT, " +
						"pindex TEXT, " +
						"pdesc TEXT, " +
						"purl TEXT, " +
						"pvideoid TEXT, " +
						"palbumid TEXT, " +
						"pplaytime TEXT, "+
						"pitemtype TEXT, "+
						"goodcount TEXT, "+
						"badcount TEXT, "+
				    	"replycount TEXT, "+
                        "screenThumbnailUrl TEXT, "+
                        "screenThumbnailHeight TEXT, "+
                        "screenThumbnailWidth TEXT, "+
                        "pchannelid TEXT, "+
						"ptopicid TEXT, "+
						"psuffix TEXT);";//分段后缀
					
			}else if(tablename.startsWith("detail_")){
					// Compared with shot, this uses purl where shot has filepath, adds pid, and
					// drops user, state and reserverd3.
					strSQL = "CREATE  TABLE IF NOT EXISTS " +
							 tablename + 
							"(ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"title TEXT, " +//表示专辑名字（视频抓拍displayname）
							"shotdesc TEXT, " +//表示当前关键帧的描述
							"albumid TEXT, " +//专辑（视频）id
							"videoid TEXT, " +//视频抓拍图片videoid
							"shotid TEXT, " +
							"pid TEXT, " +
							"purl TEXT, " +//图片路径
							"picdesc TEXT, " +//图片描述
							"playtime TEXT, " +//视频播放时间（精确到毫秒）
							"shotindex TEXT, " +//关键帧顺序
							"itemtype TEXT, " +//视频类型
							"reserverd1 TEXT, "+//在线视频ctid（抓拍视频albumid）
							"reserverd2 TEXT);";//视频皮肤（1为切图皮肤，2为手机摄像皮肤）
		   	}else if(tablename.startsWith("video_")){
					strSQL = "CREATE  TABLE IF NOT EXISTS " +
							 tablename + 
							"(ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"title TEXT, " +
							"shotid TEXT, " +
							"shotcreatetime TEXT, " +
							"username TEXT, " +
							"headiconurl TEXT, " +
							"gender TEXT, " +
							"userid TEXT, " +
							"pid TEXT, " +
							"pindex TEXT, " +
							"pdesc TEXT, " +
							"purl TEXT, " +
							"pvideoid TEXT, " +
							"palbumid TEXT, " +
							"pplaytime TEXT, "+
							"pitemtype TEXT, "+
							"goodcount TEXT, "+
							"badcount TEXT, "+
							"replycount TEXT, "+
					    	"screenThumbnailUrl TEXT, "+
					    	"screenThumbnailHeight TEXT, "+
					    	"screenThumbnailWidth TEXT, "+
							"pchannelid TEXT, "+
					    	"ptopicid TEXT, "+
					    	"psuffix TEXT);";//分段后缀
						
				
		   }
		   
			// Every statement uses IF NOT EXISTS, so a repeat call for an existing table leaves
			// its rows as they are.
			database.execSQL(strSQL);
		}
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Only the step from 1 to 2 is handled; any other pair of versions leaves every table
		// unchanged.
		if (newVersion == 2 && oldVersion == 1) // 从版本1升级到2时，为list_表新增列
		{
			ArrayList<String> array = getTableNames(db);
			for(String table:array)
			{
				if (table.compareTo("android_metadata") != 0 && table.compareTo("sqlite_sequence") != 0)
				{
					// Only list_ tables are altered. A list_ table without these columns gains
					// them at the end, after psuffix. Its columns then match a freshly created
					// list_ table in set but not in order, so code must read them by name, not by
					// position.
					if (table.startsWith("list_"))
					{
                        db.execSQL("ALTER TABLE " + table + " ADD COLUMN screenThumbnailUrl TEXT");
                        db.execSQL("ALTER TABLE " + table + " ADD COLUMN screenThumbnailHeight TEXT");
                        db.execSQL("ALTER TABLE " + table + " ADD COLUMN screenThumbnailWidth TEXT");
					}
				}
			}
		}

	}
}
