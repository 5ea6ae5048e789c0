package com.jalvebex.video.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.datastruct.RoomInfo;
import com.jalvebex.video.datastruct.SGSource;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DBManager_ShowGirl extends DBManager_Base
{
	private static final String TAG = "DBManager_ShowGirl";
	private static DBManager_Base instance=null;
	
	/**
	 * Any cache left from an earlier manager is cleared and replaced by a fresh empty map before
	 * the helper is opened.
	 */
	public DBManager_ShowGirl()
	{
		if(mCache != null)
		{
			mCache.clear();
			mCache = null;
		}
		mCache = new HashMap<Integer, Object>();
		mDbHelper = new SQLite_ShowGirl(KasConfigManager.application);
	}
	public static DBManager_Base getInstance()
	{
		if(instance == null)
			instance = new DBManager_ShowGirl();
		return instance;
	}
		
	/**
	 * Pass isFollow only for follow tables. When the breakpoint or status column is absent, the
	 * read fails and the whole room comes back null.
	 */
	private RoomInfo buildRoom(Cursor cursor, boolean isFollow)
	{
		RoomInfo ti = null;
		try
		{
			if (cursor == null)
			{
				KasLog.info( TAG, "[buildNode] illegal parameter");
				return null;
			}
			
			int index_level = cursor.getColumnIndex("level");
			int index_roomtype = cursor.getColumnIndex("roomtype");
			int index_roomid = cursor.getColumnIndex("roomid");
			int index_anchorid = cursor.getColumnIndex("anchorid");
			int index_audiencecount = cursor.getColumnIndex("audiencecount");
			int index_name = cursor.getColumnIndex("name");
			int index_thumbnail = cursor.getColumnIndex("thumbnail");

			ti = new RoomInfo();
			ti.level = KasUtil.toInt(cursor.getString(index_level));
			ti.roomType = cursor.getString(index_roomtype);
			ti.roomId = cursor.getString(index_roomid);
			ti.anchorId = cursor.getString(index_anchorid);
			ti.audienceCount = cursor.getString(index_audiencecount);
			ti.name = cursor.getString(index_name);
			ti.thumbnail = cursor.getString(index_thumbnail);
			// the lists and the room launcher read the cover, audience and type under these names
			ti.coverUrl = ti.thumbnailUrl = ti.thumbnail; ti.watchCount = ti.audienceCount; ti.type = ti.roomType;
			if (isFollow)
			{
				int index_breakpoint = cursor.getColumnIndex("breakpoint");
				ti.breakpoint = cursor.getString(index_breakpoint);
				int index_status = cursor.getColumnIndex("status");
				ti.status = cursor.getInt(index_status);
			}
		}
		catch (Exception e)
		{
			ti = null;
		}
		return ti;
	}
	
	/** Reads the current table for ShowGirlManager and reports its rows to it, then the end. */
	@Override
	public int query(int requestId, String where, int limit)
	{
		return reportRows(requestId, super.query(requestId, where, limit));
	}

	public RoomInfo getRoom(int index, boolean isFollow)
	{
		RoomInfo info = null;
		// Returns null for a negative index, no cursor, or an index past the last row. On success
		// the shared cursor is left on that row.
		if (index < 0 || mCursor ==null || !mCursor.moveToPosition(index))
		{
			return info;
		}
		
		info = buildRoom(mCursor, isFollow);
		return info;
	}
		
	/**
	 * Inserts the rooms into the current table; follow tables also store breakpoint and status.
	 * 
	 * @param list
	 */
    public void insertRooms(ArrayList<RoomInfo> list)
    {
    	// Unlike insertItems, rows are appended without looking up an existing room, so inserting
    	// the same room twice stores two rows. An SQLException rolls back the whole list and is
    	// swallowed.
    	KasLog.debug( TAG, "insertTransaction <-----");
    	if (list == null)
    	{
        	KasLog.error(TAG, "list is empty");
        	KasLog.debug( TAG, "insertTransaction ----->");
    		return;
    	}
    	boolean isFollow = false;
    	// Relies on the prefix produced by followTableName.
    	if (mTableName.startsWith("follow_"))
    	{
    		isFollow = true;
    	}
    	
    	/*
    	 * Use a try/catch to set and unset the transaction flag
    	 */
    	try 
    	{
    		/*
    		 * Begins the transaction. Changes aren't committed until setTransactionSuccessful()
    		 * is called.
    		 */
    		mDbHelper.getReadableDatabase().beginTransaction();
    		do 
    		{
    	    	for (RoomInfo temp : list)
    	    	{
    				/*
    				 * Constructs a map from column names in the table to the values
    				 * to put in  the columns
    				 */
    				ContentValues values = buildValues(temp);
    				if (isFollow)
    				{
    					values.put("breakpoint", temp.breakpoint);
    					values.put("status", temp.state);
    				}
    	    			/*
    	    			 * Inserts the row into the table and returns the new row's id.
    	    			 */
    	    			mDbHelper.getWritableDatabase().insert(
    	    					mTableName,	// The table to insert into
    	    					null,
    	    					values);	// A map of column names, and the values to insert
    	    		
    	    		try
    	    		{
    	    			Thread.sleep(1);
    	    		}
    	    		catch (InterruptedException e)
    	    		{
    	    			e.printStackTrace();
    	    		}
    	    	}
    	    	/*
    			 * Transaction is committed only if this method is called before
    			 * endTransaction()
    			 */
    			mDbHelper.getReadableDatabase().setTransactionSuccessful();
    	    	
    	        break;
    		} while (true);
    	}
    	catch ( SQLException e)
    	{
    	}
		finally 
		{
		    /*
		     * You call endTransaction() in a finally block to guarantee that the transaction
		     * is closed and the change are committed, or if something goes wrong, back out the
		     * changes.
		     */
			mDbHelper.getReadableDatabase().endTransaction();
		}
    	KasLog.debug( TAG, "insertTransaction ----->");
    }
    
    public void insertSources(List<SGSource> list)
    {
    	// Upserts into the fixed table sg_source_list, keyed by the source type, whatever
    	// mTableName is. The URL is stored in the "name" column, and getSources reads it back from
    	// there.
    	KasLog.debug( TAG, "insertTransaction <-----");
    	if (list == null)
    	{
        	KasLog.error(TAG, "list is empty");
        	KasLog.debug( TAG, "insertTransaction ----->");
    		return;
    	}    	
    	/*
    	 * Use a try/catch to set and unset the transaction flag
    	 */
    	try 
    	{
    		/*
    		 * Begins the transaction. Changes aren't committed until setTransactionSuccessful()
    		 * is called.
    		 */
    		mDbHelper.getReadableDatabase().beginTransaction();
	    	for (SGSource temp : list)
	    	{
				ContentValues values = new ContentValues();
				values.put("sourceid", Integer.valueOf(temp.getType()));
				values.put("name", temp.getUrl());
				boolean isExisted = false;
				Cursor cursor = mDbHelper.getReadableDatabase().query(
						"sg_source_list", 
						null, 
						"sourceid=?", 
						new String[] {String.valueOf(temp.getType())}, 
						null, 
						null, 
						null);
		    	if (cursor != null)
		    	{
		    		//check
					if(cursor.moveToFirst())
					{
						isExisted = true;
					}
		    	}
		    	if (cursor != null)
		    	{
		    		cursor.close();
		    	}
		    	
		    	if (isExisted)
		    	{
		    		//update
		    		mDbHelper.getWritableDatabase().update(
		    				"sg_source_list", 
		    				values, 
		    				"sourceid=?", 
		    				new String[] {String.valueOf(temp.getType())});
		    	}
		    	else
		    	{
		    		//insert
	    			mDbHelper.getWritableDatabase().insert(
	    					"sg_source_list",	// The table to insert into
	    					null,
	    					values);	// A map of column names, and the values to insert
		    	}
	    		try
	    		{
	    			Thread.sleep(1);
	    		}
	    		catch (InterruptedException e)
	    		{
	    			e.printStackTrace();
	    		}
	    	}
	    	/*
			 * Transaction is committed only if this method is called before
			 * endTransaction()
			 */
			mDbHelper.getReadableDatabase().setTransactionSuccessful();
    	}
    	catch ( SQLException e)
    	{
    		e.printStackTrace();
    	}
		finally 
		{
		    /*
		     * You call endTransaction() in a finally block to guarantee that the transaction
		     * is closed and the change are committed, or if something goes wrong, back out the
		     * changes.
		     */
			mDbHelper.getReadableDatabase().endTransaction();
		}
    	KasLog.debug( TAG, "insertTransaction ----->");
    }
    
    private ContentValues buildValues(RoomInfo temp)
    {
    	ContentValues values = new ContentValues();
		// Level is always written; the other columns are written only when non-null.
		values.put("level", Integer.valueOf(temp.level));
    	if (temp.sourceId != null)
    	{
    		values.put("roomtype", temp.sourceId);
    	}
    	if (temp.roomId != null)
    	{
    		values.put("roomid", temp.roomId);
    	}
    	if (temp.anchorId != null)
    	{
    		values.put("anchorid", temp.anchorId);
    	}
    	if (temp.audienceCount != null)
    	{
    		values.put("audiencecount", temp.audienceCount);
    	}
    	if (temp.name != null)
    	{
    		values.put("name", temp.name);
    	}
    	if (temp.avatar != null)
    	{
    		values.put("thumbnail", temp.avatar);
    	}
    	
    	return values;
    }
    
    public static String followTableName(String uid)
    {
    	return "follow_" + uid;
    }
    public static String sgListTableName(String type)
    {
    	// A null or empty type maps to "sglist_all"; for example, "abc" maps to "sglist_abc".
    	if (type == null || type.length() == 0)
    	{
    		return "sglist_all";
    	}
    	return "sglist_" + type;
    }
    /**
     * Returns the breakpoint of the last row in query order. Returns null when the manager is not
     * ready, the table is empty, or the row cannot be read as a follow row.
     */
    public String getBreakpoint ()
    {
    	String result = null;
    	if(!this.isReady())
    	{
    		return result;
    	}
    	Cursor c = mDbHelper.getReadableDatabase().query(
    			mTableName,
				null,
				null, 
				null,
				null,
				null,
				null);
    	if (c != null)
    	{
    		if (c.moveToLast())
    		{
    			RoomInfo ri = buildRoom(c, true);
    			if (ri != null)
    			{
    				result = ri.breakpoint;
    			}
    		}
    	}
    	if (c != null)
    	{
    		c.close();
    	}
		return result;
    }

	/**
	 * Returns null when sg_source_list does not exist, and an empty list when it has no rows.
	 */
	public List<SGSource> getSources()
	{
		List<SGSource> list = null;
		if(!this.tableExists("sg_source_list"))
		{
			return list;
		}
		Cursor cursor = mDbHelper.getReadableDatabase().query(
				"sg_source_list", 
				null, 
				null, 
				null, 
				null, 
				null, 
				null);
    	if (cursor != null)
    	{
    		list = new ArrayList<SGSource>();
    		while (cursor.moveToNext())
    		{
    			SGSource item = new SGSource();
    			int index_type = cursor.getColumnIndex("sourceid");
    			int index_url = cursor.getColumnIndex("name");
    			item.setType(cursor.getInt(index_type));
    			item.setUrl(cursor.getString(index_url));
    			
    			list.add(item);
    		}
    		cursor.close();
    	}
		return list;
	}
}
