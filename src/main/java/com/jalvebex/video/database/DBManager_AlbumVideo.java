/*
 * Keeps album and video records in a local SQLite database opened through SQLite_AlbumVideo, and
 * turns rows back into AlbumInfo, VideoNode and ChannelItem objects. Album rows live in the table
 * named by getTableName(), and per-id video rows live in tables named videoinfo_<id>. A record's
 * several playback sources are stored as parallel comma-joined strings in the sdi, sourcename,
 * weburi, uri, h5duration, h5weburl, playtype and sourcedownload columns. saveAlbum, saveNode and
 * saveItems build those strings, and buildNode and loadAlbum split them back into SourceInfo lists
 * by position. Every save is an upsert keyed on itemid, except saveSources, which is keyed on
 * weburi. getNode reads the shared cursor left by the inherited query, so it depends on a prior
 * query call.
 */
package com.jalvebex.video.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.datastruct.AlbumInfo;
import com.jalvebex.video.datastruct.ChannelItem;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.datastruct.TagInfo;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IVideoCallback;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description: 访问视频专辑的本地数据库
 */
public class DBManager_AlbumVideo extends DBManager_Base
{
	/**
	 * Builds the single manager instance; getInstance is the only caller shown, so this runs once
	 * per sInstance.
	 */
	public DBManager_AlbumVideo()
	{
		// Whatever map the inherited cache field holds is emptied and then replaced, so entries
		// present before construction never survive into the new instance.
		if (cache != null)
		{
			cache.clear();
			cache = null;
		}
		cache = new HashMap<>();
		// The helper is bound to the application object from KasConfigManager, so that must be set
		// before the first getInstance call.
		dbHelper = new SQLite_AlbumVideo(KasConfigManager.application);
	}
	/**
	 * Lazily created by getInstance and then reused; it is typed as the base class, so callers
	 * cast it to reach the album-specific methods.
	 */
	private static DBManager_Base	sInstance;
	private static final String		TAG			= KasLog.getTag("DBManager_AlbumVideo");

	/**
	 * 获取单例
	 *
	 * @return
	 */
	public static DBManager_Base getInstance()
	{
		// The first call constructs the manager and every later call returns that same object;
		// nothing ever resets it to null.
		if (sInstance == null)
		{
			sInstance = new DBManager_AlbumVideo();
		}
		return sInstance;
	}

	/**
	 * AlbumVideoManager asks with its album id: the rows are those of the current table (the video
	 * info's or the album's, made current when the answer was stored), reported to the registered
	 * managers under the request id, then the end.
	 */
	@Override
	public int query(int requestId, String albumId, int limit)
	{
		// The album id is not passed on; the base query runs with a null argument, and its row
		// count is what reportRows receives.
		int count = super.query(requestId, null, limit);
		return reportRows(requestId, count);
	}

	/**
	 * 获取一个结点
	 *
	 * @param position
	 *            : 位置
	 * @return VideoNode
	 */
	@Override
	public VideoNode getNode(int position)
	{
		KasLog.info(TAG, "[getNode]");
		VideoNode item = null;
		// A negative position, a missing cursor or a position at or past the row count all yield
		// null; a successful moveToPosition also leaves the shared cursor on that row.
		if (position >= 0 && cursor != null && cursor.moveToPosition(position))
		{
			item = buildNode(cursor);
		}
		return item;
	}

	/**
	 * 加载一个节目
	 *
	 * @param table
	 *            : 表名
	 * @param position
	 *            : 位置
	 * @return VideoNode
	 */
	public VideoNode loadNode(String table, int position)
	{
		VideoNode item = null;
		// Every call reads the whole table with no ordering, so position counts rows in SQLite's
		// default order, and the cursor is closed before returning.
		Cursor c = dbHelper.getReadableDatabase().query(table, null, null, null, null, null, null);
		// An empty table or an out-of-range position gives null instead of throwing.
		if (c != null && c.getCount() != 0)
		{
			if (c.moveToPosition(position))
			{
				item = buildNode(c);
			}
		}
		if (c != null) c.close();
		return item;
	}

	/**
	 * Turns the current cursor row into a VideoNode without moving the cursor; the caller owns and
	 * positions it. Any exception while reading makes the result null, so one malformed row never
	 * yields a half-filled node.
	 */
	private VideoNode buildNode(Cursor c)
	{
		VideoNode item = null;
		try
		{
			if (c == null)
			{
				KasLog.info(TAG, "[buildNode] illegal parameter");
			}
			else
			{
				item = new VideoNode();
				// 获取各列索引
				int nTitleIndex = c.getColumnIndex("title");
				int nDesIndex = c.getColumnIndex("description");
				int nSdiIndex = c.getColumnIndex("sdi");
				int nThumbnailUriIndex = c.getColumnIndex("thumbnailuri");
				int nThumbnailPathIndex = c.getColumnIndex("thumbnailpath");
				int nUriIndex = c.getColumnIndex("uri");
				int nWebUriIndex = c.getColumnIndex("weburi");
				int nVidIndex = c.getColumnIndex("itemid");
				int nTypeIndex = c.getColumnIndex("itemtype");
				int nViewCountIndex = c.getColumnIndex("viewcount");
				int nCidIndex = c.getColumnIndex("cid");
				int nPackageIndex = c.getColumnIndex("packageid");
				int nDurationIndex = c.getColumnIndex("duration");
				int nH5DurationIndex = c.getColumnIndex("h5duration");
				int nH5WebUrlIndex = c.getColumnIndex("h5weburl");
				int nPlayTypeIndex = c.getColumnIndex("playtype");
				int nPlayIndex = c.getColumnIndex("play");
				int nDownloadIndex = c.getColumnIndex("download");
				int nSourceDownloadIndex = c.getColumnIndex("sourcedownload");
				int nGoodIndex = c.getColumnIndex("goodcount");
				int nBadIndex = c.getColumnIndex("badcount");
				// 获取数据赋值给节目项
				item.mstrTitle = c.getString(nTitleIndex);
				item.description = c.getString(nDesIndex);
				item.thumbnailUri = c.getString(nThumbnailUriIndex);
				item.thumbnailPath = c.getString(nThumbnailPathIndex);
				item.itemType = c.getString(nTypeIndex);
				item.state = 0;
				item.mVideoID = item.itemId = c.getInt(nVidIndex); // the players read the id as mVideoID
				item.viewCount = c.getInt(nViewCountIndex);
				item.mode = KasUtil.getMode();
				item.cid = c.getString(nCidIndex);
				item.packageId = KasUtil.stringToInt(c.getString(nPackageIndex));
				item.duration = KasUtil.stringToInt(c.getString(nDurationIndex));
				item.play = KasUtil.stringToInt(c.getString(nPlayIndex));
				item.download = KasUtil.stringToInt(c.getString(nDownloadIndex));
				item.goodCount = c.getString(nGoodIndex);
				item.badCount = c.getString(nBadIndex);
				// the video page keeps the up and down counts in publishDate and collectionId
				item.publishDate = item.goodCount == null ? "" : item.goodCount;
				item.collectionId = item.badCount == null ? "" : item.badCount;
				// 当前内容可以播放的源信息
				String strSdi = c.getString(nSdiIndex);
				String strWebUri = c.getString(nWebUriIndex);
				String strUri = c.getString(nUriIndex);
				String strH5Durations = c.getString(nH5DurationIndex);
				String strH5WebUrl = c.getString(nH5WebUrlIndex);
				String strPlayTypes = c.getString(nPlayTypeIndex);
				String strSourceDownloads = c.getString(nSourceDownloadIndex);
				// Sources are rebuilt only when sdi is present; with a null sdi the node keeps no
				// source list and its default playback fields stay unset.
				if (strSdi != null)
				{
					String[] arrSdi = strSdi.split(",");
					// weburi and uri are split with limit -1 so trailing empty entries are kept
					// and line up with sdi. For example, "a,," gives three entries, whereas the
					// plain split used for the other columns drops trailing empties and gives one.
					String[] arrWebUri = strWebUri.split(",", -1);
					String[] arrUri = strUri.split(",", -1);
					String[] arrH5Durations = strH5Durations.split(",");
					String[] arrH5WebUrl = strH5WebUrl.split(",");
					String[] arrPlayTypes = strPlayTypes.split(",");
					String[] arrSourceDownload = strSourceDownloads.split(",");
					// sdi sets the number of sources. weburi and uri must have at least that many
					// entries; otherwise the index below throws and the catch returns null for the
					// whole node.
					int sources = arrSdi.length;
					item.sources = new ArrayList<SourceInfo>();
					for (int i = 0; i < sources; i++)
					{
						SourceInfo sInfo = new SourceInfo();
						sInfo.sdi = arrSdi[i];
						sInfo.webUri = arrWebUri[i];
						sInfo.uri = arrUri[i];
						// Shorter optional columns fall back to defaults. With sdi "a,b,c" and
						// h5duration "120", source 0 gets "120" while sources 1 and 2 get "0".
						if (arrH5Durations.length > i)
						{
							sInfo.h5Duration = arrH5Durations[i];
						}
						else
						{
							sInfo.h5Duration = "0";
						}
						if (arrH5WebUrl.length > i)
						{
							sInfo.h5WebUrl = arrH5WebUrl[i];
						}
						else
						{
							sInfo.h5WebUrl = "";
						}
						if(arrPlayTypes.length>i){
							sInfo.playType = arrPlayTypes[i];
						}
						else{
							sInfo.playType = "0";
						}
						if(arrSourceDownload.length>i){
							sInfo.sourceDownload = arrSourceDownload[i];
						}
						else{
							sInfo.sourceDownload = "0";
						}
						item.sources.add(sInfo);
						// Only the first source feeds the node's top-level playback fields, so
						// source order decides what plays by default.
						if (i == 0)
						{
							// 第一条数据做为当前内容默认播放信息
							item.sdi = sInfo.sdi;
							item.uri = sInfo.uri;
							item.webUri = sInfo.webUri;
							try
							{
								// An empty or non-numeric duration string, such as "" left by a
								// blank slot, throws NumberFormatException and falls back to 0, as
								// playType does below.
								item.h5Duration = Integer.parseInt(sInfo.h5Duration);
							}
							catch (NumberFormatException e)
							{
								item.h5Duration = 0;
							}
							item.h5WebUrl = sInfo.h5WebUrl;
							try
							{
								item.playType = Integer.parseInt(sInfo.playType);
							}
							catch (NumberFormatException e)
							{
								item.playType = 0;
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any failure while building, including a missing column string or a short weburi
			// list, discards the whole node.
			item = null;
		}
		return item;
	}

	/**
	 * 读取专辑信息
	 *
	 * @param aid
	 *            : 专辑id
	 * @return AlbumInfo
	 */
	public AlbumInfo loadAlbum(int aid)
	{
		AlbumInfo info = null;
		Cursor c = null;
		try
		{
			// Returns null at once when the album table has not been created yet, which is also
			// the result for an unknown album.
			if (!tableExists(getTableName())) return info;
			// aid is an int, so the selection is a plain numeric comparison, such as itemid = 42;
			// only the first matching row is read.
			c = dbHelper.getReadableDatabase().query(getTableName(), null, "itemid = " + aid, null, null, null, null);
			if (c != null && c.getCount() != 0)
			{
				if (c.moveToFirst())
				{
					// 已经存在此专辑
					info = new AlbumInfo();
					// 获取各列索引
					int nTitleIndex = c.getColumnIndex("title");
					int nDesIndex = c.getColumnIndex("description");
					int nThumbnailUriIndex = c.getColumnIndex("thumbnailuri");
					int nThumbnailPathIndex = c.getColumnIndex("thumbnailpath");
					int nUriIndex = c.getColumnIndex("uri");
					int nViewCountIndex = c.getColumnIndex("viewcount");
					int nDownloadCountIndex = c.getColumnIndex("downloadcount");
					int nFavoriteCountIndex = c.getColumnIndex("favoritecount");
					int nShareCountIndex = c.getColumnIndex("sharecount");
					int nHotLineCountIndex = c.getColumnIndex("hotlinecount");
					int nLineCountIndex = c.getColumnIndex("linecount");
					int nAidIndex = c.getColumnIndex("itemid");
					int nTypeIndex = c.getColumnIndex("itemtype");
					int nActualNumIndex = c.getColumnIndex("actualnum");
					int nAlbumInfoIndex = c.getColumnIndex("albuminfo");
					int nDurationIndex = c.getColumnIndex("duration");
					int nSdiIndex = c.getColumnIndex("sdi");
					int nSourceNameIndex = c.getColumnIndex("sourcename");
					int nWebUriIndex = c.getColumnIndex("weburi");
					int nGoodIndex = c.getColumnIndex("goodcount");
					int nBadIndex = c.getColumnIndex("badcount");
					int nScoreIndex = c.getColumnIndex("itemscore");
					int nCidIndex = c.getColumnIndex("cid");
					int nPackageIndex = c.getColumnIndex("packageid");
					int nH5DurationIndex = c.getColumnIndex("h5duration");
					int nH5WebUrlIndex = c.getColumnIndex("h5weburl");
					int nPlayTypeIndex = c.getColumnIndex("playtype");
					int nPlayIndex = c.getColumnIndex("play");
					int nDownloadIndex = c.getColumnIndex("download");
					int nAlbumTypeIndex = c.getColumnIndex("albumtype");

					int nChannelIdIndex = c.getColumnIndex("channelid");
					int nChannelLogoIndex = c.getColumnIndex("channellogo");
					int nChannelTitleIndex = c.getColumnIndex("channeltitle");
					int nChannelPeriodIndex = c.getColumnIndex("channelperiod");

					int nSourceDownloadIndex = c.getColumnIndex("sourcedownload");
					// 获取数据
					info.title = c.getString(nTitleIndex);
					info.description = c.getString(nDesIndex);
					info.coverUrl = info.thumbnailUri = c.getString(nThumbnailUriIndex);
					info.coverPath = info.thumbnailPath = c.getString(nThumbnailPathIndex);
					info.viewCount = c.getString(nViewCountIndex);
					// Null or empty count strings are shown as "0" so callers always get a
					// number-like string.
					if (info.viewCount == null || info.viewCount.length() == 0)
					{
						info.viewCount = "0";
					}
					info.downloadCount = c.getString(nDownloadCountIndex);
					if (info.downloadCount == null || info.downloadCount.length() == 0)
					{
						info.downloadCount = "0";
					}
					info.favoriteCount = c.getString(nFavoriteCountIndex);
					if (info.favoriteCount == null || info.favoriteCount.length() == 0)
					{
						info.favoriteCount = "0";
					}
					info.shareCount = c.getString(nShareCountIndex);
					if (info.shareCount == null || info.shareCount.length() == 0)
					{
						info.shareCount = "0";
					}
					info.hotLineCount = c.getString(nHotLineCountIndex);
					if (info.hotLineCount == null || info.hotLineCount.length() == 0)
					{
						info.hotLineCount = "0";
					}
					info.lineCount = c.getString(nLineCountIndex);
					if (info.lineCount == null || info.lineCount.length() == 0)
					{
						info.lineCount = "0";
					}
					info.itemType = c.getString(nTypeIndex);
					info.itemId = c.getString(nAidIndex);
					info.actualNum = c.getString(nActualNumIndex);
					info.albumInfo = c.getString(nAlbumInfoIndex);
					info.duration = c.getString(nDurationIndex);
					info.play = c.getString(nPlayIndex);
					info.download = c.getString(nDownloadIndex);
					// 当前内容可以播放的源信息
					String strSdi = c.getString(nSdiIndex);
					String strSourceName = c.getString(nSourceNameIndex);
					String strWebUri = c.getString(nWebUriIndex);
					String strUri = c.getString(nUriIndex);
					String strH5Durations = c.getString(nH5DurationIndex);
					String strH5WebUrl = c.getString(nH5WebUrlIndex);
					String strPlayTypes = c.getString(nPlayTypeIndex);
					String strSourceDownloads = c.getString(nSourceDownloadIndex);
					// The album's sources are appended to info.sources and info.channel is filled
					// in, but neither object is created here; they must already exist on a new
					// AlbumInfo.
					if (strSdi != null)
					{
						String[] arrSdi = strSdi.split(",");
						String[] arrSourceName = strSourceName.split(",");
						// The same alignment rule as buildNode applies, and sourcename must also
						// have at least as many entries as sdi, or the album load fails and
						// returns null.
						String[] arrWebUri = strWebUri.split(",", -1);
						String[] arrUri = strUri.split(",", -1);
						String[] arrH5Durations = strH5Durations.split(",");
						String[] arrH5WebUrl = strH5WebUrl.split(",");
						String[] arrPlayTypes = strPlayTypes.split(",");
						String[] arrSourceDownload = strSourceDownloads.split(",");
						int sources = arrSdi.length;
						// Every stored source is added, with no default-source selection as in
						// buildNode, because AlbumInfo keeps only the list.
						for (int i = 0; i < sources; i++)
						{
							SourceInfo sInfo = new SourceInfo();
							sInfo.sdi = arrSdi[i];
							sInfo.sourceName = arrSourceName[i];
							sInfo.webUri = arrWebUri[i];
							sInfo.uri = arrUri[i];
							// the album's page reads the site as name (its icon) and the address as url (its Share button)
							sInfo.name = sInfo.sdi;
							sInfo.url = sInfo.webUri;
							if (arrH5Durations.length > i)
							{
								sInfo.h5Duration = arrH5Durations[i];
							}
							else
							{
								sInfo.h5Duration = "0";
							}
							if (arrH5WebUrl.length > i)
							{
								sInfo.h5WebUrl = arrH5WebUrl[i];
							}
							else
							{
								sInfo.h5WebUrl = "";
							}
							if(arrPlayTypes.length>i){
								sInfo.playType = arrPlayTypes[i];
							}
							else{
								sInfo.playType = "0";
							}
							if(arrSourceDownload.length>i){
								sInfo.sourceDownload = arrSourceDownload[i];
							}
							else{
								sInfo.sourceDownload = "0";
							}
							info.sources.add(sInfo);
						}
					}
					info.goodCount = c.getString(nGoodIndex);
					info.badCount = c.getString(nBadIndex);
					info.itemScore = c.getString(nScoreIndex);
					info.cid = c.getString(nCidIndex);
					info.packageId = c.getString(nPackageIndex);
					info.play = c.getString(nPlayIndex);
					info.download = c.getString(nDownloadIndex);
					info.albumType = c.getString(nAlbumTypeIndex);
					info.channel.channelId = c.getString(nChannelIdIndex);
					info.channel.title = c.getString(nChannelTitleIndex);
					info.channel.logo = c.getString(nChannelLogoIndex);
					info.channel.period = c.getString(nChannelPeriodIndex);
				}
			}
			// 关闭游标
			if (c != null)
			{
				c.close();
			}
			// Timeline lines are fetched only after the cursor is closed and a row was found,
			// through the comment manager's singleton with the album's own id and type.
			if (info != null)
			{
				DBManager_Comment dbMgrComment = (DBManager_Comment) DBManager_Comment
						.getInstance();
				info.timeLineItems = dbMgrComment.getLinesOfType(info.itemId, info.itemType, false);
			}
		}
		catch (Exception e)
		{
			// Any exception, including one from the timeline lookup, discards the album; the
			// cursor is closed here only when the normal path did not already close it.
			info = null;
			if (c != null && !c.isClosed())
			{
				c.close();
			}
		}
		return info;
	}

	/**
	 * 清除所有表
	 */
	public void clearAllTables()
	{
		// Drops every table the helper lists except SQLite's and Android's bookkeeping tables, so
		// the album table and all videoinfo_ tables are removed together.
		List<String> listTables = dbHelper.getTableNames(dbHelper.getReadableDatabase());
		List<String> lstDrop = new ArrayList<String>();
		for (String name : listTables)
		{
			// compareTo is used as an exact, case-sensitive inequality test on the two reserved
			// names.
			if (name.compareTo("android_metadata") != 0
					&& name.compareTo("sqlite_sequence") != 0)
			{
				lstDrop.add(name);
			}
		}
		// Names are collected in full first and dropped afterwards, so dropping never happens
		// while the first list is still being filtered.
		for (String delTable : lstDrop)
		{
			dropTable(delTable);
		}
		if (lstDrop != null)
		{
			lstDrop.clear();
		}
		if (listTables != null)
		{
			listTables.clear();
		}
	}

	/**
	 * 保存专辑信息
	 *
	 * @param info
	 */
	public void saveAlbum(AlbumInfo info)
	{
		// A null album is logged and ignored; nothing is written.
		if (info == null)
		{
			KasLog.error(TAG, "search list is empty");
			return;
		}
		try
		{
			// All writes for this album sit in one transaction. If an SQLException skips
			// setTransactionSuccessful, endTransaction in finally rolls them back.
			dbHelper.getReadableDatabase().beginTransaction();
			// ////////////////////以下是将专辑信息写到专辑表中//////////////////////////////
			ContentValues values = new ContentValues();
			if (info.title != null)
			{
				values.put("title", info.title);
			}
			if (info.description != null)
			{
				values.put("description", info.description);
			}
			if (info.itemId != null)
			{
				values.put("itemid", info.itemId);
			}
			if (info.itemType != null)
			{
				values.put("itemtype", info.itemType);
			}
			if (info.viewCount != null)
			{
				values.put("viewcount", info.viewCount);
			}
			if (info.downloadCount != null)
			{
				values.put("downloadcount", info.downloadCount);
			}
			if (info.favoriteCount != null)
			{
				values.put("favoritecount", info.favoriteCount);
			}
			if (info.shareCount != null)
			{
				values.put("sharecount", info.shareCount);
			}
			if (info.hotLineCount != null)
			{
				values.put("hotlinecount", info.hotLineCount);
			}
			if (info.lineCount != null)
			{
				values.put("linecount", info.lineCount);
			}
			if (info.thumbnailUri != null)
			{
				values.put("thumbnailuri", info.thumbnailUri);
			}
			// The local thumbnail path is derived from the thumbnail URI via KasUtil and stored
			// only when that returns non-null.
			String path = KasUtil.getThumbnailPath(info.thumbnailUri);
			if (path != null)
			{
				values.put("thumbnailpath", path);
			}
			if (info.actualNum != null)
			{
				values.put("actualnum", info.actualNum);
			}
			if (info.duration != null && info.duration.length() > 0)
			{
				// "000" is appended as text, so a duration of "95" is stored as "95000", three
				// extra decimal digits, and an empty duration is not written at all.
				values.put("duration", info.duration + "000");
			}
			if (info.sources != null && info.sources.size() > 0)
			{
				// 保存播放地址信息
				int nSize = info.sources.size();
				String strSdi = "";
				String strSourceName = "";
				String strWebUri = "";
				String strUri = "";
				String strH5Duration = "";
				String strH5WebUrl = "";
				String strplaytype = "";
				String strsourcedownload = "";
				// Each column gets one entry per source, in list order, with commas only between
				// entries, so positions line up when buildNode or loadAlbum splits them.
				for (int i = 0; i < nSize; i++)
				{
					SourceInfo sInfo = info.sources.get(i);
					strSdi += sInfo.sdi;
					strWebUri += sInfo.webUri;
					strUri += sInfo.uri;
					strSourceName += sInfo.sourceName;
					// A null h5Duration leaves an empty slot while the comma is still added,
					// keeping positions aligned. Two sources with "30" and null give "30,", which
					// reads back as "30" and then the default "0".
					if (sInfo.h5Duration != null)
					{
						strH5Duration += sInfo.h5Duration;
					}
					if (sInfo.h5WebUrl != null)
					{
						strH5WebUrl += sInfo.h5WebUrl;
					}
					if(sInfo.playType!=null){
						strplaytype += sInfo.playType;
					}
					// sdi, weburi, uri, sourcename and sourceDownload are concatenated without
					// null checks, so a null field is stored as the text "null" in its slot.
					strsourcedownload += sInfo.sourceDownload;
					if (i != nSize - 1)
					{
						strSdi += ",";
						strWebUri += ",";
						strUri += ",";
						strSourceName += ",";
						strH5Duration += ",";
						strH5WebUrl += ",";
						strplaytype += ",";
						strsourcedownload += ",";
					}
				}
				values.put("sdi", strSdi);
				values.put("sourcename", strSourceName);
				values.put("weburi", strWebUri);
				values.put("uri", strUri);
				values.put("h5duration", strH5Duration);
				values.put("h5weburl", strH5WebUrl);
				values.put("playtype", strplaytype);
				values.put("sourcedownload", strsourcedownload);
			}
			if (info.goodCount != null)
			{
				values.put("goodcount", info.goodCount);
			}
			if (info.badCount != null)
			{
				values.put("badcount", info.badCount);
			}
			if (info.itemScore != null)
			{
				values.put("itemscore", info.itemScore);
			}
			if (info.cid != null)
			{
				values.put("cid", info.cid);
			}
			if (info.packageId != null)
			{
				values.put("packageid", info.packageId);
			}
			if (info.play != null)
			{
				values.put("play", info.play);
			}
			if (info.download != null)
			{
				values.put("download", info.download);
			}
			// 当前内容相关的标签条件
			if (info.tags != null && info.tags.size() != 0)
			{
				// At most five tags are written, one per line, as "name: v1,v2"; the newline is
				// skipped after the last tag and after the fifth.
				StringBuilder sbInfo = new StringBuilder();
				int nTagCount = 0;
				for (int i = 0; i < info.tags.size() && nTagCount < 5; i++, nTagCount++)
				{
					TagInfo tag = info.tags.get(i);
					sbInfo.append(tag.name);
					sbInfo.append(": ");
					if (tag.values != null && tag.values.size() != 0)
					{
						for (int j = 0; j < tag.values.size(); j++)
						{
							sbInfo.append(tag.values.get(j).name);
							if (j != tag.values.size() - 1)
							{
								sbInfo.append(",");
							}
						}
					}
					// With seven tags, tags 0 to 4 are written with newlines after tags 0 to 3
					// only, so no trailing newline is left; with two tags only tag 0 is followed
					// by a newline.
					if (i != info.tags.size() - 1 && i < 4)
					{
						sbInfo.append("\n");
					}
				}
				if (sbInfo.length() != 0)
				{
					values.put("albuminfo", sbInfo.toString());
				}
			}
			if (info.albumType != null)
			{
				values.put("albumtype", info.albumType);
			}
			if (info.channel != null)
			{
				if (info.channel.channelId != null)
				{
					values.put("channelid", info.channel.channelId);
				}
				if (info.channel.logo != null)
				{
					values.put("channellogo", info.channel.logo);
				}
				if (info.channel.title != null)
				{
					values.put("channeltitle", info.channel.title);
				}
				if (info.channel.period != null)
				{
					values.put("channelperiod", info.channel.period);
				}
			}
			// The row is found by itemid; an existing row is updated in place and otherwise a new
			// one is inserted, so itemid acts as the album table's key.
			Cursor c = dbHelper.getReadableDatabase().query(getTableName(), null,
					"itemid=?", new String[] { info.itemId }, null, null, null);
			boolean bRe = false;
			if (c != null && c.moveToFirst())
			{
				bRe = true;
			}
			if (c != null)
			{
				c.close();
			}
			if (bRe)
			{
				dbHelper.getWritableDatabase().update(getTableName(), values,
						"itemid=?", new String[] { info.itemId });
			}
			else
			{
				dbHelper.getWritableDatabase().insert(getTableName(), null, values);
			}
			dbHelper.getReadableDatabase().setTransactionSuccessful();
		}
		catch (SQLException se)
		{
			// SQL errors are swallowed, and the caller gets no signal that the save was rolled
			// back.
			;
		}
		finally
		{
			dbHelper.getReadableDatabase().endTransaction();
		}
	}

	/**
	 * 实现List<VideoNode>与数据库Cursor的转换。
	 *
	 * @param aid
	 *            专辑ID
	 * @return List<VideoNode>
	 */
	public ArrayList<VideoNode> loadNodes(String aid)
	{
		// The video table is chosen by album id, as in videoinfo_<aid>; a missing table gives null
		// rather than an empty list.
		String tname = videoInfoTableName(aid);
		if (!tableExists(tname)) return null;
		ArrayList<VideoNode> items = null;
		Cursor c = dbHelper.getReadableDatabase().query(tname, null, null, null, null, null, null);
		// An existing but empty table also yields null, because the list is created only once a
		// first row exists; rows that buildNode rejects are skipped.
		if (c != null && c.moveToFirst())
		{
			items = new ArrayList<VideoNode>();
			do
			{
				VideoNode item = buildNode(c);
				if (item != null)
				{
					items.add(item);
				}
			}
			while (c.moveToNext());
		}
		if (c != null) c.close();
		return items;
	}

	/**
	 * 获取频道信息
	 *
	 * @param aid
	 * @return ChannelItem
	 */
	public ChannelItem loadChannel(String aid)
	{
		// Channel data is taken from the first row of the album's video table only; null comes
		// back when the table is missing or empty.
		String tname = videoInfoTableName(aid);
		ChannelItem item = null;
		if (!tableExists(tname)) return item;
		Cursor c = dbHelper.getReadableDatabase().query(tname, null, null, null, null, null, null);
		if (c != null && c.moveToFirst())
		{
			// 获取各列索引
			int nChannelIdIndex = c.getColumnIndex("channelid");
			int nChannelLogoIndex = c.getColumnIndex("channellogo");
			int nChannelTitleIndex = c.getColumnIndex("channeltitle");
			int nChannelPeriodIndex = c.getColumnIndex("channelperiod");
			item = new ChannelItem();
			item.channelId = c.getString(nChannelIdIndex);
			item.logo = c.getString(nChannelLogoIndex);
			item.title = c.getString(nChannelTitleIndex);
			item.period = c.getString(nChannelPeriodIndex);
		}
		if (c != null) c.close();
		return item;
	}

	/**
	 * 保存节目信息
	 *
	 * @param node
	 *            节目
	 */
	public void saveNode(VideoNode node)
	{
		if (node == null)
		{
			KasLog.error(TAG, "list is empty");
			return;
		}
		// The target table is named from the node's own itemId, such as videoinfo_7 for itemId 7,
		// and the node is silently not saved if that table has not been created.
		String vid = String.valueOf(node.itemId);
		String tname = videoInfoTableName(vid);
		if (!tableExists(tname)) return;
		try
		{
			dbHelper.getReadableDatabase().beginTransaction();
			ContentValues values = new ContentValues();
			if (node.mstrTitle != null)
			{
				values.put("title", node.mstrTitle);
			}
			if (node.description != null)
			{
				values.put("description", node.description);
			}
			// itemid and viewcount are primitive fields, so they are always written, including a
			// 0.
			values.put("itemid", node.itemId);
			if (node.itemType != null)
			{
				values.put("itemtype", node.itemType);
			}
			values.put("viewcount", node.viewCount);
			if (node.thumbnailUri != null)
			{
				values.put("thumbnailuri", node.thumbnailUri);
			}
			if (node.thumbnailPath != null)
			{
				values.put("thumbnailpath", node.thumbnailPath);
			}
			if (node.sources != null && node.sources.size() > 0)
			{
				// 保存播放地址信息
				int nSize = node.sources.size();
				String strSdi = "";
				String strSourceName = "";
				String strWebUri = "";
				String strUri = "";
				String strH5Duration = "";
				String strH5WebUrl = "";
				String strplaytype = "";
				String strsourcedownload = "";
				for (int i = 0; i < nSize; i++)
				{
					SourceInfo sInfo = node.sources.get(i);
					strSdi += sInfo.sdi;
					strWebUri += sInfo.webUri;
					strUri += sInfo.uri;
					strSourceName += sInfo.sourceName;
					if (sInfo.h5Duration != null)
					{
						strH5Duration += sInfo.h5Duration;
					}
					if (sInfo.h5WebUrl != null)
					{
						strH5WebUrl += sInfo.h5WebUrl;
					}
					if(sInfo.playType!=null){
						strplaytype += sInfo.playType;
					}
					strsourcedownload += sInfo.sourceDownload;
					if (i != nSize - 1)
					{
						strSdi += ",";
						strWebUri += ",";
						strUri += ",";
						strSourceName += ",";
						strH5Duration += ",";
						strH5WebUrl += ",";
						strplaytype += ",";
						strsourcedownload += ",";
					}
				}
				values.put("sdi", strSdi);
				values.put("sourcename", strSourceName);
				values.put("weburi", strWebUri);
				values.put("uri", strUri);
				values.put("h5duration", strH5Duration);
				values.put("h5weburl", strH5WebUrl);
				values.put("playtype", strplaytype);
				values.put("sourcedownload", strsourcedownload);
			}
			if (node.goodCount != null)
			{
				values.put("goodcount", node.goodCount);
			}
			if (node.badCount != null)
			{
				values.put("badcount", node.badCount);
			}
			if (node.itemScore != null)
			{
				values.put("itemscore", node.itemScore);
			}
			// cid is written even when null, which stores SQL NULL and so clears a stored value on
			// update; packageid, play and download are ints and always written.
			values.put("cid", node.cid);
			values.put("packageid", node.packageId);
			values.put("play", node.play);
			values.put("download", node.download);
			if (node.albumType != null)
			{
				values.put("albumtype", node.albumType);
			}
			// Only the channel id is saved for a node; logo, title and period columns are left
			// untouched.
			if (node.channelId != null)
			{
				values.put("channelid", node.channelId);
			}
			// The same upsert as saveAlbum, keyed on itemid within the node's own table.
			Cursor c = dbHelper.getReadableDatabase().query(tname, null, "itemid=?",
					new String[] { vid }, null, null, null);
			boolean bRe = false;
			if (c != null && c.moveToFirst())
			{
				bRe = true;
			}
			if (c != null)
			{
				c.close();
			}
			if (bRe)
			{
				dbHelper.getWritableDatabase().update(tname, values, "itemid=?",
						new String[] { vid });
			}
			else
			{
				dbHelper.getWritableDatabase().insert(tname, null, values);
			}
			dbHelper.getReadableDatabase().setTransactionSuccessful();
		}
		catch (SQLException se)
		{
			;
		}
		finally
		{
			dbHelper.getReadableDatabase().endTransaction();
		}
	}

	/**
	 * 保存节目列表信息
	 *
	 * @param lists
	 *            video列表
	 */
	public void saveItems(ArrayList<ItemInfo> lists)
	{
		if (lists == null || lists.size() == 0)
		{
			KasLog.error(TAG, "list is empty");
			return;
		}
		try
		{
			// One transaction covers the whole list, so an SQLException on any item rolls back
			// every item written before it.
			dbHelper.getReadableDatabase().beginTransaction();
			for (int pos = 0; pos < lists.size(); pos++)
			{
				ContentValues values = new ContentValues();
				ItemInfo item = lists.get(pos);
				if (item.title != null)
				{
					values.put("title", item.title);
				}
				if (item.description != null)
				{
					values.put("description", item.description);
				}
				if (item.itemId != null)
				{
					values.put("itemid", item.itemId);
				}
				if (item.itemType != null)
				{
					values.put("itemtype", item.itemType);
				}
				if (item.viewCount != null)
				{
					values.put("viewcount", item.viewCount);
				}
				if (item.shareCount != null)
				{
					values.put("sharecount", item.shareCount);
				}
				if (item.thumbnailUri != null)
				{
					values.put("thumbnailuri", item.thumbnailUri);
				}
				// As in saveAlbum, the thumbnail path is derived from the URI rather than copied
				// from the item.
				String path = KasUtil.getThumbnailPath(item.thumbnailUri);
				if (path != null)
				{
					values.put("thumbnailpath", path);
				}
				if (item.sources != null && item.sources.size() > 0)
				{
					// 保存播放地址信息
					int nSize = item.sources.size();
					String strSdi = "";
					String strSourceName = "";
					String strWebUri = "";
					String strUri = "";
					String strH5Duration = "";
					String strH5WebUrl = "";
					String strplaytype = "";
					String strsourcedownload = "";
					for (int i = 0; i < nSize; i++)
					{
						SourceInfo sInfo = item.sources.get(i);
						strSdi += sInfo.sdi;
						strWebUri += sInfo.webUri;
						strUri += sInfo.uri;
						strSourceName += sInfo.sourceName;
						if (sInfo.h5Duration != null)
						{
							strH5Duration += sInfo.h5Duration;
						}
						if (sInfo.h5WebUrl != null)
						{
							strH5WebUrl += sInfo.h5WebUrl;
						}
						if(sInfo.playType!=null){
							strplaytype += sInfo.playType;
						}
						strsourcedownload += sInfo.sourceDownload;
						if (i != nSize - 1)
						{
							strSdi += ",";
							strWebUri += ",";
							strUri += ",";
							strSourceName += ",";
							strH5Duration += ",";
							strH5WebUrl += ",";
							strplaytype += ",";
							strsourcedownload += ",";
						}
					}
					values.put("sdi", strSdi);
					values.put("sourcename", strSourceName);
					values.put("weburi", strWebUri);
					values.put("uri", strUri);
					values.put("h5duration", strH5Duration);
					values.put("h5weburl", strH5WebUrl);
					values.put("playtype", strplaytype);
					values.put("sourcedownload", strsourcedownload);
				}
				if (item.goodCount != null)
				{
					values.put("goodcount", item.goodCount);
				}
				if (item.badCount != null)
				{
					values.put("badcount", item.badCount);
				}
				if (item.itemScore != null)
				{
					values.put("itemscore", item.itemScore);
				}
				if (item.packageId != null)
				{
					values.put("packageid", item.packageId);
				}
				if (item.play != null)
				{
					values.put("play", item.play);
				}
				if (item.download != null)
				{
					values.put("download", item.download);
				}
				if (item.albumType != null)
				{
					values.put("albumtype", item.albumType);
				}
				if (item.channel != null)
				{
					if (item.channel.channelId != null)
					{
						values.put("channelid", item.channel.channelId);
					}
					if (item.channel.logo != null)
					{
						values.put("channellogo", item.channel.logo);
					}
					if (item.channel.title != null)
					{
						values.put("channeltitle", item.channel.title);
					}
					if (item.channel.period != null)
					{
						values.put("channelperiod", item.channel.period);
					}
				}
				// Each item is upserted into the table named by getTableName() by its itemid;
				// unlike saveAlbum, no duration, cid or tag summary is written here.
				Cursor c = dbHelper.getReadableDatabase().query(getTableName(), null,
						"itemid=?", new String[] { item.itemId }, null, null, null);
				boolean bRe = false;
				if (c != null && c.moveToFirst())
				{
					bRe = true;
				}
				if (c != null)
				{
					c.close();
				}
				if (bRe)
				{
					dbHelper.getWritableDatabase().update(getTableName(), values,
							"itemid=?", new String[] { item.itemId });
				}
				else
				{
					dbHelper.getWritableDatabase().insert(getTableName(), null, values);
				}
			}
			// Reached only when every item was written without an SQLException, and it commits
			// them all at once.
			dbHelper.getReadableDatabase().setTransactionSuccessful();
		}
		catch (SQLException se)
		{
			;
		}
		finally
		{
			dbHelper.getReadableDatabase().endTransaction();
		}
	}

	/**
	 * 保存节目的视频文件信息
	 *
	 * @param item
	 *            节目
	 */
	public void saveSources(ItemInfo item)
	{
		// Nothing is written for a null item or an item with no sources.
		if (item == null || item.sources == null || item.sources.size() == 0)
		{
			KasLog.error(TAG, "search list is empty");
			return;
		}
		// Each source becomes its own row keyed by weburi, carrying the item's title; these writes
		// are not grouped in a transaction, so earlier rows stay if a later one fails.
		for (SourceInfo info : item.sources)
		{
			ContentValues values = new ContentValues();
			if (item.title != null)
			{
				values.put("title", item.title);
			}
			if (info.webUri != null)
			{
				values.put("weburi", info.webUri);
			}
			if (info.uri != null)
			{
				values.put("uri", info.uri);
			}
			if (info.sdi != null)
			{
				values.put("sdi", info.sdi);
			}
			if (info.sourceName != null)
			{
				values.put("sourcename", info.sourceName);
			}
			Cursor c = dbHelper.getReadableDatabase().query(getTableName(), null,
					"weburi=?", new String[] { info.webUri }, null, null, null);
			boolean bRe = false;
			if (c != null && c.moveToFirst())
			{
				bRe = true;
			}
			if (c != null)
			{
				c.close();
			}
			// The update matches every row with this weburi, so duplicates sharing a web address
			// are all overwritten with the same values.
			if (bRe)
			{
				dbHelper.getWritableDatabase().update(getTableName(), values,
						"weburi=?", new String[] { info.webUri });
			}
			else
			{
				dbHelper.getWritableDatabase()
						.insert(getTableName(), null, values);
			}
		}
	}

	/**
	 * 取专辑表名
	 *
	 * @param aid
	 *            : 专辑ID
	 * @return String
	 */
	public static String albumVideoTableName(String aid)
	{
		// Builds the name by plain concatenation; album id "12" gives "albumvideo_12", and a null
		// id gives "albumvideo_null".
		return "albumvideo_" + aid;
	}

	/**
	 * 取视频表名
	 *
	 * @param aid
	 *            专辑ID
	 * @return String
	 */
	public static String videoInfoTableName(String aid)
	{
		// Album id "12" gives "videoinfo_12"; loadNodes, loadChannel and saveNode all locate their
		// tables through this name.
		return "videoinfo_" + aid;
	}
}
