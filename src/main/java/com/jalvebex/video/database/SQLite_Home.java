/*
 * Keeps home1.db, whose tables are created on demand by name. cttable and cttableex share one
 * schema of integer flags, title, info, order index and three reserved text columns. Any table
 * whose name starts with newcategory or subitem_ gets an all-text item schema. onUpgrade acts only
 * when moving to version 5. It appends to the item tables a set of columns that depends on
 * oldVersion, and for old versions 1 to 3 it also clears reserved1 in cttable and cttableex.
 */
package com.jalvebex.video.database;

import java.util.ArrayList;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalvebex.video.utils.KasLog;

/**
 * SQLite_Home table:
 * <ul>
 * <li> cttable：栏目列表 </li>
 * <li> cttableex </li>
 * <li> newcategory%, subitem_% </li>
 * </ul>
 */
public class SQLite_Home extends SQLite_Base
{
	/**
	 * Log tag used by onCreateTable's log line.
	 */
	public final static String TAG = KasLog.identity("SQLite_Home");

	public SQLite_Home(Context cnt)
	{
		// Version 5 is the only newVersion onUpgrade acts on, so the number here and the check
		// there must change together.
		super(cnt,"home1.db",null,5);
		// Opening and closing a writable handle at once opens the file during construction, so any
		// create or upgrade step run on open takes place here rather than on first real use.
		getWritableDatabase().close();
	}
	/**
	 * 创建表
	 * @param database
	 * @param tablename 表名
	 */
	@Override
	public void onCreateTable(SQLiteDatabase database, String tablename)
	{
		KasLog.info(TAG,"[onCreateTable]");
		// A null database or name does nothing, and so does a name that matches none of the
		// branches below.
		if(database != null && tablename != null)
		{
			if(tablename.equals("cttable"))
			{
				// cttable and cttableex get identical columns, so code reading either table can
				// use the same column names.
				database.execSQL("CREATE  TABLE IF NOT EXISTS " +
						 tablename + 
						"(ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"attr INTEGER, " +
						"iconuri TEXT, " +
						"title TEXT, " +
						"info TEXT, " +
						"display INTEGER, " +
						"ctid INTEGER, " +
						"updatetime TEXT, " +
						"orderindex INTEGER, " +
						"tagflag INTEGER, " +
						"reserved1 TEXT, "+
						"reserved2 TEXT, "+
						"reserved3 TEXT);");
			}
			else if(tablename.startsWith("newcategory") || tablename.startsWith("subitem_"))
			{
				// startsWith also accepts the bare name newcategory and any suffix, such as
				// newcategory12 or subitem_7. Every column, ids included, is TEXT. The last five
				// columns are the ones onUpgrade appends to older item tables.
				database.execSQL("CREATE  TABLE IF NOT EXISTS " +
						 tablename + 
						"(ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"ctid TEXT, " +
						"subctid TEXT, " +
						"itemid TEXT, " +
						"itemtype TEXT, " +
						"tagflag TEXT, " +
						"score TEXT, " +
						"title TEXT, " +
						"desc TEXT, " +
						"thumb TEXT, " +
						"icontype TEXT, " +
						"linktype TEXT, " +
						"linkurl TEXT, " +
						"callbackurl TEXT, "+
						"thumcurl TEXT, "+	
						"totalcount TEXT,"+
						"sourceid TEXT, "+//来源网站
						"interfaceflag TEXT,"+//接口标记，0为默认，1为dig
						"channelid TEXT, "+//频道id
						"cttitle TEXT);");//栏目title
			}
			else if(tablename.equals("cttableex"))
			{
				database.execSQL("CREATE  TABLE IF NOT EXISTS " +
						 tablename + 
						"(ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"attr INTEGER, " +
						"iconuri TEXT, " +
						"title TEXT, " +
						"info TEXT, " +
						"display INTEGER, " +
						"ctid INTEGER, " +
						"updatetime TEXT, " +
						"orderindex INTEGER, " +
						"tagflag INTEGER, " +
						"reserved1 TEXT, "+
						"reserved2 TEXT, "+
						"reserved3 TEXT);");
			}
		}
	}
	
	/**
	 * 升级表
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		// Only an upgrade ending at version 5 is handled. Each oldVersion branch appends a
		// different number of columns: 5 from version 1, 4 from version 2, and 3 from versions 3
		// and 4.
		if(newVersion == 5)
		{
			if(oldVersion == 1)
			{
				// Names are read from the database being upgraded, because item tables carry
				// suffixes and cannot be listed in advance.
				ArrayList<String> array = getTableNames(db);
				for(String table:array)
				{
					// SQLite's own bookkeeping tables are skipped before any name test.
					if(table.compareTo("android_metadata")!=0 && table.compareTo("sqlite_sequence")!=0 )
					{
						// Matches every newcategory table, plus every subitem_ table.
						if(table.startsWith("newcategory") || table.startsWith("subitem_"))
						{
							// For example, subitem_3 at version 1 gains totalcount, sourceid,
							// interfaceflag, channelid and cttitle, the same trailing columns
							// onCreateTable writes for new tables. ADD COLUMN errors if the column
							// already exists, so each list must match its oldVersion exactly.
							db.execSQL("ALTER TABLE "+table+" ADD COLUMN totalcount TEXT");
							db.execSQL("ALTER TABLE "+table+" ADD COLUMN sourceid TEXT");
							db.execSQL("ALTER TABLE "+table+" ADD COLUMN interfaceflag TEXT");
							db.execSQL("ALTER TABLE "+table+" ADD COLUMN channelid TEXT");
							db.execSQL("ALTER TABLE "+table+" ADD COLUMN cttitle TEXT");
						}
						else if(table.compareTo("cttable") == 0 || table.compareTo("cttableex") == 0)
						{
							// Sets reserved1 to null in every row and keeps all other columns; the
							// same reset runs from versions 2 and 3.
							db.execSQL("update "+table+" set reserved1=null");
						}
					}
				}
			}
			else if(oldVersion == 2)
			{
				ArrayList<String> array = getTableNames(db);
				for(String table:array)
				{
					if(table.compareTo("android_metadata")!=0 && table.compareTo("sqlite_sequence")!=0 )
					{
						if(table.startsWith("newcategory") || table.startsWith("subitem_"))
						{
							// The same as from version 1 minus totalcount, so four columns are
							// appended.
							db.execSQL("ALTER TABLE "+table+" ADD COLUMN sourceid TEXT");
							db.execSQL("ALTER TABLE "+table+" ADD COLUMN interfaceflag TEXT");
							db.execSQL("ALTER TABLE "+table+" ADD COLUMN channelid TEXT");
							db.execSQL("ALTER TABLE "+table+" ADD COLUMN cttitle TEXT");
						}
						else if(table.compareTo("cttable") == 0 || table.compareTo("cttableex") == 0)
						{
							db.execSQL("update "+table+" set reserved1=null");
						}
					}
				}
			}
			else if(oldVersion == 3)
			{
				ArrayList<String> array = getTableNames(db);
				for(String table:array)
				{
					// No system-table filter is needed here, since the exact names and the
					// newcategory and subitem_ prefixes never match android_metadata or sqlite_sequence.
					if(table.compareTo("cttable") == 0|| table.compareTo("cttableex") == 0)
					{
						// The name tests come in the other order here, but each table gets the
						// same treatment as in the branches above.
						db.execSQL("update "+table+" set reserved1=null");
					}
					else if(table.startsWith("newcategory") || table.startsWith("subitem_"))
					{
						// Three columns are appended: interfaceflag, channelid and cttitle.
						db.execSQL("ALTER TABLE "+table+" ADD COLUMN interfaceflag TEXT");
						db.execSQL("ALTER TABLE "+table+" ADD COLUMN channelid TEXT");
						db.execSQL("ALTER TABLE "+table+" ADD COLUMN cttitle TEXT");
					}
				}
			}else if(oldVersion == 4){
				ArrayList<String> array = getTableNames(db);
				for(String table:array)
				{
					 // Appends the same three columns as the version-3 branch, but leaves
					 // reserved1 in cttable and cttableex untouched.
					 if(table.startsWith("newcategory") || table.startsWith("subitem_"))
					{
						db.execSQL("ALTER TABLE "+table+" ADD COLUMN interfaceflag TEXT");
						db.execSQL("ALTER TABLE "+table+" ADD COLUMN channelid TEXT");
						db.execSQL("ALTER TABLE "+table+" ADD COLUMN cttitle TEXT");
					}
				}
			}
		}
	}
}
