/*
 * Keeps match.db, whose one table schema, subscribe, holds subscribed matches with ids, type, text
 * details, start time and duration.
 */
package com.jalvebex.video.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalvebex.video.utils.KasLog;

public class SQLite_Match extends SQLite_Base{
	public SQLite_Match(Context cnt){
		super(cnt,"match.db",null,1);
		getWritableDatabase().close();
	}

	@Override
	public void onCreateTable(SQLiteDatabase database, String tablename){
		KasLog.info("SQLite_Match","[onCreateTable]");
		if(database!=null && tablename!=null){
			// Only the exact name subscribe creates a table; any other name, or null, does
			// nothing.
			if(tablename.equals("subscribe")){
				database.execSQL("CREATE  TABLE IF NOT EXISTS " +
						tablename +
						"(ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"matchid TEXT, " +
						"itemid TEXT, " +
						"itemtype TEXT, " +
						"sdi TEXT, " +
						"title TEXT, " +
						"desc TEXT, " +
						"thumb TEXT, " +
						"starttime TEXT, " +
						"duration TEXT);");
			}
		}
	}
}
