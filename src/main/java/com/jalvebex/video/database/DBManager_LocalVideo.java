/*
 * Serves the local video list from a SQLite database, reading either the videos table or the
 * camera table named by the inherited table name. search builds a filtered, sorted cursor and
 * keeps it in the inherited cursor field. It reports each row position to the first registered
 * callback, and removeNode later maps positions back to row ids through that same cursor.
 * updateNode writes probed metadata and mirrors duration and size into an in-memory map, which
 * buildNode falls back on until the next search or reset. Previous and next lookups rebuild the
 * whole list, grouped by folder bucket, on each call.
 */
package com.jalvebex.video.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IVideoCallback;
import com.jalvebex.video.uimanager.MyVideoManager;
import com.jalvebex.video.utils.KasLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DBManager_LocalVideo extends DBManager_Base
{
	public static final String TAG = KasLog.makeTag("DBManager_LocalVideo");

	/**
	 * Parent folder whose direct subfolders are left out of search results by bucket id.
	 */
	public static final String CACHE_DIR = KasGlobalDef.storageRoot
			+ "/jalvebex/videoshow/videocache";
	public static final String CACHE_DIR_NAME = hashName(CACHE_DIR);
	
	/**
	 * Shared instance handed out by getInstance; release clears it so the next call builds a new
	 * manager.
	 */
	private static DBManager_Base instance=null;

	/**
	 * Per-row fallback for duration, width and height, keyed by the row _id that updateNode
	 * received; emptied by search, reset and release.
	 */
	private HashMap<Integer, VideoCacheInfo> cacheInfos = new HashMap<Integer, VideoCacheInfo>();

	/**
	 * Replaces any inherited callback map with a fresh one and opens the video database helper on
	 * the application context.
	 */
	public DBManager_LocalVideo()
	{
		if (callbacks != null)
		{
			callbacks.clear();
			callbacks = null;
		}
		callbacks = new HashMap<String, IVideoCallback>();
		dbHelper = new SQLite_LocalVideo(KasConfigManager.application);
	}

	/**
	 * Turns a path into the decimal text of its lower-cased String hashCode, so paths differing
	 * only in case get the same name; the result may start with a minus sign. search compares it
	 * with bucket_id values.
	 */
	public static String hashName(String path)
	{
		return String.valueOf(path.toLowerCase().hashCode());
	}
	
	/**
	 * Lazily creates the instance on first call; the return type is the base class, so callers
	 * that need getLocalDb or the path lookups must cast.
	 */
	public static DBManager_Base getInstance()
	{
		if (instance==null)
		{
			instance = new DBManager_LocalVideo();
		}
		return instance;
	}
	
	@Override
	public void release()
	{
		if (cacheInfos != null)
		{
			cacheInfos.clear();
			cacheInfos = null;
		}
		if (dbHelper!=null)
		{
			dbHelper.close();
			dbHelper = null;
		}
		if (callbacks != null)
		{
			callbacks.clear();
			callbacks = null;
		}
		// Calls the base reset directly; cacheInfos is already null at this point, so the
		// override's clearCache step has nothing left to do.
		super.reset();
		// Only a released singleton clears the static field; releasing some other instance leaves
		// it in place.
		if (instance == this)
		{
			instance = null;
		}
	}

	/**
	 * Maps the cursor's current row to a VideoNode by column name; any exception while reading,
	 * such as a cursor that is not on a valid row, yields null.
	 */
	private VideoNode buildNode(Cursor c)
	{
		try
		{
			if (c == null)
			{
				KasLog.info(TAG, "exit generateNode because of cur is null");
			}
			int iID = c.getColumnIndex("_id");
			int iData = c.getColumnIndex("path");
			int iSize = c.getColumnIndex("file_size");
			int iExtension = c.getColumnIndex("file_extension");
			int iTitle = c.getColumnIndex("title");
			int iDuration = c.getColumnIndex("duration");
			int iDescription = c.getColumnIndex("description");
			int iDateModified = c.getColumnIndex("date_modified");
			int iWidth = c.getColumnIndex("width");
			int iHeight = c.getColumnIndex("height");
			int iFps = c.getColumnIndex("fps");
			int iBitRate = c.getColumnIndex("bitrate");
			int iFormatName = c.getColumnIndex("format");
			int iVideo = c.getColumnIndex("has_video");
			int iBucketID = c.getColumnIndex("bucket_id");

			VideoNode vn = new VideoNode();
			vn.id = c.getInt(iID);
			vn.path = c.getString(iData);
			vn.fileSize = c.getLong(iSize);
			vn.extension = c.getString(iExtension);
			vn.mstrTitle = c.getString(iTitle);
			vn.duration = c.getLong(iDuration);
			vn.description = c.getString(iDescription);
			vn.dateModified = c.getLong(iDateModified);
			vn.width = c.getInt(iWidth);
			vn.height = c.getInt(iHeight);
			vn.fps = c.getInt(iFps);
			vn.bitrate = c.getInt(iBitRate);
			vn.format = c.getString(iFormatName);
			vn.hasVideo = c.getInt(iVideo);
			vn.bucketId = c.getLong(iBucketID);

			// With caching on, the thumbnail goes in the global thumbnail folder, named by the
			// path hash; otherwise it goes in the hidden folder beside the video, with a dot
			// before the hash.
			if (KasConfigManager.getInstance().cacheEnabled)
			{
				vn.thumbnailPath = KasGlobalDef.thumbnailDir + String.valueOf(vn.path.hashCode());
			}
			else
			{
				vn.thumbnailPath = getThumbnailDir(vn.path) + "." + String.valueOf(vn.path.hashCode());
			}
			// fall back to the values cached by updateNode when the row has no duration yet
			if (vn.duration <= 0 && getCacheInfo(vn.id) != null)
			{
				vn.duration = getCacheInfo(vn.id).duration;
				vn.width = getCacheInfo(vn.id).width;
				vn.height = getCacheInfo(vn.id).height;
			}
			// the same values under the names that the player, the thumbnails, the metadata reader
			// (LocalVideoInfoManager) and the folder grouping read
			vn.miId = vn.id;
			vn.mstrPath = vn.path;
			vn.filePath = vn.path;
			// the file's own name, which the send screen gives the file it sends
			vn.name = new File(vn.path).getName();
			vn.mlDuration = vn.duration;
			vn.mstrThumbPath = vn.thumbnailPath;
			vn.miBucketId = vn.bucketId;
			return vn;
		}
		catch (Exception e)
		{
			return null;
		}

	}
	
	/**
	 * Returns the helper as its concrete type, or null once release has dropped it.
	 */
	public SQLite_LocalVideo getLocalDb()
	{
		SQLite_LocalVideo localDB = null;
		if (dbHelper != null)
			localDB = (SQLite_LocalVideo) dbHelper;
		return localDB;
	}

	@Override
	public VideoNode getNode(int iIndex)
	{
		// Runs a fresh query on each call rather than using the search cursor, so iIndex is a
		// position in the unfiltered, sorted table, not in the last search result.
		synchronized (KasGlobalDef.dbLock)
		{
			VideoNode vn = null;
			Cursor c = null;
			// Only these two table names are served; any other leaves c null and the method
			// returns null.
			if (c_tableName.equalsIgnoreCase("table_videos"))
			{
				String order = null;
				if (MyVideoManager.getInstance().getEnabled())
				{
					order = "date_modified";
				}
				else
				{
					order = "title";
				}
				c = dbHelper.getReadableDatabase().query("table_videos", null, null,
						null, null, null, order);
			}
			else if (c_tableName.equalsIgnoreCase("table_camera"))
			{
				c = dbHelper.getReadableDatabase().query("table_camera", null,
						null, null, null, null, "date_modified desc");
			}
			if (iIndex >= 0 && c != null)
			{
				if (c.moveToFirst())
				{
					// An iIndex past the last row leaves the cursor off any row, so buildNode's
					// reads fail and it returns null.
					c.moveToPosition(iIndex);
					vn = buildNode(c);
				}
			}
			if (c != null)
				c.close();
			return vn;
		}
	}

	/**
	 * Looks a row up by exact path; vid is passed as a bound argument, so it needs no escaping.
	 * Any table name other than the camera table reads the videos table.
	 */
	public VideoNode getNodeByPath(String vid)
	{
		synchronized (KasGlobalDef.dbLock)
		{
			Cursor c = null;
			VideoNode video = null;
			if (c_tableName.equalsIgnoreCase("table_camera"))
			{
				c = dbHelper.getReadableDatabase().query("table_camera", null,
						"path = ?", new String[] { vid }, null, null, null);
			}
			else
			{
				c = dbHelper.getReadableDatabase().query("table_videos", null,
						"path = ?", new String[] { vid }, null, null, null);
			}
			if (c != null && c.moveToFirst())
			{
				video = buildNode(c);
			}
			if (c != null)
				c.close();
			return video;
		}
	}

	@Override
	public int removeNode(int iIndex)
	{
		// Resolves the position in the cursor left by the last search to the row _id; an
		// out-of-range position keeps idb at 0, and nothing is deleted.
		long idb = 0;
		if (cursor.moveToPosition(iIndex))
		{
			int iID = cursor.getColumnIndex("_id");
			idb = cursor.getLong(iID);
		}
		KasLog.info(TAG, "removeNode");
		if (idb > 0)
		{
			int deleteCount = dbHelper.getWritableDatabase().delete(c_tableName,
					"_id = " + idb, null); 
			if (deleteCount > 0)
			{
				// Only the first callback the map yields is told, through onInfo(null), that a row
				// was deleted; the method returns 0 either way.
				for (Map.Entry<String, IVideoCallback> entry : callbacks.entrySet())
				{
					IVideoCallback callback = entry.getValue();
					callback.onInfo(null);
					break;
				}
			}
		}
		return 0;
	}

	/** The managers delete under this name, by the cursor position their query reported. */
	@Override
	public int deleteNode(int position)
	{
		return removeNode(position);
	}

	/** The managers' startQuery asks under this name; the rows are read by search. */
	@Override
	public int query(int requestId, String where, int limit)
	{
		return search(requestId, where, limit);
	}

	/**
	 * Rebuilds the inherited cursor for the current table. It skips folders under CACHE_DIR and,
	 * if a keyword is given, matches it against the title. It then reports each row position, and
	 * finally an end marker, to the first registered callback. iFilter is not read.
	 */
	@Override
	public int search(int iFocus, String keyword, int iFilter)
	{
		// The fallback values from updateNode are dropped on every new search.
		clearCache();
		synchronized (KasGlobalDef.dbLock)
		{
			// The previous search cursor is closed before it is replaced, so positions handed out
			// earlier resolve against the new result after this call.
			if (cursor != null)
			{
				cursor.close();
				cursor = null;
			}
			// exclude the buckets of the app's own cache folders
			StringBuilder where = new StringBuilder();
			File f = new File(CACHE_DIR);
			if (f.isDirectory() && f.exists()) {
				File[] files = f.listFiles();
				if (files != null) {
					for (int i = 0, length = files.length; i < length; ++i) {
						File child = files[i];
						// Each subfolder adds a clause comparing bucket_id with the quoted
						// hashName of its path, joined by and; plain files in CACHE_DIR are
						// ignored.
						if (child.isDirectory()) {
							if (where.length() > 0) {
								where.append(" and ");
							}
							where.append("bucket_id"
									+ " != "
									+ "\""
									+ DBManager_LocalVideo.hashName(child
											.getPath()) + "\"");
						}
					}
				}
			}

			if (keyword != null && keyword.length() > 0)
			{
				// Escapes the keyword for a double-quoted LIKE literal that uses / as its escape
				// character: quotes are doubled, and %, _ and ' get a / prefix, so 50%_off becomes
				// title like "%50/%/_off%" ESCAPE'/'.
				String key = keyword.replace("\"", "\"\"").replace("%", "/%").replace("'", "/'").replace("_", "/_");
				if (where.length() > 0)
					where.append(" and ");
				where.append("title" + " like " + "\"%" + key + "%\"" + "ESCAPE'/'");
			}
			String order = null;
			// Camera rows come newest first; video rows come oldest first by date when
			// MyVideoManager is enabled, and otherwise alphabetically by title.
			if (c_tableName.equalsIgnoreCase("table_camera"))
			{
				order = "date_modified desc";
			}
			else if (MyVideoManager.getInstance().getEnabled())
			{
				order = "date_modified";
			}
			else
			{
				order = "title";
			}
			cursor = dbHelper.getWritableDatabase().query(
					c_tableName, null, where.toString(), null, null, null, order);
			KasLog.info(TAG, "search where:" + where.toString());
			if (cursor == null)
			{
				KasLog.info(TAG, "search none row");
			}
			else if (cursor.moveToFirst())
			{
				KasLog.info(TAG, "cursor:" + cursor.getCount());
				do
				{
					// Each row's position goes only to the first callback the map yields, with
					// false meaning more may follow.
					for (Map.Entry<String, IVideoCallback> entry : callbacks.entrySet())
					{
						IVideoCallback callback = entry.getValue();
						callback.onPlayStateChanged(iFocus, cursor.getPosition(), false);
						break;
					}
				} while (cursor.moveToNext());
			}
		}
		// Runs outside the lock, and also when nothing matched, sending position 0 with true to
		// mark the end of the result.
		for (Map.Entry<String, IVideoCallback> entry : callbacks.entrySet())
		{
			IVideoCallback callback = entry.getValue();
			callback.onPlayStateChanged(iFocus, 0, true);
			break;
		}
		return 0;
	}

	/**
	 * Writes probed metadata to the row whose _id equals iIndex, which is a row id, unlike the
	 * positions used by getNode and removeNode. It then caches duration, width and height so
	 * buildNode can fall back on them for a row whose stored duration is 0 or less.
	 */
	@Override
	public int updateNode(int iIndex, VideoNode vcn)
	{
		ContentValues values = new ContentValues();
		values.put("duration", vcn.duration);
		values.put("fps", vcn.fps);
		values.put("width", vcn.width);
		values.put("height", vcn.height);
		values.put("bitrate", vcn.bitrate);
		values.put("has_video", vcn.hasVideo);
		dbHelper.getWritableDatabase().update(c_tableName, values,
				"_id=" + iIndex, null);
		VideoCacheInfo info = new VideoCacheInfo(vcn.duration, vcn.width, vcn.height);
		if (info != null)
		{
			putCacheInfo(iIndex, info);
		}
		return 0;
	}

	/**
	 * Locks on the map itself; returns null when no entry exists or after release.
	 */
	private VideoCacheInfo getCacheInfo(int id)
	{
		VideoCacheInfo cacheInfo = null;
		if (cacheInfos != null)
		{
			synchronized (cacheInfos)
			{
				if (cacheInfos.containsKey(id))
					cacheInfo = cacheInfos.get(id);
			}
		}
		return cacheInfo;
	}

	/**
	 * Stores info under id in place of any earlier entry; does nothing once release has nulled the
	 * map.
	 */
	private void putCacheInfo(int id, VideoCacheInfo info)
	{
		if (cacheInfos != null)
		{
			synchronized (cacheInfos)
			{
				if (cacheInfos.containsKey(id))
				{
					cacheInfos.remove(id);
				}
				cacheInfos.put(id, info);
			}
		}
	}

	private void clearCache()
	{
		if (cacheInfos != null)
		{
			synchronized (cacheInfos)
			{
				cacheInfos.clear();
			}
		}

	}

	/**
	 * Returns the hidden thumbnail folder next to a file: /sdcard/Movies/a.mp4 gives
	 * /sdcard/Movies/.myvideo_thumbnail/, a path with no slash gives "/", and null gives null.
	 */
	private String getThumbnailDir(String path)
	{
		if (path == null)
		{
			return null;
		}
		String thumbnailDir = "/";
		int index = path.lastIndexOf("/");
		if (-1 != index)
		{
			thumbnailDir = path.substring(0, index) + "/" + ".myvideo_thumbnail/";
		}
		return thumbnailDir;
	}

	/**
	 * Besides the base reset, empties the duration fallback map.
	 */
	@Override
	public void reset()
	{
		super.reset();
		clearCache();
	}

	/**
	 * Finds path in the bucket-grouped list from loadNodes and returns the node just before it, or
	 * null when the path is absent or first.
	 */
	public VideoNode getPrevNode(String path)
	{
		VideoNode vn = null;
		if (path != null)
		{
			ArrayList<VideoNode> vcns = loadNodes();
			for (int i = 0; i < vcns.size(); i++)
			{
				if (path.equals(vcns.get(i).path))
				{
					if (i < vcns.size() && i > 0)
					{
						vn = vcns.get(i - 1);
						break;
					}

				}
			}
			KasLog.info(TAG, "pre node = " + vn);
			vcns.clear();
			return vn;
		}
		return vn;
	}

	/**
	 * Returns the path's index in the bucket-grouped list; an absent or null path also gives 0,
	 * the same as the first item.
	 */
	public int indexOfPath(String path)
	{
		if (path != null)
		{
			ArrayList<VideoNode> vcns = loadNodes();
			for (int i = 0; i < vcns.size(); i++)
			{
				if (path.equals(vcns.get(i).path))
				{
					return i;
				}
			}
			return 0;
		}
		return 0;
	}

	/**
	 * Mirror of getPrevNode: returns the node just after path, or null when the path is absent or
	 * last.
	 */
	public VideoNode getNextNode(String path)
	{
		VideoNode vn = null;
		if (path != null)
		{
			ArrayList<VideoNode> vcns = loadNodes();
			for (int i = 0; i < vcns.size(); i++)
			{
				if (path.equals(vcns.get(i).path))
				{
					if (i < vcns.size() - 1 && i >= 0)
					{
						vn = vcns.get(i + 1);
						break;
					}
				}
			}
			KasLog.info(TAG, "pre node = " + vn);
			vcns.clear();
			return vn;
		}
		return vn;
	}
	
	/**
	 * Returns null, not an empty list, for a null or empty cursor; otherwise one entry per row,
	 * where a row that buildNode cannot read adds null.
	 */
	private ArrayList<VideoNode> buildNodeList(Cursor cur) 
	{
		ArrayList<VideoNode> nodes = null;
		if (cur != null && cur.getCount() != 0) 
		{
			if (cur.moveToFirst())
			{
				nodes = new ArrayList<VideoNode>();
				do
				{
					VideoNode vn = buildNode(cur);
					nodes.add(vn);
				} while (cur.moveToNext());
			}
		}
		return nodes;
	}


	/**
	 * Builds the play order grouped by folder. It first collects distinct bucket ids in the order
	 * they first appear under the sort, then queries each bucket with the same sort, so rows
	 * sorted A (bucket 1), B (bucket 2), C (bucket 1) come out A, C, B. Unlike search, it filters
	 * out no cache folders or keyword and takes no dbLock.
	 */
	private ArrayList<VideoNode> loadNodes()
	{
		ArrayList<VideoNode> vcns = new ArrayList<VideoNode>();
		String order = null;
		if (c_tableName.equalsIgnoreCase("table_camera"))
		{
			order = "date_modified desc";
		}
		else if (MyVideoManager.getInstance().getEnabled())
		{
			order = "date_modified";
		}
		else
		{
			order = "title";
		}
		Cursor cur = dbHelper.getReadableDatabase().query(c_tableName, null, null, null, null, null,
				order);
		ArrayList<VideoNode> allNodes = buildNodeList(cur);
		if (cur != null) {
			cur.close();
		}
		if (allNodes != null) 
		{
			//检索所有bucketid
			ArrayList<Long> listIDs = new ArrayList<Long>();
			listIDs.add(allNodes.get(0).bucketId);
			for (int i = 1; i < allNodes.size(); i++) 
			{
				VideoNode vn = allNodes.get(i);
				int j = 0;
				boolean repeat=false;
				for (j = 0; j < listIDs.size(); j++) 
				{
					// Comparing a Long with a long unboxes, so this compares values, not
					// references.
					if (listIDs.get(j)==vn.bucketId) 
					{
						repeat=true;
						break;
					}
				}
				if (!repeat)
				{
					listIDs.add(vn.bucketId);
				}
			}
			allNodes.clear();
			for (int i = 0; i < listIDs.size(); i++) 
			{
				long bucket=listIDs.get(i);
				Cursor cur1 = dbHelper.getReadableDatabase().query(c_tableName, null,
						"bucket_id = " + bucket, null, null, null, order);
				ArrayList<VideoNode> thisNodes = buildNodeList(cur1);
				if (cur1 != null) {
					cur1.close();
				}
				for (int j = 0; j < thisNodes.size(); j++) 
				{
					vcns.add(thisNodes.get(j));
				}
			}
		}
		return vcns;
	}

	/**
	 * Holds the three values that updateNode last wrote for a row id.
	 */
	private class VideoCacheInfo
	{
		public Long duration;
		public int width;
		public int height;

		public VideoCacheInfo(Long duration, int width, int height)
		{
			this.duration = duration;
			this.width = width;
			this.height = height;
		}
	}
}
