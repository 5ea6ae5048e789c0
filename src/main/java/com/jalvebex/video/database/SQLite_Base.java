package com.jalvebex.video.database;

import java.util.ArrayList;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the app's SQLite stores. Each store is one database file whose tables are made on
 * demand by name through onCreateTable; stores with fixed tables build them in onCreate instead.
 */
public class SQLite_Base extends SQLiteOpenHelper
{
	public SQLite_Base(Context context, String name, CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}

	/**
	 * Tables are made per name by createTable, so a new file starts empty.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
	}

	/**
	 * The default store is a cache: its tables are dropped, the fixed ones made again by onCreate
	 * and the others on demand, with the current schema. Stores that keep their rows across
	 * versions override this.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		for (String table : getTableNames(db))
		{
			dropTable(db, table);
		}
		onCreate(db);
	}

	/**
	 * Creates the table of the given name with the schema that its name selects. A store whose
	 * tables are all made in onCreate has no table by name, and creates nothing.
	 */
	public void onCreateTable(SQLiteDatabase db, String tableName)
	{
	}

	public void createTable(SQLiteDatabase db, String tableName)
	{
		onCreateTable(db, tableName);
	}

	public void dropTable(SQLiteDatabase db, String tableName)
	{
		if (db != null && tableName != null)
		{
			db.execSQL("DROP TABLE IF EXISTS " + quote(tableName));
		}
	}

	/** A table name as an SQL identifier: in double quotes, inner ones doubled, so any id in it is read as the name. */
	public static String quote(String tableName)
	{
		return "\"" + tableName.replace("\"", "\"\"") + "\"";
	}

	public SQLiteDatabase getDatabase()
	{
		return getWritableDatabase();
	}

	/**
	 * Names of the tables in the file, SQLite's own tables (android_metadata, sqlite_sequence)
	 * left out.
	 */
	public ArrayList<String> getTableNames(SQLiteDatabase db)
	{
		ArrayList<String> names = new ArrayList<String>();
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type=? AND name<>? AND name<>?",
				new String[] { "table", "android_metadata", "sqlite_sequence" });
		try
		{
			while (cursor.moveToNext())
			{
				names.add(cursor.getString(0));
			}
		}
		finally
		{
			cursor.close();
		}
		return names;
	}
}
