/*
 * Stores match subscriptions in a single table named subscribe, through its own SQLite helper, and
 * save creates that table on demand. save replaces any row that has the same matchid.
 * getWatchingNotifies reads the rows back as WatchingNotify objects, and deleteWatchingNotifies
 * removes them by match id; both first check that the table exists.
 */
package com.jalvebex.video.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.datastruct.WatchingNotify;
import com.jalvebex.video.interfaces.IVideoCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class DBManager_Match extends DBManager_Base{
	private static final String TABLE = "subscribe";
	private static DBManager_Match instance;

	/**
	 * Lazily built shared instance; the return type is the base class, so callers cast it to reach
	 * the subscription methods.
	 */
	public static DBManager_Base getInstance()
	{
		if (instance == null)
			instance = new DBManager_Match();
		return instance;
	}

	public DBManager_Match() {
		if(callbacks!=null){
			callbacks.clear();
			callbacks=null;
		}
		callbacks=new HashMap<String, IVideoCallback>();
		dbHelper=new SQLite_Match(KasConfigManager.application);
	}

	/** The subscribed matches, in the order they were saved; none when nothing is stored. */
	public ArrayList<WatchingNotify> getWatchingNotifies()
	{
		ArrayList<WatchingNotify> list = new ArrayList<WatchingNotify>();
		if (!tableExists(TABLE))
			return list;
		Cursor c = dbHelper.getReadableDatabase().query(TABLE, null, null, null, null, null, "ID");
		// Each row's columns are mapped by name onto a WatchingNotify; the cursor is closed in
		// finally even if a read throws.
		try
		{
			while (c.moveToNext())
			{
				WatchingNotify n = new WatchingNotify();
				n.matchId = c.getString(c.getColumnIndex("matchid"));
				n.itemId = c.getString(c.getColumnIndex("itemid"));
				n.itemType = c.getString(c.getColumnIndex("itemtype"));
				n.sdi = c.getString(c.getColumnIndex("sdi"));
				n.name = c.getString(c.getColumnIndex("title"));
				n.subtitle = c.getString(c.getColumnIndex("desc"));
				n.thumbnail = c.getString(c.getColumnIndex("thumb"));
				n.startTime = c.getString(c.getColumnIndex("starttime"));
				n.duration = c.getString(c.getColumnIndex("duration"));
				list.add(n);
			}
		}
		finally
		{
			c.close();
		}
		return list;
	}

	/** Keeps a subscription, in place of an earlier one of its match. */
	public void save(WatchingNotify n)
	{
		createTable(TABLE);
		ContentValues values = new ContentValues();
		values.put("matchid", n.matchId);
		values.put("itemid", n.itemId);
		values.put("itemtype", n.itemType);
		values.put("sdi", n.sdi);
		values.put("title", n.name);
		values.put("desc", n.subtitle);
		values.put("thumb", n.thumbnail);
		values.put("starttime", n.startTime);
		values.put("duration", n.duration);
		// Deleting by matchid before inserting leaves at most one row per match from save, so
		// saving a match again adds it as a new row instead of updating it in place.
		dbHelper.getWritableDatabase().delete(TABLE, "matchid=?", new String[] { n.matchId });
		dbHelper.getWritableDatabase().insert(TABLE, null, values);
	}

	/** Forgets the subscriptions of these match ids. */
	public void deleteWatchingNotifies(ArrayList<String> matchIds)
	{
		if (matchIds == null || !tableExists(TABLE))
			return;
		// Each id is a separate delete; ids that have no row are ignored.
		for (String id : matchIds)
			dbHelper.getWritableDatabase().delete(TABLE, "matchid=?", new String[] { id });
	}
}
