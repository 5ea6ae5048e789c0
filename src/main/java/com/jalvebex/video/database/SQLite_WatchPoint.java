/*
 * Creates the tables of watchpoint.db: one table named exactly "watchpoint" pairing item ids with
 * play times, plus watchpicture_ tables holding picture entries. The constructor opens and closes
 * a writable connection so the base class's open-time work runs at construction.
 */
package com.jalvebex.video.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalvebex.video.utils.KasLog;

public class SQLite_WatchPoint extends SQLite_Base
{

	public SQLite_WatchPoint(Context context)
	{
		super(context, "watchpoint.db", null, 1);
		getWritableDatabase().close();
	}
	
	@Override
	public void onCreateTable(SQLiteDatabase db, String table)
	{
		KasLog.info("SQLite_WatchPoint", "[onCreateTable]");
		if (db == null || table == null) return;
		
		// Other names, including an empty one, create nothing.
		if (table.equals("watchpoint"))
		{
			String sqlCreate = "CREATE  TABLE IF NOT EXISTS " + table
					+ "(ID INTEGER PRIMARY KEY AUTOINCREMENT, itemid TEXT, playtime TEXT);";
			db.execSQL(sqlCreate);
		}
		else if (table.startsWith("watchpicture_"))
		{
			String sqlCreate = "CREATE  TABLE IF NOT EXISTS " + table
					+ "(ID INTEGER PRIMARY KEY AUTOINCREMENT, nickname TEXT, picurl TEXT, picdesc TEXT, playtime TEXT);";
			db.execSQL(sqlCreate);
		}
	}
}
