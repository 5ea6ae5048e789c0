/*
 * Creates and migrates the tables of userprofile.db, now at schema version 3. onCreateTable picks
 * a layout from the table name's prefix and gives any name matching no prefix the user-record
 * layout, so every non-empty name gets a table. onUpgrade walks the existing tables and adds the
 * columns that the version-3 layouts have, so migrated tables line up with freshly created ones.
 */
package com.jalvebex.video.database;

import java.util.List;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalvebex.video.utils.KasLog;

public class SQLite_UserProfile extends SQLite_Base
{
	public static final String logTag = KasLog.identity(SQLite_UserProfile.class.getSimpleName());

	/**
	 * 适用于个人中心相关的全部数据库操作
	 */
	public SQLite_UserProfile(Context context)
	{
		super(context, "userprofile.db", null, 3);
		// Opening and closing here makes the base class's open-time work happen during
		// construction rather than on first real use.
		getReadableDatabase().close();
	}
	
	@Override
	public void onCreateTable(SQLiteDatabase db, String table)
	{
		KasLog.info(logTag, "[onCreateTable]");
		// A null or empty name returns before any SQL; every other name reaches execSQL below.
		if (table == null || table.length() == 0) return;
		
		String sqlCreate;
		// main_profile_ tables hold a smaller item layout. The profile_ layout below repeats those
		// columns and adds comment, user, share and favorite fields.
		if (table.startsWith("main_profile_"))
		{
			sqlCreate = "CREATE  TABLE IF NOT EXISTS " + table
				+ "(ID INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT, type TEXT, count TEXT, actualnum TEXT, badcount TEXT, goodcount TEXT, viewcount TEXT, downloadcount TEXT, favoritecount TEXT,sharecount TEXT,description TEXT,itemid TEXT,itemtype TEXT,itemscore TEXT,thumbnailuri INTEGER, thumbnailpath TEXT, itemtiletitle TEXT, sdi TEXT, sourcename TEXT, cid TEXT, weburi TEXT, uri TEXT, duration TEXT, itemstatus TEXT, updated TEXT);";
		}
		else if (table.startsWith("profile_"))
		{
			sqlCreate = "CREATE  TABLE IF NOT EXISTS " + table
				+ "(ID INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT, type TEXT, count TEXT, actualnum TEXT, badcount TEXT, goodcount TEXT, viewcount TEXT, downloadcount TEXT, favoritecount TEXT,sharecount TEXT,description TEXT,itemid TEXT,itemtype TEXT,itemscore TEXT,thumbnailuri INTEGER, thumbnailpath TEXT, itemtiletitle TEXT, sdi TEXT, sourcename TEXT, cid TEXT, weburi TEXT, uri TEXT, duration TEXT, itemstatus TEXT,commentid TEXT, content TEXT, commenttime TEXT, playtime TEXT, headicon TEXT, username TEXT, userid TEXT, gender TEXT, replycount TEXT, commentgoodcount TEXT, commentbadcount TEXT, forwardcount TEXT, commenttype TEXT, tagid TEXT,itemsharecount TEXT, itemsharetime TEXT, itemsharedesc TEXT, itemshareid TEXT, itemfavid TEXT, updated TEXT, summary TEXT);";
		}
		else if (table.startsWith("tag_"))
		{
			sqlCreate = "CREATE  TABLE IF NOT EXISTS " + table
				+ "(ID INTEGER PRIMARY KEY AUTOINCREMENT, profiletype TEXT, tagid TEXT, title TEXT, totalcount TEXT, url TEXT,cttype TEXT, newflag TEXT, status TEXT);";
		}
		else if (table.startsWith("updateitem_"))
		{
			sqlCreate = "CREATE  TABLE IF NOT EXISTS " + table
				+ "(ID INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT, duration INTEGER, desc TEXT, updated TEXT, sdi TEXT, sourcename TEXT, thumb TEXT, uri TEXT,cttitle TEXT,uploadtime TEXT,weburi TEXT,itemid TEXT, itemtyp TEXT, viewcount TEXT, badcount TEXT, goodcount TEXT, actualnum TEXT, itemscore TEXT, play TEXT, download TEXT, summary TEXT,albumtype TEXT, matchstatus TEXT, begintime TEXT, endtime TEXT, subscribecount TEXT, matchid TEXT);";
		}
		else if (table.startsWith("favoriteinfo_"))
		{
			sqlCreate = "CREATE  TABLE IF NOT EXISTS " + table
				+ "(ID INTEGER PRIMARY KEY AUTOINCREMENT, itemid TEXT,icon TEXT, name TEXT, desc TEXT,linecount TEXT, iconstatus TEXT);";
		}
		else
		{
			// Catch-all: "user" or any unrecognised name gets this layout, whose last seven
			// columns are the ones onUpgrade adds when moving from version 1.
			sqlCreate = "CREATE  TABLE IF NOT EXISTS " + table
				+ "(ID INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT, imei TEXT, nickname TEXT, city TEXT, account TEXT, gender TEXT, headicon TEXT, headiconpath TEXT, registerdate TEXT, signname TEXT, friendstatus TEXT, typelist TEXT, titlelist TEXT, age TEXT, birthday TEXT, orgheadicon TEXT, idolcount TEXT, fancount TEXT, friendcount TEXT, lastlogindate TEXT);";
		}
		db.execSQL(sqlCreate);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Only a move to version 3 is handled; any other target version leaves the schema
		// unchanged.
		if (newVersion == 3)
		{
			// From version 1, "user" gains seven columns and every tag_ table gains totalcount and
			// url. For example, tables user, tag_a and profile_b become user with 7 more columns,
			// tag_a with 2 more, and profile_b untouched.
			if (oldVersion == 1)
			{
				List<String> tableList = getTableNames(db);
				for (String table:tableList)
				{
					// SQLite's own bookkeeping tables are skipped so no ALTER is attempted on
					// them.
					if (table.compareTo("android_metadata") == 0) continue;
					if (table.compareTo("sqlite_sequence") == 0) continue;
					
					if (table.compareTo("user") == 0)
					{
						// SQLite rejects ADD COLUMN for a column that already exists, so this path
						// expects a version-1 user table lacking all seven.
						db.execSQL("ALTER TABLE " + table + " ADD COLUMN age TEXT");
						db.execSQL("ALTER TABLE " + table + " ADD COLUMN birthday TEXT");
						db.execSQL("ALTER TABLE " + table + " ADD COLUMN orgheadicon TEXT");
						db.execSQL("ALTER TABLE " + table + " ADD COLUMN idolcount TEXT");
						db.execSQL("ALTER TABLE " + table + " ADD COLUMN fancount TEXT");
						db.execSQL("ALTER TABLE " + table + " ADD COLUMN friendcount TEXT");
						db.execSQL("ALTER TABLE " + table + " ADD COLUMN lastlogindate TEXT");
					}
					else if (table.startsWith("tag_"))
					{
						db.execSQL("ALTER TABLE " + table + " ADD COLUMN totalcount TEXT");
						db.execSQL("ALTER TABLE " + table + " ADD COLUMN url TEXT");
					}
				}
			}
			else if (oldVersion == 2)
			{
				// From version 2, only tag_ tables change, gaining the same two columns as in the
				// version-1 path.
				List<String> tableList = getTableNames(db);
				for (String table:tableList)
				{
					if (table.compareTo("android_metadata") == 0) continue;
					if (table.compareTo("sqlite_sequence") == 0) continue;
					
					if (table.startsWith("tag_"))
					{
						db.execSQL("ALTER TABLE " + table + " ADD COLUMN totalcount TEXT");
						db.execSQL("ALTER TABLE " + table + " ADD COLUMN url TEXT");
					}
				}
			}
		}
	}
}
