/*
 * Keeps the inbox's download records in a downloads content provider and turns their rows into
 * VideoNode objects. Inserts, updates, deletes and single-row lookups go through the
 * ContentResolver, while countDuplicateDownloads reads the database directly through its helper. A
 * search call opens a cursor over the current account's rows and keeps it in cur. getNodeAt,
 * getNode, removeNodeAt and removeNode therefore work only on positions from the latest search,
 * until closeCursor or clear drops it. Results and events go to registered IVideoCallback objects,
 * but each notification site calls only the first entry the HashMap iterator yields.
 */
package com.jalvebex.video.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.jalvebex.video.config.Inst;
import com.jalvebex.video.config.SettingConfig;
import com.jalvebex.video.consts.AndroidUtil;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.engine.InBoxVideoManager;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.interfaces.IVideoCallback;
import com.jalvebex.video.log.Alog;
import com.jalvebex.video.providers.downloads.ArcDownloadReciever;
import com.jalvebex.video.sns.DownloadsImp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class InBoxDBManagerAndroidWrapper extends InBoxDBManager
{
	public static final String TAG=Alog.makeTag("InBoxDBManagerAndroidWrapper");
	/**
	 * Callbacks keyed by the id registerCallback hands out; HashMap order is unspecified, so this
	 * code does not fix which one receives events when several are registered.
	 */
	protected HashMap<String,IVideoCallback> callbacks=new HashMap<String,IVideoCallback>();
	/**
	 * Cursor from the most recent search; search closes and replaces it, and the position-based
	 * readers and removers use it without querying again.
	 */
	private Cursor cur=null;
	/**
	 * Returned by search and then incremented, so the first search returns 0 and the next returns
	 * 1, independent of nSearchId.
	 */
	int searchCounter=0;
	/**
	 * Used only by countDuplicateDownloads; every other method goes through the ContentResolver
	 * instead.
	 */
	AndroidDatabaseHelper dbHelper;
	/**
	 * Copies the cursor's current row into a new VideoNode, looking up each column by name; the
	 * caller must already have moved the cursor onto a row. A null cursor gives null.
	 */
	public VideoNode generateNode(Cursor cursor){
		VideoNode downloadItem=null;
		if(cursor==null)
		{
			Alog.info(TAG, "exit generateNode because of cur is null");
		}
		else
		{
			int id=cursor.getColumnIndex("_id");
			int uri=cursor.getColumnIndex("uri");
			int _data=cursor.getColumnIndex("_data");
			int total_bytes=cursor.getColumnIndex("total_bytes");
			int current_bytes=cursor.getColumnIndex("current_bytes");
			int status=cursor.getColumnIndex("status");
			int mimetype=cursor.getColumnIndex("mimetype");
			int title=cursor.getColumnIndex("title");
			int description=cursor.getColumnIndex("description");
			int duration=cursor.getColumnIndex("duration");
			int multi_duration=cursor.getColumnIndex("multi_duration");
			int resolution=cursor.getColumnIndex("resolution");
			int download_db_uri=cursor.getColumnIndex("download_db_uri");
			int thumb_uri=cursor.getColumnIndex("thumb_uri");
			int thumb_path=cursor.getColumnIndex("thumb_path");
			int receive_from=cursor.getColumnIndex("receive_from");
			int page_uri=cursor.getColumnIndex("page_uri");
			int sdi_on_server=cursor.getColumnIndex("sdi_on_server");
			int vid_onserver=cursor.getColumnIndex("vid_onserver");
			int weburi=cursor.getColumnIndex("weburi");
			int hd=cursor.getColumnIndex("hd");

			downloadItem=new VideoNode();
			downloadItem.id=cursor.getInt(id);
			downloadItem.uri=cursor.getString(uri);
			downloadItem.filePath=cursor.getString(_data);
			downloadItem.totalBytes=cursor.getLong(total_bytes);
			downloadItem.currentBytes=cursor.getLong(current_bytes);
			downloadItem.status=cursor.getInt(status);
			downloadItem.mimeType=cursor.getString(mimetype);
			downloadItem.title=cursor.getString(title);
			downloadItem.description=cursor.getString(description);
			downloadItem.duration=cursor.getLong(duration);

			downloadItem.multiDuration=cursor.getString(multi_duration);
			downloadItem.resolution=cursor.getString(resolution);

			downloadItem.downloadDbUri=cursor.getString(download_db_uri);
			downloadItem.thumbUri=cursor.getString(thumb_uri);
			downloadItem.thumbPath=cursor.getString(thumb_path);
			// the inbox list reads the thumbnail under these names
			downloadItem.thumbnailUrl=downloadItem.thumbUri;
			downloadItem.thumbnailPath=downloadItem.thumbPath;
			downloadItem.receiveFrom=cursor.getString(receive_from);
			downloadItem.pageUri=cursor.getString(page_uri);
			downloadItem.sdiOnServer=cursor.getString(sdi_on_server);
			downloadItem.vidOnServer=cursor.getString(vid_onserver);
			downloadItem.webUri=cursor.getString(weburi);
			downloadItem.hd=cursor.getInt(hd);
		}
		return downloadItem;
	}

	protected InBoxDBManagerAndroidWrapper()
	{

		// The context in Inst's config must be set before this manager is built.
		dbHelper = new AndroidDatabaseHelper(Inst.getInstance().config.context);
	}

	/**
	 * Reserves nothing and returns 0 for any input.
	 */
	@Override
	public int reserveIds(int column, int[] strIds)
	{
		return 0;
	}

	/**
	 * Looks up one row by _id through the provider and closes its cursor before returning; a
	 * negative id, a null cursor or an empty result all give null, while id 0 is still queried.
	 */
	@Override
	public VideoNode getNodeById(int downloadId)
	{
		VideoNode downloadItem=null;
		if(downloadId<0)
		{
			return null;
		}
		Cursor cursor=Inst.getInstance().config.context.getContentResolver().query(AndroidDatabaseHelper.CONTENT_URI, null, "_id = "+downloadId , null, null);
		if(cursor==null)
		{
			Alog.info(TAG, "exit generateNode because of cur is null");
		}else
		{
			if(cursor.getCount()>0)
			{
				if (cursor.moveToFirst())
					downloadItem=generateNode(cursor);
			}
		}
		if(cursor!=null)
			cursor.close();
		return downloadItem;
	}

	/**
	 * Reads from the cursor kept by the last search, so search must run first; a negative index or
	 * one past the last row gives null.
	 */
	@Override
	public VideoNode getNodeAt(int nIndex)
	{
		if(nIndex>=0 && cur.moveToPosition(nIndex))
			return generateNode(cur);
		return null;
	}

	/**
	 * Writes a new row from the node's non-null fields and copies the new row id back into
	 * node.id. Returns that id, or -1 for a null node or when the provider returns no Uri.
	 */
	@Override
	public int insertNode(VideoNode KeyValPair_name_value)
	{
		int affectId = -1;
		ContentResolver cr = Inst.getInstance().config.context.getContentResolver();
		if (KeyValPair_name_value == null)
			return -1;

		ContentValues values = new ContentValues();
		if(KeyValPair_name_value.filePath!=null)
			values.put("_data", KeyValPair_name_value.filePath);
		values.put("total_bytes", KeyValPair_name_value.totalBytes);
		values.put("current_bytes",KeyValPair_name_value.currentBytes);
		// The node's own status is overwritten with 190 before the insert, so the caller's object
		// and the stored row agree.
		KeyValPair_name_value.status=190;
		values.put("status", KeyValPair_name_value.status);
		if(KeyValPair_name_value.mimeType!=null)
			values.put("mimetype",KeyValPair_name_value.mimeType);
		values.put("useragent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6 (.NET CLR 3.5.30729)");
		if(KeyValPair_name_value.title!=null)
		{
			values.put("title", KeyValPair_name_value.title);
			values.put("hint", KeyValPair_name_value.title);
		}
		if(KeyValPair_name_value.uri!=null)
			values.put("uri", KeyValPair_name_value.uri);
		if(KeyValPair_name_value.description!=null)
			values.put("description", KeyValPair_name_value.description);

		values.put("duration", KeyValPair_name_value.duration);
		if(KeyValPair_name_value.multiDuration!=null)
			values.put("multi_duration", KeyValPair_name_value.multiDuration);
		if(KeyValPair_name_value.webUri!=null)
			values.put("weburi", KeyValPair_name_value.webUri);
		if(KeyValPair_name_value.pageUri!=null)
			values.put("page_uri", KeyValPair_name_value.pageUri);
		if(KeyValPair_name_value.downloadDbUri!=null)
			values.put("download_db_uri", KeyValPair_name_value.downloadDbUri);
		if(KeyValPair_name_value.receiveFrom!=null)
			values.put("receive_from", KeyValPair_name_value.receiveFrom);
		if(KeyValPair_name_value.thumbUri!=null)
			values.put("thumb_uri", KeyValPair_name_value.thumbUri);
		// Only a thumbnail path under Global.thumbnailDir is kept. Any other path, or no path, is
		// replaced by thumbnailDir plus a unique id plus ".thp", and the node is updated to match.
		if(KeyValPair_name_value.thumbPath!=null)
		{
			if(KeyValPair_name_value.thumbPath.startsWith(Global.thumbnailDir))
				values.put("thumb_path", KeyValPair_name_value.thumbPath);
			else
			{
				KeyValPair_name_value.thumbPath=Global.thumbnailDir+Global.createUniqueId()+".thp";
				values.put("thumb_path", KeyValPair_name_value.thumbPath);
			}
		}
		else
		{
			KeyValPair_name_value.thumbPath=Global.thumbnailDir+Global.createUniqueId()+".thp";
			values.put("thumb_path", KeyValPair_name_value.thumbPath);
		}
		if(KeyValPair_name_value.resolution!=null)
			values.put("resolution", KeyValPair_name_value.resolution);
		if(KeyValPair_name_value.sdiOnServer!=null)
			values.put("sdi_on_server", KeyValPair_name_value.sdiOnServer);
		// The current user name goes into account, which search and countDuplicateDownloads later
		// filter on.
		values.put("account", SettingConfig.getInstance().getUserName());
		if(KeyValPair_name_value.vidOnServer!=null)
			values.put("vid_onserver", Integer.valueOf(KeyValPair_name_value.vidOnServer));
		values.put("hd", KeyValPair_name_value.hd);

		values.put("notificationpackage", Inst.getInstance().config.context.getPackageName());
		values.put("notificationclass", ArcDownloadReciever.class.getName());
		values.put("visibility", 1);

		Uri uri = cr.insert(AndroidDatabaseHelper.CONTENT_URI, values);
		if (uri != null)
		{
			// The new row's id is taken from the second path segment of the returned Uri; segments
			// such as [x, "42"] give id 42.
			List<String> segs = uri.getPathSegments();
			String sid = segs.get(1);
			int nId = AndroidUtil.parseIntSafe(sid);
			Alog.info(TAG,"insert item to inbox_db, id = " + nId);
			KeyValPair_name_value.id=nId;
			affectId = nId;
		}

		return affectId;
	}

	/**
	 * Draws unique ids until one is not already a key, then stores the callback under it and
	 * returns that key.
	 */
	@Override
	public String registerCallback(IVideoCallback callback)
	{
		String k=Global.createUniqueId();
		while(true)
		{
			if(!callbacks.containsKey(k))
			{
				callbacks.put(k, callback);
				break;
			}
			else
			{
				k=Global.createUniqueId();
			}
		}

		return k;
	}

	/**
	 * Deletes the row at position n of the last search's cursor, notifies the first callback with
	 * onInfo(null) and always returns 0. A position off the cursor leaves the id at 0, so nothing
	 * is deleted and no callback fires.
	 */
	@Override
	public int removeNodeAt(int n)
	{
		ContentResolver cr = Inst.getInstance().config.context.getContentResolver();
		long dowloadId=0;
		if(cur.moveToPosition(n))
		{
			int columnId = cur.getColumnIndex("_id");
			dowloadId = cur.getLong(columnId);
		}
		Iterator<Map.Entry<String,IVideoCallback>> it = callbacks.entrySet ().iterator();
		if (dowloadId > 0)
		{
			cr.delete(AndroidDatabaseHelper.CONTENT_URI, "_id = "+dowloadId, null);
			if(it.hasNext())
			{
				Map.Entry<String,IVideoCallback> entry = it.next();
				IVideoCallback cb=entry.getValue();
				cb.onInfo(null);
			}
			Alog.info(TAG,"removenode index:"+dowloadId);
		}
		return 0;
	}

	/**
	 * Queries the current account's rows, newest _id first, optionally filtered by a title
	 * substring and a status range, and keeps the cursor in cur. Matching row positions are
	 * reported through onPlayStateChanged with false. One final onPlayStateChanged(nSearchId, 0,
	 * true) then marks the end, which is also sent when the database is unavailable.
	 */
	@Override
	public int search(int nSearchId,String strSearch, int isLocalFile)
	{
		Alog.info(TAG,"[search]");
		if (Inst.getInstance().config.dbAvailable)
		{
			ContentResolver cr=Inst.getInstance().config.context.getContentResolver();
			StringBuilder query=new StringBuilder();;
			String limitsql=null;
			query.append("account like \""+SettingConfig.getInstance().getUserName()+"\"");
			if(cur!=null){
				cur.close();
				cur=null;
			}
			// isLocalFile 2 keeps status below 200, 1 keeps 200 to 299 and 3 keeps 400 to 599; any
			// other value adds no status filter and leads to the server-list matching below.
			switch(isLocalFile)
			{
			case 2:
				limitsql="status < 200";
				break;
			case 1:
				limitsql="status between 200 and 299";
				break;
			case 3:
				limitsql="status between 400 and 599";
				break;
			}
			if(strSearch!=null && strSearch.length()>0)
			{
				// Double quotes in the search text are doubled so the quoted LIKE literal stays
				// closed; for example, a"b becomes a""b.
				query.append(" and title like \"%"+strSearch.replace("\"", "\"\"")+"%\"");
			}
			if(limitsql!=null)
				query.append(" and "+limitsql);
			Alog.info(TAG,"sql where="+query.toString());
			cur=cr.query(AndroidDatabaseHelper.CONTENT_URI, null, query.toString(), null, "_id DESC");
			// In the three status modes every row position is reported in cursor order, with no
			// matching against the server list.
			if(isLocalFile==1 || isLocalFile==2 
					|| isLocalFile==3)
			{
				if(cur!=null && cur.moveToFirst())
				{
					do 
					{
						Iterator<Map.Entry<String,IVideoCallback>> it=callbacks.entrySet ().iterator();
						if(it.hasNext())
						{
							Map.Entry<String,IVideoCallback> entry = it.next();
							IVideoCallback cb=entry.getValue();
							cb.onPlayStateChanged(nSearchId, cur.getPosition(), false);
						}
					} while (cur.moveToNext());
				}
			}
			else
			{
				// With no local rows, every server-list node that passes the title filter is
				// marked through addLocalId. That Java-side filter compares lower-cased text, and
				// an empty search string matches every title because indexOf("") is 0.
				if(cur==null || cur.getCount()==0)
				{
					Alog.info(TAG,"search none row");
					for(int i=0;i<InBoxVideoManager.getInstance().getNodeCount2();i++)
					{
						VideoNode node=InBoxVideoManager.getInstance().getNode2(i);
						if (strSearch != null && node.title != null && node.title.toLowerCase().indexOf(strSearch.toLowerCase()) < 0)
							continue;
						InBoxVideoManager.getInstance().addLocalId(i);
					}
				}
				else if (InBoxVideoManager.getInstance().getNodeCount2() > 0)
				{
					Alog.info(TAG,"search result count"+cur.getCount());
					// Match each server-list node against the local download rows
					for (int i = 0; i < InBoxVideoManager.getInstance().getNodeCount2(); i++)
					{
						VideoNode node = InBoxVideoManager.getInstance().getNode2(i);
						if (strSearch != null && node.title != null && node.title.toLowerCase().indexOf(strSearch.toLowerCase()) < 0)
							continue;

						if(node!=null && cur.moveToFirst())
						{
							boolean bFound=false;
							if(node.vidOnServer!=null)
							{
								// A positive server id matches a row whose vid_onserver equals it,
								// or a row with no server id whose _id equals node.id; serverID 57
								// matches a row with vid_onserver 57. vidOnServer must parse as an
								// integer, or Integer.valueOf throws.
								int serverID=Integer.valueOf(node.vidOnServer);
								if(serverID>0)
								{
									do{
										int columnVID=cur.getColumnIndex("vid_onserver");
										int columnID=cur.getColumnIndex("_id");
										int VID=cur.getInt(columnVID);
										int localId=cur.getInt(columnID);
										if(serverID==VID){
											bFound=true;
											break;
										}
										else if (VID<=0 && node.id==localId)
										{
											bFound=true;
											break;
										}
									}while(cur.moveToNext());
									// On a match, the row's thumbnail path and title overwrite the
									// node's, and the position is reported only in mode 4; a node
									// with no matching row is marked with addLocalId.
									if(bFound)
									{
										int columnThumbpath=cur.getColumnIndex("thumb_path");
										String tumbPath=cur.getString(columnThumbpath);
										int columnTitle=cur.getColumnIndex("title");
										String title=cur.getString(columnTitle);
										if (tumbPath != null )
											node.thumbPath = tumbPath;
										if (title != null)
											node.title = title;

										if(isLocalFile==4){
											Iterator<Map.Entry<String,IVideoCallback>> it=callbacks.entrySet ().iterator();
											if(it.hasNext())
											{
												Map.Entry<String,IVideoCallback> entry = it.next();
												IVideoCallback cb=entry.getValue();
												cb.onPlayStateChanged(nSearchId, cur.getPosition(), false);
											}
										}
									}
									else{
										InBoxVideoManager.getInstance().addLocalId(i);
									}
								}
								else
								{
									// A server id of 0 or less falls back to matching on _id
									// alone, and a match is reported in every mode, not only in
									// mode 4.
									do{
										int columnID=cur.getColumnIndex("_id");
										int localId=cur.getInt(columnID);
										if(node.id==localId){
											bFound=true;
											break;
										}
									}while(cur.moveToNext());
									if(bFound){
										Iterator<Map.Entry<String,IVideoCallback>> it=callbacks.entrySet ().iterator();
										if(it.hasNext())
										{
											Map.Entry<String,IVideoCallback> entry = it.next();
											IVideoCallback cb=entry.getValue();
											cb.onPlayStateChanged(nSearchId, cur.getPosition(), false);
										}
									}
									else
										Alog.debug(TAG,"(synchronism server), download can not be found in database, id="+node.id);
								}
							}
							else
							{
								// Nodes without a server id are also matched by _id alone and
								// reported whenever found.
								do{
									int columnID=cur.getColumnIndex("_id");
									int localId=cur.getInt(columnID);
									if(node.id==localId){
										bFound=true;
										break;
									}
								}while(cur.moveToNext());
								if(bFound){
									Iterator<Map.Entry<String,IVideoCallback>> it=callbacks.entrySet ().iterator();
									if(it.hasNext())
									{
										Map.Entry<String,IVideoCallback> entry = it.next();
										IVideoCallback cb=entry.getValue();
										cb.onPlayStateChanged(nSearchId, cur.getPosition(), false);
									}
								}
								else
									Alog.debug(TAG,"(synchronism server), download can not be found in database, id="+node.id);

							}
						}
						else
						{
							Alog.debug(TAG,"(synchronism server), node in serverlist is null, index="+i);
						}
					}
				}
				else
				{
					Alog.info(TAG,"search result count"+cur.getCount());
					// With local rows but an empty server list, every row position is reported, as
					// in the status modes.
					if(cur.moveToFirst()){
						do 
						{
							Iterator<Map.Entry<String,IVideoCallback>> it=callbacks.entrySet ().iterator();
							if(it.hasNext())
							{
								Map.Entry<String,IVideoCallback> entry = it.next();
								IVideoCallback cb=entry.getValue();
								cb.onPlayStateChanged(nSearchId, cur.getPosition(), false);
							}
						} while (cur.moveToNext());
					}
				}
			}
			// Tells the first callback that the search with this id is done; it always follows any
			// row reports from the same call.
			Iterator<Map.Entry<String,IVideoCallback>> it = callbacks.entrySet ().iterator();
			if(it.hasNext())
			{
				Map.Entry<String,IVideoCallback> entry = it.next();
				IVideoCallback cb=entry.getValue();
				cb.onPlayStateChanged(nSearchId, 0, true);
			}
		}
		else
		{
			Iterator<Map.Entry<String,IVideoCallback>> it = callbacks.entrySet ().iterator();
			if(it.hasNext())
			{
				Map.Entry<String,IVideoCallback> entry = it.next();
				IVideoCallback cb=entry.getValue();
				cb.onPlayStateChanged(nSearchId, 0, true);
			}
		}
		return searchCounter++;
	}

	@Override
	public int getReservedCount(int column)
	{
		int nCount=0;

		return nCount;
	}

	/**
	 * Closes and forgets the search cursor; a second call finds cur null and does nothing.
	 */
	@Override
	public void closeCursor()
	{
		if(cur!=null)
		{
			if(!cur.isClosed())
				cur.close();
			cur=null;
		}
	}

	/**
	 * Updates the row whose _id equals node.id; nIndex is not read. Only non-null fields are
	 * written, plus duration every time, and the thumbnail path is stored as given without the
	 * directory check insertNode makes. Returns the provider's count of updated rows, or -1 for a
	 * null node.
	 */
	@Override
	public int updateNode(int nIndex, VideoNode KeyValPair_name_value)
	{
		int iRes=-1;
		if(KeyValPair_name_value==null)
			return iRes;
		ContentValues values = new ContentValues();
		if(KeyValPair_name_value.filePath!=null)
			values.put("_data", KeyValPair_name_value.filePath);

		if(KeyValPair_name_value.mimeType!=null)
			values.put("mimetype",KeyValPair_name_value.mimeType);
		if(KeyValPair_name_value.title!=null)
			values.put("title", KeyValPair_name_value.title);
		if(KeyValPair_name_value.uri!=null)
			values.put("uri", KeyValPair_name_value.uri);
		if(KeyValPair_name_value.description!=null)
			values.put("description", KeyValPair_name_value.description);

		values.put("duration", KeyValPair_name_value.duration);
		if(KeyValPair_name_value.multiDuration!=null)
			values.put("multi_duration", KeyValPair_name_value.multiDuration);
		if(KeyValPair_name_value.webUri!=null)
			values.put("weburi", KeyValPair_name_value.webUri);
		if(KeyValPair_name_value.pageUri!=null)
			values.put("page_uri", KeyValPair_name_value.pageUri);
		if(KeyValPair_name_value.downloadDbUri!=null)
			values.put("download_db_uri", KeyValPair_name_value.downloadDbUri);
		if(KeyValPair_name_value.receiveFrom!=null)
			values.put("receive_from", KeyValPair_name_value.receiveFrom);
		if(KeyValPair_name_value.thumbUri!=null)
			values.put("thumb_uri", KeyValPair_name_value.thumbUri);
		if(KeyValPair_name_value.thumbPath!=null)
			values.put("thumb_path", KeyValPair_name_value.thumbPath);
		if(KeyValPair_name_value.resolution!=null)
			values.put("resolution", KeyValPair_name_value.resolution);
		if(KeyValPair_name_value.vidOnServer!=null)
			values.put("vid_onserver", KeyValPair_name_value.vidOnServer);

		ContentResolver cr = Inst.getInstance().config.context.getContentResolver();
		iRes=cr.update(AndroidDatabaseHelper.CONTENT_URI, values, "_id = "+KeyValPair_name_value.id,null);

		Alog.info(TAG,"update item to inbox_db, id = " + KeyValPair_name_value.id+" iRes = "+iRes);
		return iRes;
	}

	/**
	 * Returns null without any lookup.
	 */
	@Override
	public VideoNode findNodeByUrl(String url)
	{
		return null;
	}

	/**
	 * Scans every row in the provider, across all accounts. For each row whose status
	 * DownloadsImp.isFinished rejects, it sends onTaskEvent to the first callback with the node,
	 * the download task type and that row's own account. The cursor is closed after the scan.
	 */
	@Override
	public void notifyUnfinishedTasks()
	{
		ContentResolver cr=Inst.getInstance().config.context.getContentResolver();
		Cursor cur3=cr.query(AndroidDatabaseHelper.CONTENT_URI, null, null, null, null);
		if(cur3!=null){
			if(cur3.moveToFirst()){
				do 
				{
					VideoNode node=generateNode(cur3);
					int status=cur3.getInt(cur3.getColumnIndex("status"));
					if(!DownloadsImp.isFinished (status)){
						String account=cur3.getString(cur3.getColumnIndex("account"));
						Alog.info(TAG,"search from download db, task not complete");
						Iterator<Map.Entry<String,IVideoCallback>> it=callbacks.entrySet ().iterator();
						if(it.hasNext()){
							Map.Entry<String,IVideoCallback> entry = it.next();
							IVideoCallback cb=entry.getValue();
							cb.onTaskEvent(node, ITask.TASK_TYPE.DOWNLOAD,account);
						}
					}
				} while (cur3.moveToNext());
			}
			cur3.close();
		}else{
			Alog.debug(TAG, "local dabase cur null");	
		}

	}

	/**
	 * Performs the same delete and notification as removeNodeAt, but with the id given directly;
	 * ids of 0 or below are ignored, and 0 is returned in every case.
	 */
	@Override
	public int removeNodeById(int id)
	{
		ContentResolver cr = Inst.getInstance().config.context.getContentResolver();
		long dowloadId=id;
		Iterator<Map.Entry<String,IVideoCallback>> it = callbacks.entrySet ().iterator();
		if (dowloadId > 0)
		{
			cr.delete(AndroidDatabaseHelper.CONTENT_URI, "_id = "+dowloadId, null);
			if(it.hasNext())
			{
				Map.Entry<String,IVideoCallback> entry = it.next();
				IVideoCallback cb=entry.getValue();
				cb.onInfo(null);
			}
			Alog.info(TAG,"removenode index:"+dowloadId);
		}
		return 0;
	}

	/**
	 * Stores nothing and returns 0.
	 */
	@Override
	public int saveEntry(String tag, String key, String val)
	{
		return 0;
	}

	/**
	 * Does nothing with the given url.
	 */
	@Override
	public void clearUrl(String strUrl)
	{
	}

	/**
	 * Does nothing with the given page url.
	 */
	@Override
	public void clearPageUrl(String strUrl)
	{
	}

	/**
	 * Returns 0 without counting anything.
	 */
	@Override
	public int getPendingCount()
	{
		int nCount=0;

		return nCount;
	}

	/**
	 * Counts rows in the downloads table whose page_uri and account match the url and the current
	 * user, passed as bound LIKE arguments, so % and _ in either act as wildcards. A null url
	 * becomes the text "null" through String.valueOf. Returns 0 when the query gives no cursor.
	 */
	@Override
	public int countDuplicateDownloads(String url)
	{
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Alog.debug(TAG, "doubleDownloadCheck url="+url);
		Cursor cursor=db.query("downloads", null, "page_uri like ? and account like ?", new String[]{String.valueOf(url), String.valueOf(SettingConfig.getInstance().getUserName())}, null, null, null);
		int n = 0;
		if (cursor != null)
		{
			n = cursor.getCount();
			cursor.close();
		}
		return n;
	}

	/** Reads the row at a position that the last search reported. */
	@Override
	public VideoNode getNode(int nIndex)
	{
		return getNodeAt(nIndex);
	}

	/**
	 * Delegates to removeNodeAt, so n is a position in the last search's result.
	 */
	@Override
	public int removeNode(int n)
	{
		return removeNodeAt(n);
	}

	/** Forgets the rows of the last search. */
	@Override
	public void clear()
	{
		closeCursor();
	}
}
