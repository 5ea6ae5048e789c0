/*
 * Stores channel lists, category lists and billboard data in SQLite through the helper
 * SQLite_Channel, with one table per category, user or billboard, named by the static builders
 * lower down. Writers such as insertTransaction and insertBillboardTransaction open a transaction,
 * create each target table on first use, and upsert rows through upsertItem, insertSubCategories
 * or insertCategories. Readers such as fillBillboard, loadBillboards and getCategoryTree rebuild
 * the same table names from the same ids and map rows back through buildItem or the category
 * readers. A write and a later read meet only when both pass the same ids, because each name
 * embeds those ids or their hash codes. getItemAt, getLastBreakpoint and getSectionIndexes work on
 * the inherited cursor and tableName fields rather than on arguments.
 */
package com.jalvebex.video.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.datastruct.Billboard;
import com.jalvebex.video.datastruct.Category;
import com.jalvebex.video.datastruct.ChannelData;
import com.jalvebex.video.datastruct.ChannelItem;
import com.jalvebex.video.datastruct.MainBillboardFlow;
import com.jalvebex.video.datastruct.SonSubCategory;
import com.jalvebex.video.datastruct.SubCategory;
import com.jalvebex.video.interfaces.IVideoCallback;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DBManager_Channel extends DBManager_Base
{
	/**
	 * Typed as the base class; the first getInstance call creates it and later calls reuse it.
	 */
	private static DBManager_Base instance = null;

	public static DBManager_Base getInstance()
	{
		if (instance == null)
		{
			instance = new DBManager_Channel();
		}
		return instance;
	}

	public DBManager_Channel()
	{
		// If a cache map is already set, it is emptied and then replaced, so this manager starts
		// with no cached entries.
		if (cache != null)
		{
			cache.clear();
			cache = null;
		}
		cache = new HashMap<>();
		// The helper opens against the application held by KasConfigManager; the queries and
		// transactions below go through it.
		dbHelper = new SQLite_Channel(KasConfigManager.application);
	}

	/**
	 * Insert Channel Data
	 * 
	 * @param data
	 */
	public synchronized void insertTransaction(ChannelData data)
	{
		// All writes below run in one transaction and become visible together. Categories go to
		// the fixed "category" table, hot categories to the subcategory table for data.name, and
		// items to the ctitem table for category and catalog. A null data writes nothing.
		KasLog.info("DBManager_Channel", "[insertTransaction]");
		if (data == null)
		{
			KasLog.error("DBManager_Channel", "invalid param");
			return;
		}

		// insertSubCategories, called next with the fixed category table, creates that table even
		// when data.subCategories is null or empty, so the table exists after any non-null call.
		dbHelper.getReadableDatabase().beginTransaction();

		// 1.insert and update categories
		insertSubCategories(data.subCategories, "category");
		// Hot categories are keyed by data.name, so they land in the subcategory table that
		// getSubCategories reads for that same id.
		if (data.hotCategories != null && data.hotCategories.size() > 0)
		{
			String name = subCategoryTableName(data.name);
			insertSubCategories(data.hotCategories, name);
		}

		// 2.insert and update channel items
		String tableName = channelItemTableName(data.category, data.catalog);
		// The item table is created before the loop, so an empty items list still leaves the table
		// in place for later reads.
		if (!tableExists(tableName))
			createTable(tableName);
		ArrayList<ChannelItem> items = data.items;
		if (items != null && items.size() > 0)
		{
			for (ChannelItem item : items)
			{
				upsertItem(item, tableName);
			}
		}

		dbHelper.getReadableDatabase().setTransactionSuccessful();
		dbHelper.getReadableDatabase().endTransaction();
	}

	/**
	 * insertMyChannelTransaction my channels
	 * 
	 * @param myChannels
	 * @param name
	 */
	public synchronized void insertMyChannelTransaction(
			ArrayList<ChannelItem> myChannels, String name)
	{
		KasLog.info("DBManager_Channel", "[insertMyChannelTransaction]");
		// A null or empty list returns before any transaction or table is touched, so an existing
		// mychannel table keeps its rows.
		if (myChannels == null || myChannels.size() == 0)
		{
			KasLog.error("DBManager_Channel", "invalid param");
			return;
		}
		dbHelper.getReadableDatabase().beginTransaction();
		// A null, empty or "-1" name maps to mychannel_1444, the absolute hashCode of "-1", so all
		// three share one table.
		String tableName = myChannelTableName(name);
		if (!tableExists(tableName))
			createTable(tableName);
		if (myChannels != null && myChannels.size() > 0)
		{
			for (ChannelItem item : myChannels)
			{
				upsertItem(item, tableName);
			}
		}
		dbHelper.getReadableDatabase().setTransactionSuccessful();
		dbHelper.getReadableDatabase().endTransaction();
	}

	/**
	 * insertSubscribeChannelTransaction
	 * 
	 * @param channels
	 * @param uid
	 */
	public synchronized void insertSubscribeChannelTransaction(
			ArrayList<ChannelItem> channels, String uid)
	{
		KasLog.info("DBManager_Channel",
				"[insertSubscribeChannelTransaction]");
		if (channels == null || channels.size() == 0)
		{
			KasLog.error("DBManager_Channel", "invalid param");
			return;
		}
		dbHelper.getReadableDatabase().beginTransaction();
		// subscribeChannelTableName returns null for a null or empty uid, so this method expects a
		// non-empty uid.
		String tableName = subscribeChannelTableName(uid);
		if (!tableExists(tableName))
			createTable(tableName);
		if (channels != null && channels.size() > 0)
		{
			for (ChannelItem item : channels)
			{
				upsertItem(item, tableName);
			}
		}
		dbHelper.getReadableDatabase().setTransactionSuccessful();
		dbHelper.getReadableDatabase().endTransaction();
	}

	/**
	 * Insert MainBillboard MainBillboard
	 * 
	 * @param mainbillboard
	 * @param subcategoryid
	 * @param subcategorytitle
	 */
	public synchronized void insertMainBillboardTransaction(
			ArrayList<Billboard> mainbillboard, String subcategoryid,
			String subcategorytitle, ArrayList<MainBillboardFlow> mainflows)
	{
		KasLog.info("DBManager_Channel", "[insertMainBillboardTransaction]");
		// With no billboards the method returns early, so mainflows is not written either, even
		// when it has entries.
		if (mainbillboard == null || mainbillboard.size() == 0)
		{
			return;
		}
		dbHelper.getReadableDatabase().beginTransaction();

		for (Billboard mBillboard : mainbillboard)
		{
			// pick the subcategory id and title for the table names
			String Subcategoryid = "";
			String Subcategorytitle = "";
			// A non-empty subcategoryid from the caller names the tables of every billboard in the
			// list. Otherwise each billboard uses its first category's count as the id and that
			// category's getId() as the title. When neither is present, both stay empty strings.
			if (subcategoryid != null && subcategoryid.length() != 0)
			{
				Subcategoryid = subcategoryid;
				Subcategorytitle = subcategorytitle;
			}
			else if (mBillboard.subCategories != null
					&& mBillboard.subCategories.size() > 0)
			{
				Category category = mBillboard.subCategories.get(0);
				Subcategoryid = category.count;
				Subcategorytitle = category.getId();
			}
			// 1.insert mBillboard's channel items
			if (mBillboard.channelItems != null
					&& mBillboard.channelItems.size() > 0)
			{
				// loadBillboards reads these rows back with the flow image and the first stored
				// category id, so they are found only when those equal the id and title used here.
				String tableName = mainBillboardTableName(Subcategoryid,
						Subcategorytitle);
				if (!tableExists(tableName))
				{
					createTable(tableName);
				}
				for (ChannelItem item : mBillboard.channelItems)
				{
					upsertItem(item, tableName);
				}
			}

			// 2.insert mBillboard's Subcategory
			if (mBillboard.subCategories != null
					&& mBillboard.subCategories.size() > 0)
			{
				// getBillboardCategories reads this mainsubcategory_ table back; each category's
				// count is kept in its type column.
				String tablename = mainSubCategoryTableName(Subcategoryid);
				insertCategories(tablename, mBillboard.subCategories);
			}
		}

		// insert mainflows
		if (mainflows != null && mainflows.size() > 0)
		{
			// Each flow is keyed by its image, stored in the categoryid column with the title in
			// categorytitle, and getMainBillboardFlows maps them back the same way. A row that
			// already has that image is updated; otherwise a new row is inserted.
			if (!tableExists("mainbillboardflow"))
				createTable("mainbillboardflow");

			for (MainBillboardFlow mMFlow : mainflows)
			{
				ContentValues initialValues = new ContentValues();
				initialValues.put("categoryid", mMFlow.image);
				initialValues.put("categorytitle", mMFlow.title);
				// query if already exists
				boolean exist = false;
				String strSql = "categoryid=?";
				Cursor cursor = dbHelper
						.getReadableDatabase()
						.query("mainbillboardflow",
								null,
								strSql,
								new String[] { mMFlow.image },
								null, null, null);
				if (cursor != null && cursor.moveToFirst())
				{
					exist = true;
				}
				if (cursor != null)
					cursor.close();
				if (exist)
				{
					// update
					dbHelper.getReadableDatabase().update(
							"mainbillboardflow",
							initialValues,
							strSql,
							new String[] { mMFlow.image });
				}
				else
				{
					// insert
					dbHelper.getReadableDatabase().insert(
							"mainbillboardflow", null, initialValues);
				}

			}

		}

		dbHelper.getReadableDatabase().setTransactionSuccessful();
		dbHelper.getReadableDatabase().endTransaction();
	}

	/**
	 * Upserts each Category keyed on categoryid and stores count in the type column, so
	 * queryCategories can restore it. It opens no transaction of its own and runs inside the
	 * caller's. catarray must be non-null.
	 */
	private void insertCategories(String tablename, ArrayList<Category> catarray)
	{
		if (!tableExists(tablename))
			createTable(tablename);

		for (Category cat : catarray)
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put("categoryid", cat.getId());
			initialValues.put("categorytitle", cat.getTitle());
			initialValues.put("type", cat.count);
			// query if already exists
			boolean exist = false;
			String[] selectionArgs = { cat.getId() };
			String strSql = "categoryid=?";
			Cursor cursor = dbHelper.getReadableDatabase().query(tablename,
					null, strSql, selectionArgs, null, null, null);
			if (cursor != null && cursor.moveToFirst())
			{
				exist = true;
			}
			if (cursor != null)
				cursor.close();
			if (exist)
			{
				// update
				dbHelper.getReadableDatabase().update(tablename, initialValues,
						strSql, selectionArgs);
			}
			else
			{
				// insert
				dbHelper.getReadableDatabase().insert(tablename,
						null, initialValues);
			}
		}
	}

	/**
	 * Stores one billboard as three levels of tables: categories under billboardCategoryTableName,
	 * sub categories under billboardSubCategoryTableName with the sub category id, and items under
	 * billboardTableName with the row id as well. An empty sub category id defaults to the first
	 * category's id and an empty row id to the first sub category's id. fillBillboard applies the
	 * same defaults when reading, so both sides pick the same tables. billboard,
	 * billboard.categories and billboard.subCategories must be non-null.
	 */
	public synchronized void insertBillboardTransaction(Billboard billboard,
			String subcategoryid, String billboardsubcategoryid,
			String billboardrowid)
	{
		KasLog.info("DBManager_Channel", "[insertBillboardTransaction]");
		dbHelper.getReadableDatabase().beginTransaction();

		String name = billboardCategoryTableName(subcategoryid);
		insertCategories(name, billboard.categories);

		// billboard.sub
		if (billboardsubcategoryid == null
				|| billboardsubcategoryid.length() == 0)
		{
			if (billboard.categories != null && billboard.categories.size() > 0)
			{
				billboardsubcategoryid = billboard.categories.get(0).getId();
			}
		}

		String tableName = billboardSubCategoryTableName(subcategoryid,
				billboardsubcategoryid);
		insertCategories(tableName, billboard.subCategories);

		// insert billboard items
		if (billboardrowid == null || billboardrowid.length() == 0)
		{
			if (billboard.subCategories != null
					&& billboard.subCategories.size() > 0)
			{
				billboardrowid = billboard.subCategories.get(0).getId();
			}
		}
		tableName = billboardTableName(subcategoryid, billboardsubcategoryid,
				billboardrowid);
		if (!tableExists(tableName))
			createTable(tableName);

		// The item table is emptied first, so after the commit it holds exactly
		// billboard.channelItems. Items dropped from the billboard do not linger here, unlike in
		// the upsert-only tables.
		clearTable(tableName);
		if (billboard.channelItems != null && billboard.channelItems.size() > 0)
		{
			for (ChannelItem item : billboard.channelItems)
			{
				upsertItem(item, tableName);
			}
		}

		dbHelper.getReadableDatabase().setTransactionSuccessful();
		dbHelper.getReadableDatabase().endTransaction();
	}

	/**
	 * upsert
	 * 
	 * @param item
	 * @param tableName
	 */
	private void upsertItem(ChannelItem item, String tableName)
	{
		ContentValues values = buildContentValues(item);

		String strSql = "itemid=?";
		String[] selectionArgs = new String[] { item.id };

		// With a non-empty type, the match key is itemid plus type, so the same id stored with
		// types "1" and "2" gives two rows. Without a type, any row with that itemid matches and
		// is overwritten.
		if (item.type != null && item.type.length() > 0)
		{
			strSql = "itemid=? AND type=?";
			selectionArgs = new String[] { item.id, item.type };
		}
		// if exist,update it ;else insert it
		boolean exist = false;
		// The existence check runs as its own query, and its cursor is closed before the update or
		// insert, so each item costs one extra read.
		Cursor cursor_tmp = dbHelper.getReadableDatabase().query(tableName,
				null, strSql, selectionArgs, null, null, null);

		if (cursor_tmp != null && cursor_tmp.moveToFirst())
		{
			exist = true;
		}
		if (cursor_tmp != null)
			cursor_tmp.close();
		if (exist)
		{
			dbHelper.getReadableDatabase().update(tableName, values, strSql,
					selectionArgs);
		}
		else
		{
			dbHelper.getReadableDatabase().insert(tableName, null, values);
		}
	}

	private ContentValues buildContentValues(ChannelItem item)
	{
		// item.topic must be non-null because every topic field is read without a check. type,
		// topicshareurl and isupdated are put only when non-null, so an update leaves those
		// columns as they were and an insert leaves them to the column defaults.
		ContentValues values = new ContentValues();
		values.put("itemid", item.id);
		values.put("itemtitle", item.title);
		values.put("desc", item.desc);
		values.put("breakpoint", item.breakpoint);
		values.put("background", item.background);
		values.put("topiccover", item.topic.cover);
		values.put("topicdesc", item.topic.desc);
		values.put("topicid", item.topic.id);
		// publishedTime is stored as its decimal string; buildItem parses it back with
		// KasUtil.stringToLong.
		values.put("topictime", String.valueOf(item.topic.publishedTime));
		values.put("topictitle", item.topic.title);
		values.put("topicperiod", item.topic.period);
		values.put("topictimelinecount", item.topic.timelineCount);
		values.put("upcount", item.topic.upCount);
		values.put("downcount", item.topic.downCount);
		values.put("sharecount", item.topic.shareCount);
		values.put("itemcount", item.itemCount);
		if (item.type != null)
			values.put("type", item.type);
		values.put("commentcount", item.commentCount);
		values.put("logo", item.logo);
		values.put("totalperiod", item.totalPeriod);
		if (item.topic.shareUrl != null)
			values.put("topicshareurl", item.topic.shareUrl);
		if (item.isUpdated != null)
			values.put("isupdated", item.isUpdated);
		return values;
	}

	/**
	 * Insert Categories
	 * 
	 * @param subCategories
	 * @param tableName
	 */
	public void insertSubCategories(ArrayList<SubCategory> subCategories,
			String tableName)
	{
		// The table is created before the empty check, so a null or empty list still leaves an
		// empty table behind.
		if (!tableExists(tableName))
			createTable(tableName);

		if (subCategories == null || subCategories.size() <= 0)
			return;
		for (SubCategory subCat : subCategories)
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put("categoryid", subCat.id);
			initialValues.put("categorytitle", subCat.title);
			// query if already exists
			boolean exist = false;
			String id = subCat.id;
			String strSql = "categoryid=?";
			Cursor cursor = dbHelper.getReadableDatabase().query(tableName,
					null, strSql, new String[] { id }, null, null, null);
			if (cursor != null && cursor.moveToFirst())
			{
				exist = true;
			}
			if (cursor != null)
				cursor.close();
			if (exist)
			{
				// update
				dbHelper.getReadableDatabase().update(tableName, initialValues,
						strSql, new String[] { id });
			}
			else
			{
				// insert
				dbHelper.getReadableDatabase().insert(tableName,
						null, initialValues);
			}
		}
	}

	public ChannelItem getChannelItem(int location)
	{
		return getItemAt(location);
	}

	public ChannelItem getItemAt(int location)
	{
		// Reads the inherited cursor. The result is null for a negative location, no cursor, a
		// position past the last row (moveToPosition then returns false), or a row missing a
		// column that buildItem needs.
		if (location >= 0 && cursor != null && cursor.moveToPosition(location))
		{
			return buildItem(cursor);
		}
		return null;
	}

	/**
	 * Reads the current table for a UI manager, then reports each row's position to the registered
	 * callbacks under the request id, and the end, as the other managers' databases do.
	 */
	@Override
	public int query(int requestId, String where, int limit)
	{
		int count = super.query(requestId, where, limit);
		return reportRows(requestId, count);
	}

	/**
	 * buildNode
	 * 
	 * @param result
	 * @return
	 */
	private ChannelItem buildItem(Cursor result)
	{
		if (result == null)
		{
			KasLog.info("DBManager_Channel", "[buildNode] illegal parameter");
			return null;
		}
		ChannelItem item = null;
		// getColumnIndexOrThrow throws IllegalArgumentException when the row lacks a column, such
		// as a row from a category table; the catch turns that into a null item.
		try
		{
			int id_id = result.getColumnIndexOrThrow("itemid");
			int id_itemtitle = result.getColumnIndexOrThrow("itemtitle");
			int id_description = result.getColumnIndexOrThrow("desc");
			int id_breakpoint = result.getColumnIndexOrThrow("breakpoint");
			int id_coverurl = result.getColumnIndexOrThrow("topiccover");
			int id_topicdesc = result.getColumnIndexOrThrow("topicdesc");
			int id_topicid = result.getColumnIndexOrThrow("topicid");
			int id_topictime = result.getColumnIndexOrThrow("topictime");
			int id_topictitle = result.getColumnIndexOrThrow("topictitle");
			int id_type = result.getColumnIndexOrThrow("type");
			int id_commentcount = result.getColumnIndexOrThrow("commentcount");
			int id_itemcount = result.getColumnIndexOrThrow("itemcount");
			int id_totalperiod = result.getColumnIndexOrThrow("totalperiod");
			int id_logo = result.getColumnIndexOrThrow("logo");
			int id_bkgroundurl = result.getColumnIndexOrThrow("background");

			int id_topicperiod = result.getColumnIndexOrThrow("topicperiod");
			int id_topicTimelineCount = result
					.getColumnIndexOrThrow("topictimelinecount");
			int id_topicShareUrl = result
					.getColumnIndexOrThrow("topicshareurl");
			// upcount is looked up with getColumnIndex, which returns -1 instead of throwing when
			// the column is missing.
			int id_topicUpCount = result.getColumnIndex("upcount");
			int id_topicDownCount = result
					.getColumnIndexOrThrow("downcount");
			int id_topicShareCount = result
					.getColumnIndexOrThrow("sharecount");

			int id_ItemUpdate = result.getColumnIndexOrThrow("isupdated");
			// Every column index is resolved before the item is created, so a missing column
			// yields null rather than a half-filled item.
			item = new ChannelItem();
			item.id = result.getString(id_id);
			// the followed channels' list shows a channel by name and icon
			item.name = item.title = result.getString(id_itemtitle);
			item.desc = result.getString(id_description);
			item.breakpoint = result.getString(id_breakpoint);
			item.topic.cover = result.getString(id_coverurl);
			item.topic.desc = result.getString(id_topicdesc);
			item.topic.id = result.getString(id_topicid);
			item.topic.publishedTime = KasUtil.stringToLong(result.getString(id_topictime));
			item.topic.title = result.getString(id_topictitle);

			item.topic.period = result.getString(id_topicperiod);
			item.topic.commentCount = item.topic.timelineCount = result.getString(id_topicTimelineCount); // the channel search's rows read the count of its comments as commentCount
			item.topic.shareUrl = result.getString(id_topicShareUrl);
			item.topic.downCount = result.getString(id_topicDownCount);
			item.topic.upCount = result.getString(id_topicUpCount);
			item.topic.shareCount =result.getString(id_topicShareCount); 
			
			item.type = result.getString(id_type);
			item.commentCount = result.getString(id_commentcount);
			// the list's total, which ChannelManager reads as miTotalCount
			item.itemCount = item.miTotalCount = result.getInt(id_itemcount);
			item.totalPeriod = result.getString(id_totalperiod);
			item.iconUrl = item.logo = result.getString(id_logo);
			item.background = result.getString(id_bkgroundurl);
			item.isUpdated = result.getString(id_ItemUpdate);
		}
		catch (IllegalArgumentException e)
		{
			item = null;
		}
		return item;
	}

	// ////////////////////////////////////////////////Statics
	// Tool//////////////////////////////////////////////////
	/**
	 * Get SubCategory TableName with ParentID
	 */
	public static String subCategoryTableName(String parentid)
	{
		// Ids that KasUtil.stringToInt turns into a non-negative value are appended as they are.
		// Any other id is replaced by the absolute value of its hashCode.
		String tableName = "subcategory_";
		if (KasUtil.stringToInt(parentid) < 0)
		{
			tableName += Math.abs(parentid.hashCode());
		}
		else
		{
			tableName += parentid;
		}
		return tableName;
	}

	public static String channelItemTableName(String name, String pulldown)
	{
		// Builds ctitem_ followed by the name part, plus an underscore and the pulldown part when
		// pulldown is non-empty. Each part follows the same numeric-or-hashed rule as
		// subCategoryTableName, so a null or empty pulldown gives the same table as the name
		// alone.
		String tableName = "ctitem_";
		if (KasUtil.stringToInt(name) < 0)
		{
			tableName += Math.abs(name.hashCode());
		}
		else
		{
			tableName += name;
		}

		if (pulldown != null && pulldown.length() > 0)
		{
			if (KasUtil.stringToInt(pulldown) < 0)
			{
				tableName += "_" + Math.abs(pulldown.hashCode());
			}
			else
			{
				tableName += "_" + pulldown;
			}
		}
		return tableName;
	}

	public static String myChannelTableName(String name)
	{
		String tableName = "mychannel_";
		// "-1".hashCode() is 45 * 31 + 49 = 1444, so the fallback name is mychannel_1444.
		if (name != null && name.length() > 0 && !name.equals("-1"))
			tableName += tableNamePart(name);
		else
			tableName += Math.abs("-1".hashCode());
		return tableName;
	}

	public static String subscribeChannelTableName(String uid)
	{
		String tableName = null;
		// Returns null for a null or empty uid; any other uid goes through tableNamePart.
		if (uid != null && uid.length() > 0)
			tableName = "subscribechannel_" + tableNamePart(uid);
		return tableName;
	}

	private static String tableNamePart(String value)
	{
		// A value made only of ASCII letters, digits and underscores, such as user_7, goes into
		// the name unchanged. Any other value, such as one with a hyphen or an at sign, is
		// replaced by the absolute value of its hashCode.
		if (value.matches("[A-Za-z0-9_]+"))
			return value;
		return String.valueOf(Math.abs(value.hashCode()));
	}

	/**
	 * static function to get the billboardTableName
	 * 
	 * @param subcategoryid
	 * @param billboardcategoryid
	 * @return
	 */
	public static String billboardTableName(String subcategoryid,
			String billboardcategoryid, String billboardrowid)
	{
		// Returns null when subcategoryid is null or empty. The first part goes through
		// tableNamePart, while the category and row parts are always hashed and each is skipped
		// only when null. So (sub, null, null) gives billboard_ plus the sub part, which is the
		// table fillBillboard's fast path reads.
		String tableName = null;
		if (subcategoryid != null && subcategoryid.length() > 0)
		{
			tableName = "billboard_" + tableNamePart(subcategoryid);
			if (billboardcategoryid != null)
			{
				tableName += "_" + Math.abs(billboardcategoryid.hashCode());
			}
			if (billboardrowid != null)
			{
				tableName += "_" + Math.abs(billboardrowid.hashCode());
			}
		}
		return tableName;
	}

	public static String billboardCategoryTableName(String subcategoryid)
	{
		// Unlike subCategoryTableName, the id is always hashed, even when numeric: "12" has
		// hashCode 49 * 31 + 50 = 1569, giving billboardcategory_1569. A null id gives the bare
		// prefix.
		String tableName = "billboardcategory_";
		if (subcategoryid != null)
		{
			tableName = "billboardcategory_"
					+ Math.abs(subcategoryid.hashCode());
		}
		return tableName;
	}

	public static String billboardSubCategoryTableName(String subcategoryid,
			String billboardcategoryid)
	{
		// Each non-null part is hashed. A null subcategoryid with a non-null category gives two
		// underscores in a row, and both null give the bare prefix.
		String tableName = "billboardsubcategory_";
		if (subcategoryid != null)
		{
			tableName += Math.abs(subcategoryid.hashCode());
		}
		if (billboardcategoryid != null)
		{
			tableName += "_" + Math.abs(billboardcategoryid.hashCode());
		}
		return tableName;
	}

	public static String mainBillboardTableName(String subcategoryid,
			String billboardcategoryid)
	{
		// Same pattern as billboardSubCategoryTableName with the mainbillboard_ prefix;
		// insertMainBillboardTransaction writes through it and getBillboardItems reads through it.
		String tableName = "mainbillboard_";
		if (subcategoryid != null)
		{
			tableName += Math.abs(subcategoryid.hashCode());
		}
		if (billboardcategoryid != null)
		{
			tableName += "_" + Math.abs(billboardcategoryid.hashCode());
		}
		return tableName;

	}

	public static String mainSubCategoryTableName(String subcategoryid)
	{
		// insertMainBillboardTransaction and getBillboardCategories share this name for a
		// billboard's categories.
		String tableName = "mainsubcategory_";
		if (subcategoryid != null)
		{
			tableName += Math.abs(subcategoryid.hashCode());
		}
		return tableName;
	}

	/**
	 * @return
	 * @Title: getLastBreakpoint
	 * @Description: 获取当前表最后一条记录的breakpoint值
	 */
	public String getLastBreakpoint()
	{
		// Works on the inherited tableName. Returns null when the manager is not open, when the
		// table has no rows, or when the last row lacks a column that buildItem needs. The query
		// has no ORDER BY, so "last" means last in the order SQLite returns.
		if (!isOpen())
		{
			return null;
		}
		String id = null;
		Cursor cursor = dbHelper.getReadableDatabase().query(tableName, null,
				null, null, null, null, null);
		if (cursor != null && cursor.moveToLast())
		{
			ChannelItem item = buildItem(cursor);
			if (item != null)
			{
				id = item.breakpoint;
			}
		}
		if (cursor != null)
			cursor.close();
		return id;
	}

	/**
	 * @return void
	 * @Title: clearMyChannels
	 * @Description: Delete All MyChannels
	 */
	public void clearMyChannels()
	{
		// All names are gathered in a full pass before any drop. Then every mychannel_ table is
		// dropped, whatever name it was built from.
		List<String> tables = dbHelper.getTableNames(dbHelper
				.getReadableDatabase());
		List<String> myChannels = new ArrayList<String>();
		for (String name : tables)
		{
			if (name.startsWith("mychannel_"))
			{
				myChannels.add(name);
			}
		}
		for (String name : myChannels)
		{
			dropTable(name);
		}
		if (myChannels != null)
		{
			myChannels.clear();
		}
		if (tables != null)
		{
			tables.clear();
		}
	}

	/**
	 * @param tableName
	 * @Title: deleteTable
	 * @Description: Delete Table
	 */
	public void deleteTable(String tableName)
	{
		// The tableExists check keeps a missing table from reaching dropTable.
		if (tableExists(tableName))
			dropTable(tableName);
	}

	/**
	 * @return sectionindex
	 * @Title: getSectionIndexes
	 * @Description: 获取我的频道分区标
	 */
	public Integer[] getSectionIndexes()
	{
		Integer[] section = null;
		// Applies only to a current table whose name starts with mychannel_ while the inherited
		// cursor is set; otherwise the result is null.
		if (cursor == null || !tableName.startsWith("mychannel_")
				|| !tableExists(tableName))
			return section;
		Cursor cursor_tmp = dbHelper.getReadableDatabase().query(tableName,
				null, null, null, null, null, "ID asc");
		// id counts rows in ID order. ic becomes the index of the first row whose type starts with
		// "1", and idx2 the index of the first row whose type starts with "2", where the walk
		// stops. An index that is never found stays Integer.MAX_VALUE. Types "0", "1", "1", "2"
		// give {1, 3}; with no "2" row the pair is {1, MAX_VALUE}.
		int id = 0;
		int ic = Integer.MAX_VALUE;
		int idx2 = Integer.MAX_VALUE;
		if (cursor_tmp != null && cursor_tmp.moveToFirst())
		{
			do
			{
				ChannelItem item_tmp = buildItem(cursor_tmp);
				if (item_tmp != null && item_tmp.type.startsWith("1"))
				{
					if (ic == Integer.MAX_VALUE)
						ic = id;
				}
				if (item_tmp != null && item_tmp.type.startsWith("2"))
				{
					idx2 = id;
					break;
				}
				id++;
			}
			while (cursor_tmp.moveToNext());
		}
		if (cursor_tmp != null)
		{
			cursor_tmp.close();
		}
		section = new Integer[] { Integer.valueOf(ic), Integer.valueOf(idx2) };
		return section;
	}

	/**
	 * upsertCurrentChannelItem
	 * 
	 * @param item
	 */
	public void upsertCurrentItem(ChannelItem item)
	{
		// Targets the base class's currentTableName() and opens no transaction of its own. Unlike
		// upsertItem it matches on itemid alone, so an update rewrites every row with that id
		// whatever its type.
		String tableName = currentTableName();
		if (!tableExists(tableName))
			createTable(tableName);

		ContentValues values = buildContentValues(item);
		String strSql = "itemid=?";
		String id = item.id;
		String[] selectionArgs = new String[] { id };
		// if exist,update it ;else insert it
		boolean exist = false;
		// This local cursor shadows the inherited cursor field, so closing it leaves the
		// positioned cursor that getItemAt uses untouched.
		Cursor cursor = dbHelper.getReadableDatabase().query(tableName, null,
				strSql, selectionArgs, null, null, null);
		if (cursor != null && cursor.moveToFirst())
		{
			exist = true;
		}
		if (cursor != null)
			cursor.close();
		if (exist)
		{
			// update
			dbHelper.getReadableDatabase().update(tableName, values, strSql,
					selectionArgs);
		}
		else
		{
			// insert
			dbHelper.getReadableDatabase().insert(tableName, null,
					values);
		}
	}

	/**
	 * 更新所有的分类筛选
	 * 
	 * @param subCategories
	 * @param HotCategories
	 */
	public synchronized void updateAllCategories(
			ArrayList<SubCategory> subCategories,
			HashMap<String, ArrayList<SubCategory>> HotCategories)
	{
		KasLog.info("DBManager_Channel", "[updateAllCategory]");
		// Only a null list is rejected; an empty list still creates allcategory and commits.
		if (subCategories == null)
		{
			KasLog.error("DBManager_Channel", "invalid param");
			return;
		}

		dbHelper.getReadableDatabase().beginTransaction();

		// 1.insert and update categories
		String tableName = "allcategory";
		if (!tableExists(tableName))
			createTable(tableName);
		insertSubCategories(subCategories, tableName);

		// 2.update subcategory
		if (HotCategories != null && HotCategories.size() > 0)
		{
			ArrayList<SubCategory> Categories = null;
			for (SubCategory item : subCategories)
			{
				if (HotCategories.containsKey(item.id))
				{
					Categories = HotCategories.get(item.id);
					if (Categories != null && Categories.size() > 0)
					{
						tableName = subCategoryTableName(item.id);
						if (!tableExists(tableName))
							createTable(tableName);
						insertSubCategories(Categories, tableName);
					}
				}
			}
		}

		dbHelper.getReadableDatabase().setTransactionSuccessful();
		dbHelper.getReadableDatabase().endTransaction();
	}

	/**
	 * @param subcategoryid
	 * @return
	 * @Title: getSubCategories
	 * @Description: getSubcategories
	 */
	/** The categories stored in that table; null when it is missing or empty. */
	public ArrayList<SubCategory> getCategories(String tableName)
	{
		// Unlike getSubCategories, name is left unset and exceptions from the query reach the
		// caller.
		if (tableName == null || !tableExists(tableName))
			return null;
		ArrayList<SubCategory> list = null;
		Cursor cursor = dbHelper.getReadableDatabase().query(tableName, null, null, null, null, null, null);
		while (cursor.moveToNext())
		{
			if (list == null)
				list = new ArrayList<SubCategory>();
			SubCategory subCategory = new SubCategory();
			subCategory.id = cursor.getString(cursor.getColumnIndex("categoryid"));
			subCategory.title = cursor.getString(cursor.getColumnIndex("categorytitle"));
			list.add(subCategory);
		}
		cursor.close();
		return list;
	}

	/** The table of the sub categories of a category. */
	public static String getCategoryTable(String categoryId)
	{
		return subCategoryTableName(categoryId);
	}

	/** The table of the channels of a category under one sub category. */
	public static String getSubCategoryTable(String categoryName, String subCategoryName)
	{
		return channelItemTableName(categoryName, subCategoryName);
	}

	public ArrayList<SubCategory> getSubCategories(String subcategoryid)
	{
		ArrayList<SubCategory> subcategory = null;

		// The result is null when the table is missing, when it has no rows, or when any exception
		// is thrown while reading.
		try
		{
			String name = "allcategory";
			// A null or empty id reads the allcategory table that updateAllCategories fills; any
			// other id reads that id's subcategory_ table.
			if (subcategoryid != null && subcategoryid.length() > 0)
			{
				name = subCategoryTableName(subcategoryid);
			}

			if (!tableExists(name))
				return subcategory;

			Cursor cursor = dbHelper.getReadableDatabase().query(name, null,
					null, null, null, null, null);
			if (cursor != null && cursor.moveToFirst())
			{
				subcategory = new ArrayList<SubCategory>();
				do
				{
					int id_id = cursor.getColumnIndex("categoryid");
					int id_title = cursor.getColumnIndex("categorytitle");

					SubCategory subCategory = new SubCategory();
					subCategory.id = cursor.getString(id_id);
					subCategory.title = cursor.getString(id_title);
					subCategory.name = subCategory.title; // the channel search's category dialog, button and filter read the name
					subcategory.add(subCategory);
				}
				while (cursor.moveToNext());
			}
			if (cursor != null)
				cursor.close();
			return subcategory;
		}
		catch (Exception e)
		{
			subcategory = null;
		}
		return subcategory;
	}

	public void clearMainBillboards()
	{
		List<String> tables = dbHelper.getTableNames(dbHelper
				.getReadableDatabase());
		List<String> myChannels = new ArrayList<String>();
		for (String name : tables)
		{
			// The third prefix is needed because mainbillboardflow does not start with
			// mainbillboard_. clearCachedTables skips all three kinds, and this method drops them.
			if (name.startsWith("mainbillboard_")
					|| name.startsWith("mainsubcategory_")
					|| name.startsWith("mainbillboardflow"))
			{
				myChannels.add(name);
			}
		}
		for (String name : myChannels)
		{
			dropTable(name);
		}
		if (myChannels != null)
		{
			myChannels.clear();
		}
		if (tables != null)
		{
			tables.clear();
		}
	}

	public ArrayList<MainBillboardFlow> getMainBillboardFlows()
	{
		ArrayList<MainBillboardFlow> mainflows = null;
		if (tableExists("mainbillboardflow"))
		{
			Cursor cursor = dbHelper.getReadableDatabase().query(
					"mainbillboardflow", null, null, null, null, null,
					null);
			// Null when the table is missing or empty. If every row lacks the expected columns,
			// the result is an empty list rather than null.
			if (cursor != null && cursor.moveToFirst())
			{
				mainflows = new ArrayList<MainBillboardFlow>();
				do
				{
					try
					{
						int id_title = cursor
								.getColumnIndexOrThrow("categorytitle");
						int id_id = cursor.getColumnIndexOrThrow("categoryid");

						MainBillboardFlow mainflow = new MainBillboardFlow();
						mainflow.title = cursor.getString(id_title);
						mainflow.image = cursor.getString(id_id);
						mainflows.add(mainflow);
					}
					catch (IllegalArgumentException e)
					{
						// skip rows without the expected columns
					}
				}
				while (cursor.moveToNext());
			}
			if (cursor != null)
				cursor.close();
		}
		return mainflows;
	}

	private ArrayList<ChannelItem> queryItems(String tablename)
	{
		ArrayList<ChannelItem> itemsarray = null;
		// Null for a null name, a missing table or no rows. A row that buildItem cannot map is
		// added as a null element, so the list size still equals the row count.
		if (tablename != null && tableExists(tablename))
		{
			Cursor cursor = dbHelper.getReadableDatabase().query(tablename,
					null, null, null, null, null, null);
			if (cursor != null && cursor.moveToFirst())
			{
				itemsarray = new ArrayList<ChannelItem>();
				do
				{
					ChannelItem item = buildItem(cursor);
					itemsarray.add(item);
				}
				while (cursor.moveToNext());
			}
			if (cursor != null)
				cursor.close();
		}
		return itemsarray;
	}

	public ArrayList<ChannelItem> getBillboardItems(String categoryid,
			String subcategoryid)
	{
		ArrayList<ChannelItem> itemsarray = null;
		// Blank ids, after trim, return null without touching the database.
		if (categoryid == null || categoryid.trim().length() == 0
				|| subcategoryid == null || subcategoryid.trim().length() == 0)
			return itemsarray;
		String tablename = mainBillboardTableName(categoryid, subcategoryid);
		itemsarray = queryItems(tablename);
		return itemsarray;
	}

	private ArrayList<Category> queryCategories(String tablename)
	{
		ArrayList<Category> subcategorysarray = null;
		if (tablename != null && tableExists(tablename))
		{
			Cursor cursor = dbHelper.getReadableDatabase().query(tablename,
					null, null, null, null, null, null);
			// The list is created only after moveToFirst succeeds, so a non-null result has at
			// least one entry. A missing column throws IllegalArgumentException to the caller.
			if (cursor != null && cursor.moveToFirst())
			{
				subcategorysarray = new ArrayList<Category>();
				do
				{
					int id_id = cursor.getColumnIndexOrThrow("categoryid");
					int id_title = cursor
							.getColumnIndexOrThrow("categorytitle");
					// The type column goes back into count, mirroring insertCategories.
					int id_type = cursor.getColumnIndexOrThrow("type");

					Category subcategory = new Category();
					subcategory.setId(cursor.getString(id_id));
					subcategory.title = cursor.getString(id_title);
					subcategory.count = cursor.getString(id_type);
					subcategorysarray.add(subcategory);
				}
				while (cursor.moveToNext());

			}
			if (cursor != null)
				cursor.close();

		}
		return subcategorysarray;
	}

	public ArrayList<Category> getBillboardCategories(String subcategoryid)
	{
		ArrayList<Category> subcategorysarray = null;
		if (subcategoryid == null || subcategoryid.trim().length() == 0)
			return subcategorysarray;
		String tablename = mainSubCategoryTableName(subcategoryid);
		subcategorysarray = queryCategories(tablename);
		return subcategorysarray;
	}

	public void loadBillboards(ArrayList<Billboard> aBillboards,
			String currentSubCategoryID, String currentCategoryID,
			boolean originally)
	{
		if (aBillboards == null)
			return;
		// The list is cleared first, so with no stored flows it ends up empty. Each flow whose
		// mainsubcategory_ table has rows becomes one billboard, titled from the flow, with
		// subtitle set to the first stored category's id and items read for that pair. Flows
		// without categories are skipped.
		if (originally)
		{
			aBillboards.clear();
			ArrayList<MainBillboardFlow> flow = getMainBillboardFlows();
			if (flow == null || flow.size() == 0)
				return;
			for (MainBillboardFlow f : flow)
			{
				ArrayList<Category> subcategorysarray = getBillboardCategories(f.image);
				if (subcategorysarray != null)
				{
					Billboard billboard = new Billboard();
					billboard.image = f.image;
					// get(0) cannot fail here because queryCategories returns null rather than an
					// empty list.
					billboard.subtitle = (subcategorysarray.get(0)).getId();
					billboard.title = f.title;
					billboard.subCategories = new ArrayList<Category>(
							subcategorysarray);
					billboard.channelItems = getBillboardItems(
							billboard.image, billboard.subtitle);
					aBillboards.add(billboard);
				}
			}
		}
		else
		{
			// Only the first billboard whose image equals currentSubCategoryID changes: its
			// subtitle becomes currentCategoryID and its items are reloaded for that pair. A blank
			// id changes nothing.
			if (currentSubCategoryID == null
					|| currentSubCategoryID.trim().length() <= 0)
				return;
			for (Billboard billboard : aBillboards)
			{
				if (billboard.image.equals(currentSubCategoryID))
				{
					billboard.subtitle = currentCategoryID;
					billboard.channelItems = getBillboardItems(
							billboard.image, billboard.subtitle);
					break;
				}
			}
		}
	}

	@Override
	public void clearCachedTables()
	{
		// Drops every table except SQLite's and Android's bookkeeping tables and the main
		// billboard tables, so the main billboard data outlives this clear. Names are gathered
		// before any drop.
		List<String> tables = dbHelper.getTableNames(dbHelper
				.getReadableDatabase());
		List<String> needClearTables = new ArrayList<String>();

		for (String name : tables)
		{
			if (name.compareTo("android_metadata") == 0
					|| name.compareTo("sqlite_sequence") == 0
					|| name.startsWith("mainbillboard_")
					|| name.startsWith("mainsubcategory_")
					|| name.startsWith("mainbillboardflow"))
				continue;
			needClearTables.add(name);
		}

		for (String name : needClearTables)
		{
			dropTable(name);
		}

		if (needClearTables != null)
		{
			needClearTables.clear();
		}
		if (tables != null)
		{
			tables.clear();
		}
	}

	/**
	 * Reads back what insertBillboardTransaction wrote, picking tables the same way. The sub
	 * category id is billboardsubcategoryid or else the first category's id, and the row id is
	 * billboardrowid or else the first sub category's id. fastdata refreshes billboard.categories
	 * and clearbb refreshes billboard.subCategories. With both set, sub categories and items come
	 * from the tables named without the category and row parts. link and subtitle are always
	 * reset; other fields that are not refreshed keep their old values.
	 */
	public void fillBillboard(Billboard billboard, String subcategoryid,
			String billboardsubcategoryid, String billboardrowid,
			boolean fastdata, boolean clearbb)
	{
		if (billboard == null || subcategoryid == null
				|| subcategoryid.length() == 0)
			return;
		boolean fastquery = (fastdata && clearbb);
		if (fastdata)
		{
			billboard.categories = queryCategories(billboardCategoryTableName(subcategoryid));
		}
		String name = null;
		billboard.link = null;
		if (billboardsubcategoryid != null
				&& billboardsubcategoryid.length() > 0)
		{
			billboard.link = billboardsubcategoryid;
			name = billboardsubcategoryid;
		}
		else if (billboard.categories != null
				&& billboard.categories.size() > 0)
		{
			billboard.link = (billboard.categories.get(0)).getId();
			name = billboard.link;
		}
		// Without clearbb, the old subCategories stay and can still supply the default row id
		// below.
		if (clearbb)
		{
			if (name != null && name.length() > 0)
			{
				billboard.subCategories = queryCategories(billboardSubCategoryTableName(
						subcategoryid, (fastquery ? null : name)));
			}
			else
			{
				billboard.subCategories = null;
			}
		}
		billboard.subtitle = null;
		if (billboardrowid != null && billboardrowid.length() > 0)
		{
			billboard.subtitle = billboardrowid;
		}
		else if (billboard.subCategories != null
				&& billboard.subCategories.size() > 0)
		{
			billboard.subtitle = (billboard.subCategories.get(0)).getId();
		}
		// Items are reloaded only when both a row id and a sub category id were found; otherwise
		// channelItems keeps its previous value.
		if (billboard.subtitle != null && billboard.subtitle.length() > 0
				&& name != null && name.length() > 0)
		{
			// For subcategoryid "7", the fast path reads billboard_7. Otherwise, with sub category
			// "a" and row "b", it reads billboard_7_97_98, because "a" and "b" hash to 97 and 98.
			if (fastquery)
			{
				name = billboardTableName(subcategoryid, null, null);
			}
			else
			{
				name = billboardTableName(subcategoryid, name,
						billboard.subtitle);
			}
			billboard.channelItems = queryItems(name);
		}
	}

	public ArrayList<SubCategory> getCategoryTree(String category)
	{
		SubCategory cate = null;
		ArrayList<SubCategory> categories = null;
		// Builds a two-level tree: each row of the billboardcategory table, with children from its
		// billboardsubcategory table. A missing child table leaves that category without children.
		// cate.children must already be non-null.
		String tablename = billboardCategoryTableName(category);
		String subname = null;
		if (!tableExists(tablename))
			return categories;

		Cursor cursor = dbHelper.getReadableDatabase().query(tablename, null,
				null, null, null, null, null);
		// categories stays null when the category table is missing or has no rows.
		if (cursor != null && cursor.moveToFirst())
		{
			int index_id = 0;
			int index_title = 0;
			categories = new ArrayList<SubCategory>();
			do
			{
				cate = new SubCategory();
				index_id = cursor.getColumnIndexOrThrow("categoryid");
				index_title = cursor.getColumnIndexOrThrow("categorytitle");
				// cate.url holds the category id, which also names the child table through
				// billboardSubCategoryTableName, the same name insertBillboardTransaction gives
				// that category's sub categories.
				cate.url = cursor.getString(index_id);
				cate.title = cursor.getString(index_title);
				subname = billboardSubCategoryTableName(category, cate.url);
				if (tableExists(subname))
				{
					Cursor ccursor = dbHelper.getReadableDatabase().query(
							subname, null, null, null, null, null, null);
					if (ccursor != null && ccursor.moveToFirst())
					{
						SonSubCategory scate = null;
						do
						{
							scate = new SonSubCategory();
							index_id = ccursor
									.getColumnIndexOrThrow("categoryid");
							index_title = ccursor
									.getColumnIndexOrThrow("categorytitle");
							scate.url = ccursor.getString(index_id);
							scate.title = ccursor.getString(index_title);
							cate.children.add(scate);
						}
						while (ccursor.moveToNext());
					}
					if (ccursor != null)
						ccursor.close();
				}
				categories.add(cate);
			}
			while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		return categories;
	}

	public ArrayList<SonSubCategory> getSonSubCategories(String scatalog,
			String catalog)
	{
		ArrayList<SonSubCategory> subcategories = null;
		// This reads the same table that getCategoryTree reads as children, but returns a flat
		// list, with categoryid going to url. The result is null when the table is missing or
		// empty.
		String tablename = billboardSubCategoryTableName(scatalog, catalog);
		if (!tableExists(tablename))
			return subcategories;

		Cursor cursor = dbHelper.getReadableDatabase().query(tablename, null,
				null, null, null, null, null);
		if (cursor != null && cursor.moveToFirst())
		{
			int index_id = 0;
			int index_title = 0;
			SonSubCategory subcategory = null;
			subcategories = new ArrayList<SonSubCategory>();
			do
			{
				subcategory = new SonSubCategory();
				index_id = cursor.getColumnIndexOrThrow("categoryid");
				index_title = cursor.getColumnIndexOrThrow("categorytitle");
				subcategory.url = cursor.getString(index_id);
				subcategory.title = cursor.getString(index_title);
				subcategories.add(subcategory);
			}
			while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		return subcategories;
	}

}
