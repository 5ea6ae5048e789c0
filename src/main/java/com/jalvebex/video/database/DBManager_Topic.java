/*
 * Caches video channels, their topics, sub-categories and topic play items in a SQLite database
 * opened through SQLite_Topic, and reads them back into the app's data objects. Topics, play items
 * and channels each have a *ToValues method that flattens the object into ContentValues and a
 * build* method that rebuilds it from a cursor row using the same column names. Writes are upserts
 * that query by id and then update or insert. The insert* and update* entry points wrap several of
 * these upserts in one transaction under the instance lock. Table names come from the static
 * get*TableName helpers, so a reader and a writer reach the same table only if they call the same
 * helper with the same arguments.
 */
package com.jalvebex.video.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.datastruct.ChannelItem;
import com.jalvebex.video.datastruct.SubCategory;
import com.jalvebex.video.datastruct.TopicItem;
import com.jalvebex.video.datastruct.TopicPlayItem;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class DBManager_Topic extends DBManager_Base
{
	/**
	 * Shared instance handed out by getInstance; it is created on the first call and reused after
	 * that.
	 */
	private static DBManager_Base instance = null;

	public static DBManager_Base getInstance()
	{
		if (instance == null)
		{
			instance = new DBManager_Topic();
		}
		return instance;
	}

	public DBManager_Topic()
	{
		// Drops whatever map the inherited cache field already holds and installs a fresh empty
		// one. The helper is then opened on the topic database using the application context.
		if (cache != null)
		{
			cache.clear();
			cache = null;
		}
		cache = new HashMap<>();
		dbHelper = new SQLite_Topic(KasConfigManager.application);
	}

	/**
	 * Optional fields are put only when they are non-null. An update therefore leaves the stored
	 * shareweburl, timelinecount, upcount, downcount and playcount columns unchanged when the
	 * object lacks them, instead of overwriting them with null.
	 */
	private ContentValues topicToValues(TopicItem item)
	{
		ContentValues values = new ContentValues();
		values.put("topicid", item.id);
		values.put("channelid", item.channelId);
		values.put("title", item.title);
		values.put("desc", item.desc);
		values.put("cover", item.cover);
		values.put("publishtime", item.publishTime);
		values.put("breakpoint", item.breakpoint);
		values.put("totalcount", item.totalCount);
		values.put("period", item.period);
		if(null != item.shareWebUrl)
			values.put("shareweburl", item.shareWebUrl);
		if(null != item.timelineCount)
			values.put("timelinecount", item.timelineCount);
		if(null != item.upCount)
			values.put("upcount", item.upCount);
		if(null != item.downCount)
			values.put("downcount", item.downCount);
		if(null != item.playCount)
			values.put("playcount", item.playCount);
		return values;
	}

	private ContentValues playItemToValues(TopicPlayItem item)
	{
		ContentValues values = new ContentValues();
		values.put("itemid", item.id);
		values.put("itemtype", item.type);
		values.put("title", item.title);
		values.put("sdi", item.sdi);
		values.put("thumbnail", item.thumbnail);
		values.put("uri", item.uri);
		values.put("weburi", item.webUri);
		values.put("starttime", item.startTime);
		values.put("endtime", item.endTime);
		values.put("playable", item.playable);
		values.put("downloadable", item.downloadable);
		values.put("playtype", item.playType);
		return values;
	}

	/**
	 * The column-to-field mapping here is the one buildChannel reads back. For example, upCount is
	 * stored in goodcount and downCount in badcount.
	 */
	private ContentValues channelToValues(ChannelItem item)
	{
		ContentValues values = new ContentValues();
		values.put("channelid", item.id);
		values.put("title", item.title);
		values.put("subscriberCount", item.subscriberCount);
		values.put("goodcount", item.upCount);
		values.put("badcount", item.downCount);
		values.put("isSubscribed", item.isSubscribed);
		values.put("timelinecount", item.timelineCount);
		values.put("sharecount", item.shareCount);
		values.put("periods", item.periods);
		values.put("playcount", item.playCount);
		values.put("logo", item.logo);
		values.put("desc", item.desc);
		if(null != item.shareWebUrl)
			values.put("shareweburl", item.shareWebUrl);
		if(null != item.background)
			values.put("background", item.background); 
		// Owner columns are written only when a user with a non-empty uid is present. Otherwise an
		// update keeps the previously stored owner fields.
		if(null != item.user && null != item.user.uid && item.user.uid.length()>0)
		{
			values.put("channelusergender", item.user.gender);
			values.put("channeluserheadicon", item.user.headIcon);
			values.put("channeluid", item.user.uid);
			values.put("channelusernickname", item.user.nickName);
		}
		return values;
	}

	/**
	 * Rebuilds a play item from the cursor's current row. If any expected column is missing,
	 * getColumnIndexOrThrow throws IllegalArgumentException and the method returns null, which the
	 * loading loops skip.
	 */
	private TopicPlayItem buildPlayItem(Cursor c)
	{
		if (c == null)
		{
			KasLog.info("DBManager_Topic", "[buildNode] illegal parameter");
			return null;
		}
		try
		{
			int itemid = c.getColumnIndexOrThrow("itemid");
			int itemtype = c.getColumnIndexOrThrow("itemtype");
			int title = c.getColumnIndexOrThrow("title");
			int sdi = c.getColumnIndexOrThrow("sdi");
			int thumbnail = c.getColumnIndexOrThrow("thumbnail");
			int uri = c.getColumnIndexOrThrow("uri");
			int weburi = c.getColumnIndexOrThrow("weburi");
			int starttime = c.getColumnIndexOrThrow("starttime");
			int endtime = c.getColumnIndexOrThrow("endtime");
			int playtype = c.getColumnIndexOrThrow("playtype");
			int playable = c.getColumnIndexOrThrow("playable");
			int downloadable = c.getColumnIndexOrThrow("downloadable");
			
			TopicPlayItem item = new TopicPlayItem();
			item.id = c.getString(itemid);
			item.type = c.getString(itemtype);
			item.title = c.getString(title);
			item.sdi = c.getString(sdi);
			item.thumbnail = c.getString(thumbnail);
			item.uri = c.getString(uri);
			item.webUri = c.getString(weburi);
			item.startTime = c.getString(starttime);
			item.endTime = c.getString(endtime);
			item.playable = c.getInt(playable);
			item.playType = c.getInt(playtype);
			item.downloadable = c.getInt(downloadable);
			
			return item;
		}
		catch (IllegalArgumentException e)
		{
		}
		return null;
	}

	/**
	 * Rebuilds a topic from the cursor's current row. It returns null when the cursor is null or
	 * any of the fourteen columns is absent, so callers must handle a null topic.
	 */
	private TopicItem buildTopic(Cursor c)
	{
		if (c == null)
		{
			KasLog.info("DBManager_Topic", "[buildNode] illegal parameter");
			return null;
		}
		TopicItem item = null;
		try
		{
			int topicid = c.getColumnIndexOrThrow("topicid");
			int channelid = c.getColumnIndexOrThrow("channelid");
			int title = c.getColumnIndexOrThrow("title");
			int desc = c.getColumnIndexOrThrow("desc");
			int breakpoint = c.getColumnIndexOrThrow("breakpoint");
			int cover = c.getColumnIndexOrThrow("cover");
			int publishtime = c.getColumnIndexOrThrow("publishtime");
			int totalcount = c.getColumnIndexOrThrow("totalcount");
			int period = c.getColumnIndexOrThrow("period");
			int shareweburl = c.getColumnIndexOrThrow("shareweburl");
			int timelinecount = c.getColumnIndexOrThrow("timelinecount");
			int upcount = c.getColumnIndexOrThrow("upcount");
			int downcount = c.getColumnIndexOrThrow("downcount");
			int playcount = c.getColumnIndexOrThrow("playcount");

			item = new TopicItem();
			item.id = c.getString(topicid);
			item.channelId = c.getString(channelid);
			item.title = c.getString(title);
			item.desc = c.getString(desc);
			item.breakpoint = c.getString(breakpoint);
			item.totalCount = c.getString(totalcount);
			// The stored cover URL fills both cover and image on the rebuilt topic.
			item.cover = item.image = c.getString(cover);
			// publishtime is read as a string and converted with KasUtil.parseTime.
			item.publishTime = KasUtil.parseTime(c.getString(publishtime));
			item.period = c.getString(period);
			item.shareWebUrl = c.getString(shareweburl); 
			item.timelineCount = c.getString(timelinecount);
			item.downCount = c.getString(downcount);
			item.upCount = c.getString(upcount);
			item.playCount = c.getString(playcount);
		}
		catch (IllegalArgumentException e)
		{
			item = null;
		}
		return item;
	}

	/**
	 * The local index names do not match their columns. What matters is the column passed to
	 * getColumnIndexOrThrow: for example, goodcount's index points at the subscriberCount column.
	 * Every one of the eighteen columns must exist, or the result is null.
	 */
	private ChannelItem buildChannel(Cursor c)
	{
		if (c == null)
		{
			KasLog.info("DBManager_Topic", "[buildNode] illegal parameter");
			return null;
		}
		ChannelItem item = null;
		try
		{
			int channelid = c.getColumnIndexOrThrow("channelid");
			int title = c.getColumnIndexOrThrow("title");
			int goodcount = c.getColumnIndexOrThrow("subscriberCount");
			int thumbscount = c.getColumnIndexOrThrow("goodcount");
			int sharecount = c.getColumnIndexOrThrow("badcount");
			int isSubscribed = c.getColumnIndexOrThrow("isSubscribed");
			int timelinecount = c.getColumnIndexOrThrow("timelinecount");
			int datecount = c.getColumnIndexOrThrow("sharecount");
			int periodcount = c.getColumnIndexOrThrow("periods");
			int playcount = c.getColumnIndexOrThrow("playcount");
			
			int logo = c.getColumnIndexOrThrow("logo");
			int desc = c.getColumnIndexOrThrow("desc");
			int shareweburl= c.getColumnIndexOrThrow("shareweburl");
			int background = c.getColumnIndexOrThrow("background");
			
			int uid = c.getColumnIndexOrThrow("channeluid");
			int gender = c.getColumnIndexOrThrow("channelusergender");
			int headicon = c.getColumnIndexOrThrow("channeluserheadicon");
			int nickname = c.getColumnIndexOrThrow("channelusernickname");
			
			item = new ChannelItem();
			item.id = c.getString(channelid);
			item.title = c.getString(title);
			
			item.subscriberCount = c.getString(goodcount);
			item.upCount = c.getString(thumbscount);
			item.downCount = c.getString(sharecount);
			
			item.isSubscribed = c.getString(isSubscribed);
			
			item.timelineCount = c.getString(timelinecount);
			item.shareCount = c.getString(datecount);
			item.periods = c.getString(periodcount);
			item.playCount = c.getString(playcount);
			
			item.desc = c.getString(desc);
			item.logo = c.getString(logo);
			item.shareWebUrl = c.getString(shareweburl);
			item.background = c.getString(background);
			
			// item.user is written directly, so this code expects a newly built ChannelItem to
			// already hold a user object.
			item.user.gender = c.getString(gender);
			item.user.uid = c.getString(uid);
			item.user.headIcon = c.getString(headicon);
			item.user.nickName = c.getString(nickname);
		}
		catch (IllegalArgumentException e)
		{
			item = null;
		}
		return item;
	}

	/**
	 * Rebuilds a sub-category from a category_ table row. Only categoryid and categorytitle are
	 * read.
	 */
	private SubCategory buildCategory(Cursor c)
	{
		if (c == null)
		{
			KasLog.info("DBManager_Topic", "[buildCategory] illegal parameter");
			return null;
		}
		SubCategory item = null;
		try
		{
			int categoryid = c.getColumnIndexOrThrow("categoryid");
			int categorytitle = c.getColumnIndexOrThrow("categorytitle");
			
			item = new SubCategory();
			item.categoryId = c.getString(categoryid);
			item.title = c.getString(categorytitle);
		}
		catch (IllegalArgumentException e)
		{
			item = null;
		}
		return item;
	}
	
	public static String getChannelTableName()
	{
		String tableName = "channelinfo";
		
		return tableName;
	}

	/**
	 * Builds topic_<channel>[_<td>]. When KasUtil.idKind rejects an id (returns a negative value),
	 * the id is replaced by the absolute value of its hashCode. For example, if idKind accepts
	 * "12" and "5", the result is "topic_12_5"; with td null it is "topic_12".
	 */
	public static String getTopicTableName(String channelid, String td)
	{
		String tableName = "topic_";
		if (KasUtil.idKind(channelid) < 0)
		{
			tableName += Math.abs(channelid.hashCode());
		}
		else
		{
			tableName += channelid;
		}
		if (td != null)
		{
			if (KasUtil.idKind(td) < 0)
			{
				tableName += "_" + Math.abs(td.hashCode());
			}
			else
			{
				tableName += ("_" + td);
			}
		}
		return tableName;
	}

	public static String getTopicInfoTableName()
	{
		String tableName = "topicinfo";
		
		return tableName;
	}

	/**
	 * Uses the same id-or-hash rule as getTopicTableName, so one channel always maps to one
	 * category_ table.
	 */
	public static String getCategoryTableName(String channelid)
	{
		String tableName = "category_";
		if (KasUtil.idKind(channelid) < 0)
		{
			tableName += Math.abs(channelid.hashCode());
		}
		else
		{
			tableName += channelid;
		}
		return tableName;
	}
	
	public static String getPlayTopicTableName()
	{
		String tableName = "playtopic";

		return tableName;
	}

	/**
	 * Unlike the other per-id names, channelid and td are appended raw here, with no hash
	 * replacement. Whatever characters they hold end up in the table name, which SQL takes quoted.
	 */
	public static String getRelativeTopicTableName(String channelid, String td)
	{
		String tableName = "relativetopic_" + channelid;
		if (td != null)
		{
			tableName += ("_" + td);
		}
		return tableName;
	}

	/**
	 * Gives each topic its own play item table, topicplayitem_<id or hash>. savePlayItem, the
	 * loaders and dropPlayItemTable all derive the name here.
	 */
	public static String getPlayItemTableName(String topicid)
	{
		String tableName = "topicplayitem_";
		if (KasUtil.idKind(topicid) < 0)
		{
			tableName += Math.abs(topicid.hashCode());
		}
		else
		{
			tableName += topicid;
		}
		return tableName;
	}

	/**
	 * Checks that the table exists before dropping it, so a channel with no cached listing is a
	 * no-op.
	 */
	public void dropTopicTable(String strChannelId, String td)
	{
		String tableName = getTopicTableName(strChannelId, td);
		
		if(tableExists(tableName))
		{
			dropTable(tableName);
		}
	}

	/**
	 * Returns without doing anything unless both ids are non-empty. The table dropped is named
	 * from strTopicId alone.
	 */
	public void dropPlayItemTable(String deleteTableId, String strTopicId)
	{
		if (deleteTableId == null || deleteTableId.length() == 0)
		{
			return;
		}
		if(strTopicId == null || strTopicId.length() == 0)
		{
			return;
		}
		
		dropTable(getPlayItemTableName(strTopicId));
	}

	/**
	 * Stores the topic row in the single playtopic table and each of its play items in the topic's
	 * own table. All of these writes run inside one transaction.
	 */
	public synchronized void insertTopicTransaction(TopicItem item)
	{
		KasLog.info("DBManager_Topic", "[insertTransaction]");
		// The transaction is begun, marked successful and ended on the same database object, so
		// the upserts in between commit together.
		dbHelper.getReadableDatabase().beginTransaction();

		if (item != null)
		{
			saveTopic(item, getPlayTopicTableName());
			
			if (item.playItems != null && item.playItems.size() > 0)
			{
				String topicid = item.id;
				
				for(final TopicPlayItem playItem : item.playItems)
				{
					savePlayItem(playItem, topicid);
				}
			}
		}
		dbHelper.getReadableDatabase().setTransactionSuccessful();
		dbHelper.getReadableDatabase().endTransaction();
	}

	/**
	 * Replaces nothing: each related topic is upserted by topicid into
	 * relativetopic_<channel>[_<topicId>]. An empty or null list returns before any transaction
	 * starts.
	 */
	public synchronized void insertRelativeTopics(String channelId, String topicId, ArrayList<TopicItem> topics)
	{
		KasLog.info("DBManager_Topic", "[insertRelativeTopicTransaction]");
		if (topics == null || topics.size() == 0)
		{
			return;
		}
		dbHelper.getReadableDatabase().beginTransaction();

		String tableName = getRelativeTopicTableName(channelId, topicId);

		if (!tableExists(tableName))
		{
			createTable(tableName);
		}
		for (int i = 0; i < topics.size(); i++)
		{
			TopicItem item = topics.get(i);
			saveTopic(item, tableName);
		}

		dbHelper.getReadableDatabase().setTransactionSuccessful();
		dbHelper.getReadableDatabase().endTransaction();
	}

	/**
	 * Writes a channel page in one transaction: the channel row, its sub-categories and its topic
	 * listing. A null channel or a null topic list is rejected.
	 */
	public synchronized void insertChannelWithTopics(ChannelItem channel, ArrayList<TopicItem> topics, ArrayList<SubCategory> categories, String td)
	{
		KasLog.info("DBManager_Topic", "[insertTransaction]");
		if (topics == null || channel == null)
		{
			KasLog.error("DBManager_Topic", "invalid param");
			return;
		}
		dbHelper.getReadableDatabase().beginTransaction();
		
		if (channel != null)
		{
			saveChannel(channel);
		}
		
		String catTableName = getCategoryTableName(channel.id);
		// saveCategories returns early on a null or empty list. In that case the category table
		// stored earlier is kept.
		saveCategories(categories, catTableName);
		
		String topicTable = getTopicTableName(channel.id, td);
		// The topic table is created even when topics is empty, so an empty listing still leaves a
		// table behind.
		if (!tableExists(topicTable))
		{
			createTable(topicTable);
		}
		if (topics != null && topics.size() > 0)
		{
			for (final TopicItem item : topics)
			{
				saveTopic(item, topicTable);
			}
		}
		dbHelper.getReadableDatabase().setTransactionSuccessful();
		dbHelper.getReadableDatabase().endTransaction();
	}

	/**
	 * Upserts one row into channelinfo keyed by channelid. It is not transactional by itself; the
	 * insert* methods call it inside their transactions.
	 */
	public void saveChannel(ChannelItem channel)
	{
		String tableName = getChannelTableName();
		
		if (!tableExists(tableName))
		{
			createTable(tableName);
		}

		ContentValues values = channelToValues(channel);
		String channelId = channel.id;
		Cursor cursor = dbHelper.getReadableDatabase().query(tableName, null,
				"channelid=?", new String[] { channelId }, null, null, null);
		
		// A row exists only if the cursor can move to a first row. The cursor is closed before the
		// write.
		boolean bExist = (cursor != null && cursor.moveToFirst()) ? true : false;
		if (cursor != null)
		{
			cursor.close();
		}
		if (bExist)
		{
			dbHelper.getReadableDatabase().update(tableName, values,
					"channelid=?", new String[] { channelId });
		}
		else
		{
			dbHelper.getReadableDatabase().insert(tableName, null, values);
		}
		
	}

	/**
	 * Upserts a topic keyed by topicid into the given table. The table name is passed through
	 * SQLite_Base.quote because relativetopic_ names can carry the raw, unhashed ids.
	 */
	private void saveTopic(TopicItem item, String strTableName)
	{
		if (!tableExists(strTableName))
		{
			createTable(strTableName);
		}

		ContentValues values = topicToValues(item);
		String topicId = item.id;
		Cursor cursor = dbHelper.getReadableDatabase().query(SQLite_Base.quote(strTableName), null, "topicid=?", new String[] { topicId }, null, null,
				null);
		boolean bExist = (cursor != null && cursor.moveToFirst()) ? true : false;
		if (cursor != null)
		{
			cursor.close();
		}
		if (bExist)
		{
			dbHelper.getReadableDatabase().update(SQLite_Base.quote(strTableName), values, "topicid=?", new String[] { topicId });
		}
		else
		{
			dbHelper.getReadableDatabase().insert(SQLite_Base.quote(strTableName), null, values);
		}
	}

	/**
	 * Stores exactly the given list, because an existing table is dropped and recreated before the
	 * rows go in. A null or empty list leaves the table as it was.
	 */
	public void saveCategories(ArrayList<SubCategory> categories, String tableName)
	{
		if (categories == null || (categories != null && categories.size() == 0))
		{
			return;
		}

		//create table
		if (!tableExists(tableName))
		{
			createTable(tableName);
		}
		else
		{
			dropTable(tableName);
			createTable(tableName);
		}

		if (categories != null && categories.size() > 0)
		{
			for (final SubCategory item : categories)
			{
				ContentValues values = new ContentValues();
				values.put("categoryid", item.categoryId);
				values.put("categorytitle", item.title);
				String categoryid = item.categoryId;
				// Since the table has just been emptied, a match here can only be an earlier entry
				// of the same list. For example, two entries with categoryid "3" produce one row
				// holding the second entry's title.
				Cursor cursor = dbHelper.getReadableDatabase().query(tableName,
						null, "categoryid=?", new String[] { categoryid }, null,
						null, null);
				boolean bExist = (cursor != null && cursor.moveToFirst()) ? true
						: false;
				if (cursor != null)
				{
					cursor.close();
				}
				if (bExist)
				{
					dbHelper.getReadableDatabase().update(tableName, values,
							"categoryid=?", new String[] { categoryid });
				}
				else
				{
					dbHelper.getReadableDatabase().insert(tableName, null,
							values);
				}
			}
		}
	}

	/** Reads the current topic table for the topic manager and reports its rows to it, then the end. */
	@Override
	public int query(int requestId, String where, int limit)
	{
		return reportRows(requestId, super.query(requestId, where, limit));
	}

	/**
	 * Reads from the topicCursor kept by the base class. A negative position, a missing cursor or
	 * a position past the last row all give null.
	 */
	public TopicItem getTopicAtPosition(int position)
	{
		TopicItem item = null;
		
		if (position >= 0 && topicCursor != null)
		{
			if (topicCursor.moveToPosition(position))
			{
				item = buildTopic(topicCursor);
			}
		}
		return item;
	}

	/**
	 * Returns null, not an empty list, when the table is missing or has no rows. Rows that fail
	 * buildCategory are left out.
	 */
	public ArrayList<SubCategory> loadCategories(String tableName)
	{
		ArrayList<SubCategory> arryCat = null;
		if (tableExists(tableName))
		{
			Cursor cursor = dbHelper.getReadableDatabase().query(tableName, null, null, null, null, null, null);
			if (cursor != null && cursor.moveToFirst())
			{
				arryCat = new ArrayList<SubCategory>();
				do
				{
					SubCategory item = buildCategory(cursor);
					if (item != null)
					{
						arryCat.add(item);
					}
				}
				while (cursor.moveToNext());
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return arryCat;
	}

	/**
	 * Despite its name, this reads the relativetopic_ table written by insertRelativeTopics, not
	 * the topic_ listing. It returns null when that table is missing or empty.
	 */
	public ArrayList<TopicItem> loadTopics(String channelid, String td)
	{
		ArrayList<TopicItem> nodes = null;

		String tableName = getRelativeTopicTableName(channelid, td);
		if (tableExists(tableName))
		{
			Cursor cursor = dbHelper.getReadableDatabase().query(SQLite_Base.quote(tableName), null, null, null, null, null, null);
			if (cursor != null && cursor.moveToFirst())
			{
				nodes = new ArrayList<TopicItem>();
				do
				{
					TopicItem node = buildTopic(cursor);
					if (node != null)
					{
						nodes.add(node);
					}
				}
				while (cursor.moveToNext());
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return nodes;
	}

	/**
	 * Creates the table if it does not exist, so the query cannot fail on a missing table. It
	 * returns null when no row matches the channel id.
	 */
	public ChannelItem loadChannel(String strChannelId, String tableName)
	{
		if (!tableExists(tableName))
		{
			createTable(tableName);
		}
		
		ChannelItem channelItem = null;
		
		Cursor cursor = dbHelper.getReadableDatabase().query(tableName, null,
				"channelid=?", new String[] { strChannelId }, null, null, null);
		
		if (cursor != null && cursor.moveToFirst())
		{
			channelItem = buildChannel(cursor);
		}
		
		if (cursor != null)
		{
			cursor.close();
		}
		return channelItem;
	}

	/**
	 * Ignores a null item or an item with an empty id. It serialises against other database users
	 * through KasGlobalDef.dbLock, then runs the singleton's insertTopicTransaction.
	 */
	public void updateTopicTable(final TopicItem item)
	{
		KasLog.info("DBManager_Topic", "updateTable() <-----");
		if (item == null || (item != null && item.id.length() == 0))
		{
			return;
		}
		synchronized (KasGlobalDef.dbLock)
		{
			final DBManager_Topic dbManager = (DBManager_Topic) DBManager_Topic
					.getInstance();
			// The play item table is created before the transaction starts. savePlayItem would
			// also create it, but only when the topic has play items.
			String tableName = getPlayItemTableName(item.id);
			if (!dbManager.tableExists(tableName))
			{
				dbManager.createTable(tableName);
			}
			// insert data into db
			dbManager.insertTopicTransaction(item);
		}
		KasLog.info("DBManager_Topic", "updateTable() ----->");
	}
	
	/**
	 * Returns null only for null ids or a missing playtopic table. When no topic row matches, the
	 * result is a new, empty TopicItem, which still receives any play items stored for topicid.
	 */
	public TopicItem loadPlayingTopic(String strChannelId,String topicid)
	{
		if(strChannelId == null || topicid == null)
		{
			return null;
		}
		
		String tableName = getPlayTopicTableName();
		
		if(!tableExists(tableName))
			return null;
		
		TopicItem topicItem = new TopicItem();
		
		Cursor cursor = dbHelper.getReadableDatabase().query(tableName, null,
				"channelid=? AND topicid=?", new String[] { strChannelId,topicid }, null, null, null);
		if (cursor != null && cursor.moveToFirst())
		{
			topicItem = buildTopic(cursor);
		}
		if (cursor != null)
		{
			cursor.close();
		}
		
		// Play items are read from the per-topic table in the order the cursor returns them and
		// appended to the topic's playItems.
		String tableNameItems = getPlayItemTableName(topicid);
		if(tableExists(tableNameItems))
		{
			cursor = dbHelper.getReadableDatabase().query(tableNameItems, null, null, null, null, null, null);
			if(cursor != null && cursor.moveToFirst())
			{
				do
				{
					TopicPlayItem playItem = buildPlayItem(cursor);
					if(playItem != null)
					{
						topicItem.playItems.add(playItem);
					}
				}while(cursor.moveToNext());
			}
			
			if(null != cursor)
			{
				cursor.close();
			}
		}
		
		return topicItem;
	}
	
	/**
	 * Reads the combined channel-and-topic row that updateTopicAndChannel stores in topicinfo,
	 * keyed by the (channelid, topicid) pair. It returns null when the table or the row is
	 * missing, or when any expected column is absent.
	 */
	public ChannelItem loadChannelWithTopic(String strChannelId,String topicid)
	{
		if(strChannelId == null || topicid == null)
		{
			return null;
		}
		
		ChannelItem channelItem = null;
		
		String tableName = getTopicInfoTableName();
		
		if(!tableExists(tableName))
			return channelItem;
		
		Cursor cursor = dbHelper.getReadableDatabase().query(tableName, null,
				"channelid=? AND topicid=?", new String[] { strChannelId,topicid }, null, null, null);
		if (cursor != null && cursor.moveToFirst())
		{
			try
			{
				int topiccover = cursor.getColumnIndexOrThrow("topiccover");
				int topicdesc = cursor.getColumnIndexOrThrow("topicdesc");
				int topicdowncount = cursor.getColumnIndexOrThrow("topicdowncount");
				int topicidIndex = cursor.getColumnIndexOrThrow("topicid");
				int topicsharecount = cursor.getColumnIndexOrThrow("topicsharecount");
				int topictime = cursor.getColumnIndexOrThrow("topictime");
				int topictitle = cursor.getColumnIndexOrThrow("topictitle");
				int topicupcount = cursor.getColumnIndexOrThrow("topicupcount");
				int period = cursor.getColumnIndexOrThrow("period");
				int weburl = cursor.getColumnIndexOrThrow("weburl");
				int topicplaycount = cursor.getColumnIndexOrThrow("topicplaycount");
	
				int channelid = cursor.getColumnIndexOrThrow("channelid");
				int channeldesc = cursor.getColumnIndexOrThrow("channeldesc");
				int channellogo = cursor.getColumnIndexOrThrow("channellogo");
				int channeltitle = cursor.getColumnIndexOrThrow("channeltitle");
				int totalperiod = cursor.getColumnIndexOrThrow("totalperiod");
				int issubscribed = cursor.getColumnIndexOrThrow("issubscribed");
				int channelsubscribecount = cursor.getColumnIndexOrThrow("channelsubscribecount");
				int channelplaycount = cursor.getColumnIndexOrThrow("channelplaycount");
	
				channelItem = new ChannelItem();
				channelItem.id = cursor.getString(channelid);
				channelItem.desc = cursor.getString(channeldesc);
				channelItem.logo = cursor.getString(channellogo);
				channelItem.title = cursor.getString(channeltitle);
				channelItem.periods = cursor.getString(totalperiod);
				channelItem.isSubscribed = cursor.getString(issubscribed);
				channelItem.subscriberCount = cursor.getString(channelsubscribecount);
				channelItem.playCount = cursor.getString(channelplaycount);
				
				// The single topiccover column fills cover, image and imageUrl alike.
				channelItem.topic.cover = channelItem.topic.image = channelItem.topic.imageUrl = cursor.getString(topiccover);
				channelItem.topic.desc = cursor.getString(topicdesc);
				channelItem.topic.downCount = cursor.getString(topicdowncount);
				channelItem.topic.id = cursor.getString(topicidIndex);
				channelItem.topic.shareCount = cursor.getString(topicsharecount);
				// topictime was stored with String.valueOf and is converted back here with
				// KasUtil.parseTime.
				channelItem.topic.publishTime = KasUtil.parseTime(cursor.getString(topictime));
				channelItem.topic.title = cursor.getString(topictitle);
				channelItem.topic.upCount = cursor.getString(topicupcount);
				channelItem.topic.period = cursor.getString(period);
				channelItem.topic.shareUrl = channelItem.topic.shareWebUrl = channelItem.topic.extraUrl = cursor.getString(weburl); // the names the net's reader sets
				// The topic is tied to its channel through the channel id read from the same row.
				channelItem.topic.channelId = channelItem.id;
				channelItem.topic.playCount = cursor.getString(topicplaycount);

				String tableNameItems = getPlayItemTableName(channelItem.topic.id);
				if(tableExists(tableNameItems))
				{
					Cursor itemsCursor = dbHelper.getReadableDatabase().query(tableNameItems, null, null, null, null, null, null);
					if(itemsCursor != null && itemsCursor.moveToFirst())
					{
						do
						{
							TopicPlayItem playItem = buildPlayItem(itemsCursor);
							if(playItem != null)
							{
								channelItem.topic.playItems.add(playItem);
							}
						}while(itemsCursor.moveToNext());
					}
					
					if(null != itemsCursor)
					{
						itemsCursor.close();
					}
				}
			}
			catch(IllegalArgumentException e)
			{
				// On a missing column the cursor is closed here, because this path returns early
				// and skips the close below.
				if (cursor != null)
				{
					cursor.close();
				}
				return null;
			}
		}
		if (cursor != null)
		{
			cursor.close();
		}
		
		return channelItem;
	}
	
	/**
	 * Upserts one play item, keyed by itemid, into the table of the given topic, creating that
	 * table first if needed.
	 */
	private void savePlayItem(TopicPlayItem playItem, String strTopicId)
	{
		String tableName = getPlayItemTableName(strTopicId);
		
		if (!tableExists(tableName))
		{
			createTable(tableName);
		}

		ContentValues values = playItemToValues(playItem);
		String itemid = playItem.id;
		Cursor cursor = dbHelper.getReadableDatabase().query(tableName, null,
				"itemid=?", new String[] { itemid }, null, null, null);
		boolean bExist = (cursor != null && cursor.moveToFirst()) ? true : false;
		
		if (cursor != null)
		{
			cursor.close();
		}
		
		
		if (bExist)
		{
			dbHelper.getReadableDatabase().update(tableName, values,
					"itemid=?", new String[] { itemid });
		}
		else
		{
			dbHelper.getReadableDatabase().insert(tableName, null, values);
		}
	}
	
	/**
	 * Returns the breakpoint of the row that the cursor over currentTable returns last. The result
	 * is null when the base class reports the table closed, the table has no rows, or the row
	 * cannot be rebuilt.
	 */
	public String getLastBreakpoint()
	{
		String bp = null;
		if (isOpen())
		{
			Cursor cursor = dbHelper.getReadableDatabase().query(currentTable, null, null, null, null, null, null);
			if (cursor != null && cursor.moveToLast())
			{
				TopicItem node = buildTopic(cursor);
				if (node != null)
				{
					bp = node.breakpoint;
				}
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return bp;
	}
	
	/**
	 * Upserts one topicinfo row for the pair (channel.id, channel.topic.id). The topic columns and
	 * the channel columns share that single row.
	 */
	public synchronized void updateTopicAndChannel(ChannelItem channel, boolean updateItems)
	{
		KasLog.info("DBManager_Topic", "[updateTopicInfo]");
		if (channel == null)
		{
			KasLog.error("DBManager_Topic", "invalid param");
			return;
		}
		String tableName = getTopicInfoTableName();
		if (!tableExists(tableName))
		{
			createTable(tableName);
		}
		
		ContentValues values = new ContentValues();
		
		
		if(channel.topic != null)
		{
			values.put("topiccover", channel.topic.cover);
			values.put("topicdesc", channel.topic.desc);
			values.put("topicdowncount", channel.topic.downCount);
			values.put("topicid", channel.topic.id);
			values.put("topicsharecount", channel.topic.shareCount);
			// publishTime is stored as its string form, which loadChannelWithTopic passes back
			// through KasUtil.parseTime.
			values.put("topictime", String.valueOf(channel.topic.publishTime));
			values.put("topictitle", channel.topic.title);
			values.put("topicupcount", channel.topic.upCount);
			values.put("period", channel.topic.period);
			// weburl is put only when non-null, so an update keeps the previously stored URL.
			if(null != channel.topic.shareWebUrl)
				values.put("weburl", channel.topic.shareWebUrl);
			values.put("topicplaycount", channel.topic.playCount);
			
			// Play items are saved to the topic's own table only when the caller asks for them;
			// updateChannel(channel) passes false.
			if(updateItems)
			{
				//player items
				if(null != channel.topic.playItems && channel.topic.playItems.size()>0)
				{
					String topicid = channel.topic.id;
					for(final TopicPlayItem playItem:channel.topic.playItems)
					{
						savePlayItem(playItem, topicid);
					}
				}
			}
		}
		values.put("channelid", channel.id);
		values.put("channeldesc", channel.desc);
		values.put("channellogo", channel.logo);
		values.put("channeltitle", channel.title);
		values.put("totalperiod", channel.periods);
		values.put("issubscribed", channel.isSubscribed);
		values.put("channelsubscribecount", channel.subscriberCount);
		values.put("channelplaycount", channel.playCount);
		String channelid = channel.id;
		String topicid = channel.topic.id;
		Cursor cursor = dbHelper.getReadableDatabase().query(tableName, null, "channelid=? AND topicid=?", new String[] { channelid,topicid }, null,
				null, null);
		boolean bExist = (cursor != null && cursor.moveToFirst()) ? true : false;
		if (cursor != null)
		{
			cursor.close();
		}
		if (bExist)
		{
			dbHelper.getReadableDatabase().update(tableName, values, "channelid=? AND topicid=?", new String[] { channelid,topicid });
		}
		else
		{
			dbHelper.getReadableDatabase().insert(tableName, null, values);
		}
	}
	
	/**
	 * Sets issubscribed on every topicinfo row of the channel, whatever its topic. Both values are
	 * bound as arguments, and the call is a no-op while the table does not exist.
	 */
	public synchronized void updateChannelSubscribed(String strChannelId,String strIsSubscribed)
	{
		KasLog.info("DBManager_Topic", "[updateAllTopicInfo]");
		if (strChannelId == null || strIsSubscribed == null)
		{
			KasLog.error("DBManager_Topic", "invalid param");
			return;
		}
		
		String tableName = getTopicInfoTableName();
		if (tableExists(tableName))
		{
			String strSql = "UPDATE " + tableName + " set issubscribed = ? where channelid = ?";
			dbHelper.getWritableDatabase().execSQL(strSql, new Object[] { strIsSubscribed, strChannelId });
		}
	}

	public static String getCategoryTable(String channelid)
	{
		return getCategoryTableName(channelid);
	}

	/** The channel rows that a channel's topic list is stored with (saveChannel) and its page reads (loadChannel). */
	public static String getTopicTable()
	{
		return getChannelTableName();
	}

	public TopicItem getTopicItem(int position)
	{
		return getTopicAtPosition(position);
	}

	/**
	 * Updates the topic and channel fields without touching the stored play items.
	 */
	public void updateChannel(ChannelItem channel)
	{
		updateTopicAndChannel(channel, false);
	}

	/**
	 * Passes updateItems straight through; true also upserts every play item of channel.topic.
	 */
	public void updateChannel(ChannelItem channel, boolean updateItems)
	{
		updateTopicAndChannel(channel, updateItems);
	}
}
