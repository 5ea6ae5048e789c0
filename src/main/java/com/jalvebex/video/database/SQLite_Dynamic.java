/*
 * Manages the community feed cache "dynamic.db", which is set to version 7 while the other caches
 * here use 1, and creates each table on demand from its name. Names select one of four schemas. A
 * wide feed-entry row (post, item, author profile, counters and picture fields) is shared by
 * dynamic_, public_dynamic, dydetailhead and profile_dynamic_ tables. A comment row with author
 * level and medal serves dydetail_ tables, a lighter comment row keyed by uniqueID serves the
 * dy_comment_ tables, and a user profile row serves profile_user. Names matching nothing are
 * ignored.
 */
package com.jalvebex.video.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalvebex.video.utils.KasLog;

/**
 * 社区缓存数据表类
 */
public class SQLite_Dynamic extends SQLite_Base
{
	//模块日志标记
	public static final String TAG = KasLog.identity("SQLite_Dynamic");
	
	/**
	 * 数据库版本
	 */
	private static final int mDatabaseVersion=7;
	/**
	 * 构造函数
	 */
	public SQLite_Dynamic(Context context)
	{
		super(context,"dynamic.db",null,mDatabaseVersion);
		// Opening and closing a writable handle once opens the database at construction without
		// keeping a connection.
		SQLiteDatabase db = getWritableDatabase();
		db.close();
	}

	/**
	 * 新建数据表
	 * @param db 数据库
	 * @param tablename 数据表名
	 */
	@Override
	public void onCreateTable(SQLiteDatabase db, String tablename)
	{
		KasLog.info(TAG,"[onCreateTable]");
		// Either null argument ends the call before any SQL runs, so a missing name never produces
		// a malformed CREATE statement.
		if (db == null || tablename == null)
			return;
		// Checks run in order and the first match wins. The name goes into the SQL verbatim, so it
		// must be a legal SQLite identifier. CREATE TABLE IF NOT EXISTS makes a repeat call for an
		// existing table do nothing, and that table keeps its old columns even if the schema here
		// changes.
		if(tablename.startsWith("dynamic_")){
			// In the feed-entry schema every column is TEXT except duration, which is INTEGER. The
			// same column list is repeated in the public_dynamic, dydetailhead and
			// profile_dynamic_ branches, so a column change has to be made in all four to keep
			// them identical.
			String sql="CREATE  TABLE IF NOT EXISTS "
				+tablename
				+"(ID INTEGER PRIMARY KEY AUTOINCREMENT, updated TEXT, totalcount TEXT, linecontent TEXT, lineitemid TEXT, linethumbnail TEXT, linethumbnailpath TEXT, lineid TEXT,linetype TEXT, linetime TEXT, lineuserid TEXT, itemid TEXT, itemthumbnail TEXT, itemthumbnailpath TEXT, itemtitle TEXT, itemtype TEXT, sdi TEXT, uri TEXT, weburi TEXT, fancount TEXT, friendcount TEXT, idolcount TEXT,nickname TEXT, userAge TEXT, userBirthday TEXT, userGender TEXT, userHeadicon TEXT, userHeadiconpath TEXT, userId TEXT, userLogindate TEXT, userOrighead TEXT, userOrigheadpath TEXT, userRegisterdate TEXT,userSignname TEXT, userState TEXT, replycount TEXT, forwardcount TEXT, agreecount TEXT, uniqueID TEXT, duration INTEGER, sourcename TEXT, channelid TEXT, picalbumid TEXT, picvideoid TEXT, picdesc TEXT, picid TEXT, picindex TEXT, picplaytime TEXT, picurl TEXT, weburl TEXT, screenThumbnailurl TEXT, screenThumbnailwidth TEXT, screenThumbnailheight TEXT,userlevel TEXT, userleveltitle TEXT, userexp TEXT, userpoint TEXT, suffix TEXT,downloadurl TEXT);";
			db.execSQL(sql);
		}else if(tablename.equals("public_dynamic")){
			String sql="CREATE  TABLE IF NOT EXISTS "
				+tablename
				+"(ID INTEGER PRIMARY KEY AUTOINCREMENT, updated TEXT, totalcount TEXT, linecontent TEXT, lineitemid TEXT, linethumbnail TEXT, linethumbnailpath TEXT, lineid TEXT,linetype TEXT, linetime TEXT, lineuserid TEXT, itemid TEXT, itemthumbnail TEXT, itemthumbnailpath TEXT, itemtitle TEXT, itemtype TEXT, sdi TEXT, uri TEXT, weburi TEXT, fancount TEXT, friendcount TEXT, idolcount TEXT,nickname TEXT, userAge TEXT, userBirthday TEXT, userGender TEXT, userHeadicon TEXT, userHeadiconpath TEXT, userId TEXT, userLogindate TEXT, userOrighead TEXT, userOrigheadpath TEXT, userRegisterdate TEXT,userSignname TEXT, userState TEXT, replycount TEXT, forwardcount TEXT, agreecount TEXT, uniqueID TEXT, duration INTEGER, sourcename TEXT, channelid TEXT, picalbumid TEXT, picvideoid TEXT, picdesc TEXT, picid TEXT, picindex TEXT, picplaytime TEXT, picurl TEXT, weburl TEXT, screenThumbnailurl TEXT, screenThumbnailwidth TEXT, screenThumbnailheight TEXT,userlevel TEXT, userleveltitle TEXT, userexp TEXT, userpoint TEXT, suffix TEXT,downloadurl TEXT);";
			db.execSQL(sql);
		}else if(tablename.startsWith("dydetail_")){
			String sql="CREATE  TABLE IF NOT EXISTS "
					+tablename
					+"(ID INTEGER PRIMARY KEY AUTOINCREMENT, commentid TEXT, commenttime TEXT, content TEXT, userid TEXT, headicon TEXT, gender TEXT, username TEXT, totalcount TEXT, level TEXT, leveltitle TEXT, exp TEXT, point TEXT, medalid TEXT, medaltitle TEXT, medalicon TEXT);";
				db.execSQL(sql);
		}else if(tablename.equals("dydetailhead")){
			String sql="CREATE  TABLE IF NOT EXISTS "
				+tablename
				+"(ID INTEGER PRIMARY KEY AUTOINCREMENT, updated TEXT, totalcount TEXT, linecontent TEXT, lineitemid TEXT, linethumbnail TEXT, linethumbnailpath TEXT, lineid TEXT,linetype TEXT, linetime TEXT, lineuserid TEXT, itemid TEXT, itemthumbnail TEXT, itemthumbnailpath TEXT, itemtitle TEXT, itemtype TEXT, sdi TEXT, uri TEXT, weburi TEXT, fancount TEXT, friendcount TEXT, idolcount TEXT,nickname TEXT, userAge TEXT, userBirthday TEXT, userGender TEXT, userHeadicon TEXT, userHeadiconpath TEXT, userId TEXT, userLogindate TEXT, userOrighead TEXT, userOrigheadpath TEXT, userRegisterdate TEXT,userSignname TEXT, userState TEXT, replycount TEXT, forwardcount TEXT, agreecount TEXT, uniqueID TEXT, duration INTEGER, sourcename TEXT, channelid TEXT, picalbumid TEXT, picvideoid TEXT, picdesc TEXT, picid TEXT, picindex TEXT, picplaytime TEXT, picurl TEXT, weburl TEXT, screenThumbnailurl TEXT, screenThumbnailwidth TEXT, screenThumbnailheight TEXT,userlevel TEXT, userleveltitle TEXT, userexp TEXT, userpoint TEXT, suffix TEXT,downloadurl TEXT);";
			db.execSQL(sql);
		}else if(tablename.equals("dy_comment_public")) {
			String sql="CREATE  TABLE IF NOT EXISTS "
				+tablename
				+"(ID INTEGER PRIMARY KEY AUTOINCREMENT, uniqueID TEXT, commentid TEXT, commenttime TEXT, content TEXT, userid TEXT, headicon TEXT, gender TEXT, username TEXT, totalcount TEXT);";
			db.execSQL(sql);
		}else if(tablename.startsWith("dy_comment_user_")){
			String sql="CREATE  TABLE IF NOT EXISTS "
				+tablename
				+"(ID INTEGER PRIMARY KEY AUTOINCREMENT, uniqueID TEXT, commentid TEXT, commenttime TEXT, content TEXT, userid TEXT, headicon TEXT, gender TEXT, username TEXT, totalcount TEXT);";
		db.execSQL(sql);
		}else if(tablename.startsWith("profile_dynamic_")){
			String sql="CREATE  TABLE IF NOT EXISTS "
				+tablename
				+"(ID INTEGER PRIMARY KEY AUTOINCREMENT, updated TEXT, totalcount TEXT, linecontent TEXT, lineitemid TEXT, linethumbnail TEXT, linethumbnailpath TEXT, lineid TEXT,linetype TEXT, linetime TEXT, lineuserid TEXT, itemid TEXT, itemthumbnail TEXT, itemthumbnailpath TEXT, itemtitle TEXT, itemtype TEXT, sdi TEXT, uri TEXT, weburi TEXT, fancount TEXT, friendcount TEXT, idolcount TEXT,nickname TEXT, userAge TEXT, userBirthday TEXT, userGender TEXT, userHeadicon TEXT, userHeadiconpath TEXT, userId TEXT, userLogindate TEXT, userOrighead TEXT, userOrigheadpath TEXT, userRegisterdate TEXT,userSignname TEXT, userState TEXT, replycount TEXT, forwardcount TEXT, agreecount TEXT, uniqueID TEXT, duration INTEGER, sourcename TEXT, channelid TEXT, picalbumid TEXT, picvideoid TEXT, picdesc TEXT, picid TEXT, picindex TEXT, picplaytime TEXT, picurl TEXT, weburl TEXT, screenThumbnailurl TEXT, screenThumbnailwidth TEXT, screenThumbnailheight TEXT,userlevel TEXT, userleveltitle TEXT, userexp TEXT, userpoint TEXT, suffix TEXT,downloadurl TEXT);";
			db.execSQL(sql);
		}else if(tablename.startsWith("dy_comment_profile_")){
			String sql="CREATE  TABLE IF NOT EXISTS "
				+tablename
				+"(ID INTEGER PRIMARY KEY AUTOINCREMENT, uniqueID TEXT, commentid TEXT, commenttime TEXT, content TEXT, userid TEXT, headicon TEXT, gender TEXT, username TEXT, totalcount TEXT);";
		db.execSQL(sql);
		}else if(tablename.equals("profile_user")){
			String sql="CREATE  TABLE IF NOT EXISTS "
				+tablename
				+"(ID INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT, account TEXT, nickname TEXT, gender TEXT, headicon TEXT, headiconpath TEXT, signname TEXT, friendstatus TEXT, age TEXT, birthday TEXT, orgheadicon TEXT, fancount TEXT, friendcount TEXT, lastlogindate TEXT, favoritecount TEXT, replycount TEXT, shotcount TEXT, sharecout TEXT, level TEXT, leveltitle TEXT, exp TEXT, medalid TEXT, medalicon TEXT, medaltitle TEXT, point TEXT,channelid TEXT, logo TEXT, channeltitle TEXT, playcount TEXT, subscribcount TEXT);";
			db.execSQL(sql);
		}
	}
}
