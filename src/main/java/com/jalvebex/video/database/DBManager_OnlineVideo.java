/*
 * Caches online video lists in SQLite tables and rebuilds list objects from them. The writers save
 * a category's items into the current table, or a channel's items into a table named from its ids,
 * and upsert the category's second- and third-level tabs into their own hash-named tables first.
 * The readers share one cursor over the whole current table: refreshCount opens it and returns its
 * row count, then getVideoNode, getNode and getChannelItem move it to an index and map that row.
 * refreshCount must therefore run after each table switch and before those getters. The name
 * helpers at the end turn category ids into the table names that the writers and the readers both
 * use.
 */
package com.jalvebex.video.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.datastruct.CategoryInfo;
import com.jalvebex.video.datastruct.ChannelData;
import com.jalvebex.video.datastruct.ChannelItem;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.MatchItem;
import com.jalvebex.video.datastruct.SonSubCategory;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.datastruct.SubCategory;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IVideoCallback;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Single store for online lists, reached through getInstance; currentTable, currentCursor,
 * dbHelper and cacheMap come from DBManager_Base and are shared by every method here.
 */
public class DBManager_OnlineVideo extends DBManager_Base{
	/** 类标识 **/
	public static final String TAG = KasLog.identity("DBManager_OnlineVideo");

	/** 单一实例 **/
	private static DBManager_Base		instance = null;

	/**
	 * 获取类DBManager_OnlineVideo的唯一实例
	 */

	public static DBManager_Base getInstance() {
		// Created lazily on first use, so the database helper is built only when the store is
		// first needed.
		if (instance == null) {
			instance = new DBManager_OnlineVideo();
		}
		return instance;
	}

	public DBManager_OnlineVideo(){
        // Drops any cache map left from an earlier instance before a fresh empty one replaces it.
        if (null != cacheMap) {
            cacheMap.clear();
            cacheMap = null;
        }
        cacheMap = new HashMap<>();
		// Every table this class touches lives in the database opened by this helper on the
		// application context.
		dbHelper = new SQLite_OnlineVideo(KasConfigManager.application);
	}

	/**
	 * 创建指定cursor对应的onlinenode
	 * @param cursor
	 * @return VideoNode
	 */
	private VideoNode buildVideoNode(Cursor cursor) {
		// Returns null for a null cursor, and also when any read below throws, so callers get
		// either a full node or nothing.
		VideoNode node = null;
		try {
			if(cursor == null){
				KasLog.info(TAG, "[buildNode] illegal parameter");
			}
			else{
				// Columns are found by name, not position, so the table's column order does not
				// matter.
				int id = cursor.getColumnIndex("ID");
				int title = cursor.getColumnIndex("title");
				int duration = cursor.getColumnIndex("duration");
				int description = cursor.getColumnIndex("description");
				int sdi = cursor.getColumnIndex("sdi");
				int sourcename = cursor.getColumnIndex("sourcename");
				int thumbnailuri = cursor.getColumnIndex("thumbnailuri");
				int thumbnailpath = cursor.getColumnIndex("thumbnailpath");
				int uri = cursor.getColumnIndex("uri");
				int cttitle = cursor.getColumnIndex("cttitle");
				int uploadtime = cursor.getColumnIndex("uploadtime");
				int weburi = cursor.getColumnIndex("weburi");
				int hd = cursor.getColumnIndex("hd");
				int itemid = cursor.getColumnIndex("itemid");
				int itemtype = cursor.getColumnIndex("itemtype");
				int totalnum = cursor.getColumnIndex("totalnum");
				int actualnum = cursor.getColumnIndex("actualnum");
				int viewcount = cursor.getColumnIndex("viewcount");
				int packageid = cursor.getColumnIndex("packageid");
				int itemscore = cursor.getColumnIndex("itemscore");
				int cid = cursor.getColumnIndex("cid");
				int play = cursor.getColumnIndex("play");
				int download = cursor.getColumnIndex("download");
				int summary = cursor.getColumnIndex("summary");
				int totalcount = cursor.getColumnIndex("totalcount");
				int matchstatus = cursor.getColumnIndex("matchstatus");
				int begintime = cursor.getColumnIndex("begintime");
				int endtime = cursor.getColumnIndex("endtime");
				int albumtype = cursor.getColumnIndex("albumtype");
				int subscribecount = cursor.getColumnIndex("subscribecount");
				int matchid = cursor.getColumnIndex("matchid");
				int updateday = cursor.getColumnIndex("updateday");
				int subtype = cursor.getColumnIndex("subtype");
				int newflag = cursor.getColumnIndex("newflag");
				int rewordscount = cursor.getColumnIndex("rewordscount");

				// The node is filled in the same order as the columns were looked up; getters run
				// on the cursor's current row.
				node = new VideoNode();
				node.id = cursor.getInt(id);
				node.mstrTitle = cursor.getString(title);
				node.duration = cursor.getLong(duration);
				node.description = cursor.getString(description);
				// The thumbnail URI and path are each written to two node fields, so both field
				// names hold the same value.
				node.thumbUrl = node.thumbnailUri = cursor.getString(thumbnailuri);
				node.thumbPath = node.thumbnailPath = cursor.getString(thumbnailpath);
				node.categoryTitle = cursor.getString(cttitle);
				node.uploadTime = cursor.getString(uploadtime);
				node.hd = cursor.getString(hd);
				node.itemType = cursor.getString(itemtype);

				// play and download are read as text and converted with KasUtil.toInt, matching
				// how insertCategoryInfo stored them.
				String strPlay = cursor.getString(play);
				node.play = KasUtil.toInt(strPlay);
				String strDownload = cursor.getString(download);
				node.download = KasUtil.toInt(strDownload);
				// Types "1" and "5" store an album id in itemid, so albumId gets it and itemId is
				// zeroed; every other type, null included, keeps it as itemId with albumId 0.
				if(node.itemType != null && node.itemType.equalsIgnoreCase("1")){
					node.albumId = cursor.getInt(itemid);
					node.itemId = 0;
				}
				else if(node.itemType != null && node.itemType.equalsIgnoreCase("5")){
					node.albumId = cursor.getInt(itemid);
					node.itemId = 0;
				}
				else
				{
					node.itemId = cursor.getInt(itemid);
					node.albumId = 0;
				}
				// the list pages draw the description as dateText and read the type as author and the ids as mAlbumID and mVideoID
				node.dateText = node.description;
				node.author = node.itemType;
				node.mAlbumID = node.albumId;
				node.mVideoID = node.itemId;
				node.totalNum = cursor.getInt(totalnum);
				node.actualNum = cursor.getInt(actualnum);
				node.viewCount = cursor.getInt(viewcount);
				node.packageId = cursor.getInt(packageid);
				node.score = node.itemScore = cursor.getString(itemscore); // the lists read score
				node.cid = cursor.getString(cid);
				node.summary = cursor.getString(summary);
				node.totalCount = cursor.getInt(totalcount);
				// The four source columns hold comma-joined lists written by insertCategoryInfo,
				// one field per source at the same position in each.
				String strSDI = cursor.getString(sdi);
				String strSName = cursor.getString(sourcename);
				String strWUri = cursor.getString(weburi);
				String strUri = cursor.getString(uri);
				String[] arraySdi = null;
				String[] arrayName = null;
				String[] arrayWU = null;
				String[] arrayU = null;
				// 首先把多个源的id取出来，用，分开的，所以，取出来，再用逗号分开
				if(strSDI != null) {
					// The -1 limit keeps trailing empty fields, so "a,," gives three fields, not
					// one; this keeps the four arrays the same length when a source has empty
					// values. If another column has fewer fields than sdi, the index throws and
					// the catch returns null for the node.
					arraySdi = strSDI.split(",", -1);
					arrayName = strSName.split(",", -1);
					arrayWU = strWUri.split(",", -1);
					arrayU = strUri.split(",", -1);
					// The sdi column sets the source count; with two sources, "x,y" makes count 2
					// and two SourceInfo objects.
					int count = arraySdi.length;
					node.sources = new ArrayList<SourceInfo>();
					for(int i = 0; i < count; i++) {
						SourceInfo si = new SourceInfo();
						si.sdi = arraySdi[i];
						si.name = arrayName[i];
						si.webUri = arrayWU[i];
						si.uri = arrayU[i];
						node.sources.add(si);
						// 把第一个sdi作为默认值
						if(i == 0) {
							node.sdi = si.sdi;
							node.sourceName = si.name;
							node.webUri = si.webUri;
							node.uri = si.uri;
						}
					}
					
				}
				// The match fields are always wrapped in a new MatchItem, even when every column
				// in it is null.
				node.albumType = cursor.getString(albumtype);
				node.matchItem = new MatchItem();
				node.matchItem.beginTime = cursor.getString(begintime);
				node.matchItem.endTime = cursor.getString(endtime);
				node.matchItem.status = cursor.getString(matchstatus);
				node.matchItem.subscribeCount = cursor.getString(subscribecount);
				node.matchItem.matchId = cursor.getString(matchid);
				node.updateDay = cursor.getString(updateday);
				//取出 subtype值
				node.subType = cursor.getString(subtype);
				//取出newflag
				node.newFlag = cursor.getString(newflag);
				//取出rewordscount
				node.rewordsCount = cursor.getString(rewordscount);
			}
		} catch (Exception e) {
			// Any failure while mapping the row, such as a missing column, gives null rather than
			// a half-filled node.
			node = null;
		}
		return node;
	}

	@Override
	public VideoNode getVideoNode(int index) {
		// Reads the shared cursor opened by refreshCount, so an index past the last row, a
		// negative index or no cursor gives null.
		if(index >= 0 && currentCursor != null && currentCursor.moveToPosition(index)) {
			return buildVideoNode(currentCursor);
		}
		return null;
	}

	/** BaseVideoManager reads its nodes through getNode. */
	@Override
	public VideoNode getNode(int index) {
		return getVideoNode(index);
	}

	/**
	 * OnlineVideoManager asks with its category id: the rows are those of the current table, reported to
	 * the registered managers under the request id, then the end.
	 */
	@Override
	public int queryNodes(int requestId, String categoryId, int limit) {
		// categoryId and limit are not read here; the rows come from whatever currentTable names
		// when refreshCount runs.
		int count = refreshCount();
		return reportRows(requestId, count);
	}

	/**
	 * 获取下角标为index的频道
	 * @param index
	 * @return
	 */
	public ChannelItem getChannelItem(int index) {
		// Uses the same shared cursor as getVideoNode, so the current table must hold channel item
		// columns or buildChannelItem returns null.
		if(index >= 0 && currentCursor != null && currentCursor.moveToPosition(index)) {
			return buildChannelItem(currentCursor);
		}
		return null;
	}

	@Override
	public int refreshCount() {
		// With no valid current table the old cursor stays as it is and the count is 0.
		if(isTableValid()) {
			if(currentCursor != null) {
				// The previous cursor is closed before it is replaced, so getters never read a
				// cursor over a table that is no longer current.
				currentCursor.close();
				currentCursor = null;
			}
			// Every column and every row of the current table, in storage order; this row order is
			// the index order that the getters use.
			currentCursor = dbHelper.getReadableDatabase().query(currentTable, null, null, null, null, null, null);
			if(currentCursor != null) {
				return currentCursor.getCount();
			}
		}
		return 0;
	}

	/**
	 * Drops every user table in the database, which clears all cached lists, tab tables and item
	 * tables at once.
	 */
	public void dropAllTables() {
		List<String> names = dbHelper.getTableNames(dbHelper.getReadableDatabase());
		List<String> tableNames = new ArrayList<String>();
		for(String s : names) {
			// android_metadata and sqlite_sequence are tables that Android and SQLite keep for
			// themselves, so they are left in place.
			if(s.compareTo("android_metadata") == 0 || s.compareTo("sqlite_sequence") == 0) {

			}
			else {
				tableNames.add(s);
			}
		}
		// Names are gathered into a separate list first, so the drops run over a list that is no
		// longer being filtered.
		for(String s : tableNames) {
			dropTable(s);
		}
		if(tableNames != null) {
			tableNames.clear();
		}
		if(names != null) {
			names.clear();
		}
	}
	
	/**
	 * 插入分类列表
	 * @param cif
	 */
	public void insertCategoryInfo(CategoryInfo cif) {
		// Writes a category's tabs and then its items, all in one transaction, so a SQLException
		// partway through leaves none of the item rows.
		KasLog.debug(TAG, "insertTransaction <-----");
		// A null category or a null item list returns before any table is touched; an empty item
		// list still saves the tabs.
		if (cif == null || cif.items == null) {
			KasLog.error(TAG, "search list is empty");
			KasLog.debug(TAG, "insertTransaction ----->");
			return;
		}
		try {
			dbHelper.getReadableDatabase().beginTransaction();
			// 在插入之前，把subcategory表创建
			String tableName = "subcategory_" + KasUtil.formatHash(cif.id.hashCode());
			insertSubCategories(cif.subCategories, tableName);
			// 把三级分类插入到对应表中
			if(cif.subCategories != null && cif.subCategories.size() > 0) {
				for(SubCategory obj : cif.subCategories) {
					if(obj.sonSubCategories != null && obj.sonSubCategories.size() > 0) {
						insertSonSubCategories(cif.id, obj);
					}
				}
			}
			// Each item becomes one row of currentTable; a column left out of the values is stored
			// as its default.
			for (ItemInfo item : cif.items) {
				// The local thumbnail path is derived from the thumbnail URI and stored next to
				// it.
				String strFilePath = KasUtil.getThumbnailPath(item.thumbnailUri);
				ContentValues value = new ContentValues();
				if (item.title != null) {
					value.put("title", item.title);
				}
				if (item.duration != null) {
					// Duration arrives in seconds and is stored in milliseconds: "90" becomes
					// 90000, which buildVideoNode reads back as a long.
					int nDuration = KasUtil.toInt(item.duration) * 1000;
					value.put("duration", nDuration);
				}
				if (item.description != null) {
					value.put("description", item.description);
				}
				if (item.thumbnailUri != null) {
					value.put("thumbnailuri", item.thumbnailUri);
				}
				if (strFilePath != null) {
					value.put("thumbnailpath", strFilePath);
				}
				// Sources are joined by commas in matching order across four columns: sources (a,
				// w1, u1, n1) and (b, w2, u2, n2) give sdi "a,b", weburi "w1,w2", uri "u1,u2" and
				// sourcename "n1,n2".
				String strSDI = "";
				String strUrl = "";
				String strWebUrl = "";
				String strSourcename = "";
				// With no sources the four columns are left out, so buildVideoNode finds a null
				// sdi and leaves the node's sources null.
				if(item.sources != null && item.sources.size() > 0) {
					int nCount = item.sources.size();
					for(int i  = 0; i < nCount; i++) {
						SourceInfo ss = item.sources.get(i);
						strSDI += ss.sdi;
						strWebUrl += ss.webUri;
						strUrl += ss.uri;
						strSourcename += ss.name;
						if(i != (nCount - 1)) {
							strSDI += ",";
							strWebUrl += ",";
							strUrl += ",";
							strSourcename += ",";
						}
					}
					value.put("sdi", strSDI);
					value.put("sourcename", strSourcename);
					value.put("weburi", strWebUrl);
					value.put("uri", strUrl);
				}
				if (item.itemType != null) {
					value.put("itemtype", item.itemType);
				}
				if (item.itemId != null) {
					value.put("itemid", item.itemId);
				}
				
				if (item.itemScore != null) {
					value.put("itemscore", item.itemScore);
				}
				// packageId is text on the item and is stored as a number with KasUtil.toInt.
				value.put("packageid", KasUtil.toInt(item.packageId));
				value.put("totalnum", item.totalNum);
				value.put("actualnum", item.actualNum);
				value.put("badcount", item.badCount);
				value.put("goodcount", item.goodCount);
				// Every row records the category id, title and total count, so each row carries
				// its category and a list can be labelled from any of its rows.
				value.put("cid", cif.id);
				value.put("play", item.play);
				value.put("download", item.download);
				if (item.summary != null) {
					value.put("summary", item.summary);
				}
				value.put("cttitle", cif.title);
				value.put("totalcount", KasUtil.toInt(cif.totalCount));
				if (item.albumType != null) {
					value.put("albumtype", item.albumType);
				}
				if (item.updateDay != null) {
					value.put("updateday", item.updateDay);
				}
				if (item.newFlag != null) {
					value.put("newflag", item.newFlag);
				}
				if (item.rewordsCount != null) {
					value.put("rewordscount", item.rewordsCount);
				}
				if (item.matchItem != null) {
					if (item.matchItem.beginTime != null) {
						value.put("begintime", item.matchItem.beginTime);
					}
					if (item.matchItem.endTime != null) {
						value.put("endtime", item.matchItem.endTime);
					}
					if (item.matchItem.status != null) {
						value.put("matchstatus", item.matchItem.status);
					}
					if (item.matchItem.subscribeCount != null) {
						value.put("subscribecount", item.matchItem.subscribeCount);
					}
					if (item.matchItem.matchId != null) {
						value.put("matchid", item.matchItem.matchId);
					}
				}
				if (item.subType != null) {
					value.put("subtype", item.subType);
				}
				// Rows go to currentTable, so the caller must select the category's table before
				// calling this.
				dbHelper.getWritableDatabase().insert(currentTable, null, value);
				try {
					// Pauses about a millisecond after each row, so 200 items add at least 200 ms
					// inside the open transaction; an interrupt is only printed and the loop goes
					// on.
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Marked successful only after every row has been inserted without an exception.
			dbHelper.getReadableDatabase().setTransactionSuccessful();
		} catch (SQLException e) {
		} finally {
			// Ending a transaction that was not marked successful rolls it back, which is how a
			// swallowed SQLException undoes the inserts.
			dbHelper.getReadableDatabase().endTransaction();
		}
		KasLog.debug(TAG, "insertTransaction ----->");
	}
	
	/**
	 * 插入二级分类
	 * @param list 二级分类
	 * @param tableName 对应的表名
	 */
	private void insertSubCategories(ArrayList<SubCategory> list, String tableName) {
		// A null or empty list writes nothing and creates no table.
		if (list == null || list.size() == 0) {
			return;
		}
		// The table is created on first use, so a category seen for the first time gets its tab
		// table here.
		if(!isTableExist(tableName)) {
			createTable(tableName);
		}
		for(SubCategory obj : list) {
			ContentValues value = new ContentValues();
			if (obj.name != null) {
				value.put("subctname", obj.name);
			}
			if (obj.icon != null) {
				value.put("subcticon", obj.icon);
			}
			if (obj.id != null) {
				value.put("subctid", obj.id);
			}
			// Upsert keyed on subctid: an existing row with the same id is updated, otherwise a
			// new row is added, so saving the same tabs twice keeps one row each.
			Cursor c = dbHelper.getReadableDatabase().query(tableName, null, "subctid=?", new String[]{obj.id}, null, null, null);
			boolean bFind = (c != null && c.moveToFirst());
			if(c != null) {
				c.close();
			}
			if(bFind) {
				// The update rewrites only the columns present in the values, so a field that is
				// null on the new tab keeps its stored value.
				dbHelper.getWritableDatabase().update(tableName, value, "subctid=?", new String[]{obj.id});
			}
			else {
				dbHelper.getWritableDatabase().insert(tableName, null, value);
			}
		}
	}
	
	/**
	 * 插入三级分类分类
	 * @param categoryId
	 * @param cat
	 */
	private void insertSonSubCategories(String categoryId, SubCategory cat) {
		// Nothing is written when the tab has no child tabs.
		if(cat == null || cat.sonSubCategories == null || cat.sonSubCategories.size() == 0) {
			return ;
		}
		// The table name depends on both the category id and this tab's id, so each second-level
		// tab has its own child table.
		String tableName = getSonTableName(categoryId, cat.id);
		if(!isTableExist(tableName)) {
			createTable(tableName);
		}
		for(SonSubCategory obj : cat.sonSubCategories) {
			ContentValues value = new ContentValues();
			if (obj.name != null) {
				value.put("subctname", obj.name);
			}
			if (obj.id != null) {
				value.put("subctid", obj.id);
			}
			// Same upsert on subctid as insertSubCategories, without an icon column.
			Cursor c = dbHelper.getReadableDatabase().query(tableName, null, "subctid=?", new String[]{obj.id}, null, null, null);
			boolean bFind = (c != null && c.moveToFirst());
			if(c != null) {
				c.close();
			}
			if(bFind) {
				dbHelper.getWritableDatabase().update(tableName, value, "subctid=?", new String[]{obj.id});
			}
			else {
				dbHelper.getWritableDatabase().insert(tableName, null, value);
			}
		}
	}
	
	/**
	 * 获取频道的二级分类
	 * @param channelId
	 * @return
	 */
	public ArrayList<SubCategory> getSubCategories(String channelId) {
		// Returns null, not an empty list, when the id is null, the table is missing, it has no
		// rows, or a read throws.
		if(channelId == null) {
			return null;
		}
		try {
			// Built the same way as in insertCategoryInfo and insertChannelData, so passing the id
			// used when saving finds the same table.
			String tableName = "subcategory_" + KasUtil.formatHash(channelId.hashCode());
			if(isTableExist(tableName)) {
				Cursor cr = dbHelper.getReadableDatabase().query(tableName, null, null, null, null, null, null);
				// getCount and moveToFirst are both checked, so an empty table falls through to
				// close the cursor and return null.
				if (cr != null && cr.getCount() != 0 && cr.moveToFirst()){
					ArrayList<SubCategory> arrayResult = new ArrayList<>();
					do {
						SubCategory item = new SubCategory();
						int index = cr.getColumnIndex("subctid");
						int index1 = cr.getColumnIndex("subctname");
						int index2 = cr.getColumnIndex("subcticon");
						item.id = cr.getString(index);
						item.name = cr.getString(index1);
						item.icon = cr.getString(index2);
						// Each tab loads its own child tabs with a separate query, so a list of n
						// tabs runs n extra queries.
						item.sonSubCategories = getSonSubCategories(channelId, item.id);
						// the list page reads a tab's id as url, its name as title, its sons as children
						item.url = item.id;
						item.title = item.name;
						item.children = item.sonSubCategories;
						arrayResult.add(item);
					} while (cr != null && cr.moveToNext());
					if (cr != null) cr.close();
					return arrayResult;
				}
				if (cr != null) cr.close();
			}
		}catch(Exception e) {
			// Any failure while reading gives null for the whole list rather than the rows read so
			// far.
			return null;
		}
		return null;
	}
	
	/**
	 * 获取二级分类下的三级分类
	 * @param categoryId
	 * @param subctId
	 * @return
	 */
	public ArrayList<SonSubCategory> getSonSubCategories(String categoryId, String subctId) {
		// Both ids are needed to build the table name; either being null returns null before
		// getSonTableName, which needs both.
		if(categoryId == null || subctId == null) {
			return null;
		}
		try {
			// A pair of ids that was never saved gives a table name that does not exist yet, so
			// the result is null.
			String tableName = getSonTableName(categoryId, subctId);
			if(isTableExist(tableName)) {
				Cursor cr = dbHelper.getReadableDatabase().query(tableName, null, null, null, null, null, null);
				// As with the tabs, an empty table gives null rather than an empty list.
				if (cr != null && cr.getCount() != 0 && cr.moveToFirst()) {
					ArrayList<SonSubCategory> arrayResult = new ArrayList<>();
					do {
						SonSubCategory item = new SonSubCategory();
						int index = cr.getColumnIndex("subctid");
						int index1 = cr.getColumnIndex("subctname");
						item.id = cr.getString(index);
						item.name = cr.getString(index1);
						item.url = item.id;
						item.title = item.name;
						arrayResult.add(item);
					} while (cr != null && cr.moveToNext());
					if (cr != null) cr.close();
					return arrayResult;
				}
				if (cr != null) cr.close();
			}
		} catch(Exception e) {
			return null;
		}
		return null;
	}
	
	/**
	 * 插入一级频道的数据，包括二级部分，和对应的item列表
	 * @param data
	 */
	public synchronized void insertChannelData(ChannelData data) {
		KasLog.info(TAG, "[insertTransaction]");
		// A null argument is logged and nothing is written.
		if(data == null) {
			KasLog.error(TAG, "invalid param");
			return;
		}
		// Tabs and items are written in one transaction, so an exception from any insert rolls all
		// of them back and is passed on to the caller.
		dbHelper.getReadableDatabase().beginTransaction();
		try {
		// 把二级分类数据插入，如果有
		String subCatTable  = "subcategory_" + KasUtil.formatHash(data.typeId.hashCode());
		insertSubCategories(data.subCategories, subCatTable);
		// 把数据插入到对应的表里
		String tableName = getCategoryItemTableName(data.typeId, data.channelId);
		// The table is created on first use; later calls add rows to it, so earlier rows stay.
		if(!isTableExist(tableName)) {
			createTable(tableName);
		}

		// 插入对应的各个item
		ArrayList<ChannelItem> items = data.items;
		// An empty or null item list still commits the tab changes.
		if(items != null && items.size() > 0) {
			for(ChannelItem item : items) {
				// 插入到表中
				insertChannelItem(item, tableName);
			}
		}
		//事务提交
		dbHelper.getReadableDatabase().setTransactionSuccessful();
		} finally {
		// Ends the transaction on every path; without the success mark above it is rolled back.
		dbHelper.getReadableDatabase().endTransaction();
		}
	}
	
	/**
	 * 插入一条channeItem对象到数据库中
	 * @param item
	 * @param tableName
	 */
	private void insertChannelItem(ChannelItem item, String tableName) {
		// Goes through insert, which returns -1 on a failed row and does not throw, so a failed
		// row does not undo the others.
		ContentValues values = toContentValues(item);
		dbHelper.getReadableDatabase().insert(tableName, null, values);
	}
	
	private ContentValues toContentValues(ChannelItem item) {
		ContentValues values = new ContentValues();
		// item.id is stored as itemid, and buildChannelItem reads that column back into itemId.
		values.put("itemid", item.id);
		values.put("itemtitle", item.title);
		values.put("desc", item.desc);
		// The download breakpoint is stored in the breakpoint column and read back as
		// item.breakpoint, which getLastBreakpoint returns.
		values.put("breakpoint", item.downBreakpoint);
		// item的topic信息
		values.put("topiccover", item.topic.cover);
		values.put("topicdesc", item.topic.desc);
		values.put("topicid", item.topic.id);
		// The published time is stored as text and parsed back with KasUtil.toLong into
		// topic.time.
		values.put("topictime", String.valueOf(item.topic.publishedTime));
		values.put("topictitle", item.topic.title);
		values.put("topicperiod", item.topic.period);
		values.put("topictimelinecount", item.topic.timelineCount);
		values.put("upcount", item.topic.upCount);
		values.put("downcount", item.topic.downCount);
		values.put("topicplaycount", item.topic.playCount);
		values.put("itemcount", item.itemCount);
		values.put("commentcount", item.commentCount);
		values.put("logo", item.logo);
		values.put("totalperiod", item.totalPeriod);
		values.put("type", item.type);
		values.put("subscribecount", item.subscribeCount);
		values.put("playcount", item.playCount);
		return values;
	}
	
	/**
	 * 获取表中的最后一条item的BP
	 * @return
	 */
	public String getLastBreakpoint() {
		// Returns null when the table is not valid, when it is empty, or when the last row lacks a
		// channel item column.
		String bp = null;
		if(isTableValid()) {
			// Opens its own cursor, so the shared currentCursor and its position stay untouched.
			Cursor cursor = dbHelper.getReadableDatabase().query(currentTable, null, null, null, null, null, null);
			// The last row in storage order is taken as the most recently inserted item.
			if(cursor != null && cursor.moveToLast()) {
				ChannelItem item = buildChannelItem(cursor);
				if(item != null) {
					bp = item.breakpoint;
				}
			}
			// This cursor is closed here because nothing else holds it.
			if(cursor != null) cursor.close();
		}
		return bp;
	}
	
	private ChannelItem buildChannelItem(Cursor cursor) {
		ChannelItem item = null;
		// A null cursor is logged and gives null.
		if(cursor == null){
			KasLog.info(TAG, "[buildNode] illegal parameter");
		}
		else{
			try {
			    // getColumnIndexOrThrow throws IllegalArgumentException for a missing column,
			    // which the catch below turns into a null item, so a table without channel item
			    // columns yields null.
			    int itemid = cursor.getColumnIndexOrThrow("itemid");
			    int itemtitle = cursor.getColumnIndexOrThrow("itemtitle");
			    int desc = cursor.getColumnIndexOrThrow("desc");
			    int breakpoint = cursor.getColumnIndexOrThrow("breakpoint");
			    int topiccover = cursor.getColumnIndexOrThrow("topiccover");
			    int topicdesc = cursor.getColumnIndexOrThrow("topicdesc");
			    int topicid = cursor.getColumnIndexOrThrow("topicid");
			    int topictime = cursor.getColumnIndexOrThrow("topictime");
			    int topictitle = cursor.getColumnIndexOrThrow("topictitle");
			    int commentcount = cursor.getColumnIndexOrThrow("commentcount");
			    int itemcount = cursor.getColumnIndexOrThrow("itemcount");
			    int totalperiod = cursor.getColumnIndexOrThrow("totalperiod");
			    int logo = cursor.getColumnIndexOrThrow("logo");
			    int topicperiod = cursor.getColumnIndexOrThrow("topicperiod");
			    int topictimelinecount = cursor.getColumnIndexOrThrow("topictimelinecount");
			    // upcount alone is looked up with getColumnIndex, which returns -1 for a missing
			    // column instead of throwing.
			    int upcount = cursor.getColumnIndex("upcount");
			    int downcount = cursor.getColumnIndexOrThrow("downcount");
			    int topicplaycount = cursor.getColumnIndexOrThrow("topicplaycount");
			    int type = cursor.getColumnIndexOrThrow("type");
			    int subscribecount = cursor.getColumnIndexOrThrow("subscribecount");
			    int playcount = cursor.getColumnIndexOrThrow("playcount");

			    // The topic fields are set on item.topic right after construction, so the
			    // constructor must create that topic.
			    item = new ChannelItem();
				item.itemId = cursor.getString(itemid);
				item.title = cursor.getString(itemtitle);
				item.desc = cursor.getString(desc);
				// Read back from the column that toContentValues fills from downBreakpoint.
				item.breakpoint = cursor.getString(breakpoint);
				item.topic.cover = cursor.getString(topiccover);
				item.topic.desc = cursor.getString(topicdesc);
				item.topic.id = cursor.getString(topicid);
				// The stored text is turned back into a long; the conversion is done by
				// KasUtil.toLong.
				String toptime = cursor.getString(topictime);
				long time = KasUtil.toLong(toptime);
				item.topic.time = time;
				item.topic.title = cursor.getString(topictitle);
                item.topic.period = cursor.getString(topicperiod);
                item.topic.commentCount = item.topic.timelineCount = cursor.getString(topictimelinecount); // the channel list's rows read the count of its comments as commentCount
                item.topic.downCount = cursor.getString(downcount);
                item.topic.upCount = cursor.getString(upcount);
                item.topic.playCount = cursor.getString(topicplaycount);
				item.commentCount = cursor.getString(commentcount);
				item.itemCount = cursor.getInt(itemcount);
				item.totalPeriod = cursor.getString(totalperiod);
				item.logo = cursor.getString(logo);
                item.type = cursor.getString(type);
                item.playCount = cursor.getString(playcount);
                item.subscribeCount = cursor.getString(subscribecount);
			} catch (IllegalArgumentException e) {
				// Only a missing column is caught here; other exceptions from the reads reach the
				// caller.
				item = null;
			}
		}
		return item;
	}

	/**
	 * 根据依次频道ID和二级频道ID制定数据表的名称
	 * @param categoryID
	 * @param subCategoryID
	 * @param subsubid
	 * @return
	 */
	public static String getTableName(String categoryID, String subCategoryID, String subsubid) {
		// Returns a table name built from up to three ids; an unset category always maps to the
		// default table whatever the other ids are.
		String tableName = null;
		// Both null and "" give "table_online__default".
		if(categoryID == null || categoryID.length() <= 0) {
			tableName = "table_online__default";
		}
		else {
			// Each non-null id adds its formatted hash, so the name grows with the number of ids
			// given.
			tableName = "table_online_" + KasUtil.formatHash(categoryID.hashCode());
			// A null part is skipped, not marked, so ("c", null, "s") and ("c", "s", null) both
			// append formatHash of "s".hashCode() and give the same name.
			if (subCategoryID != null) {
				tableName = tableName + KasUtil.formatHash(subCategoryID.hashCode());
			}
			if(subsubid != null) {
				tableName = tableName + KasUtil.formatHash(subsubid.hashCode());
			}
		}
		// Logs the category id together with the name it produced.
		KasLog.debug(TAG, "formTableName cid=" + categoryID + "  tablename=" + tableName);
		return tableName;
	}
	
	public static String getSonTableName(String cid, String sonSubCid) {
		// Both ids must be non-null, since hashCode is called on each. "ab".hashCode() is 97*31+98
		// = 3105, so getSonTableName("ab", "ab") returns "sonsubcategory_3105_3105".
		int hashFirst = Math.abs(cid.hashCode());
		int hashSecond = Math.abs(sonSubCid.hashCode());
		return "sonsubcategory_" + hashFirst + "_" + hashSecond;
	}
	
	/**
	 * 获取对应的在线频道对应的表名
	 * @param categoryID
	 * @param subsubid
	 * @return
	 */
	public static String getCategoryItemTableName(String categoryID, String subsubid) {
		// Same rules as getTableName with a different prefix and no middle id; null or "" gives
		// "newcategoryitem__default".
		String tableName = null;
		if(categoryID == null || categoryID.length() <= 0) {
			tableName = "newcategoryitem__default";
		}
		else {
			// A null second id leaves only the category hash, so every channel of a type without a
			// channel id shares one table.
			tableName = "newcategoryitem_" + KasUtil.formatHash(categoryID.hashCode());
			if(subsubid != null) {
				tableName = tableName + KasUtil.formatHash(subsubid.hashCode());
			}
		}
		return tableName;
	}
}
