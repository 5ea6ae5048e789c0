/*
 * Caches notification items in per-user SQLite tables, with notifyTableName deriving a table name
 * from a user id. saveNotifies upserts a batch by notifyid inside one transaction. query runs the
 * base query and reports row positions, after which getNotify rebuilds items from the inherited
 * cursor by position. User info and its medal list are flattened into columns on save and restored
 * by buildNotifyItem, and clearTables drops every user table at once.
 */
package com.jalvebex.video.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalvebex.usermanager.UserMedal;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.datastruct.NotifyItem;
import com.jalvebex.video.interfaces.IVideoCallback;
import com.jalvebex.video.utils.KasLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DBManager_Notify extends DBManager_Base {
	private static final String TAG = KasLog.makeTag("DBManager_Notify");
	private static DBManager_Base instance = null;
	
	/**
	 * Lazily created shared instance, typed as the base class.
	 */
	public static DBManager_Base getInstance() {
		if (instance == null) {
			instance = new DBManager_Notify();

		}
		return instance;
	}

	public DBManager_Notify() {
		if (callbacks != null) {
			callbacks.clear();
			callbacks = null;
		}
		callbacks = new HashMap<String, IVideoCallback>();
		dbHelper = new SQLite_Notify(KasConfigManager.application);
	}

	/**
	 * Synchronized on this manager so two batches do not interleave; a null list or table name
	 * only logs an error, and the table is created on first use.
	 */
	public synchronized void saveNotifies(ArrayList<NotifyItem> list,
			String tableName) {
		KasLog.info(TAG, "[updateNotify]");
		
		if (list == null||tableName==null) {
			KasLog.error(TAG, "list ==null");
			return;
		}
		if (!isTableExist(tableName)) {
			createTable(tableName);
		}
		dbHelper.getReadableDatabase().beginTransaction();
		try {
		// Each item is matched by notifyid: an existing row is updated and otherwise a new one is
		// inserted, so repeating a batch adds no duplicate rows. A null item is skipped.
		for (int i = 0; i < list.size(); i++) {
			NotifyItem item = list.get(i);
			if (item==null) 
				continue;
			ContentValues values = new ContentValues();
			values.put("notifyid", item.notifyId);
			values.put("notifyusername", item.userName);
			values.put("notifyuserid", item.userId);
			values.put("notifygender", item.gender);
			values.put("notifyh5url", item.h5Url);
			values.put("notifyheadicon", item.headIcon);
			values.put("notifytitle", item.title);
			values.put("notifycontent", item.content);
			values.put("notifytime", item.time);
			values.put("objecttype", item.objectType);
			values.put("notifytype", item.type);
			values.put("totalcount", item.totalCount);
			values.put("totalpage", item.totalPage);
			values.put("notifycommentid", item.commentId);
			// The line and userInfo columns are written only when those parts are present; on
			// update, columns left out keep their stored values.
			if (item.line != null) {
				values.put("linecontent", item.line.content);
				values.put("lineid", item.line.lineId);
				values.put("linetype", item.line.lineType);
			}
			if (item.userInfo != null) {
				if (item.userInfo.exp != null) {
					values.put("notifyuserexp", item.userInfo.exp);
				}
				if (item.userInfo.level != null) {
					values.put("notifyuserlevel", item.userInfo.level);
				}
				if (item.userInfo.levelTitle != null) {
					values.put("notifyuserleveltitle",
							item.userInfo.levelTitle);
				}
				if (item.userInfo.point != null) {
					values.put("notifyuserpoint", item.userInfo.point);
				}
				if (item.userInfo.medals != null) {
					// medals are stored as three comma separated columns
					String ids = "";
					String medals = "";
					String titles = "";
					for (int j = 0, m = item.userInfo.medals.size(); j < m; j++) {
						UserMedal medal = item.userInfo.medals.get(j);
						ids += medal.iconUrl;
						medals += medal.medalName;
						titles += medal.description;
						if (j != m - 1) {
							ids += ",";
							medals += ",";
							titles += ",";
						}
					}
					values.put("notifyusermedalicon", medals);
					values.put("notifyusermedalid", ids);
					values.put("notifyusermedaltitle",
							titles);
				}
			}
			Cursor c = dbHelper.getReadableDatabase().query(
					tableName, null, "notifyid" + "=?",
					new String[] { item.notifyId }, null, null, null);
			boolean exist = false;
			if (c != null && c.moveToFirst()) {
				exist = true;
			}
			if (c != null) {
				c.close();
			}
			if (exist) {
				dbHelper.getReadableDatabase().update(tableName,
						values, "notifyid" + "=?",
						new String[] { item.notifyId });
			} else {
				dbHelper.getReadableDatabase().insert(tableName, null,
						values);
			}
		}
		// Marked successful only after every item is written; if anything throws, endTransaction
		// in finally rolls the whole batch back.
		dbHelper.getReadableDatabase().setTransactionSuccessful();
		} finally {
		dbHelper.getReadableDatabase().endTransaction();
		}
	}
	
	/**
	 * Reads the row at iIndex of the cursor left by the last query; a negative index, no cursor or
	 * a position past the end gives null.
	 */
	public NotifyItem getNotify(int iIndex) {
		NotifyItem notify = null;
		if (iIndex < 0 || cursor == null
				|| !cursor.moveToPosition(iIndex)) {
			return notify;
		}
		notify = buildNotifyItem(cursor);
		return notify;
	}
	
	/**
	 * Reads the current table for NotifyManager (search), then reports each row's position and the end
	 * to the registered callbacks, as the other managers' databases do.
	 */
	@Override
	public int query(int requestId, String where, int limit)
	{
		int count = super.query(requestId, where, limit);
		return reportRows(requestId, count);
	}

	/**
	 * Rebuilds an item from the current row by column name; any exception during the read makes
	 * the result null rather than a partly filled item.
	 */
	private NotifyItem buildNotifyItem(Cursor cur) {
		NotifyItem item = null;
		try {
			if (cur == null) {
				KasLog.info(TAG,
						"[buildNode] illegal parameter");
			} else {
				int iTotalPage = cur
						.getColumnIndex("totalpage");
				int iTotalCount = cur
						.getColumnIndex("totalcount");
				int iId = cur
						.getColumnIndex("notifyid");
				int iType = cur
						.getColumnIndex("notifytype");
				int iUserName = cur
						.getColumnIndex("notifyusername");
				int iUserId = cur
						.getColumnIndex("notifyuserid");
				int iGender = cur
						.getColumnIndex("notifygender");
				int iH5Url = cur
						.getColumnIndex("notifyh5url");
				int iHeadIcon = cur
						.getColumnIndex("notifyheadicon");
				int iTitle = cur
						.getColumnIndex("notifytitle");
				int iContent = cur
						.getColumnIndex("notifycontent");
				int iTime = cur
						.getColumnIndex("notifytime");
				int iObjectType = cur
						.getColumnIndex("objecttype");
				int iCommentId = cur
						.getColumnIndex("notifycommentid");
				int iUserLiId = cur
						.getColumnIndex("lineid");
				int iUserLiContent = cur
						.getColumnIndex("linecontent");
				int iUserLiType = cur
						.getColumnIndex("linetype");
				int iUserLevel = cur
						.getColumnIndex("notifyuserlevel");
				int iUserLevelTitle = cur
						.getColumnIndex("notifyuserleveltitle");
				int iUserExp = cur
						.getColumnIndex("notifyuserexp");
				int iUserPoint = cur
						.getColumnIndex("notifyuserpoint");
				int iMedalId = cur
						.getColumnIndex("notifyusermedalid");
				int iMedalIcon = cur
						.getColumnIndex("notifyusermedalicon");
				int iMedalTitle = cur
						.getColumnIndex("notifyusermedaltitle");

				item = new NotifyItem();
				item.totalPage = cur.getString(iTotalPage);
				item.totalCount = cur.getString(iTotalCount);
				item.notifyId = cur.getString(iId);
				item.type = cur.getString(iType);
				item.userName = cur.getString(iUserName);
				item.userId = cur.getString(iUserId);
				item.gender = cur.getString(iGender);
				item.h5Url = cur.getString(iH5Url);
				item.headIcon = cur.getString(iHeadIcon);
				item.title = cur.getString(iTitle);
				item.content = cur.getString(iContent);
				item.time = cur.getString(iTime);
				item.objectType = cur.getString(iObjectType);
				item.commentId = cur.getString(iCommentId);
				item.line.content = cur.getString(iUserLiContent);
				item.line.lineId = cur.getString(iUserLiId);
				item.line.lineType = cur.getString(iUserLiType);
				item.userInfo.exp = cur.getString(iUserExp);
				item.userInfo.level = cur.getString(iUserLevel);
				item.userInfo.levelTitle = cur.getString(iUserLevelTitle);
				item.userInfo.point = cur.getString(iUserPoint);
				String medalId = cur.getString(iMedalId);
				// Medals are restored only when the id column is non-empty. split with limit -1
				// keeps empty pieces, so "a,,c" yields three entries, and the three lists are used
				// only when their counts agree.
				if (medalId != null) {
					if (medalId.length() > 0) {
						String medalName = cur.getString(iMedalIcon);
						String medalTitle = cur.getString(iMedalTitle);
						String[] ids = medalId.split(",", -1);
						String[] medals = medalName.split(",", -1);
						String[] titles = medalTitle.split(",", -1);
						if (ids != null && medals != null
								&& titles != null
								&& ids.length == medals.length && medals.length==titles.length) {
							for (int j = 0; j < ids.length; j++) {
								UserMedal medal = new UserMedal();
								medal.medalName = medals[j];
								medal.iconUrl = ids[j];
								medal.description = titles[j];
								item.userInfo.medals.add(medal);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			item = null;
		}
		return item;
	}
	
	/**
	 * Drops every table in this database except the android_metadata and sqlite_sequence tables
	 * that Android and SQLite maintain, removing all users' notify tables at once.
	 */
	@Override
	public void clearTables() {
		List<String> tables = dbHelper.getTableNames(dbHelper
				.getReadableDatabase());
		List<String> delete = new ArrayList<String>();
		for (String table : tables) {
			if ((table.compareTo("android_metadata") == 0)
					|| (table.compareTo("sqlite_sequence") == 0)) {
				continue;
			}
			delete.add(table);
		}
		for (String table : delete) {
			dropTable(table);
		}
		if (delete != null) {
			delete.clear();
		}
		if (tables != null) {
			tables.clear();
		}
	}
	
	/**
	 * Names a user's table "notify_" plus the absolute hashCode of uid, so a uid whose hashCode is
	 * -42 gives notify_42; a null uid maps to notify_0.
	 */
	public static String notifyTableName(String uid) {
		String tableName = "notify_0";
		if (uid != null) {
			uid = "notify_" + Math.abs(uid.hashCode());
			tableName = uid;
		}
		return tableName;
	}
}
