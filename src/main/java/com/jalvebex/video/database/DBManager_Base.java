package com.jalvebex.video.database;

import java.util.ArrayList;
import java.util.HashMap;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IVideoCallback;

/**
 * Base of the database managers: one SQLite_Base store, a current table, the cursor last read
 * from it, and the callbacks registered by the UI managers. Subclasses set dbHelper (or
 * mDbHelper) in their constructor and turn rows into their own items.
 */
public class DBManager_Base
{
	/* The store and the managers' maps, under the names that the subclasses give them. */
	protected SQLite_Base dbHelper = null;
	protected SQLite_Base mDbHelper = null;
	protected SQLite_Base sqlite = null;
	protected HashMap<String, IVideoCallback> callbacks = new HashMap<String, IVideoCallback>();
	protected HashMap<String, IVideoCallback> mCallbackMap = null;
	protected HashMap<String, String> mMap = null;
	protected HashMap<String, String> cache = null;
	protected HashMap<String, String> tableMap = null;
	protected HashMap<String, String> queryMap = null;
	protected HashMap<String, String> databaseMap = null;
	protected HashMap<String, String> dataMap = null;
	protected HashMap<String, String> dataCache = null;
	protected HashMap<String, String> cacheMap = null;
	protected HashMap<Integer, Object> mCache = null;
	/** The table that query, getCount and the node calls read, under the subclasses' names for it. */
	protected String tableName = null;
	protected String mTableName = null;
	protected String currentTableName = null;
	protected String currentTable = null;
	protected String c_tableName = null;
	/** The cursor last opened over it, under the subclasses' names for it. */
	protected Cursor cursor = null;
	protected Cursor mCursor = null;
	protected Cursor currentCursor = null;
	protected Cursor topicCursor = null;
	private int registerSeed = 0;

	/** The store that the subclass set, under either field name. */
	protected SQLite_Base helper()
	{
		return dbHelper != null ? dbHelper : mDbHelper != null ? mDbHelper : sqlite;
	}

	/**
	 * Reports each of the count rows read for a manager's request to the registered callbacks under the
	 * request id, then the end, as the managers wait for; returns count.
	 */
	protected int reportRows(int requestId, int count)
	{
		for (IVideoCallback callback : new ArrayList<IVideoCallback>(callbackMap().values()))
		{
			for (int i = 0; i < count; i++)
			{
				callback.onPlayStateChanged(requestId, i, false);
			}
			callback.onPlayStateChanged(requestId, 0, true);
		}
		return count;
	}

	/** The callback map that the subclass set, under either field name. */
	protected HashMap<String, IVideoCallback> callbackMap()
	{
		if (mCallbackMap != null)
		{
			return mCallbackMap;
		}
		if (callbacks == null)
		{
			callbacks = new HashMap<String, IVideoCallback>();
		}
		return callbacks;
	}

	protected String activeTable()
	{
		String[] names = { tableName, mTableName, currentTableName, currentTable, c_tableName };
		for (String name : names)
		{
			if (name != null)
			{
				return name;
			}
		}
		return null;
	}

	protected Cursor activeCursor()
	{
		Cursor[] cursors = { cursor, mCursor, currentCursor, topicCursor };
		for (Cursor c : cursors)
		{
			if (c != null)
			{
				return c;
			}
		}
		return null;
	}

	private void setCursor(Cursor c)
	{
		Cursor old = activeCursor();
		if (old != null && old != c)
		{
			old.close();
		}
		cursor = c;
		mCursor = c;
		currentCursor = c;
		topicCursor = c;
	}

	public boolean tableExists(String name)
	{
		SQLite_Base h = helper();
		if (h == null || name == null)
		{
			return false;
		}
		Cursor c = h.getReadableDatabase().rawQuery("SELECT count(*) FROM sqlite_master WHERE type=? AND name=?",
				new String[] { "table", name });
		try
		{
			return c.moveToFirst() && c.getInt(0) > 0;
		}
		finally
		{
			c.close();
		}
	}

	public boolean isTableExist(String name)
	{
		return tableExists(name);
	}

	public boolean hasTable(String name)
	{
		return tableExists(name);
	}

	/** Whether the current table exists. */
	public boolean hasTable()
	{
		return tableExists(activeTable());
	}

	public boolean tableExists()
	{
		return hasTable();
	}

	public boolean isTableExist()
	{
		return hasTable();
	}

	public boolean isTableValid()
	{
		return hasTable();
	}

	public boolean isReady()
	{
		return helper() != null && hasTable();
	}

	public boolean isOpen()
	{
		return isReady();
	}

	/** Creates the current table. */
	public void createTable()
	{
		createTable(activeTable());
	}

	public void createTable(String name)
	{
		SQLite_Base h = helper();
		if (h != null && name != null)
		{
			h.createTable(h.getWritableDatabase(), name);
		}
	}

	public void dropTable(String name)
	{
		SQLite_Base h = helper();
		if (h != null)
		{
			h.dropTable(h.getWritableDatabase(), name);
		}
	}

	/** Makes the table current and deletes every row of it, keeping the table. */
	public void clearTable(String name)
	{
		setTableName(name);
		if (tableExists(name))
		{
			helper().getWritableDatabase().delete(SQLite_Base.quote(name), null, null);
		}
	}

	/** Empties the table before it is written again in full. */
	public void prepareTable(String name)
	{
		clearTable(name);
	}

	public void clearTables()
	{
		clearAllTables();
	}

	public void clearCachedTables()
	{
		clearAllTables();
	}

	public void clearOtherTables()
	{
		clearAllTables();
	}

	/** Drops every table of the store. */
	public void clearAllTables()
	{
		SQLite_Base h = helper();
		if (h != null)
		{
			SQLiteDatabase db = h.getWritableDatabase();
			for (String name : h.getTableNames(db))
			{
				h.dropTable(db, name);
			}
		}
	}

	public String getTableName()
	{
		return activeTable();
	}

	public void setTableName(String name)
	{
		tableName = name;
		mTableName = name;
		currentTableName = name;
		currentTable = name;
		c_tableName = name;
	}

	public String currentTableName()
	{
		return activeTable();
	}

	public String getCurrentTable()
	{
		return activeTable();
	}

	public String getCurTable()
	{
		return activeTable();
	}

	public String getCurrentAccount()
	{
		return activeTable();
	}

	public String getDefaultTableName()
	{
		return activeTable();
	}

	public String getCurrentTopic()
	{
		return activeTable();
	}

	public void setCurrentTopic(String name)
	{
		setTableName(name);
	}

	public void setCurrentTable(String name)
	{
		setTableName(name);
	}

	public void setCurTable(String name)
	{
		setTableName(name);
	}

	public void setQueryTable(String name)
	{
		setTableName(name);
	}

	public void setTable(String name)
	{
		setTableName(name);
	}

	public void switchTable(String name)
	{
		setTableName(name);
	}

	public void selectTable(String name)
	{
		setTableName(name);
	}

	/** Makes the table current and reads it; getCount then gives its rows. */
	public int loadTable(String name)
	{
		return query(name);
	}

	/** The "breakpoint" (paging position) kept in the last row of the current table, or null. */
	public String getLastBreakpoint()
	{
		if (!hasTable())
		{
			return null;
		}
		Cursor c = helper().getReadableDatabase().query(activeTable(), null, null, null, null, null, null);
		try
		{
			int column = c.getColumnIndex("breakpoint");
			return column >= 0 && c.moveToLast() ? c.getString(column) : null;
		}
		finally
		{
			c.close();
		}
	}

	public String getCurrentBreakpoint()
	{
		return getLastBreakpoint();
	}

	public String getBreakpoint()
	{
		return getLastBreakpoint();
	}

	public boolean hasRows(String name)
	{
		return hasData(name);
	}

	public boolean hasData()
	{
		return hasData(activeTable());
	}

	/** Whether the table holds at least one row. */
	public boolean hasData(String name)
	{
		if (!tableExists(name))
		{
			return false;
		}
		Cursor c = helper().getReadableDatabase().query(name, null, null, null, null, null, null, "1");
		try
		{
			return c.moveToFirst();
		}
		finally
		{
			c.close();
		}
	}

	/** Makes the table current and opens a cursor over all its rows; returns the row count. */
	public int query(String name)
	{
		setTableName(name);
		return refreshCount();
	}

	/** Reopens the cursor over the current table and returns its row count. */
	public int refreshCount()
	{
		setCursor(null);
		if (!hasTable())
		{
			return 0;
		}
		setCursor(helper().getReadableDatabase().query(SQLite_Base.quote(activeTable()), null, null, null, null, null, null));
		return cursor.getCount();
	}

	public int getCurrentCount()
	{
		return refreshCount();
	}

	public int getRecordCount()
	{
		return refreshCount();
	}

	public int queryCount()
	{
		return refreshCount();
	}

	public int requeryCount()
	{
		return refreshCount();
	}

	public int loadCursor()
	{
		return refreshCount();
	}

	/** Rows in the named table; 0 when it does not exist. */
	public int countRows(String name)
	{
		if (!tableExists(name))
		{
			return 0;
		}
		Cursor c = helper().getReadableDatabase().rawQuery("SELECT count(*) FROM " + name, null);
		try
		{
			return c.moveToFirst() ? c.getInt(0) : 0;
		}
		finally
		{
			c.close();
		}
	}

	/** Rows in the named table; 0 when it does not exist. */
	public int getCount(String name)
	{
		return countRows(name);
	}

	/** Rows in the current table. */
	public int getRowCount()
	{
		return countRows(activeTable());
	}

	/** Rows in the cursor last opened by query. */
	public int getCount()
	{
		Cursor c = activeCursor();
		return c == null || c.isClosed() ? 0 : c.getCount();
	}

	/**
	 * Runs a query for a UI manager over the current table: rows matching where, at most limit
	 * of them (0 for all). The rows become the cursor that getNode reads.
	 */
	public int query(int requestId, String where, int limit)
	{
		setCursor(null);
		if (!hasTable())
		{
			return 0;
		}
		setCursor(helper().getReadableDatabase().query(activeTable(), null, where, null, null, null, null,
				limit > 0 ? String.valueOf(limit) : null));
		return cursor.getCount();
	}

	public int queryNodes(int requestId, String where, int limit)
	{
		return query(requestId, where, limit);
	}

	public int search(int requestId, String where, int limit)
	{
		return query(requestId, where, limit);
	}

	public int searchNodes(int requestId, String where, int limit)
	{
		return query(requestId, where, limit);
	}

	/**
	 * The node at a position of the cursor. A manager whose rows are video nodes builds them;
	 * here no row is one, so there is none.
	 */
	public VideoNode getNode(int index)
	{
		return null;
	}

	public VideoNode getNodeAt(int index)
	{
		return getNode(index);
	}

	public VideoNode getVideoNode(int index)
	{
		return getNode(index);
	}

	public VideoNode getVideo(int index)
	{
		return getVideoNode(index);
	}

	/** Nodes stored under an id; a manager keeping nodes by id builds them. */
	public ArrayList<VideoNode> loadNodes(String id)
	{
		return new ArrayList<VideoNode>();
	}

	public int insertNode(VideoNode node)
	{
		return -1;
	}

	public int updateNode(int index, VideoNode node)
	{
		return -1;
	}

	/** Deletes the row with the given _id from the current table; returns the rows deleted. */
	public int removeNodeAt(int id)
	{
		if (!hasTable())
		{
			return 0;
		}
		return helper().getWritableDatabase().delete(activeTable(), "_id=?", new String[] { String.valueOf(id) });
	}

	public int deleteNode(int id)
	{
		return removeNodeAt(id);
	}

	/** Deletes the row at a position of the cursor; returns the rows deleted. */
	public int removeNode(int position)
	{
		Cursor c = activeCursor();
		if (c == null || c.isClosed() || !c.moveToPosition(position))
		{
			return 0;
		}
		return removeNodeAt(c.getInt(c.getColumnIndexOrThrow("_id")));
	}

	public int removeNode2(int position)
	{
		return removeNode(position);
	}

	/**
	 * Registers a UI manager's callback; returns the key it is kept under, which the manager
	 * keeps as its table name.
	 */
	public String register(IVideoCallback callback)
	{
		String key = getClass().getSimpleName() + "_" + (registerSeed++);
		callbackMap().put(key, callback);
		return key;
	}

	public String registerCallback(IVideoCallback callback)
	{
		return register(callback);
	}

	public String registerManager(IVideoCallback callback)
	{
		return register(callback);
	}

	public String getTableName(IVideoCallback callback)
	{
		return register(callback);
	}

	/** Closes the cursor and the store. */
	public void close()
	{
		setCursor(null);
		SQLite_Base h = helper();
		if (h != null)
		{
			h.close();
		}
	}

	public void release()
	{
		close();
	}

	public void reset()
	{
		setCursor(null);
		setTableName(null);
	}
}
