package com.jalvebex.video.scanner;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvebex.common.scanner.OnScanningNotify;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.SQLite_LocalVideo;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.utils.KasLog;

import java.io.File;
import java.util.HashSet;
import java.util.List;

/**
 * Records what a scan finds in the local video store (videolist.db): each video file found is
 * added to table_videos, and those under a camera folder (DCIM) to table_camera too; when the
 * scan finishes, the rows of files it did not find are removed. The screens hear of it through
 * TYPE_SCAN_PORGRESS (the folder being scanned), TYPE_SCAN_FINISH and TYPE_SCAN_CANCELED on
 * MsgManager, which the local video screens listen to.
 */
public class OnScanningNotifyImpl implements OnScanningNotify
{
	private static final String logTag = KasLog.identity("OnScanningNotifyImpl");
	private static final String[] TABLES = { "table_videos", "table_camera" };
	private final HashSet<String> found = new HashSet<String>();
	private final SQLite_LocalVideo store;

	public OnScanningNotifyImpl(Context context)
	{
		store = new SQLite_LocalVideo(context);
		Scanner_Manager.isScanning = true;
	}

	@Override
	public void onDirectoryStart(String directory)
	{
		send(new Msg(IMsg.TYPE.TYPE_SCAN_PORGRESS, 0, 0, directory));
	}

	@Override
	public void onDirectoryScanned(String directory, List<String> dirs)
	{
		KasLog.debug(logTag, directory + ": " + dirs.size() + " folders");
	}

	@Override
	public void onFilesFound(List<String> filesList)
	{
		synchronized (KasGlobalDef.dbLock)
		{
			SQLiteDatabase db = database();
			for (String path : filesList)
			{
				found.add(path);
				insert(db, "table_videos", path);
				if (path.contains("/DCIM/"))
				{
					insert(db, "table_camera", path);
				}
			}
		}
	}

	@Override
	public void onDirectoryFinished(String directory)
	{
		KasLog.debug(logTag, "scanned " + directory);
	}

	/** The walk's last report: the folders holding videos, or null when it was cancelled. */
	@Override
	public void onBatchFound(List<String> buckets)
	{
		if (buckets == null)
		{
			store.close();
			Scanner_Manager.isScanning = false;
			send(new Msg(IMsg.TYPE.TYPE_SCAN_CANCELED, 0, 0, null));
		}
		else
		{
			onScanFinished(buckets);
		}
	}

	@Override
	public void onDirectoryError(String directory)
	{
		KasLog.error(logTag, "cannot scan " + directory);
	}

	/**
	 * Drops the rows of the files this scan did not find (all of them when no folder was
	 * scanned), then tells the screens; buckets are the folders holding videos, or null.
	 */
	public void onScanFinished(List buckets)
	{
		synchronized (KasGlobalDef.dbLock)
		{
			SQLiteDatabase db = database();
			for (String table : TABLES)
			{
				Cursor c = db.query(table, new String[] { "_id", "path" }, null, null, null, null, null);
				try
				{
					while (c.moveToNext())
					{
						if (!found.contains(c.getString(1)))
						{
							db.delete(table, "_id=?", new String[] { String.valueOf(c.getLong(0)) });
						}
					}
				}
				finally
				{
					c.close();
				}
			}
			store.close();
		}
		KasLog.info(logTag, "scan finished: " + found.size() + " videos in " + (buckets == null ? 0 : buckets.size()) + " folders");
		Scanner_Manager.isScanning = false;
		send(new Msg(IMsg.TYPE.TYPE_SCAN_FINISH, found.size(), 0, buckets));
	}

	private SQLiteDatabase database()
	{
		return store.getWritableDatabase();
	}

	/** Adds a row for the file unless the table has one for its path. */
	private void insert(SQLiteDatabase db, String table, String path)
	{
		Cursor c = db.query(table, new String[] { "_id" }, "path=?", new String[] { path }, null, null, null);
		boolean exists;
		try
		{
			exists = c.moveToFirst();
		}
		finally
		{
			c.close();
		}
		if (exists)
		{
			return;
		}
		File file = new File(path);
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		ContentValues values = new ContentValues();
		values.put("path", path);
		// the folder's key, as DBManager_LocalVideo.hashName makes it
		values.put("bucket_id", String.valueOf(file.getParent().toLowerCase().hashCode()));
		values.put("title", dot > 0 ? name.substring(0, dot) : name);
		values.put("file_extension", dot >= 0 ? name.substring(dot).toLowerCase() : "");
		values.put("file_size", file.length());
		values.put("date_modified", file.lastModified());
		values.put("has_video", 1);
		db.insert(table, null, values);
	}

	private void send(Msg msg)
	{
		MsgManager.getInstance().sendMessage(msg);
	}
}
