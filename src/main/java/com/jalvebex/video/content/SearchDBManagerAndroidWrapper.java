/*
 * Keeps search results in SQLite, one table per name given to setTableName, and reads them back
 * through a cursor held between calls. insertSearchResults writes a list of VideoInfo rows in one
 * transaction. search opens a cursor over the whole current table, reports each row position and
 * then completion to the first callback, and leaves the cursor open. getNode then builds nodes
 * from positions in that cursor until the next search or clearNodeCache closes it. setTableName
 * must come first, because inserting, searching, counting and createTable all use the table it
 * names.
 */
package com.jalvebex.video.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalvebex.video.config.Inst;
import com.jalvebex.video.consts.AndroidUtil;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.interfaces.IVideoCallback;
import com.jalvebex.video.log.Alog;
import com.jalvebex.video.sns.VideoInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchDBManagerAndroidWrapper extends SearchDBManager{
	public final static String logTag = Alog.makeTag("SearchDBManagerAndroidWrapper");
    protected HashMap<String, IVideoCallback> callbacks = new HashMap<String, IVideoCallback>();
    /**
     * Owned by this object and holding the last search's result; its positions are the indices
     * getNode accepts. search closes and replaces it, and clearNodeCache closes it.
     */
    private Cursor cursor = null;
    /**
     * Null until setTableName is called. While it is null, tableExists is false, so search and
     * getNodeCount return 0.
     */
    private String tableName  = null;
    AndroidDatabaseSearch searchHelper;


	public SearchDBManagerAndroidWrapper(){
		searchHelper = new AndroidDatabaseSearch(Inst.getInstance().config.context);		
	}

	@Override
	public void checkUnfinishedShares() {

	}
	@Override
	public int deleteByPath(String sdi) {
		return 0;
	}	

    /**
     * Builds a new node from the cursor's current row. The id comes from column ID, written in
     * capitals unlike the other columns. A null cursor gives null.
     */
    public VideoNode buildNode(Cursor cur) {
        Alog.info(logTag,"SearchDBManagerAndroidWrapper:[buildNode]");
        VideoNode vNode = null;      

        if (cur == null) {
            Alog.info(logTag, "SearchDBManagerAndroidWrapper:[buildNode] illegal parameter");
            return vNode;
        }      

        int indexID = cur.getColumnIndex("ID");
        int indexTitle = cur.getColumnIndex("title");
        int indexDuration = cur.getColumnIndex("duration");
        int indexDescription = cur.getColumnIndex("description");
        int indexSdi = cur.getColumnIndex("sdi");
        int indexThumbUri = cur.getColumnIndex("thumbnailuri");
        int indexThumbPath = cur.getColumnIndex("thumbnailpath");
        int indexUri = cur.getColumnIndex("uri");
        int indexUploadDate = cur.getColumnIndex("uploaddate");
        int indexUploadTime = cur.getColumnIndex("uploadtime");
        int indexWeburi = cur.getColumnIndex("weburi");
        int indexHd = cur.getColumnIndex("hd");
        int indexVideoId = cur.getColumnIndex("videoid");

        vNode = new VideoNode();
        vNode.id = cur.getInt(indexID);
        vNode.title = cur.getString(indexTitle);
        vNode.duration = cur.getLong(indexDuration);
        vNode.description = cur.getString(indexDescription);
        vNode.sdi = cur.getString(indexSdi);
        vNode.thumbnailUri = cur.getString(indexThumbUri);
        vNode.thumbnailPath = cur.getString(indexThumbPath);
        vNode.uri = cur.getString(indexUri);
        vNode.uploadDate = cur.getString(indexUploadDate);
        vNode.uploadTime = cur.getLong(indexUploadTime);
        vNode.webUri = cur.getString(indexWeburi);
        vNode.hd = cur.getInt(indexHd);
        vNode.videoId = cur.getInt(indexVideoId);

        return vNode;
    }

    /**
     * vindex is a position in the last search's cursor, the same number search sent. For example,
     * the item reported as onPlayStateChanged(rid, 2, false) is read with getNode(2). Returns null
     * before any search, after clearNodeCache, or for a position outside the result.
     */
    @Override
    public VideoNode getNode(int vindex) {
    	Alog.info(logTag, "SearchDBManagerAndroidWrapper:[getNode]");
        VideoNode vNode = null;
        if (vindex < 0 || cursor == null) {
            return vNode;
        }
        if (cursor.moveToPosition(vindex)) {
            vNode = buildNode(cursor);
        }

        return vNode;
	}

	@Override
	public VideoNode getNodeById(int id) {
		return null;
	}

	/**
	 * Writes into the current table. A zero duration, a zero upload time and a videoId of 0 or
	 * less are left out, so those columns keep their defaults; hd is always written. Returns the
	 * row id, or -1 for null input or a failed insert, and stores it in vnode.id.
	 */
	@Override
    public int insertNode(VideoNode vnode) {
		Alog.info(logTag, "SearchDBManagerAndroidWrapper: [insertNode]");
		int iRes = -1;

        if (vnode == null)
            return iRes;

        ContentValues values = new ContentValues();
        if (vnode.title != null)
            values.put("title", vnode.title);
        if (0L != vnode.duration)
            values.put("duration", vnode.duration);
        if (vnode.description != null)
            values.put("description", vnode.description);
        if (vnode.sdi != null)
            values.put("sdi", vnode.sdi);
        if (vnode.thumbnailUri != null)
            values.put("thumbnailuri", vnode.thumbnailUri);
        if (vnode.thumbnailPath != null)
            values.put("thumbnailpath", vnode.thumbnailPath);
        if (vnode.uri != null)
            values.put("uri", vnode.uri);
        if (vnode.uploadDate != null)
            values.put("uploaddate", vnode.uploadDate);
        if (vnode.uploadTime != 0)
            values.put("uploadtime", vnode.uploadTime);
        if (vnode.webUri != null)
            values.put("weburi", vnode.webUri);
        values.put("hd", vnode.hd);
        if(vnode.videoId > 0)
        	values.put("videoid", vnode.videoId);

        SQLiteDatabase db = searchHelper.getWritableDatabase();
        iRes = (int) db.insert(tableName, null, values);
        Alog.info(logTag,"insert item to search table, id = "+iRes);
        vnode.id = iRes;
        return iRes;
	}

	/**
	 * Draws random ids until one is unused, so each registration gets a distinct key.
	 */
	@Override
    public String registerCallback(IVideoCallback icb) {
        String rid = Global.randomId() ;
        while (callbacks.containsKey(rid))
        {
            rid = Global.randomId();
        }
        callbacks.put(rid, icb);
        return rid;
	}
	@Override
	public int removeNode(int id) {
		return 0;
	}
	@Override
	public int removeNodeByIndex(int vindex) {
		return 0;
	}

	/**
	 * Counts by fetching all rows of the current table. Returns 0 when no table name is set or the
	 * table is missing.
	 */
	@Override
	public int getNodeCount() {
    	int iRes = 0;
    	if(tableExists()) {
    		Cursor cur = searchHelper.getReadableDatabase().query(tableName,
    				null,null,null,null,null,null);
    		if(cur!=null) {
    			iRes = cur.getCount();
    			cur.close();
    		}
    	}
    	
  		return iRes;
	}

    /**
     * Returns the current table's row count; the keyword is only logged, so the whole table is
     * returned. Each row's 0-based position is sent as onPlayStateChanged(rid, position, false),
     * followed by (rid, 0, true). For example, 5 rows give positions 0 to 4, then the done call,
     * and a result of 5. An empty table gets only the done call, and a missing table gets no call.
     */
    @Override
    public int search(int rid, String strKeyword, int iOrder) {
        int iRes = 0;
        Alog.info(logTag, "SearchDBManagerAndroidWrapper:[search]");
        if(tableExists()){    	

        	// Closes the previous result first, so at most one search cursor stays open.
        	if(cursor!=null) {
        		cursor.close();
        		cursor = null;
        	}
        	// Left open on return so that getNode can read from it.
        	cursor = searchHelper.getReadableDatabase().query(tableName, null, null, null,null,null,null);
        	if (cursor == null)
            {
        		Alog.info(logTag, "SearchDBManagerAndroidWrapper:[search]" + "search none row in the db  " + tableName);
        		return iRes;
            }
        	if(cursor.moveToFirst()){  	
        		iRes = cursor.getCount();
        		int position;
        		Alog.info(logTag, "SearchDBManagerAndroidWrapper:[search] the current keyword  is " + strKeyword);
        		Alog.info(logTag, "SearchDBManagerAndroidWrapper:[search] the current table name is " + tableName);  
        		Alog.info(logTag, "SearchDBManagerAndroidWrapper:[search] the searched total item is " + iRes);  

        		do
        		{
        			position = cursor.getPosition();
					Iterator<Map.Entry<String, IVideoCallback>> origin = callbacks.entrySet().iterator();
					// Only the first callback in HashMap iteration order is notified, and that
					// order is not defined.
					if (origin.hasNext()){
						Map.Entry<String, IVideoCallback> mapItem = origin.next();
						IVideoCallback icb = mapItem.getValue();
						icb.onPlayStateChanged(rid, position, false);
					}   
	        		int indexID = cursor.getColumnIndex("ID");
	        		int id = cursor.getInt(indexID);
	        		Alog.info(logTag, "the node id is" + id);
        		}
        		while (cursor.moveToNext());   
        		
				Iterator<Map.Entry<String, IVideoCallback>> origin = callbacks.entrySet().iterator();
				if (origin.hasNext()){
					Map.Entry<String, IVideoCallback> mapItem = origin.next();
					IVideoCallback icb = mapItem.getValue();
					icb.onPlayStateChanged(rid, 0, true);
				}   
        	}
        	else
        	{
				Iterator<Map.Entry<String, IVideoCallback>> origin = callbacks.entrySet().iterator();
				if (origin.hasNext()){
					Map.Entry<String, IVideoCallback> mapItem = origin.next();
					IVideoCallback icb = mapItem.getValue();
					icb.onPlayStateChanged(rid, 0, true);
				}   
        		return iRes;
        	}
        }
        else
        {
        	Alog.info(logTag, "SearchDBManagerAndroidWrapper:[search] " + tableName + "doesn't exist");
        }
 
        return iRes;
    }

	@Override
	public int updateNode(int id, VideoNode vnode) {
		return 0;
	}

	@Override
	public void setTableName(String mtableName) {
		tableName = mtableName;
	}
	
	/**
	 * Creates the table named by the last setTableName call.
	 */
	public void createTable() {
		searchHelper.createTable(searchHelper.openWritableDatabase(), tableName);
	}

	@Override
	public void dropTable(String mTableName) {	
		// Drops the table named by the argument, which need not be the current one.
		searchHelper.dropTable(searchHelper.openWritableDatabase(), mTableName);		
	}
	
	/**
	 * Looks for an exact, case-sensitive match of tableName among the database's table names.
	 * Returns false when tableName is null.
	 */
	public boolean tableExists() {
		boolean fileExist = false;	
		List<String> list= searchHelper.queryTableNames(searchHelper.getReadableDatabase());
		
		for(String lString: list) {
			if(null!=lString && null!=tableName && lString.compareTo(tableName) == 0) {
				fileExist = true;
				break;
			}
		}	
		return fileExist;
	}

	@Override
	public VideoNode checkFileUploaded(String mSdi) {
		return null;
	}

	@Override
	public int updateRemotePath(String mSdi, String remoteFilePath  , String remoteThumbUri) {
		return 0;
	}

	@Override
	public int updateFlag(int mflag) {
		return 0;
	}

	/**
	 * The isClosed check avoids closing twice. Afterwards getNode returns null until the next
	 * search.
	 */
	@Override
	public void clearNodeCache() {	
		if(cursor!=null) {
			if(!cursor.isClosed())
				cursor.close();
			cursor = null;
		}
	}

	/**
	 * Inserts one row per VideoInfo into the current table inside a single transaction.
	 * setTransactionSuccessful runs only after the whole loop, so an SQLException on any item ends
	 * the transaction without marking it successful. A null list writes nothing.
	 */
	public void insertSearchResults(List<VideoInfo> list) {

		if (null == list) {
			Alog.warn(SearchDBManagerAndroidWrapper.logTag, "search list is empty");
			return;
		}
		
		try {
			searchHelper.getReadableDatabase().beginTransaction();
			//execute the queries in the transation
			int i = 0;
			for(VideoInfo mVideoInfo : list) {
				Log.e(logTag, "insertTransaction:[search] item = " + i++);
				// Each row gets a thumbnail file name built from a random id under the table's
				// folder in Global.thumbnailDir. The name is never null, so thumbnailpath is
				// always written.
				String mStrThp = Global.thumbnailDir + tableName + "/" + Global.randomId() + ".thp";
				ContentValues values = new ContentValues();
				if (mVideoInfo.title != null)
					values.put("title", mVideoInfo.title);
				
				// The duration text is parsed and multiplied by 1000; for example, "90" is stored
				// as 90000.
				if(null!=mVideoInfo.duration)
					values.put("duration", 1000l*AndroidUtil.parseLongSafe(mVideoInfo.duration));
				
				if (mVideoInfo.description != null)
					values.put("description", mVideoInfo.description);
				if (mVideoInfo.sdi != null)
					values.put("sdi", mVideoInfo.sdi);
				if (mVideoInfo.thumbnailUri != null)
					values.put("thumbnailuri", mVideoInfo.thumbnailUri);
				if (mStrThp != null)
					values.put("thumbnailpath", mStrThp);
				if (mVideoInfo.uri != null)
					values.put("uri", mVideoInfo.uri);
				if (mVideoInfo.uploadDate != null)
					values.put("uploaddate", mVideoInfo.uploadDate);
				if (mVideoInfo.uploadTime != null)
					values.put("uploadtime", mVideoInfo.uploadTime);
				if (mVideoInfo.webUri != null)
					values.put("weburi", mVideoInfo.webUri);
				if (mVideoInfo.hd != null)
					values.put("hd", mVideoInfo.hd);
				if (mVideoInfo.videoId != null)
					values.put("videoid", mVideoInfo.videoId);

				searchHelper.getWritableDatabase().insert(tableName, null, values);
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		    searchHelper.getReadableDatabase().setTransactionSuccessful();

		} catch (SQLException e) {
		} finally {
			//end the transaction
			searchHelper.getReadableDatabase().endTransaction();
		}
	}

	@Override
	public int queryIds(int mrid, int[] mIds) {

		return 0;
	}

    /** Forgets the nodes read since the last search. */
    @Override
    public void clear() {
        clearNodeCache();
    }
}
