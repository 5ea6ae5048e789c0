/*
 * Works on one named table of the album-video database, turning its rows into VideoNode objects
 * and VideoNode or VideoInfo data back into rows. A caller sets the table name, may call
 * createTable, and then fills the table with insertNode or insertVideoList. search opens a cursor
 * over the whole table and reports each row position to one registered callback, and getNode then
 * builds nodes from that cursor by position. The cursor is state shared by search, getNode, clear
 * and closeCursor, and release closes it before closing the database.
 */
package com.jalvebex.video.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.jalvebex.video.config.Inst;
import com.jalvebex.video.consts.AndroidUtil;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.interfaces.IVideoCallback;
import com.jalvebex.video.log.Alog;
import com.jalvebex.video.sns.VideoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class implement the basic operation on the data like get a node and insert a node
 *
 */
public class AlbumVideoDBManagerAndroidWrapper extends AlbumVideoDBManager
{
	public static final String TAG = Alog.makeTag("AlbumVideoDBManagerAndroidWrapper");
	/**
	 * Keyed by tags that registerCallback makes unique. search notifies only the entry this
	 * HashMap yields first when iterated, and that order is not the order of registration.
	 */
	protected HashMap<String, IVideoCallback> callbacks;
	/**
	 * Opened by search over all rows of tableName and left open so getNode can move to any
	 * position; it is null when no search is live.
	 */
	private Cursor cursor;
	AndroidDatabaseAlbumVideo database ;
	/**
	 * The table used by insertNode, insertVideoList, search, getRowCount and createTable. It is
	 * null until setTableName is called, and tableExists returns false while it is null.
	 */
	private String tableName;
	public AlbumVideoDBManagerAndroidWrapper()
	{
		callbacks = new HashMap<String, IVideoCallback>();
		cursor = null;
		database = null;
		tableName = null;
		// The helper takes its context from Inst's config, and its own constructor opens and
		// closes the database once.
		database = new AndroidDatabaseAlbumVideo(Inst.getInstance().config.context);
	}

	@Override
	public void release(){
		// The cursor reads from the database, so it is closed first, before the database itself is
		// closed.
		closeCursor();
		database.close();
	}

	@Override
	public int getTypeCount(String type) {
		return 0;
	}

	/**
	 * Reads 13 columns by name from the cursor's current row into a new VideoNode. The caller must
	 * have placed the cursor on a row. A null cursor returns null.
	 */
	public VideoNode buildNode(Cursor c) {
		Alog.log(TAG, "AlbumVideoDBManagerAndroidWrapper:[buildNode]");
		VideoNode node = null;
		if (c == null) {
			Alog.log(TAG, "AlbumVideoDBManagerAndroidWrapper:[buildNode] illegal parameter");
		}
		else {
			int indexId = c.getColumnIndex("ID");
			int indexTitle = c.getColumnIndex("title");
			int indexDuration = c.getColumnIndex("duration");
			int indexDescription = c.getColumnIndex("description");
			int indexSdi = c.getColumnIndex("sdi");
			int indexThumbnailUri = c.getColumnIndex("thumbnailuri");
			int indexUri = c.getColumnIndex("uri");
			int indexUploadTime = c.getColumnIndex("uploadtime");
			int indexWebUri = c.getColumnIndex("weburi");
			int indexVideoId = c.getColumnIndex("videoid");
			int indexViewCount = c.getColumnIndex("viewcount");
			int indexResumePos = c.getColumnIndex("resumepos");
			int indexAlbumId = c.getColumnIndex("albumid");
			node = new VideoNode();
			node.id = c.getInt(indexId);
			node.title = c.getString(indexTitle);
			node.duration = c.getLong(indexDuration);
			node.description = c.getString(indexDescription);
			node.sdi = c.getString(indexSdi);
			node.thumbnailUri = c.getString(indexThumbnailUri);
			node.uri = c.getString(indexUri);
			node.uploadTime = c.getLong(indexUploadTime);
			node.webUri = c.getString(indexWebUri);
			node.videoId = c.getInt(indexVideoId);
			node.viewCount = c.getInt(indexViewCount);
			node.resumePos = c.getLong(indexResumePos);
			node.albumId = c.getInt(indexAlbumId);
			node.source = Global.getSource();
		}
		return node;
	}

	/**
	 * Returns null for a negative index, when no search is live, or when moveToPosition fails. For
	 * example, with 5 rows an index of 5 is past the last row and gives null.
	 */
	@Override
	public VideoNode getNode(int nodeIndex) {
		VideoNode node = null;
		Alog.log(TAG, "AlbumVideoDBManagerAndroidWrapper:[getNode]");
		if (nodeIndex < 0 || cursor == null) {
			node = null;
		}
		else {
			if (cursor.moveToPosition(nodeIndex) == true)
			{
				node = buildNode(cursor);
			}
		}
		return node;
	}

	@Override
	public VideoNode findNode(int nodeIndex) {
		return null;
	}

	@Override
	public int searchIds(int videoList, int[] id) {
		return 0;
	}

	/**
	 * Puts only the fields that are set: non-null strings, a non-zero duration, and positive
	 * times, counts and ids. Any other column stays unset. The new row id is written into node.id
	 * and also returned. SQLiteDatabase.insert returns -1 on error, so node.id becomes -1 in that
	 * case. A null node returns -1 and writes nothing.
	 */
	@Override
	public int insertNode(VideoNode node) {

		Alog.log(TAG, "AlbumVideoDBManagerAndroidWrapper: [insertNode]");
		int rowId = -1;
		if (node != null) {
			ContentValues value = new ContentValues();
			if (null!= node.title) {
				value.put("title", node.title);
			}
			if (0 != node.duration) {
				value.put("duration", node.duration);
			}

			if (null!= node.description) {
				value.put("description", node.description);
			}
			if (null!= node.sdi) {
				value.put("sdi", node.sdi);
			}
			if (null!=node.thumbnailUri) {
				value.put("thumbnailuri", node.thumbnailUri);
			}
			if (null!=node.uri) {
				value.put("uri", node.uri);
			}
			if (0 < node.uploadTime) {
				value.put("uploadtime", node.uploadTime);
			}
			if (null!=node.webUri) {
				value.put("weburi", node.webUri);
			}
			if(0 < node.resumePos){
				value.put("resumepos", node.resumePos);
			}
			if (node.viewCount > 0) {
				value.put("viewcount", node.viewCount);
			}
			if (node.videoId > 0) {
				value.put("videoid", node.videoId);
			}
			if (node.albumId > 0) {
				value.put("albumid", node.albumId);
			}
			// insert returns a long row id, which is narrowed to int here.
			rowId = (int)database.getWritableDatabase().insert(tableName, null, value);
			node.id = rowId;
		}
		return rowId;
	}

	/**
	 * Draws new tags until it finds one not already in the map, so a new registration never
	 * replaces an existing callback. The tag is the caller's handle for that callback.
	 */
	@Override
	public String registerCallback(IVideoCallback callbcak) {
		String tag = Global.generateTag();
		while(callbacks.containsKey(tag)){
			tag = Global.generateTag();
		}
		callbacks.put(tag, callbcak);
		return tag;
	}

	@Override
	public int getNodeCount(int videoList) {

		return 0;
	}

	@Override
	public int deleteNode(int nodeIndex) {

		return 0;
	}

	@Override
	public int removeNode(int nodeIndex) {
		return deleteNode(nodeIndex);
	}

	/** Forgets the rows of the last search. */
	@Override
	public void clear() {
		closeCursor();
	}

	@Override
	public int getRowCount() {
		// Counts rows by querying every row of the table and taking getCount, then closes that
		// cursor. It returns 0 when the table is missing or the query gives null.
		if (tableExists()) {
			Cursor c = (database.getReadableDatabase()).query(tableName,null,null,null,null,null,null);
			int result;
			if (c != null) {
				result = c.getCount();
				c.close();
				c = null;
			}
			else {
				result = 0;
			}

			return result;
		}
		else {
			return 0;
		}
	}

	/**
	 * Replaces any open cursor with a fresh query of the whole table and returns its row count.
	 * For each row the first callback gets (curVideoList, position, false), then a single
	 * (curVideoList, 0, true) marks the end; with 3 rows that is positions 0, 1 and 2 with false,
	 * then 0 with true. It returns 0 when the table is missing, the cursor is null or the table is
	 * empty. A missing table triggers no callback at all.
	 */
	@Override
	public int search(int curVideoList, String key, int nSearchType) {
		Alog.log(TAG, "AlbumVideoDBManagerAndroidWrapper:[search]");
		if (tableExists() == true){
			// The previous cursor is closed so that rerunning search does not leave it open.
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			cursor = (database.getReadableDatabase()).query(tableName,null,null,null,null,null,null);
			if (cursor == null) {
				Alog.log(TAG, "AlbumVideoDBManagerAndroidWrapper:[search]search none row in the db  " + tableName);
				return 0;
			}
			else {
				if (cursor.moveToFirst()) {
					int count = cursor.getCount();
					Alog.log(TAG, "AlbumVideoDBManagerAndroidWrapper:[search] the current table name is " + tableName);
					Alog.log(TAG, "AlbumVideoDBManagerAndroidWrapper:[search] the searched total item is " + count);
					do{
						// only the first registered callback is notified
						for (Map.Entry<String, IVideoCallback> iterator : callbacks.entrySet()) {
							IVideoCallback callback = iterator.getValue();
							callback.onPlayStateChanged(curVideoList, cursor.getPosition(), false);
							break;
						}
						// The row id is only logged here; after the loop the cursor sits past the
						// last row, and getNode repositions it.
						int id = cursor.getInt(cursor.getColumnIndex("ID"));
						Alog.log(TAG, "the node id is" + id);
					}while(cursor.moveToNext() == true);

					for (Map.Entry<String, IVideoCallback> iterator : callbacks.entrySet()) {
						IVideoCallback callback = iterator.getValue();
						callback.onPlayStateChanged(curVideoList, 0, true);
						break;
					}


					return count;
				}
				else{
					// An empty table still gets the final completion call, with position 0.
					for (Map.Entry<String, IVideoCallback> iterator : callbacks.entrySet()) {
						IVideoCallback callback = iterator.getValue();
						callback.onPlayStateChanged(curVideoList, 0, true);
						break;
					}
				}
			}

		}
		else {
			Alog.log(TAG, "AlbumVideoDBManagerAndroidWrapper:[search] " + tableName + "doesn't exist");
		}
		return 0;
	}

	@Override
	public int updateNode(int nodeId, VideoNode node) {

		return 0;
	}

	@Override
	public void setTableName(String name) {
		tableName = name;
	}

	/**
	 * Uses the name set by setTableName; the helper does nothing when that name is null.
	 */
	public void createTable() {
		database.createTable(database.getWritableDb(),tableName);
	}

	@Override
	public void dropTable(String tablename) {
		database.dropTable(database.getWritableDb(), tablename);
	}
	/**
	 * Collects the names first and drops them afterwards, so it never drops while walking the
	 * list. android_metadata, which Android maintains, and sqlite_sequence, which SQLite uses for
	 * AUTOINCREMENT, are kept.
	 */
	public void dropAllTables(){
		List<String> lt = database.queryTables(database.getReadableDatabase());
		List<String> removeList = new ArrayList<String>();
		for (String s : lt) {
			if(s.compareTo("android_metadata") !=0 && s.compareTo("sqlite_sequence")!=0)
			{
				removeList.add(s);
			}
		}

		for (String s : removeList) {
			dropTable(s);
		}
	}

	/**
	 * Compares the name exactly, with case, against the names that sqlite_master lists.
	 */
	public boolean tableExists() {
		List<String> lt = database.queryTables(database.getReadableDatabase());

		for (String s : lt) {
			if (s != null && tableName != null)
				if (s.compareTo(tableName) == 0)
					return true;
		}
		return false;
	}

	@Override
	public VideoNode findNodeByName(String name) {
		return null;
	}

	@Override
	public int moveNode(String name, String fromCat, String toCat) {
		return 0;
	}

	@Override
	public int getTypeCountById(int i) {
		return 0;
	}

	/**
	 * Can be called repeatedly: the null check and isClosed skip work already done, and the field
	 * is reset to null.
	 */
	@Override
	public void closeCursor() {
		if (cursor != null) {
			if (cursor.isClosed() == false) {
				cursor.close();
			}
			cursor = null;
		}
	}

	/**
	 * Inserts one row per VideoInfo inside a single transaction, leaving out a column whenever its
	 * field is null. A duration is parsed with parseLongSafe and multiplied by 1000, so "95" is
	 * stored as 95000. A null list returns without writing; an empty list commits an empty
	 * transaction.
	 */
	public void insertVideoList(List<VideoInfo> list)
	{
		if( null == list)
		{
			Alog.d(TAG, "search list is empty");
			return;
		}
		try {
			// The transaction is begun, marked and ended through getReadableDatabase while rows go
			// in through getWritableDatabase. The transaction covers those inserts only when both
			// calls yield the same open database, which SQLiteOpenHelper normally does.
			database.getReadableDatabase().beginTransaction();
			for (VideoInfo info : list) {
				ContentValues contentValues = new ContentValues();
				if(info.title != null){
					contentValues.put("title", info.title);
				}
				if(info.duration != null){
					contentValues.put("duration", AndroidUtil.parseLongSafe(info.duration) * 1000L);
				}
				if(info.description != null){
					contentValues.put("description", info.description);
				}
				if(info.sdi != null){
					contentValues.put("sdi", info.sdi);
				}
				if(info.thumbnailUri != null){
					contentValues.put("thumbnailuri", info.thumbnailUri);
				}
				if(info.uri != null){
					contentValues.put("uri", info.uri);
				}
				if (info.albumId != null)
				{
					contentValues.put("albumid", info.albumId);
				}
				if (info.videoId != null)
				{
					contentValues.put("videoid", info.videoId);
				}
				if(info.webUri != null)
				{
					contentValues.put("weburi", info.webUri);
				}
				if (info.viewCount != null)
				{
					contentValues.put("viewcount", info.viewCount);
				}
				database.getWritableDatabase().insert(tableName, null, contentValues);
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// This marks the transaction so that endTransaction commits it; if an SQLException
			// skips this line, endTransaction rolls back every row in the batch.
			database.getReadableDatabase().setTransactionSuccessful();
		} catch (SQLException e) {
			// a failed insert leaves the transaction unsuccessful
		} finally {
			database.getReadableDatabase().endTransaction();
		}
	}
}
