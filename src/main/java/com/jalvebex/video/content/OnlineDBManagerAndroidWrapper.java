/*
 * Stores and reads video data in a local SQLite database for online content. A current table,
 * chosen through setTableName, holds flat video rows that search, insertNode, insertVideos,
 * getTotalCount and the table checks act on. Fixed category and video tables hold categories and
 * their videos, linked by cid. search loads every row of the current table into a cursor kept in a
 * field and reports each row position to a registered callback. getNode then reads rows from that
 * same cursor until closeCursor, clear or the next search releases it. insertCategories writes the
 * category and video tables, and searchCategory reads them back into the categories list, then
 * announces completion through the app message pump.
 */
package com.jalvebex.video.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.jalvebex.video.config.Inst;
import com.jalvebex.video.consts.AndroidUtil;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.engine.AppEngine;
import com.jalvebex.video.engine.Msg;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IVideoCallback;
import com.jalvebex.video.log.Alog;
import com.jalvebex.video.sns.Category;
import com.jalvebex.video.sns.VideoInfo;
import com.jalvebex.video.sns.VideoInfoOnline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnlineDBManagerAndroidWrapper extends OnlineDBManager
{
	public static final String TAG = Alog.makeTag("OnlineDBManagerAndroidWrapper");
	/**
	 * Registered callbacks, keyed by the unique key registerCallback returns; search notifies at
	 * most one entry per event because each of its loops over this map breaks after its first
	 * iteration.
	 */
	protected HashMap<String, IVideoCallback> callbacks = new HashMap<String, IVideoCallback>();
	/**
	 * Rows from the last search, kept open so getNode can position on them; closed and replaced by
	 * the next search, and released by closeCursor or clear.
	 */
	private Cursor cursor = null;
	/**
	 * Target table for search, getTotalCount, insertNode, insertVideos and createCurrentTable;
	 * null until setTableName is called, and while null hasCurrentTable is false, so search and
	 * getTotalCount return 0.
	 */
	private String tableName = null;
	/**
	 * Live list filled by searchCategory; getCategories hands out this same object, so a caller
	 * holding it sees it cleared and refilled by the next searchCategory.
	 */
	ArrayList<Category> categories = new ArrayList<Category>();
	/**
	 * Built with the context from Inst's config when this object is created, so that config must
	 * be set up before construction.
	 */
	AndroidDatabaseSearch databaseSearch = new AndroidDatabaseSearch(Inst.getInstance().config.context);
	
	/**
	 * Copies the cursor's current row into a new VideoNode, reading each column by name; the
	 * caller must already have positioned the cursor on a row. Returns null only for a null
	 * cursor.
	 */
	public VideoNode buildNode(Cursor child_cursor)
	{
		Alog.log(TAG,"OnlineDBManagerAndroidWrapper:[buildNode]");
		VideoNode node = null;
		if(child_cursor == null)
		{
			Alog.log(TAG,"OnlineDBManagerAndroidWrapper:[buildNode] illegal parameter");
			return node;
		}
		// Indices are looked up by name on every call, so only the column names matter, not their
		// order in the table.
		int columnIndex_id = child_cursor.getColumnIndex("ID");
		int columnIndex_title = child_cursor.getColumnIndex("title");
		int columnIndex_duration = child_cursor.getColumnIndex("duration");
		int columnIndex_description = child_cursor.getColumnIndex("description");
		int columnIndex_sdi = child_cursor.getColumnIndex("sdi");
		int columnIndex_thumbnailuri= child_cursor.getColumnIndex("thumbnailuri");
		int columnIndex_thumbnailpath = child_cursor.getColumnIndex("thumbnailpath");
		int columnIndex_uri = child_cursor.getColumnIndex("uri");
		int columnIndex_uploaddate = child_cursor.getColumnIndex("uploaddate");
		int columnIndex_uploadtime = child_cursor.getColumnIndex("uploadtime");
		int columnIndex_weburi = child_cursor.getColumnIndex("weburi");
		int columnIndex_hd = child_cursor.getColumnIndex("hd");
		int columnIndex_albumid = child_cursor.getColumnIndex("albumid");
		int columnIndex_area = child_cursor.getColumnIndex("area");
		int columnIndex_releasedate = child_cursor.getColumnIndex("releasedate");
		int columnIndex_actors = child_cursor.getColumnIndex("actors");
		int columnIndex_directors = child_cursor.getColumnIndex("directors");
		int columnIndex_totalnum = child_cursor.getColumnIndex("totalnum");
		int columnIndex_type = child_cursor.getColumnIndex("type");
		int columnIndex_videoid = child_cursor.getColumnIndex("videoid");
		int columnIndex_viewcount = child_cursor.getColumnIndex("viewcount");
		

		node = new VideoNode();
		node.id = child_cursor.getInt(columnIndex_id);
		node.title = child_cursor.getString(columnIndex_title);
		node.duration = child_cursor.getLong(columnIndex_duration);
		node.description = child_cursor.getString(columnIndex_description);
		node.sdi = child_cursor.getString(columnIndex_sdi);
		node.thumbnailUri = child_cursor.getString(columnIndex_thumbnailuri);
		node.thumbnailPath = child_cursor.getString(columnIndex_thumbnailpath);
		node.uri = child_cursor.getString(columnIndex_uri);
		node.uploadDate = child_cursor.getString(columnIndex_uploaddate);
		node.uploadTime = child_cursor.getLong(columnIndex_uploadtime);
		node.webUri = child_cursor.getString(columnIndex_weburi);
		node.hd = child_cursor.getInt(columnIndex_hd);
		node.albumId = child_cursor.getInt(columnIndex_albumid);
		node.actors = child_cursor.getString(columnIndex_actors);
		node.directors = child_cursor.getString(columnIndex_directors);
		node.area = child_cursor.getString(columnIndex_area);
		node.totalNum = child_cursor.getInt(columnIndex_totalnum);
		node.releaseDate = child_cursor.getString(columnIndex_releasedate);
		node.type = child_cursor.getString(columnIndex_type);
		node.videoId = child_cursor.getInt(columnIndex_videoid);
		node.viewCount = child_cursor.getInt(columnIndex_viewcount);
		return node;
	}

	@Override
	public VideoNode getNode(int nIndex) {
		Alog.log(TAG,"OnlineDBManagerAndroidWrapper:[getNode]");
		VideoNode node = null;
		// moveToPosition fails for an index at or past the row count, so with 5 rows from the last
		// search nIndex 5 gives null, as does any call before search or after closeCursor.
		if((nIndex < 0) || (cursor == null) || (!cursor.moveToPosition(nIndex)))
		{
			return node;
		}
		
		node = buildNode(cursor);
		return node;
	}

	public ArrayList<Category> getCategories()
	{
		return categories;
	}
	
	@Override
	public VideoNode getNodeById(int nID) {
		return null;
	}

	@Override
	public void init() {

	}

	@Override
	public int getIdByName(String sName) {
		return 0;
	}
	@Override
	public int getNodeIndex(int nID) {
		return 0;
	}
	@Override
	public int getTotalCount() {
		// Counts through its own short-lived cursor, so the search cursor that getNode reads from
		// keeps its rows and position.
		if(!hasCurrentTable())
		{
			return 0;
		}
		int nTotal = 0;
		Cursor temp_cursor = databaseSearch.getReadableDatabase().query(tableName, null, null, null, null, null, null);
		if(temp_cursor != null)
		{
			nTotal = temp_cursor.getCount();
			temp_cursor.close();
		}
		return nTotal;
	}
	/**
	 * Loads every row of the current table with no filter, so gsKeyWord is only logged and gnLimit
	 * is not read. For each row it passes nSearchID and the row position to a callback with false,
	 * then sends one finishing call with position 0 and true. For example, 3 rows give positions
	 * 0, 1, 2, then (0, true), and the method returns 3; an empty table gives only the finishing
	 * call and returns 0.
	 */
	@Override
	public int search(int nSearchID,String gsKeyWord,int gnLimit) {
		int nTotal = 0;
		Alog.log(TAG,"OnlineDBManagerAndroidWrapper:[search]");
		if(hasCurrentTable())
		{
			// The previous result is closed before the field is replaced, so its cursor does not
			// stay open.
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
			
			cursor= databaseSearch.getReadableDatabase().query(tableName, null, null, null, null, null, null);
			// When no cursor comes back, the method returns 0 without sending the finishing
			// callback.
			if(cursor == null)
			{
				Alog.log(TAG,"OnlineDBManagerAndroidWrapper:[search]search none row in the db  " + tableName);
				return 0;
			}
			// moveToFirst is false for an empty result, which leads to the branch that only sends
			// the finishing callback.
			if(cursor.moveToFirst())
			{
				nTotal = cursor.getCount();
				Alog.log(TAG,"OnlineDBManagerAndroidWrapper:[search] the current keyword  is " + gsKeyWord);
				Alog.log(TAG,"OnlineDBManagerAndroidWrapper:[search] the current table name is " + tableName);
				Alog.log(TAG,"OnlineDBManagerAndroidWrapper:[search] the searched total item is " + nTotal);
				do
				{
					int nID = -1;
					// only the first registered callback is notified
					for(Map.Entry<String, IVideoCallback> entry : callbacks.entrySet())
					{
						// The callback receives the cursor position, not the ID column, which is
						// the same index getNode takes.
						nID = cursor.getPosition();
						entry.getValue().onPlayStateChanged(nSearchID, nID, false);
						break;
					}
					Alog.log(TAG,"the node id is" + cursor.getInt(cursor.getColumnIndex("ID")));
				}
				while(cursor.moveToNext());
				
				for(Map.Entry<String, IVideoCallback> entry : callbacks.entrySet())
				{
					entry.getValue().onPlayStateChanged(nSearchID, 0, true);
					break;
				}
				return nTotal;
			}
			else
			{
				for(Map.Entry<String, IVideoCallback> entry : callbacks.entrySet())
				{
					entry.getValue().onPlayStateChanged(nSearchID, 0, true);
					break;
				}
			}
		}
		else
		{
			Alog.log(TAG,"OnlineDBManagerAndroidWrapper:[search] " + tableName +"doesn't exist");
		}
		return 0;
	}
	/**
	 * Rebuilds categories in three passes: read the displayed categories, attach each one's rows
	 * from the video table by cid, then drop categories left without videos. It then posts
	 * TYPE_SEARCH_CATEGORY_FINISH with the number of categories kept as its first argument.
	 */
	public void searchCategory()
	{
		Alog.log(TAG, "[searchCategory]");
		if(categories == null)
		{
			categories = new ArrayList<Category>();
		}
		else
		{
			categories.clear();
		}
		if(databaseSearch == null)
		{
			return;
		}
		// Creating the category table when it is absent lets the query below run against an empty
		// table instead of a missing one.
		if(!hasTable("category"))
		{
			createTable("category");
		}
		// Only rows whose display column is "1" are loaded; categories stored with any other
		// display value stay in the table but never reach the list.
		Cursor cursorCategory= databaseSearch.getReadableDatabase().query("category", null, "display=?", new String[]{"1"}, null, null, null);
		//当前数据库中的所有category
		if(cursorCategory != null)
		{
			if(cursorCategory.moveToFirst())
			{
				do
				{
					Category category = buildCategory(cursorCategory);
					if(category != null)
					{
						categories.add(category);
						Alog.log(TAG, "[searchCategory]" + category);
					}
					// Advancing inside the body and testing isAfterLast afterwards visits each row
					// once; the loop is entered only after moveToFirst succeeded, so an empty
					// result adds nothing.
					cursorCategory.moveToNext();
				}
				while(!cursorCategory.isAfterLast());
			}
			cursorCategory.close();
		}
		//为每一个category添加video元素
		for(int i = 0 ; i < categories.size() ; i++)
		{
			Category category = categories.get(i);
			String cid = category.getCid();
			// Each category's cid selects its rows from the video table, and they are appended to
			// the list getVideos returns.
			Cursor cursorVideo = databaseSearch.getReadableDatabase().query("video", null, "cid=?", new String[]{cid}, null, null, null);
			if(cursorVideo != null)
			{
				if(cursorVideo.moveToFirst())
				{
					do
					{
						VideoInfoOnline video = buildVideo(cursorVideo);
						if(video != null)
						{
							category.getVideos().add(video);
							Alog.log(TAG, "add video");
						}
						cursorVideo.moveToNext();
					}
					while(!cursorVideo.isAfterLast());
				}
				cursorVideo.close();
			}
			Alog.d(TAG, "i:" +i +" category.getVideos().size()" + category.getVideos().size());
		}
		//把下面没有video的category去掉
		Alog.d(TAG, " mCategories().size()" + categories.size());
		for(int i = 0 ; i < categories.size() ; i++)
		{
			if(i < categories.size())
			{
				Category category = categories.get(i);
				if(category.getVideos().size() <= 0)
				{
					categories.remove(category);
					// After a removal the next element slides into index i, so i is stepped back
					// to examine it. For example, with video counts [0, 2], index 0 is removed, i
					// drops to -1, and the loop increment brings it back to 0 for the category
					// with 2 videos.
					i--;
					Alog.d(TAG, "remove " + i);
				}
			}

		}
		Alog.d(TAG, " mCategories().size()" + categories.size());
		AppEngine.msgPump.sendMessage(new Msg(IMsg.TYPE.TYPE_SEARCH_CATEGORY_FINISH, categories.size(), 0,0));
		Alog.log(TAG, "mCategories:" + categories.toString());
		Alog.log(TAG, "[searchCategory] end");
	}
	/**
	 * Maps a category row onto a Category; the album column fills the description, the reverse of
	 * insertCategories, which stores the description into album.
	 */
	private Category buildCategory(Cursor cursor)
	{
		int columnIndexCId = cursor.getColumnIndex("cid");
		int columnIndexTitle = cursor.getColumnIndex("title");
		int columnIndexDisplay = cursor.getColumnIndex("display");
		int columnIndexAlbum = cursor.getColumnIndex("album");
		Category category = new Category();
		category.setCid(cursor.getString(columnIndexCId));
		category.setTitle(cursor.getString(columnIndexTitle));
		category.setDisplay(cursor.getString(columnIndexDisplay));
		category.setDescription(cursor.getString(columnIndexAlbum));
		return category;
	}

	/**
	 * Inserts the node into the current table and writes only the fields that are set. Null
	 * strings are left out, as are a zero duration, upload time or hd, and an albumId, totalNum,
	 * videoId or viewCount of zero or below; those columns get whatever the table gives unset
	 * columns. The row id from insert is stored back into video.id and returned, and -1 means a
	 * null video or a failed insert.
	 */
	@Override
	public int insertNode(VideoNode video) {
		Alog.log(TAG, "OnlineDBManagerAndroidWrapper: [insertNode]");
		int nID = -1;
		if(video != null)
		{
			ContentValues values = new ContentValues();
			if(video.title != null)
			{
				values.put("title", video.title);
			}
			if(0 != video.duration)
			{
				values.put("duration", video.duration);
			}
			if(video.description != null)
			{
				values.put("description", video.description);
			}
			if(video.sdi != null)
			{
				values.put("sdi", video.sdi);
			}
			if(video.thumbnailUri != null)
			{
				values.put("thumbnailuri", video.thumbnailUri);
			}
			if(video.thumbnailPath != null)
			{
				values.put("thumbnailpath", video.thumbnailPath);
			}
			if(video.uri != null)
			{
				values.put("uri", video.uri);
			}
			if(video.uploadDate != null)
			{
				values.put("uploaddate", video.uploadDate);
			}
			if(video.uploadTime != 0)
			{
				values.put("uploadtime", video.uploadTime);
			}
			if(video.webUri != null)
			{
				values.put("weburi", video.webUri);
			}
			if(video.hd != 0)
			{
				values.put("hd", video.hd);
			}
			if(video.albumId > 0)
			{
				values.put("albumid", video.albumId);
			}
			if(video.actors != null)
			{
				values.put("actors", video.actors);
			}
			if(video.directors != null)
			{
				values.put("directors", video.directors);
			}
			if(video.releaseDate != null)
			{
				values.put("releasedate", video.releaseDate);
			}
			if(video.totalNum > 0)
			{
				values.put("totalnum", video.totalNum);
			}
			if(video.area != null)
			{
				values.put("area", video.area);
			}
			if(video.type != null)
			{
				values.put("type", video.type);
			}
			if(video.videoId > 0)
			{
				values.put("videoid", video.videoId);
			}
			if(video.viewCount > 0)
			{
				values.put("viewcount", video.viewCount);
			}
			// insert returns a long row id, narrowed to int here.
			nID = (int)databaseSearch.getWritableDatabase().insert(tableName, null, values);
			Alog.log(TAG, "insert item to search table, id = " + nID);
			video.id = nID;
		}
		return nID;
	}

	@Override
	public int updateNode(int nID, VideoNode video) {
		return 0;
	}

	@Override
	public int removeNode(int nID, int[] nErr) {
		return 0;
	}
	
	@Override
	public String registerCallback(IVideoCallback callback) {
		String sKey;
		// Draws keys from Global.generateKey until one is not already in the map, so no two
		// registrations share a key, even for the same callback registered twice.
		for(sKey = Global.generateKey() ; callbacks.containsKey(sKey) ;)
		{
			sKey = Global.generateKey();
		}
		callbacks.put(sKey, callback);

		return sKey;
	}


	@Override
	public int deleteNode(int nID) {
		return 0;
	}


	@Override
	public int deleteNodesFrom(int nFirstID) {
		return 0;
	}
	
	@Override
	public void setTableName(String sTableName) {
		tableName = sTableName;
	}
	
	/**
	 * Creates the table named by tableName, so setTableName must come first.
	 */
	public void createCurrentTable()
	{
		databaseSearch.createTable(databaseSearch.openWritableDatabase(), tableName);
	}

	public void createTable(String sTableName)
	{
		databaseSearch.createTable(databaseSearch.openWritableDatabase(), sTableName);
	}

	@Override
	public void dropTable(String sTableName) {
		databaseSearch.dropTable(databaseSearch.openWritableDatabase(), sTableName);
	}

	/**
	 * Drops every table except downloads, shares and the Android/SQLite bookkeeping tables
	 * android_metadata and sqlite_sequence. The names are gathered first and then each one is
	 * dropped through dropTable.
	 */
	public void dropAllTables()
	{
		List<String> tables = databaseSearch.queryTableNames(databaseSearch.getReadableDatabase());
		List<String> tablesDelete = new ArrayList<String>();
		for(String tableName: tables)
		{
			if(tableName.compareTo("downloads") == 0)
			{
				continue;
			}
			else if(tableName.compareTo("shares") == 0)
			{
				continue;
			}
			else if(tableName.compareTo("android_metadata") == 0)
			{
				continue;
			}
			else if(tableName.compareTo("sqlite_sequence") == 0)
			{
				continue;
			}
			tablesDelete.add(tableName);
		}

		for(String tableMsg: tablesDelete)
		{
			dropTable(tableMsg);
		}
	}

	/**
	 * Looks for an exact, case-sensitive match between tableName and the database's table names;
	 * the result is false whenever tableName is null.
	 */
	public boolean hasCurrentTable()
	{
		boolean result = false;
		List<String> tables = databaseSearch.queryTableNames(databaseSearch.getReadableDatabase());
		for(String tableName: tables)
		{
			if((tableName != null) && (this.tableName != null) && (tableName.compareTo(this.tableName) == 0))
			{
				result = true;
				break;
			}
		}
		return result;
	}
	/**
	 * Same exact match for any given name; a null name returns false without querying the table
	 * names.
	 */
	public boolean hasTable(String tabale_name)
	{
		boolean result = false;
		if(tabale_name == null)
		{
			return result;
		}
		List<String> tables = databaseSearch.queryTableNames(databaseSearch.getReadableDatabase());
		for(String tableName: tables)
		{
			if((tableName != null) && (tableName != null) && (tableName != null) && (tableName.compareTo(tabale_name) == 0))
			{
				result = true;
				break;
			}
		}
		return result;
	}
	@Override
	public VideoNode getNodeBySid(String nSid) {
		return null;
	}

	@Override
	public int searchByField(String key_name, String value, String operator) {
		return 0;
	}
	/**
	 * Can be called any number of times: the field is nulled, so a later call does nothing and
	 * getNode returns null until the next search.
	 */
	@Override
	public void closeCursor()
	{
		if(cursor != null)
		{
			if(!cursor.isClosed())
			{
				cursor.close();
			}
			cursor = null;
		}
	}
	/**
	 * Inserts each VideoInfo into the current table between beginTransaction and endTransaction.
	 * setTransactionSuccessful is reached only when the loop finishes without an SQLException. A
	 * null list returns at once, and an empty list runs an empty transaction.
	 */
	public void insertVideos(List<VideoInfo> lists)
	{
		if(lists == null)
		{
			Alog.d(TAG, "search list is empty");
			return;
		}
		try
		{
			databaseSearch.getReadableDatabase().beginTransaction();
			for(VideoInfo videoInfo: lists)
			{
				// Each video gets a fresh thumbnail path made of Global.thumbnailDir, then the
				// current table name, a slash, a generated key and ".thp".
				String thumbnailPath = new StringBuilder(String.valueOf(Global.thumbnailDir)).append(tableName).append("/").append(Global.generateKey()).append(".thp").toString();
				ContentValues values = new ContentValues();
				if(videoInfo.title != null)
				{
					values.put("title", videoInfo.title);
				}
				if(videoInfo.duration != null)
				{
					// The parsed value is multiplied by 1000 before it is stored; for example,
					// "95" is stored as 95000.
					long duration	= AndroidUtil.parseLongSafe(videoInfo.duration) * 1000L;
					values.put("duration", duration);
				}
				if(videoInfo.description != null)
				{
					values.put("description", videoInfo.description);
				}
				if(videoInfo.sdi != null)
				{
					values.put("sdi", videoInfo.sdi);
				}
				if(videoInfo.thumbnailUri != null)
				{
					values.put("thumbnailuri", videoInfo.thumbnailUri);
				}
				if(thumbnailPath != null)
				{
					values.put("thumbnailpath", thumbnailPath);
				}
				if(videoInfo.uri != null)
				{
					values.put("uri", videoInfo.uri);
				}
				if(videoInfo.uploadDate != null)
				{
					values.put("uploaddate", videoInfo.uploadDate );
				}
				if(videoInfo.uploadTime != null)
				{
					values.put("uploadtime", videoInfo.uploadTime);
				}
				if(videoInfo.webUri != null)
				{
					values.put("weburi", videoInfo.webUri);
				}
				if(videoInfo.hd != null)
				{
					values.put("hd", videoInfo.hd);
				}
				if(videoInfo.albumId != null)
				{
					values.put("albumid", videoInfo.albumId);
				}
				if(videoInfo.actors != null)
				{
					values.put("actors", videoInfo.actors);
				}
				if(videoInfo.directors != null)
				{
					values.put("directors", videoInfo.directors);
				}
				if(videoInfo.releaseDate != null)
				{
					values.put("releasedate", videoInfo.releaseDate);
				}
				if(videoInfo.totalNum != null)
				{
					values.put("totalnum", videoInfo.totalNum);
				}
				if(videoInfo.area != null)
				{
					values.put("area", videoInfo.area);
				}
				if(videoInfo.type != null)
				{
					values.put("type", videoInfo.type);
				}
				if(videoInfo.videoId != null)
				{
					values.put("videoid", videoInfo.videoId);
				}
				if(videoInfo.viewCount != null)
				{
					values.put("viewcount", videoInfo.viewCount);
				}
				databaseSearch.getWritableDatabase().insert(tableName, null, values);
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			databaseSearch.getReadableDatabase().setTransactionSuccessful();
		}
		catch(SQLException localsqlite)
		{
		}
		finally
		{
			databaseSearch.getReadableDatabase().endTransaction();
		}
	}
	/**
	 * Upserts each category by cid into the category table, with orderto set to its list index as
	 * text (the third category gets "2"). It then inserts that category's videos into the video
	 * table with their cid, and skips null categories and null videos. All writes share one
	 * transaction that is marked successful after the last category.
	 */
	public void insertCategories(List<Category> lists_categories)
	{
		Alog.log(TAG, "[insertVideoInfoOnline]");
		if(lists_categories == null)
		{
			Alog.d(TAG, "list ==null");
			return;
		}
		List<VideoInfoOnline> list ;
		databaseSearch.getReadableDatabase().beginTransaction();
		for(int i = 0 ; i < lists_categories.size() ; i++)
		{
			Category category = lists_categories.get(i);
			if(category != null)
			{
				ContentValues categoryContentValues = new ContentValues();
				categoryContentValues.put("cid", category.getCid());
				categoryContentValues.put("display", category.getDisplay());
				categoryContentValues.put("title", category.getTitle());
				categoryContentValues.put("album", category.getDescription());
				categoryContentValues.put("orderto", i+"");
				// A row that already has this cid is updated in place, so repeated calls keep one
				// category row per cid; only a cid not yet stored is inserted.
				Cursor cursor = databaseSearch.getReadableDatabase().query("category", null, "cid=?", new String[]{category.getCid()}, null, null, null);
				boolean ishave = false;
				if(cursor != null && (cursor.moveToFirst()))
				{
					ishave = true;
				}
				if(cursor != null)
				{
					cursor.close();
				}
				if(ishave)
				{
					databaseSearch.getReadableDatabase().update("category", categoryContentValues, "cid=?", new String[]{category.getCid()});
				}
				else
				{
					databaseSearch.getReadableDatabase().insert("category", null, categoryContentValues);
				}
			}
			if(category == null)
			{
				continue;
			}
			list = category.getVideos();
			// A category whose video list is null ends the transaction and returns at once,
			// without calling setTransactionSuccessful and without handling the later categories.
			if(list == null)
			{
				Alog.d(TAG, "videos==null");
				databaseSearch.getReadableDatabase().endTransaction();
				return;
			}
			int nsize = list.size();
			for(int j = 0 ; j < nsize ; j++)
			{
				VideoInfoOnline videoInfo = list.get(j);
				if(videoInfo != null)
				{
					// Uses the same path scheme as insertVideos, so the subfolder is the current
					// tableName rather than the video table's name.
					String thumbnailPath = new StringBuilder(String.valueOf(Global.thumbnailDir)).append(tableName).append("/").append(Global.generateKey()).append(".thp").toString();
					ContentValues values = new ContentValues();
					// Unlike insertVideos, every field is written as it is, nulls included, and
					// duration is stored without scaling.
					values.put("description", videoInfo.description);
					values.put("duration", videoInfo.duration);
					values.put("hd", videoInfo.hd);
					values.put("sdi", videoInfo.sdi);
					values.put("thumbnailuri", videoInfo.thumbnailUri);
					values.put("thumbnailpath", thumbnailPath);
					values.put("title", videoInfo.title);
					values.put("uploaddate", videoInfo.uploadDate);
					values.put("uploadtime", videoInfo.uploadTime);
					values.put("uri", videoInfo.uri);
					values.put("viewcount", videoInfo.viewCount);
					values.put("weburi", videoInfo.webUri);
					values.put("cid", videoInfo.getCid());
					values.put("videoid", videoInfo.getVideoId());
					values.put("totalnum", videoInfo.totalNum);
					values.put("albumid", videoInfo.albumId);
					values.put("actors", videoInfo.actors);
					values.put("directors", videoInfo.directors);
					values.put("area", videoInfo.area);
					values.put("releasedate", videoInfo.releaseDate);
					values.put("type", videoInfo.type);
					values.put("videoid", videoInfo.getVideoId());
					databaseSearch.getWritableDatabase().insert("video", null, values);
					try
					{
						Thread.sleep(1);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
			
		}
		databaseSearch.getReadableDatabase().setTransactionSuccessful();
		databaseSearch.getReadableDatabase().endTransaction();
	}
	/**
	 * Reads a video row into a VideoInfoOnline, taking every column through getString, so numeric
	 * columns arrive in their text form. The thumbnailpath column goes to setThumbnailLocal.
	 * Returns null only for a null cursor.
	 */
	private VideoInfoOnline buildVideo(Cursor cursor_video)
	{
		Alog.d(TAG, "[buildVideoByCursor]");
		VideoInfoOnline video = null;
		if(cursor_video == null)
		{
			return video;
		}
		int columnIndex_id = cursor_video.getColumnIndex("ID");
		int columnIndex_title = cursor_video.getColumnIndex("title");
		int columnIndex_duration = cursor_video.getColumnIndex("duration");
		int columnIndex_description = cursor_video.getColumnIndex("description");
		int columnIndex_sdi = cursor_video.getColumnIndex("sdi");
		int columnIndex_thumbnailuri= cursor_video.getColumnIndex("thumbnailuri");
		int columnIndex_thumbnailpath = cursor_video.getColumnIndex("thumbnailpath");
		int columnIndex_uri = cursor_video.getColumnIndex("uri");
		int columnIndex_uploaddate = cursor_video.getColumnIndex("uploaddate");
		int columnIndex_uploadtime = cursor_video.getColumnIndex("uploadtime");
		int columnIndex_weburi = cursor_video.getColumnIndex("weburi");
		int columnIndex_hd = cursor_video.getColumnIndex("hd");
		int columnIndex_cid = cursor_video.getColumnIndex("cid");
		int columnIndex_videoid = cursor_video.getColumnIndex("videoid");
		int columnIndex_viewcount = cursor_video.getColumnIndex("viewcount");
		int columnIndex_totalnum = cursor_video.getColumnIndex("totalnum");
		int columnIndex_albumid = cursor_video.getColumnIndex("albumid");
		int columnIndex_actors = cursor_video.getColumnIndex("actors");
		int columnIndex_directors = cursor_video.getColumnIndex("directors");
		int columnIndex_area = cursor_video.getColumnIndex("area");
		int columnIndex_releasedate = cursor_video.getColumnIndex("releasedate");
		int columnIndex_type = cursor_video.getColumnIndex("type");
		

		video = new VideoInfoOnline();
		video.title = cursor_video.getString(columnIndex_title);
		video.duration = cursor_video.getString(columnIndex_duration);
		video.description = cursor_video.getString(columnIndex_description);
		video.sdi = cursor_video.getString(columnIndex_sdi);
		video.thumbnailUri = cursor_video.getString(columnIndex_thumbnailuri);
		video.setThumbnailLocal(cursor_video.getString(columnIndex_thumbnailpath));
		video.uri = cursor_video.getString(columnIndex_uri);
		video.uploadDate = cursor_video.getString(columnIndex_uploaddate);
		video.uploadTime = cursor_video.getString(columnIndex_uploadtime);
		video.webUri = cursor_video.getString(columnIndex_weburi);
		video.hd = cursor_video.getString(columnIndex_hd);
		video.setVideoId(cursor_video.getString(columnIndex_videoid));
		video.viewCount = cursor_video.getString(columnIndex_viewcount);
		video.totalNum = cursor_video.getString(columnIndex_totalnum);
		video.albumId = cursor_video.getString(columnIndex_albumid);
		video.actors = cursor_video.getString(columnIndex_actors);
		video.directors = cursor_video.getString(columnIndex_directors);
		video.area = cursor_video.getString(columnIndex_area);
		video.releaseDate = cursor_video.getString(columnIndex_releasedate);
		video.type = cursor_video.getString(columnIndex_type);
		video.setCid(cursor_video.getString(columnIndex_cid));
		video.setVideoId(cursor_video.getString(columnIndex_videoid));
		return video;
	}

	/**
	 * Delegates to the two-argument form with no error array.
	 */
	@Override
	public int removeNode(int nID) {
		return removeNode(nID, null);
	}

	/** Forgets the rows of the last search. */
	@Override
	public void clear() {
		closeCursor();
	}
}
