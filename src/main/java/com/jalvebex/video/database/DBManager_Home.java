/*
 * Keeps the home page's channel categories and its block lists in the SQLite database behind
 * SQLite_Home, through one lazily created shared instance. Category rows are upserted by ctid
 * within one transaction and read back sorted by the orderindex column; parseCategory undoes the
 * column mapping that updateCategory applies. Block lists go into the newcategory table. Each
 * block's sub-items go into their own subitem_ table, whose name is hashed from the block's
 * itemid, itemtype and ctid so that getNewCategoryList can find them again. dropTempTables drops
 * the newcategory and subitem_ tables; clearAllTables drops the rest, sparing those, cttable
 * tables and the system tables.
 */
package com.jalvebex.video.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.datastruct.Category;
import com.jalvebex.video.datastruct.Passlist;
import com.jalvebex.video.datastruct.PasslistItem;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能:用于管理播放首页所有SQLite_Home的记录
 *
 */
public class DBManager_Home extends DBManager_Base
{
	private static final String logTag = KasLog.makeTag("DBManager_Home");
	/**
	 * Set by the first getInstance call and returned on every later call.
	 */
	private static DBManager_Base instance;

	public static DBManager_Base getInstance()
	{
		if (instance == null)
			instance = new DBManager_Home();
		return instance;
	}

	/**
	 * Replaces any existing tableMap with an empty one, and opens the helper with
	 * KasConfigManager.application as its context.
	 */
	public DBManager_Home()
	{
		if(tableMap!=null)
		{
			tableMap.clear();
			tableMap=null;
		}		
		tableMap = new HashMap<>();
		dbHelper = new SQLite_Home(KasConfigManager.application);
	}
	
	/***************************************category tables******************************************/
	/**
	 * 更新或插入首页频道记录
	 */
	public synchronized void updateCategory(ArrayList<Category> data, String strTableName)
	{
		KasLog.verbose(logTag, "[updateCategory]");
		// Nothing is written when data is null or the table does not exist; this method never
		// creates the table.
		if (data == null)
		{
			KasLog.warning(logTag,"list ==null");
		}
		else if(isTableExist(strTableName))
		{
				// All upserts share one transaction, which is committed only if
				// setTransactionSuccessful is reached. An exception in the loop ends the
				// transaction in the finally block without committing, so none of the rows are
				// kept.
				dbHelper.getReadableDatabase().beginTransaction();
				try
				{
				Category cat;
				ContentValues initialValues;
				Cursor cursor;
				boolean bExist;
				int counts = data.size();
				for (int i = 0; i < counts; i++)
				{
					cat = data.get(i);
					if (cat != null)
					{
						// Fields are stored under columns with other names: name goes to ctid,
						// sortOrder to attr, id to display, type to updatetime and thumb to
						// tagflag. parseCategory reads them back the same way.
						initialValues = new ContentValues();
						initialValues.put("ctid", cat.getName());
						initialValues.put("attr", cat.getSortOrder());
						initialValues.put("display", cat.getId());
						initialValues.put("title", cat.getTitle());
						initialValues.put("updatetime", cat.getType());
						initialValues.put("tagflag", cat.getThumb());
						String strDesc = cat.getDesc();
						if(strDesc==null || strDesc.length()==0)
							initialValues.put("reserved3", "0");
						else
							initialValues.put("reserved3", cat.getDesc());
						String strUrl = cat.getUrl();
						// The url holds the display position and becomes the integer orderindex.
						// Without a url the row gets -(counts+100); with 5 categories that is
						// -105, so in queryCategory2's ascending read it comes before rows with
						// higher indexes.
						if(strUrl!=null && strUrl.length()!=0)
							initialValues.put("orderindex", KasUtil.toInt(strUrl));
						else
							initialValues.put("orderindex", -(counts+100));
						// reserved1 is left out when color is null, so an update then keeps the
						// color already stored.
						if(cat.color!=null)
						{
							initialValues.put("reserved1", cat.color);
						}
						initialValues.put("info", cat.tag);
						
						bExist=false;
						// The lookup by ctid decides between update and insert, so writing the
						// same ctid twice changes one row instead of adding a second.
						cursor = dbHelper.getReadableDatabase().query(strTableName, null, "ctid=?", new String[] {cat.getName()}, null, null, null);
						if (cursor != null && cursor.moveToFirst())
						{
							bExist=true;
						}
						
						if(cursor!=null)
							cursor.close();
						if(bExist)
							dbHelper.getReadableDatabase().update(strTableName, initialValues, "ctid=?", new String[] {cat.getName()});
						else
							dbHelper.getReadableDatabase().insert(strTableName, null, initialValues);
					}
				}
				dbHelper.getReadableDatabase().setTransactionSuccessful();
				}
				finally
				{
				dbHelper.getReadableDatabase().endTransaction();
				}
		}
	}

	/**
	 * 查询表
	 * 
	 * @param strTableName
	 * @param excludeCt23
	 * @return
	 */
	public synchronized ArrayList<Category> queryCategory2(String strTableName,boolean excludeCt23)
	{
		KasLog.verbose(logTag, "queryCategory() <-----");
		// Returns null when there is no helper or the table is missing; otherwise it returns a
		// list, which is empty if no row qualifies.
		ArrayList<Category> data=null;
		Cursor cursor = null;
		Category cat = null;
		String tn = strTableName;
		if (dbHelper != null)
		{
			if (isTableExist(tn))
			{
				data = new ArrayList<Category>();
				// Ascending orderindex gives the display order that updateCategory set from each
				// category's url.
				cursor = dbHelper.getReadableDatabase().query(tn, null, null, null, null, null, "orderindex asc");
				if (cursor != null)
				{
					if (cursor.moveToFirst())
					{
						do
						{
							cat = parseCategory(cursor);
							// Rows that fail to parse or have no name are skipped; with
							// excludeCt23, the category named "23" is left out as well.
							if(cat!=null && cat.getName()!=null)
							{
								if(excludeCt23 && cat.getName().equals("23"))
								{
									// In a do-while, continue jumps to the while test, so the
									// cursor still advances to the next row.
									continue;
								}
								data.add(cat);
							}
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
				KasLog.debug(logTag," category number = "+data.size());
				KasLog.verbose(logTag, "queryCategory() ----->");
			}
		}
		return data;
	}

	/**从记录从提取category实例*/
	private Category parseCategory(Cursor cursor)
	{
		// Any exception while reading the columns makes it return null instead of a partly filled
		// Category.
		Category cat = null;
		try
		{
			if (cursor != null)
			{
				int iDisplayColid = cursor.getColumnIndex("ctid");
				int iTitleColid = cursor.getColumnIndex("title");
				int iVisableColid = cursor.getColumnIndex("display");
				int iUpdateTimeColid = cursor.getColumnIndex("updatetime");
				int iTagFlagColid = cursor.getColumnIndex("tagflag");
				int iUrlColid = cursor.getColumnIndex("orderindex");
				int iDescColid = cursor.getColumnIndex("reserved3");
				int iOrderIndexColId = cursor.getColumnIndex("attr");
				int iColorColId = cursor.getColumnIndex("reserved1");
				int iInfoColId = cursor.getColumnIndex("info");
				cat = new Category();
				cat.setName(cursor.getString(iDisplayColid));
				cat.setTitle(cursor.getString(iTitleColid));
				cat.setId(cursor.getString(iVisableColid));
				cat.setType(cursor.getString(iUpdateTimeColid));
				cat.setThumb(cursor.getString(iTagFlagColid));
				// orderindex is read as an integer, so url comes back as its decimal text, for
				// example "-105" for a category saved without a url.
				cat.setUrl(String.valueOf(cursor.getInt(iUrlColid)));
				cat.setDesc(cursor.getString(iDescColid));
				cat.setSortOrder(cursor.getInt(iOrderIndexColId));
				cat.color=cursor.getString(iColorColId);
				cat.tag = cursor.getString(iInfoColId);
			}
		}
		catch (Exception e)
		{
			cat = null;
		}
		return cat;
	}

	/**删除指定id的category*/
	public synchronized void deleteCategory(String strCid, String strTable)
	{
			Cursor cursor;
			// A null id or table, a missing table or an empty table leaves the database untouched.
			// The full-table query only checks that at least one row exists before deleting by
			// ctid.
			if (strCid != null && strTable!=null)
			{
				if(isTableExist(strTable))
				{
					cursor = dbHelper.getWritableDatabase().query(strTable, null, null, null, null, null, null);
					if (cursor != null && cursor.moveToFirst())
					{
						dbHelper.getWritableDatabase().delete(strTable,"ctid = ?", new String[] {strCid});
					}
					if(cursor!=null)
						cursor.close();
				}
			}
	}
	/**取出频道更新时间*/
	public synchronized long getUpdateTime(String strTable)
	{
		if (strTable == null)
			return 0;
		long uptime = 0;
		if(isTableExist(strTable))
		{
			// Only the first row returned is read. Its updatetime column, filled from Category
			// type, is parsed with KasUtil.toLong; a null name, missing table or empty table gives
			// 0.
			Cursor cursor = dbHelper.getReadableDatabase().query(strTable, null, null, null, null, null, null);
			if (cursor != null && cursor.moveToFirst())
			{
				uptime = KasUtil.toLong(parseCategory(cursor).getType());
			}
			if(cursor!=null)
				cursor.close();
		}
		return uptime;
	}

	/**取得表里面频道方式*/
	public synchronized int getCategoryAttr(String strTable)
	{
		if (strTable == null)
			return 4;
		// Defaults to 4, the same sort order getDefaultCategories gives each category. Otherwise
		// it returns the first row's attr column, which updateCategory fills from sortOrder.
		int iAttr = 4;
		if(isTableExist(strTable))
		{
			Cursor cursor = dbHelper.getReadableDatabase().query(strTable, null, null, null, null, null, null);
			if (cursor != null && cursor.moveToFirst())
			{
				iAttr = parseCategory(cursor).getSortOrder();
			}
			if(cursor!=null)
				cursor.close();
		}
		return iAttr;
	}
	
	/***************************  ---------------passlistitem 表相关的操作--------------------*********************/
	/**
	 * 把一组passlist写入newcategory表及其子表
	 * 
	 * @param data
	 */
		public synchronized void insertTransaction(ArrayList<Passlist> data)
		{
			KasLog.verbose(logTag, "[insertTransaction]");
			if (data == null)
			{
				KasLog.warning(logTag,"invalid param");
			}
			else
			{
				// Everything runs in one transaction, committed only if every insert returns.
				// newcategory is created here when missing, so callers need not create it first.
				dbHelper.getReadableDatabase().beginTransaction();
				try
				{
				final String tableName="newcategory";
				if (!isTableExist(tableName))
				{
					createTable(tableName);
				}
				if (data.size() > 0)
				{
					for(Passlist list:data)
					{
						insertPasslistItem(list.item, tableName);
						if (list.subItems != null && list.subItems.size() > 0)
						{
							// The sub-table name comes from the block's itemid, itemtype and ctid,
							// the same triple getNewCategoryList uses to find the sub-items again.
							String t = getSubTableName(list.item.itemId, list.item.itemType, list.item.ctid);
							for(PasslistItem item:list.subItems)
							{
								insertPasslistItem(item, t);
							}
						}		
					}
				}
				dbHelper.getReadableDatabase().setTransactionSuccessful();
				}
				finally
				{
				dbHelper.getReadableDatabase().endTransaction();
				}
			}
		}

	/**
	 * 插入或更新一条item到指定表
	 * 
	 * @param item
	 * @param tableName
	 */
		private void insertPasslistItem(PasslistItem item, String tableName)
		{
			// Creates the table on demand; this is how each subitem_ table comes into being.
			if (!isTableExist(tableName))
			{
				createTable(tableName);
			}
			ContentValues initialValues = toContentValues(item);
			// Rows are matched on itemid, itemtype and ctid together, so an item that repeats the
			// same triple replaces the earlier values instead of adding a row.
			Cursor cursor = dbHelper.getReadableDatabase().query(tableName, null, "itemid=? AND itemtype=? AND ctid=?", new String[] { item.itemId, item.itemType, item.ctid }, null, null, null);
			boolean bExist = false;
			if (cursor != null && cursor.moveToFirst())
			{
				bExist = true;
			}
			if(cursor!=null)
				cursor.close();

			if (bExist)
			{
				dbHelper.getReadableDatabase().update(tableName, initialValues,
						"itemid=? AND itemtype=? AND ctid=?", new String[] { item.itemId, item.itemType, item.ctid });
			}
			else
			{
				dbHelper.getReadableDatabase().insert(tableName, null, initialValues);
			}
		}

	/**从实体初始化ContentValues*/
	private ContentValues toContentValues(PasslistItem item)
	{
		// Column names match the PasslistItem fields one to one, and parsePasslistItem reads the
		// same columns back.
		ContentValues dataValue = new ContentValues();
		dataValue.put("ctid", item.ctid);
		dataValue.put("subctid", item.subCtid);
		dataValue.put("desc", item.desc);
		dataValue.put("itemid", item.itemId);
		dataValue.put("itemtype", item.itemType);
		dataValue.put("score", item.score);
		dataValue.put("icontype", item.iconType);
		dataValue.put("tagflag", item.tagFlag);
		dataValue.put("thumb", item.thumb);
		dataValue.put("title", item.title);
		dataValue.put("linktype", item.linkType);
		dataValue.put("linkurl", item.linkUrl);
		dataValue.put("callbackurl", item.callbackUrl);
		dataValue.put("thumcurl", item.thumcUrl);
		dataValue.put("totalcount", item.totalCount);
		dataValue.put("sourceid", item.sourceId);
		dataValue.put("interfaceflag", item.interfaceFlag);
		dataValue.put("channelid", item.channelId);
		dataValue.put("cttitle", item.ctTitle);
		return dataValue;
	}
	
	/**由三个字段的hash值生成子表名*/
	public static String getSubTableName(String ctid,String cttime,String ctparent)
	{
		// Each part's hashCode is made non-negative with Math.abs and the parts are joined with
		// underscores; "a", "b", "a" gives subitem_97_98_97. A hash equal to Integer.MIN_VALUE
		// keeps its minus sign, because Math.abs cannot negate it.
		String strSubTableName = "subitem_";
		strSubTableName+=Math.abs(ctid.hashCode())+"_"+Math.abs(cttime.hashCode())+"_"+Math.abs(ctparent.hashCode());
		return strSubTableName;
	}
	/**
	 * 直接清空一些临时表，注意不是所有表
	 */
	public void dropTempTables()
	{
			// Names are collected first and dropped in a second loop, so the drops do not affect
			// the loop over table names. Matching is by prefix, so every table whose name starts
			// with newcategory is dropped, not only newcategory itself.
			List<String> cacheName = dbHelper.getTableNames(dbHelper.getReadableDatabase());

			//存储---要删除的temp表
			List<String> listDeleteNames = new ArrayList<String>();
			for (String str : cacheName)
			{
				if (str.startsWith("newcategory"))
				{
					listDeleteNames.add(str);
				}
				else if (str.startsWith("subitem_"))
				{
					listDeleteNames.add(str);
				}
				else
				{
					continue;
				}

			}
			for (String str : listDeleteNames)
			{
				dropTable(str);
			}

			if (listDeleteNames != null)
			{
				listDeleteNames.clear();
			}
			if (cacheName != null)
			{
				cacheName.clear();
			}
	}
	public ArrayList<Passlist> getNewCategoryList()
	{
		KasLog.debug(logTag, "getNewCategoryList");
		ArrayList<Passlist> data=null;
		if (dbHelper == null || "newcategory" == null)
		{
			return data;
		}

		// Returns null when the table is missing or empty; otherwise there is one Passlist per row
		// of newcategory.
		if (!isTableExist("newcategory"))
		{
			return data;
		}

		String strTableName="newcategory";
		Cursor cursor = null;
		cursor = dbHelper.getReadableDatabase().query(strTableName, null, null, null, null, null, null);
		Passlist list;
		if (cursor != null && cursor.moveToFirst())
		{
			data=new ArrayList<Passlist>();
			do
			{
				list=new Passlist();
				PasslistItem item = parsePasslistItem(cursor);
				// A row that fails to parse still adds a Passlist to the result, but its item is
				// not set here.
				if (item != null)
				{
					list.item = item;
					//subtable
					String subTableName = getSubTableName(list.item.itemId, list.item.itemType, list.item.ctid);
					// Sub-items are loaded only when the hashed sub-table exists; a block that was
					// saved without sub-items gets none.
					if (isTableExist(subTableName))
					{
						Cursor sub = dbHelper.getReadableDatabase().query(subTableName, null, null, null,null, null, null);
						if (sub != null && sub.moveToFirst())
						{
							do
							{
								PasslistItem subItem = parsePasslistItem(sub);
								if (subItem != null)
								{
									list.subItems.add(subItem);
								}
							} while (sub.moveToNext());
						}
						if (sub != null)
						{
							sub.close();
						}
					}		
				}
				data.add(list);
			} while (cursor.moveToNext());
		}
		if (cursor != null)
		{
			cursor.close();
		}
		KasLog.verbose(logTag, "queryCategory() ----->");
		return data;
	}

	private PasslistItem parsePasslistItem(Cursor cc)
	{
		PasslistItem item = null;
		if (cc == null)
		{
			return item;
		}

		try
		{
			// The first fifteen columns are looked up with getColumnIndexOrThrow, so if any of
			// them is missing an IllegalArgumentException is thrown and the method returns null.
			// The last four columns use getColumnIndex and are not checked this way.
			int iCtidColId = cc.getColumnIndexOrThrow("ctid");
			int iVideoIdColId = cc.getColumnIndexOrThrow("title");
			int iDescColId = cc.getColumnIndexOrThrow("desc");
			int iIconTypeColId = cc.getColumnIndexOrThrow("icontype");
			int iTagflagColId = cc.getColumnIndexOrThrow("tagflag");
			int iDispalyIdColId = cc.getColumnIndexOrThrow("itemid");
			int iTypeColId = cc.getColumnIndexOrThrow("itemtype");
			int iScoreColId = cc.getColumnIndexOrThrow("score");
			int iThumbColId = cc.getColumnIndexOrThrow("thumb");
			int iSubCtidColId = cc.getColumnIndexOrThrow("subctid");
			int iLinkTypeColId = cc.getColumnIndexOrThrow("linktype");
			int iLinkUrlColId = cc.getColumnIndexOrThrow("linkurl");
			int iCallBackUrlColId = cc.getColumnIndexOrThrow("callbackurl");
			int iThnurlColId = cc.getColumnIndexOrThrow("thumcurl");
			int iTotalCountColId = cc.getColumnIndexOrThrow("totalcount");
			int iSourceIdColId = cc.getColumnIndex("sourceid");
			int iInterfaceflagColId = cc.getColumnIndex("interfaceflag");
			int iChannelIdIndex = cc.getColumnIndex("channelid");
			int iCttitleCIndex = cc.getColumnIndex("cttitle");
			
			item = new PasslistItem();
			item.ctid = cc.getString(iCtidColId);
			item.desc = cc.getString(iDescColId);
			item.iconType = cc.getString(iIconTypeColId);
			// the page opens a cell by extra/actionType: its item id and link type
			item.extra = item.itemId = cc.getString(iDispalyIdColId);
			item.itemType = cc.getString(iTypeColId);
			item.score = cc.getString(iScoreColId);
			// Like the other paired assignments, one column fills two fields, here subcid and
			// subCtid.
			item.subcid = item.subCtid = cc.getString(iSubCtidColId);
			item.tagFlag = cc.getString(iTagflagColId);
			item.thumb = cc.getString(iThumbColId);
			item.title = cc.getString(iVideoIdColId);
			item.actionType = item.linkType = cc.getString(iLinkTypeColId);
			item.linkUrl = cc.getString(iLinkUrlColId);
			item.callbackUrl = cc.getString(iCallBackUrlColId);
			item.thumcUrl = cc.getString(iThnurlColId);
			item.totalCount = cc.getString(iTotalCountColId);
			item.sourceId = cc.getString(iSourceIdColId);
			item.interfaceFlag = cc.getString(iInterfaceflagColId);
			// a block's title opens its channel (cid) under its title
			item.cid = item.channelId = cc.getString(iChannelIdIndex);
			item.videoTitle = item.ctTitle = cc.getString(iCttitleCIndex);
		}
		catch (IllegalArgumentException e)
		{
			item = null;
		}

		return item;
	}
	
	/**删除系统表、临时表和cttable表以外的所有表*/
	@Override
	public void clearAllTables()
	{
		// Drops every table except android_metadata, sqlite_sequence and those whose names start
		// with newcategory, subitem_ or cttable, so the block lists stay for dropTempTables to
		// handle.
		List<String> cacheName = dbHelper.getTableNames(dbHelper.getReadableDatabase());
		
		//存储---要删除的表
		List<String> listDeleteNames = new ArrayList<String>();
		for (String str : cacheName)
		{
			if (str.compareTo("android_metadata") == 0 || str.compareTo("sqlite_sequence") == 0)
			{
				continue;
			}
			else if (str.startsWith("newcategory"))
			{
				continue;
			}
			else if (str.startsWith("subitem_"))
			{
				continue;
			}
			else if (str.startsWith("cttable"))
			{
				continue;
			}
			else
			{
				listDeleteNames.add(str);
			}
			
		}
		for (String str : listDeleteNames)
		{
			dropTable(str);
		}
		
		if (listDeleteNames != null)
		{
			listDeleteNames.clear();
		}
		if (cacheName != null)
		{
			cacheName.clear();
		}
	}
	public ArrayList<Category> getDefaultCategories()
	{
		// Built only from KasGlobalDef.liveCategories, where each row holds a name and a title;
		// nothing is read from the database.
		ArrayList<Category> categories=new ArrayList<Category>();
		for(int i=0;i<KasGlobalDef.liveCategories.length;i++)
		{
			Category c=new Category();
			c.setUrl(String.valueOf(i));//保存默认顺序
			c.setName(KasGlobalDef.liveCategories[i][0]);
			c.setTitle(KasGlobalDef.liveCategories[i][1]);
			c.setId("1");//默认可见
			// Categories 10, 14, 15 and 16 get thumb "1", which updateCategory stores in tagflag;
			// every other category gets "0".
			if(KasGlobalDef.liveCategories[i][0].equalsIgnoreCase("10") 
					||KasGlobalDef.liveCategories[i][0].equalsIgnoreCase("14")
					||KasGlobalDef.liveCategories[i][0].equalsIgnoreCase("15")
					||KasGlobalDef.liveCategories[i][0].equalsIgnoreCase("16")
					)
				c.setThumb("1");
			else
				c.setThumb("0");
			c.setType("0");//updatetime
			c.setDesc("0");
			// Sort order 4 matches the default that getCategoryAttr returns for an empty table.
			c.setSortOrder(4);
			categories.add(c);
		}
		return categories;
	}

	public ArrayList<Category> getCategories(String strTableName, boolean excludeCt23)
	{
		return queryCategory2(strTableName, excludeCt23);
	}

	/**
	 * Returns the built-in defaults, not the stored rows; getCategories is the method that reads
	 * the table.
	 */
	public ArrayList<Category> getAllCategories()
	{
		return getDefaultCategories();
	}

	/**
	 * Writes only into a table that already exists, as updateCategory requires.
	 */
	public void saveCategories(ArrayList<Category> data, String strTableName)
	{
		updateCategory(data, strTableName);
	}
}
