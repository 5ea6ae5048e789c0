package com.jalvebex.video.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalvebex.video.utils.KasLog;

/**
 * onlinevideo List Data use to filter
 *
 */
public class SQLite_OnlineFilter extends SQLite_Base
{
	public final static String TAG=KasLog.identity("SQLite_OnlineFilter");
	
	/**
	 * SQLiteData for onlinevideo
	 * @param cnt context
	 */
	public SQLite_OnlineFilter(Context cnt)
	{
		super(cnt,"videoboxfilter.db",null,2);
		// getReadableDatabase also runs any pending creation or upgrade when it opens.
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
		// A null or empty name creates nothing, and every other name gets this one schema. The
		// column is spelled cttile. propertyids and propertytitles hold several values joined by
		// @, for example "3@7@12".
		if(tablename!=null && tablename.length()!=0)
		{
			database.execSQL("CREATE  TABLE IF NOT EXISTS " +
					 tablename + 
					"(ID INTEGER PRIMARY KEY AUTOINCREMENT," +//主键
					"ctid INTEGER, " +//栏目id
					"cttile TEXT, " +//存放ctid对应的栏目title
					"tagname TEXT, " +//tag过滤项名
					"tagtype INTEGER, " +//tag过滤项类型
					"propertyids TEXT, " +//tag具体属性的id,多个id用@分隔
					"propertytitles TEXT, " +//tag具体属性的title，多个以@分隔
					"propertycount INTEGER);"
					);
		}
	}
}
