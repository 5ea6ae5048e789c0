/*
 * Stores recommendation items in a local SQLite database opened through SQLite_Recommend, and
 * turns table rows back into VideoNode objects. insertItems writes a list of ItemInfo in one
 * transaction: a row with the same itemid is updated, otherwise a new row is inserted, and each
 * item's sources are flattened into four parallel comma-joined columns. query and getRecordCount
 * fill the inherited cursor mCursor, which getNode then positions and converts through buildNode,
 * splitting those columns back into SourceInfo entries. Every read and write uses the inherited
 * mTableName, and buildTableName derives such a name from an app id and an order id.
 */
package com.jalvebex.video.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.MatchItem;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class DBManager_Recommend extends DBManager_Base
{
	private static final String TAG = "DBManager_Recommend";
	/**
	 * Created on the first getInstance call, so every caller shares one object with its cursor,
	 * table name and cache.
	 */
	private static DBManager_Base instance=null;
	
	/**
	 * Any cache left in the inherited mCache is emptied and replaced with a fresh map, and the
	 * database helper is opened with the application context from KasConfigManager.
	 */
	public DBManager_Recommend()
	{
		if(mCache != null)
		{
			mCache.clear();
			mCache = null;
		}
		mCache = new HashMap<Integer, Object>();
		mDbHelper = new SQLite_Recommend(KasConfigManager.application);
	}
	/**
	 * Lazily creates the single instance; later calls return the same object.
	 */
	public static DBManager_Base getInstance()
	{
		if(instance == null)
			instance = new DBManager_Recommend();
		return instance;
	}
		
	/**
	 * Builds one VideoNode from the cursor's current row; the caller must position the cursor
	 * first.
	 */
	private VideoNode buildNode(Cursor cursor)
	{
		VideoNode ti = null;
		try
		{
			if (cursor == null)
			{
				KasLog.info( TAG, "[buildNode] illegal parameter");
				return null;
			}
			
			// If any read below throws, for example because getColumnIndex found no such column
			// and returned -1, the catch returns null for the whole node instead of a half-filled
			// one.
			int index_ID = cursor.getColumnIndex("ID");
			int index_title = cursor.getColumnIndex("title");
			int index_duration = cursor.getColumnIndex("duration");
			int index_description = cursor.getColumnIndex("description");
			int index_sdi = cursor.getColumnIndex("sdi");
			int index_sourcename = cursor.getColumnIndex("sourcename");
			int index_thumbnailUri = cursor.getColumnIndex("thumbnailuri");
			int index_thumbnailPath = cursor.getColumnIndex("thumbnailpath");
			int index_uri = cursor.getColumnIndex("uri");
			int index_cttitle = cursor.getColumnIndex("cttitle");
			int index_uploadtime = cursor.getColumnIndex("uploadtime");
			int index_weburi = cursor.getColumnIndex("weburi");
			int index_hd = cursor.getColumnIndex("hd");
			int index_itemid = cursor.getColumnIndex("itemid");
			int index_itemtype = cursor.getColumnIndex("itemtype");
			int index_totalnum = cursor.getColumnIndex("totalnum");
			int index_actualnum = cursor.getColumnIndex("actualnum");
			int index_viewcount = cursor.getColumnIndex("viewcount");
			int index_packageid = cursor.getColumnIndex("packageid");
			int index_itemscore = cursor.getColumnIndex("itemscore");
			int index_cid = cursor.getColumnIndex("cid");
			int index_play = cursor.getColumnIndex("play");
			int index_download = cursor.getColumnIndex("download");
			int index_summary = cursor.getColumnIndex("summary");
			int index_totalcount = cursor.getColumnIndex("totalcount");
			int index_matchstatus = cursor.getColumnIndex("matchstatus");
			int index_begintime = cursor.getColumnIndex("begintime");
			int index_endtime = cursor.getColumnIndex("endtime");
			int index_albumtype = cursor.getColumnIndex("albumtype");
			int index_subscribecount = cursor.getColumnIndex("subscribecount");
			int index_matchid = cursor.getColumnIndex("matchid");
			int index_servinfo = cursor.getColumnIndex("servinfo");
			
			ti = new VideoNode();
			ti.id = cursor.getInt(index_ID);
			ti.mstrTitle = cursor.getString(index_title);
			// The value is in milliseconds, because insertItems multiplies the seconds it receives
			// by 1000 before storing them.
			ti.duration = cursor.getLong(index_duration);
			ti.description = cursor.getString(index_description);
			ti.thumbUrl = ti.thumbnailUri = cursor.getString(index_thumbnailUri);
			ti.thumbPath = ti.thumbnailPath = cursor.getString(index_thumbnailPath);
			ti.ctTitle = cursor.getString(index_cttitle);
			ti.uploadTime = cursor.getString(index_uploadtime);
			ti.hd = cursor.getString(index_hd);
			ti.itemType = cursor.getString(index_itemtype);
			// play and download are read as strings and converted with KasUtil.toInt.
			ti.play = KasUtil.toInt(cursor.getString(index_play));
			ti.download = KasUtil.toInt(cursor.getString(index_download));
			// item type "1" keeps its id apart from the other item types
			if(ti.itemType!=null&&ti.itemType.equalsIgnoreCase("1"))
			{
				// For example, itemtype "1" with itemid 42 gives typeOneItemId 42 and itemId 0;
				// itemtype "2" with the same id gives itemId 42 and typeOneItemId 0.
				ti.typeOneItemId = cursor.getInt(index_itemid);
				ti.itemId = 0;
			}
			else
			{
				ti.itemId = cursor.getInt(index_itemid);
				ti.typeOneItemId = 0;
			}
			// the More tab's row draws the description as dateText; its click reads the type as author and the ids as mAlbumID and mVideoID
			ti.dateText = ti.description;
			ti.author = ti.itemType;
			ti.mAlbumID = ti.typeOneItemId;
			ti.mVideoID = ti.itemId;
			ti.totalNum = cursor.getInt(index_totalnum);
			ti.actualNum = cursor.getInt(index_actualnum);
			ti.viewCount = cursor.getInt(index_viewcount);
			ti.packageId = cursor.getInt(index_packageid);
			ti.itemScore = cursor.getString(index_itemscore);
			ti.cid = cursor.getString(index_cid);
			ti.summary = cursor.getString(index_summary);
			ti.totalCount = cursor.getInt(index_totalcount);
			String sdi_list = cursor.getString(index_sdi);
			String weburi_list = cursor.getString(index_weburi);
			String uris_list = cursor.getString(index_uri);
			String names_list = cursor.getString(index_sourcename);
			// The four list columns hold values joined by commas in insertItems, and a null sdi
			// means the row has no sources and the sources list stays null.
			if (sdi_list != null)
			{
				// The limit of -1 keeps trailing empty fields, so index j refers to the same
				// source in every list; for example, "a," splits into two entries, not one.
				String []strSdis = sdi_list.split(",", -1);
				// The weburi and uri lists must have at least as many entries as sdi; a shorter
				// one throws inside the loop, and the catch then returns null for the whole node.
				String []strWebUris = weburi_list.split(",", -1);
				String []strUris = uris_list.split(",", -1);
				// Names are optional: with sdi "a,b" and sourcename "x", the second source gets a
				// null sourceName.
				String []strNames = names_list != null ? names_list.split(",", -1) : null;
				int nSize = strSdis.length;
				ti.sources = new ArrayList<SourceInfo>();
				for(int j=0;j<nSize;j++)
				{
					SourceInfo item = new SourceInfo();
					item.sdi = strSdis[j];
					item.webUri = strWebUris[j];
					item.uri = strUris[j];
					item.sourceName = (strNames != null && j < strNames.length) ? strNames[j] : null;
					ti.sources.add(item);
					// The first source also fills the node's own sdi, sourceName, webUri and uri
					// fields.
					if(j == 0)
					{
						ti.sdi = item.sdi;
						ti.sourceName = item.sourceName;
						ti.webUri = item.webUri;
						ti.uri = item.uri;
					}
				}
			}
			ti.albumType = cursor.getString(index_albumtype);
			// A MatchItem is always attached, even when all the match columns are null.
			ti.matchItem = new MatchItem();
			ti.matchItem.beginTime = cursor.getString(index_begintime);
			ti.matchItem.endTime = cursor.getString(index_endtime);
			ti.matchItem.matchStatus = cursor.getString(index_matchstatus);
			ti.matchItem.subscribeCount = cursor.getString(index_subscribecount);
			ti.matchItem.matchId = cursor.getString(index_matchid);
			
			ti.servInfo = cursor.getString(index_servinfo);
		}
		catch (Exception e)
		{
			ti = null;
		}
		return ti;
	}
	
	/** Reads the current table for RecommendManager and reports its rows to it, then the end. */
	@Override
	public int query(int requestId, String where, int limit)
	{
		return reportRows(requestId, super.query(requestId, where, limit));
	}

	@Override
	public VideoNode getNode(int index)
	{
		KasLog.info(TAG, "[getNode]");
		VideoNode info = null;
		// Returns null for a negative index, a missing cursor, or a position past the end, since
		// moveToPosition then returns false. A valid index moves the shared cursor.
		if (index < 0 || mCursor ==null || !mCursor.moveToPosition(index))
		{
			return info;
		}
		
		info = buildNode(mCursor);
		return info;
	}
	@Override
	public int getRecordCount()
	{
		int nCount = 0;
		// Returns 0 until the manager is ready.
		if(!this.isReady())
		{
			return nCount;
		}
		// An open cursor left by an earlier query is reused as it is, so its count reflects that
		// query's filter.
		if ( mCursor != null && !mCursor.isClosed())
		{
			nCount = mCursor.getCount();
		}
		else
		{
			// A closed cursor is released and replaced by one over the whole table, with no filter
			// or limit; getNode reads from this new cursor afterwards.
			if ( mCursor != null)
			{
				mCursor.close();
				mCursor = null;
			}
			mCursor = mDbHelper.getReadableDatabase().query(
					mTableName,
					null,
					null,
					null,
					null,
					null,
					null);
			if (mCursor != null)
			{
				nCount = mCursor.getCount();
			}
		}
		return nCount;
	}
	
	
	/**
	 * Inserts the items into the current table, updating rows whose item id already exists.
	 * 
	 * @param list
	 */
    public void insertItems(ArrayList<ItemInfo> list)
    {
    	KasLog.debug( TAG, "insertTransaction <-----");
    	// A null list is logged and ignored. An empty list still opens a transaction and commits
    	// nothing.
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
    		// The loop body always runs exactly once, because of the break at its end.
    		do 
    		{
    	    	for (ItemInfo temp : list)
    	    	{
    				/*
    				 * Constructs a map from column names in the table to the values
    				 * to put in  the columns
    				 */
    				ContentValues values = new ContentValues();
    		        // Only non-null fields are put, so an update leaves the stored columns of
    		        // missing fields unchanged.
    		        if (temp.title != null)
    		    	{    			
    		        	values.put("title", temp.title);
    		    	}
    		        if(temp.duration != null)
    		        {
    		        	// The incoming duration is in seconds. For example, "90" becomes 90000,
    		        	// which buildNode reads back as milliseconds.
    		        	int duration = KasUtil.toInt(temp.duration)*1000;
    		        	values.put("duration", Integer.valueOf(duration));
    		        }
    		        if (temp.description != null)
    		    	{
    		    		values.put("description", temp.description);
    		    	}
    	    		if (temp.thumbnailUri != null)
    	    		{
    	    			values.put("thumbnailuri", temp.thumbnailUri);
    	    			// The local thumbnail path is derived from the URI with
    	    			// KasUtil.getLocalPath and stored next to it.
    	    			String path = KasUtil.getLocalPath(temp.thumbnailUri);
    	    			values.put("thumbnailpath", path);
    	    		}
    				
    				if(temp.sources != null &&temp.sources.size() > 0)
    				{
    					// Joins the sources into parallel lists. For example, sdis "a" and "b"
    					// give "a,b". A null field is appended as the text "null".
    					String sdis = "";
    					String weburis = "";
    					String uris = "";
    					String names = "";
    					int nSize = temp.sources.size();
    					for(int j=0;j<nSize;j++)
    					{
    						SourceInfo item = temp.sources.get(j);
    						sdis += item.sdi;
    						weburis += item.webUri;
    						uris += item.uri;
    						names += item.sourceName;
    						// There is no comma after the last entry, so the lists split back into
    						// exactly nSize parts in buildNode.
    						if(j != (nSize-1))
    						{
    							sdis += ",";
    							weburis += ",";
    							uris += ",";
    							names += ",";
    						}
    					}
    					values.put("sdi", sdis);
    					values.put("sourcename", names);
    					values.put("weburi", weburis);
    					values.put("uri", uris);
    				}
    				
    				if(temp.itemType != null)
    				{
    					values.put("itemtype", temp.itemType);
    				}
    				if(temp.itemId != null)
    				{
    					values.put("itemid", temp.itemId);
    				}
    				if(temp.itemScore != null)
    				{
    					values.put("itemscore", temp.itemScore);
    				}
    				if(temp.viewCount != null)
    				{
    					values.put("viewcount", temp.viewCount);
    				}
    				// packageid is always written, after conversion with KasUtil.toInt.
    				int packageid = KasUtil.toInt(temp.packageId);
    				values.put("packageid", Integer.valueOf(packageid));
    				
    				// These counters are written on every insert and update, so an update
    				// overwrites them.
    				values.put("totalnum", temp.totalNum);
    				values.put("actualnum", temp.actualNum);
    				values.put("badcount", temp.badCount);
    				values.put("goodcount", temp.goodCount);
    				values.put("play", temp.play);
    				values.put("download", temp.download);
    				if(temp.summary != null)
    				{
    					values.put("summary", temp.summary);
    				}
    				if(temp.albumType != null)
    				{
    					values.put("albumtype", temp.albumType);
    				}
    				if(temp.matchItem != null)
    				{
    					if(temp.matchItem.beginTime != null)
    					{
    						values.put("begintime", temp.matchItem.beginTime);
    					}
    					if(temp.matchItem.endTime != null)
    					{
    						values.put("endtime", temp.matchItem.endTime);
    					}
    					if(temp.matchItem.matchStatus != null)
    					{
    						values.put("matchstatus", temp.matchItem.matchStatus);
    					}
    					if(temp.matchItem.subscribeCount != null)
    					{
    						values.put("subscribecount", temp.matchItem.subscribeCount);
    					}
    					if(temp.matchItem.matchId != null)
    					{
    						values.put("matchid", temp.matchItem.matchId);
    					}
    					// servinfo is written only when matchItem is non-null.
    					if(temp.servInfo != null)
    					{
    						values.put("servinfo", temp.servInfo);
    					}
    				}
    				
    				boolean isFind = false;
    				// A null itemId skips the lookup, so that item is always inserted as a new
    				// row.
    				Cursor c = temp.itemId == null ? null : mDbHelper.getReadableDatabase().query(
    					mTableName,
    					null,
    					"itemid=?", 
    					new String[] {temp.itemId},
    					null,
    					null,
    					null);
    				if (c != null)
    				{
    					if(c.moveToFirst())
    					{
    						isFind = true;
    					}
    				}
        			// The lookup cursor is closed before the write that follows.
        			if(c!= null)
        				c.close();
        			
        			if(isFind)
        			{
        				// An existing row is updated by itemid. Every row carrying that itemid
        				// receives the same values.
        				mDbHelper.getWritableDatabase().update(
        						mTableName,
        						values,
        						"itemid=?", 
        						new String[] {temp.itemId});
        			}
        			else
        			{
    	    			/*
    	    			 * Inserts the row into the table and returns the new row's id.
    	    			 */
    	    			mDbHelper.getWritableDatabase().insert(
    	    					mTableName,	// The table to insert into
    	    					null,
    	    					values);	// A map of column names, and the values to insert
    	    			    			
        			}
    		    
    	    		try
    	    		{
    	    			// Pauses about 1 ms per item inside the open transaction. For example, 500
    	    			// items keep it open for at least half a second.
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
    	    	
    	        // This is reached only after every item has been written and the transaction
    	        // marked successful. If a SQLException is thrown earlier, it is swallowed, and
    	        // endTransaction then rolls back all items in the list.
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
    
    public static String buildTableName( String strAppId , String strOrderId )
    {
        // Math.abs keeps the names free of minus signs. For example, hash codes -5 and 12 give
        // "recommend_5_12". Integer.MIN_VALUE stays negative under Math.abs, and different id
        // pairs with equal hash codes share a table. A null id throws a NullPointerException.
        return "recommend_" + Math.abs( strAppId.hashCode() ) + "_" + Math.abs( strOrderId.hashCode() );
    }
}
