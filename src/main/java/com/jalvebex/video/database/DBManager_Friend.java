/*
 * Keeps relation rows (user id, nickname, level, medals, latest message) and message rows in
 * SQLite tables, whose names come from the static name builders, through a lazily created shared
 * manager. Writers turn RelationItem or MsgInfo objects into column values and upsert them by
 * userid or msgid; the batch versions run inside one transaction. Readers map a row of the
 * inherited cursor back into objects. query fills that cursor and reports its rows, after which
 * getRelationItem or getMsgInfo read one position from it, whereas queryRelationItem reopens the
 * cursor over the whole table itself. Medal lists are stored as three comma-joined columns that
 * buildRelationValues writes and buildRelationItem splits.
 */
package com.jalvebex.video.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.jalvebex.usermanager.UserMedal;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.datastruct.MsgInfo;
import com.jalvebex.video.datastruct.RelationItem;
import com.jalvebex.video.interfaces.IVideoCallback;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class DBManager_Friend extends DBManager_Base
{
	private static DBManager_Base instance = null;
	
	/**
	 * Creates the manager on the first call and returns the same object afterwards; the public
	 * constructor still allows separate instances.
	 */
	public static DBManager_Base getInstance()
	{
		if(instance == null)
			instance = new DBManager_Friend();
		return instance;
	}
	
	/**
	 * Each construction replaces the inherited cache with a new empty map and opens a new
	 * SQLite_Friend helper.
	 */
	public DBManager_Friend()
	{
		if (cache != null)
		{
			cache.clear();
			cache = null;
		}
		cache = new HashMap<String, String>();
		
		this.dbHelper = new SQLite_Friend(KasConfigManager.application);
	}
	
	/**build a relation item from the cursor's current row*/
	private RelationItem buildRelationItem(Cursor cur)
	{
		// Returns null for a null cursor or when any read throws, for example when a column is
		// absent from the current table and getColumnIndex gives -1, so every caller must handle
		// null.
		RelationItem relationItem = null;
		try
		{
			if (cur == null)
			{
				KasLog.info("DBManager_Friend", "[buildNode] illegal parameter");
				return relationItem;
			}

			final int indexHeadIcon = cur.getColumnIndex("headicon");
			final int indexLevel = cur.getColumnIndex("level");
			final int indexLevelTitle = cur.getColumnIndex("leveltitle");
			final int indexUserId = cur.getColumnIndex("userid");
			final int indexJid = cur.getColumnIndex("jid");
			final int indexAccount = cur.getColumnIndex("account");
			final int indexNickname = cur.getColumnIndex("nickname");
			final int indexSignName = cur.getColumnIndex("signname");
			final int indexRelationType = cur.getColumnIndex("relationtype");
			final int indexTotalCount = cur.getColumnIndex("totalcount");
			final int indexMsgId = cur.getColumnIndex("msgid");
			final int indexMsgType = cur.getColumnIndex("msgtype");
			final int indexMsgContent = cur.getColumnIndex("msgcontent");
			final int indexMsgCreatedTime = cur.getColumnIndex("msgcreatedtime");
			final int indexExp = cur.getColumnIndex("exp");
			final int indexPoint = cur.getColumnIndex("point");
			final int indexMedalId = cur.getColumnIndex("medalid");
			final int indexMedalIcon = cur.getColumnIndex("medalicon");
			final int indexMedalTitle = cur.getColumnIndex("medaltitle");
			final int indexGender = cur.getColumnIndex("gender");
			
			relationItem = new RelationItem();

			relationItem.userId = cur.getString(indexUserId);
			relationItem.jid = cur.getString(indexJid);
			relationItem.account = cur.getString(indexAccount);
			relationItem.nickname = cur.getString(indexNickname);
			// The alias fields get the same value as their source column.
			relationItem.nickName = relationItem.nickname;
			relationItem.signName = cur.getString(indexSignName);
			relationItem.description = relationItem.signName;
			relationItem.headIcon = cur.getString(indexHeadIcon);
			relationItem.headUrl = relationItem.headIcon;
			relationItem.avatarUrl = relationItem.headIcon;
			relationItem.relationType = cur.getString(indexRelationType);
			relationItem.gender = cur.getString(indexGender);
			
			relationItem.totalCount = cur.getString(indexTotalCount);
			// latestMsg and levelInfo are written into directly; if RelationItem left either one
			// null, the exception would be caught and the whole item returned as null.
			relationItem.latestMsg.content = cur.getString(indexMsgContent);
			relationItem.latestMsg.createdTime = cur.getString(indexMsgCreatedTime);
			relationItem.latestMsg.msgId = cur.getString(indexMsgId);
			relationItem.latestMsg.type = cur.getString(indexMsgType);
			relationItem.levelInfo.exp = cur.getString(indexExp);
			relationItem.levelInfo.level = cur.getString(indexLevel);
			relationItem.levelInfo.levelTitle = cur.getString(indexLevelTitle);
			relationItem.levelInfo.point = cur.getString(indexPoint);
			String medalId = cur.getString(indexMedalId);
			// Medals come from three parallel comma-joined columns. They are kept only when all
			// three split to the same count. split keeps trailing empty entries, so "a,," yields
			// three elements; a mismatch skips every medal.
			if(medalId != null && medalId.length() > 0)
			{
				String medalIcon = cur.getString(indexMedalIcon);
				String medalTitle = cur.getString(indexMedalTitle);
				String[] medalIds = medalId.split(",", -1);
				// A medalid value without a matching medalicon or medaltitle value throws here,
				// which the catch turns into a null item.
				String[] medalIcons = medalIcon.split(",", -1);
				String[] medalTitles = medalTitle.split(",", -1);
				if(medalIds != null && medalIcons != null && medalTitles != null
						&& medalIds.length == medalIcons.length && medalIcons.length == medalTitles.length)
				{
					for(int j = 0; j < medalIds.length; j++)
					{
						UserMedal medal = new UserMedal();
						// This mapping mirrors buildRelationValues, which writes iconUrl into
						// medalid and medalName into medalicon, so a medal that is stored and read
						// back keeps its fields.
						medal.medalName = medalIcons[j];
						medal.iconUrl = medalIds[j];
						medal.description = medalTitles[j];
						relationItem.levelInfo.medals.add(medal);
					}
				}
			}
		}
		catch (Exception e)
		{
			// if function coming here, some of database's fields are illegal,
			relationItem = null;
		}

		return relationItem;
	}
	private MsgInfo buildMsgInfo(Cursor cur)
	{
		// Follows the same contract as buildRelationItem: null for a null cursor or for any failed
		// read, here against the message-list columns.
		MsgInfo msgInfo = null;
		try
		{
			if (cur == null)
			{
				KasLog.info("DBManager_Friend", "[buildMsgInfo] illegal parameter");
				return msgInfo;
			}

			final int indexContent = cur.getColumnIndex("content");
			final int indexCreatedTime = cur.getColumnIndex("createdtime");
			final int indexMsgId = cur.getColumnIndex("msgid");
			final int indexType = cur.getColumnIndex("type");
			final int indexTotalCount = cur.getColumnIndex("totalcount");
			
			msgInfo = new MsgInfo();

			msgInfo.totalCount = cur.getString(indexTotalCount);
			msgInfo.content = cur.getString(indexContent);
			msgInfo.createdTime = cur.getString(indexCreatedTime);
			msgInfo.msgId = cur.getString(indexMsgId);
			msgInfo.type = cur.getString(indexType);
		}
		catch (Exception e)
		{
			// if function coming here, some of database's fields are illegal,
			msgInfo = null;
		}

		return msgInfo;
	}
	public RelationItem getRelationItem(int position)
	{
		// Reads from the cursor left by the last query; returns null when no cursor is open, when
		// the position is negative, or when it is past the last row, because moveToPosition then
		// returns false.
		if (position < 0 || cursor == null || !cursor.moveToPosition(position))
			return null;
		else
			return buildRelationItem(cursor);
	}
	public RelationItem queryRelationItem(int position)
	{
		if (cursor != null)
		{
			// The previous cursor is closed first so only one stays open; every call re-runs a
			// query over the full table with no sort order, so a position refers to the table's
			// current row order.
			cursor.close();
			cursor = null;
		}
		cursor = dbHelper.getReadableDatabase().query(tableName, null, null, null, null, null, null);
		
		if (position < 0 || cursor == null || !cursor.moveToPosition(position))
			return null;
		else
			return buildRelationItem(cursor);
	}
	public MsgInfo getMsgInfo(int position)
	{
		if (position < 0 || cursor == null || !cursor.moveToPosition(position))
			return null;
		else
			return buildMsgInfo(cursor);
	}
	/**
	 * Reads the current table for FriendManager (search), then reports each row's position and the end
	 * to the registered callbacks, as the other managers' databases do.
	 */
	@Override
	public int query(int requestId, String where, int limit)
	{
		// The base query's row count is handed to reportRows, and its result is returned.
		int count = super.query(requestId, where, limit);
		return reportRows(requestId, count);
	}

	public void updateRelationItem(RelationItem info)
	{
		if(info == null)
			return;
		
		String table = tableName;
		// Nothing is written when the current table does not exist or has no row with this userid;
		// unlike insertRelationItems, this never inserts.
		if(!tableExists(table))
			return;
		
		ContentValues cv = buildRelationValues(info);
		final Cursor cursor = dbHelper.getReadableDatabase().query(table, null,
				"userid" + "=?", new String[] { info.userId }, null, null, null);
		boolean isExists = false;
		if (cursor != null)
		{
			if(cursor.moveToFirst())
			{
				isExists = true;
			}
		}
		if (cursor != null)
		{
			cursor.close();
		}
		if(isExists)
		{
			dbHelper.getWritableDatabase().update(table, cv,
					"userid" + "=?",
					new String[] { info.userId });
		}
	}
	/**build content values for inserting or updating a relation record*/
	private ContentValues buildRelationValues(RelationItem node)
	{
		// Only non-null fields are put, so an update keeps the stored values of missing fields;
		// the medal columns are written whenever the list exists, and an empty list gives three
		// empty strings.
		ContentValues values = new ContentValues();
		
		if(node.userId != null)
			values.put("userid", node.userId);
		
		if(node.jid != null)
			values.put("jid", node.jid);
		
		if(node.account != null)
			values.put("account", node.account);
		
		if(node.gender != null)
			values.put("gender", node.gender);
		
		if(node.headIcon != null)
			values.put("headicon", node.headIcon);
		
		if(node.nickname != null)
			values.put("nickname", node.nickname);
		
		if(node.relationType != null)
			values.put("relationtype", node.relationType);
		
		if(node.signName != null)
			values.put("signname", node.signName);
		
		if(node.totalCount != null)
			values.put("totalcount", node.totalCount);
		
		if(node.levelInfo != null)
		{
			if(node.levelInfo.exp != null)
				values.put("exp", node.levelInfo.exp);
			if(node.levelInfo.level != null)
				values.put("level", node.levelInfo.level);
			if(node.levelInfo.levelTitle != null)
				values.put("leveltitle", node.levelInfo.levelTitle);
			if(node.levelInfo.point != null)
				values.put("point", node.levelInfo.point);
			if(node.levelInfo.medals != null)
			{
				int size = node.levelInfo.medals.size();
				// Two medals with iconUrl "i1" and "i2" give medalid "i1,i2"; buildRelationItem
				// splits the three columns back on the same commas.
				String medalId = "";
				String medalIcon = "";
				String medalTitle = "";
				for(int i = 0; i < size; i++)
				{
					UserMedal medal = node.levelInfo.medals.get(i);
					medalId += medal.iconUrl;
					medalIcon += medal.medalName;
					medalTitle += medal.description;
					if(i != size-1)
					{
						medalId += ",";
						medalIcon += ",";
						medalTitle += ",";
					}
				}
				values.put("medalicon", medalIcon);
				values.put("medalid", medalId);
				values.put("medaltitle", medalTitle);
			}
		}
		if(node.latestMsg != null)
		{
			if(node.latestMsg.content != null)
				values.put("msgcontent", node.latestMsg.content);
			if(node.latestMsg.createdTime != null)
				values.put("msgcreatedtime", node.latestMsg.createdTime);
			if(node.latestMsg.msgId != null)
				values.put("msgid", node.latestMsg.msgId);
			if(node.latestMsg.type != null)
				values.put("msgtype", node.latestMsg.type);
		}
		
		return values;
	}
	public void insertRelationItems(ArrayList<RelationItem> relationNodes)
	{
		KasLog.debug("DBManager_Friend", "insertTransaction <-----");
		// A null or empty list returns before any transaction is opened.
		if(relationNodes == null || relationNodes.size() == 0)
		{
			KasLog.error("DBManager_Friend", "search list is empty");
			KasLog.debug("DBManager_Friend", "insertTransaction ----->");
			return;
		}
		
		try
		{
			dbHelper.getReadableDatabase().beginTransaction();
			for(int i = 0; i < relationNodes.size(); i++)
			{
				boolean isExists = false;
				RelationItem node = relationNodes.get(i);
				ContentValues cv = buildRelationValues(node);

				// Upsert keyed on userid: one lookup per node, then an update or an insert inside
				// the shared transaction.
				Cursor cursor = dbHelper.getReadableDatabase().query(tableName, null,
						"userid" + "=?", new String[] { node.userId }, null, null, null);
				if (cursor != null)
				{
					if(cursor.moveToFirst())
					{
						isExists = true;
					}
				}
				if (cursor != null)
				{
					cursor.close();
				}
				if(isExists)
				{
					dbHelper.getWritableDatabase().update(tableName, cv,
							"userid" + "=?",
							new String[] { node.userId });
				}
				else
				{
					dbHelper.getWritableDatabase().insert(tableName, null, cv);
				}
				try
				{
					Thread.sleep(1);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			dbHelper.getReadableDatabase().setTransactionSuccessful();
		}
		catch(SQLException e)
		{
			// the transaction is ended below without being marked successful
		}
		finally
		{
			// An SQLException is not rethrown from this method: endTransaction rolls the batch
			// back and the method returns normally, so callers get no signal of the failure.
			dbHelper.getReadableDatabase().endTransaction();
		}
		KasLog.debug("DBManager_Friend", "insertTransaction ----->");
	}
	
	public void updateMsgList(ArrayList<MsgInfo> msgList)
	{
		KasLog.debug("DBManager_Friend", "updateMsgList <-----");
		if(msgList == null || msgList.size() == 0)
		{
			KasLog.error("DBManager_Friend", "search list is empty");
			KasLog.debug("DBManager_Friend", "updateMsgList ----->");
			return;
		}
		
		try
		{
			dbHelper.getReadableDatabase().beginTransaction();
			for(int i = 0; i < msgList.size(); i++)
			{
				boolean isExists = false;
				MsgInfo node = msgList.get(i);
				// Each message is upserted by msgid with only its non-null fields, so updating a
				// row keeps any stored column whose field is null.
				ContentValues cv = new ContentValues();
				
				if(node.msgId != null)
					cv.put("msgid", node.msgId);
		
				if(node.content != null)
					cv.put("content", node.content);
		
				if(node.createdTime != null)
					cv.put("createdtime", node.createdTime);
				
				if(node.type != null)
					cv.put("type", node.type);
				
				if(node.totalCount != null)
					cv.put("totalcount", node.totalCount);
				
				final Cursor cursor = dbHelper.getReadableDatabase().query(tableName, null,
						"msgid" + "=?", new String[] { node.msgId }, null, null, null);
				if (cursor != null)
				{
					if(cursor.moveToFirst())
					{
						isExists = true;
					}
				}
				if (cursor != null)
				{
					cursor.close();
				}
				if(isExists)
				{
					dbHelper.getWritableDatabase().update(tableName, cv,
							"msgid" + "=?",
							new String[] { node.msgId });
				}
				else
				{
					dbHelper.getWritableDatabase().insert(tableName, null, cv);
				}
				try
				{
					Thread.sleep(1);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			dbHelper.getReadableDatabase().setTransactionSuccessful();
		}
		catch(SQLException e)
		{
			// the transaction is ended below without being marked successful
			throw e;
		}
		finally
		{
			// Any SQLException is rethrown once this block has rolled the batch back, unlike
			// insertRelationItems, which returns quietly.
			dbHelper.getReadableDatabase().endTransaction();
		}
		KasLog.debug("DBManager_Friend", "updateMsgList ----->");
	}
	
	/**
	 * Both parts are required; if either is null, all such calls share the table "friend_". userId
	 * "42" with type "1" gives "friend_42_1".
	 */
	public static String friendTableName(String userId, String type)
	{
		if(type == null || userId == null)
		{
			return "friend_";
		}
		else
		{
			return "friend_" + userId + "_" + type;
		}
	}
	
	public static String searchUserTableName(String keyword)
	{
		// A null or empty keyword maps to "searchuser_"; any other keyword maps to the absolute
		// value of its hash, so the same keyword always reuses its table.
		if(keyword == null || keyword.length() <= 0)
			return "searchuser_";
		else
			return "searchuser_" + Math.abs(keyword.hashCode());
	}
	
	public static String msgUserTableName()
	{
		// The name follows the user id currently held by SharedPreference_Manager, so it changes
		// when that stored id changes.
		return "msguser_" + SharedPreference_Manager.getInstance().getUserId();
	}
	
	public static String msgListTableName(String userId)
	{
		if(userId == null || userId.length() <= 0)
			return "msglist_";
		return "msglist_" + userId;
	}
	
	public int getTotalCount(String tablename)
	{
		int count = 0;
		// Only tables whose names start with "friend_" are read; any other name, or a table that
		// does not exist, yields 0.
		if(tablename == null || !tablename.startsWith("friend_"))
			return count;
		
		if(!tableExists(tablename))
			return 0;
		
		String sql = null;
		// A null selection returns every row, but only the first row's totalcount is used, parsed
		// with KasUtil.parseInt; an empty table leaves the count at 0.
		Cursor cursor = dbHelper.getReadableDatabase().query(tablename,
				new String[] { "totalcount" }, sql, null, null, null, null);
		if (cursor != null)
		{
			if(cursor.moveToFirst())
			{
				count = KasUtil.parseInt(cursor.getString(0));
			}
		}
		if (cursor != null)
		{
			cursor.close();
		}
		
		return count;
	}
}
