/*
 * Manages a local SQLite file for search data through the platform open helper. Opening the file
 * creates a fixed category table. Callers can then add, drop or list tables on a database handle
 * they pass in. Any table other than category uses one wide video-listing layout and takes its
 * name from the caller, so the set of tables can grow at run time.
 */
package com.jalvebex.video.content;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvebex.video.log.Alog;

import java.util.ArrayList;
import java.util.List;

public class AndroidDatabaseSearch extends SQLiteOpenHelper {

	
	public static final String logTag = Alog.makeTag("AndroidDatabaseSearch");
	private static final String DATABASE_NAME = "videoboxsearch.db";
    private static final int DATABASE_VERSION = 2;
	
	/**
	 * Opening a database and closing it at once makes the helper create the file and run onCreate
	 * on first use, so the category table exists before anyone asks for it.
	 */
	public AndroidDatabaseSearch(Context context){
		super(context,DATABASE_NAME,null,DATABASE_VERSION);
		SQLiteDatabase db=getReadableDatabase();
		db.close();
	}
	
	SQLiteDatabase openWritableDatabase(){
		return getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
    	db.execSQL
    	( "CREATE  TABLE IF NOT EXISTS category(" +
			"ID INTEGER PRIMARY KEY AUTOINCREMENT," +
	    	"cid TEXT," +
	    	"title TEXT," +
	    	"orderto TEXT," +
	    	"display TEXT," +
	    	"album TEXT);");
		
	}

	/**
	 * No schema change is made when the stored version differs, so an existing file keeps whatever
	 * tables it already has.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
	}
	
	/**
	 * A null or empty name does nothing. The trimmed, case-insensitive name only picks the layout:
	 * " Category " still creates the table named category, while any other name goes into the SQL
	 * exactly as given.
	 */
	public void createTable(SQLiteDatabase db,String tableName){
		Alog.verbose(logTag,"AndroidDatabaseSearch:[onCreateTable]");
		if(tableName!=null&&tableName.length()!=0){
			String strCreateTable=null;
			if(tableName.trim().equalsIgnoreCase("category")){
				strCreateTable = "CREATE  TABLE IF NOT EXISTS category(" +
						"ID INTEGER PRIMARY KEY AUTOINCREMENT," +
						"cid TEXT," +
						"title TEXT," +
						"orderto TEXT," +
						"display TEXT," +
						"album TEXT);";
			}
			else{
				strCreateTable = "CREATE  TABLE IF NOT EXISTS "+ tableName+"("+ 
						"ID INTEGER PRIMARY KEY AUTOINCREMENT," +
						"title TEXT," 	+
						" duration INTEGER," +
						" description TEXT," +
						" sdi TEXT," +
						" thumbnailuri TEXT," +
						" thumbnailpath TEXT," +
						"uri TEXT," +
						"uploaddate TEXT," +
						"uploadtime TEXT," +
						"weburi TEXT," + 
						"hd TEXT," +
						"cid TEXT," +
						"videoid TEXT,"+
						"viewcount TEXT," +
						" albumid INTEGER," +
						" releasedate TEXT," +
						" totalnum INTEGER,"+
						" area TEXT,"+
						" actors TEXT,"+
						" directors TEXT,"+
						" type TEXT);";
			}
			db.execSQL(strCreateTable); 
		}
	}
	
	public void dropTable(SQLiteDatabase db,String tbName){
		Alog.verbose(logTag,"AndroidDatabaseSearch:[onDeleteTable]");
		if(tbName!=null&&tbName.length()!=0){
			String strDropTable="DROP TABLE IF EXISTS "+tbName;
			db.execSQL(strDropTable);
		}
	}
	
	public List<String> queryTableNames(SQLiteDatabase db){
		List<String> tables=new ArrayList<String>();
		String[] columns={"name"};
		Alog.verbose(logTag,"AndroidDatabaseSearch:[onQueryTable]");
		// Lists every table in the schema catalog, including SQLite's own bookkeeping tables such
		// as sqlite_sequence once an AUTOINCREMENT table exists.
		Cursor cursor=db.query("sqlite_master",
								columns, 
								"type=\"table\"",
								null, 
								null, 
								null, 
								null);
		// A null cursor or no rows both leave the list empty instead of returning null.
		if(cursor==null){
			Alog.warn(logTag,"AndroidDatabaseSearch:[onQueryTable] fail to query the table sqlite_master");
		}else if(cursor.moveToFirst()){
			do{
				tables.add(cursor.getString(0));
			}while(cursor.moveToNext());
		}
		if(cursor!=null){
			cursor.close();
		}
		return tables;
	}

}
