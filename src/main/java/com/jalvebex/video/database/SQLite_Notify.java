package com.jalvebex.video.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalvebex.video.utils.KasLog;

/**
 * 创建通知
 */
public class SQLite_Notify extends SQLite_Base
{
	public final static String TAG=KasLog.identity("SQLite_Notify");
	
	public SQLite_Notify(Context cnt)
	{
		super(cnt,"notify.db",null,1);
		getWritableDatabase().close();	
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
		// A null database or name creates nothing.
		if(database!=null && tablename!=null)
		{
			// Only notify_ names create a table, and other names do nothing.
			if(tablename.startsWith("notify_")){
				// totalpage and totalcount are stored on every row rather than once per table.
				database.execSQL("CREATE  TABLE IF NOT EXISTS " +
						 tablename + 
						"(ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"totalpage INTEGER, " +//获取总页数
						"totalcount INTEGER, " +//获取总条数
						"notifyid TEXT, " +//每条数据的id
						"notifytype TEXT, " +//每条通知的类别
						"notifyusername TEXT, " +//用户名
						"notifyuserid TEXT, " +//用户id
						"notifygender TEXT, " +//用户性别
						"notifyicon TEXT, " +//用户头像名字
						"notifyh5url TEXT, " +
						"notifyheadicon TEXT, " +//图片的url
						
						"notifytitle TEXT, " +//标题
						"notifycontent TEXT, " +//内容
						"notifytime TEXT, " +//时间戳
						
						"objecttype TEXT, " +//点击判断跳转哪个页面
						"notifycommentid TEXT, " +//评论id
						
						"linecontent TEXT, " +//查看原帖信息
						"lineid TEXT, " +//查看原帖id
						"linetype TEXT, " +//查看原帖类型
						"notifyuserlevel TEXT, " +//等级信息
						"notifyuserleveltitle TEXT, " +//等级信息
				    	"notifyuserpoint TEXT," +//积分
				    	"notifyuserexp TEXT, " +//经验
				    	"notifyusermedalid TEXT, " +//勋章id缓存
				    	"notifyusermedaltitle TEXT, " +//勋章标题缓存
				    	"notifyusermedalicon TEXT"+//勋章icon缓存
                        ");");
			}

		}
	}
	
}
