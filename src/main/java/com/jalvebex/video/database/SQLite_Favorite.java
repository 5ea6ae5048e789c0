/*
 * Holds favorite.db, version 1, whose tables are made on demand by name: onCreateTable picks a
 * short tag schema for names starting with favorite_tag_ and a wide item schema for any other
 * name. The constructor opens and closes the database once, so creation happens during
 * construction.
 */
package com.jalvebex.video.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalvebex.video.utils.KasLog;

public class SQLite_Favorite extends SQLite_Base
{
	public static final String favoriteTag = KasLog.makeTag(SQLite_Favorite.class.getSimpleName());

	public SQLite_Favorite(Context context)
	{
		super(context, "favorite.db", null, 1);
		getReadableDatabase().close();
	}
	
	@Override
	public void onCreateTable(SQLiteDatabase db, String tab)
	{
		KasLog.log(favoriteTag,"[onCreateTable]");
		// A null or empty name creates nothing; other names are spliced straight into the SQL and
		// must be valid identifiers.
		if(tab == null || tab.length() == 0)
		{
			return;
		}
		if (tab.startsWith("favorite_tag_"))     //这是用户标签表，只需存title和tagid。
		{
			db.execSQL("CREATE  TABLE IF NOT EXISTS "+tab+"(ID INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "title TEXT, " 
					+ "tagid TEXT" + ");");
		}
		else
		{
			// For example, favorite_movies gets this item table, while favorite_tag_1 takes the
			// branch above; IF NOT EXISTS leaves an existing table untouched.
			db.execSQL("CREATE  TABLE IF NOT EXISTS "+tab+"(ID INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ "title TEXT, " 
					+ "duration INTEGER, " 
					+ "itemdesc TEXT, " 
					+ "sdi TEXT, " 
					+ "sourcename TEXT, " 
					+ "thumbnailuri TEXT, "
					+ "thumbnailpath TEXT,"
					+ "uri TEXT,"
					+ "uploaddate TEXT,"
					+ "uploadtime TEXT,"
							+ "weburi TEXT,"
							+ "hd TEXT,"		
							+ "cid TEXT," 
							+ "itemid INTEGER, " 
							+ "itemtype TEXT,"
							+ "viewcount TEXT, "
							+ "releasedate TEXT, "
							+ "totalnum INTEGER, "
							+ "actualnum INTEGER, "
							+ "area TEXT, "
							+ "actors TEXT, "
							+ "directors TEXT, "
							+ "type TEXT, "
							+ "badcount INTEGER, "
							+ "goodcount INTEGER, "
							+ "totalpage INTEGER, "
							+ "totalcount INTEGER, "
							+ "favoritedesc TEXT, "
							+ "updated TEXT, "
							+"itemstatus TEXT, "
							+	"itemscore TEXT"
							+ ");");
		}
	}
	
	
}
