/*
 * Caches video search results in SQLite and turns the cached rows back into VideoNode objects.
 * saveItems writes one row per ItemInfo of a CategoryInfo into the current table inside a
 * transaction, joining each item's sources into four comma-separated columns. loadCursor opens a
 * cursor over that table and queryNodes reports its rows; getNode and buildNode then rebuild a
 * VideoNode from the row under that cursor, splitting the source columns back apart. getNode reads
 * whatever cursor loadCursor last opened. buildTableName derives a table name from the search
 * criteria.
 */
package com.jalvebex.video.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.datastruct.CategoryInfo;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IVideoCallback;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>Title: DBManager_OnlineSearch.java</p>
 * <p>Description: 缓存搜索到的视频信息数据库操作类</p>
 */
public class DBManager_OnlineSearch extends DBManager_Base 
{
	private static final String TAG = KasLog.identity("DBManager_OnlineSearch");
	private static DBManager_Base instance = null;
	/**
	 * 获得唯一实例
	 * @return DBManager_Base--DBManager_OnlineSearch
	 */
	public static DBManager_Base getInstance()
	{
		// Created on the first call and returned unchanged on every later call.
		if (instance == null)
		{
			instance = new DBManager_OnlineSearch();
		}
		return instance;
	}
	
	public DBManager_OnlineSearch()
	{
		//create hashmap for query.
		if (queryMap != null) 
		{
			queryMap.clear();
			queryMap = null;
		}
		queryMap = new HashMap<String, String>();
		//create 
		dbHelper = new SQLite_OnlineVideo(KasConfigManager.application);
	}

	@Override
	public VideoNode getNode(int position)
	{
		KasLog.info(TAG, "[getNode]");
		VideoNode item = null;
		// A negative position, a cursor not yet loaded or a position past the last row all give
		// null; otherwise the cursor is left on that row.
		if (position >= 0)
		{
			if (cursor != null && cursor.moveToPosition(position) == true) 
			{
				item = buildNode(cursor);
			}
		}
		return item;
	}

	/**
	 * 生成搜索到的某个视频的信息Bean类，
	 * 从数据库的表的指定字段获得真实的数据构成视频信息
	 * @param cur 缓存搜索到的视频信息临时表
	 * @return VideoNode 指定的视频信息
	 * 
	 */
	public VideoNode buildNode(Cursor cur)
	{
		VideoNode vInfo = null;
		// Any exception while reading the row makes the method return null instead of a partly
		// filled node.
		try
		{
			KasLog.info(TAG, "[buildNode]");
			if (cur == null) 
			{
				KasLog.info(TAG, "[buildNode] illegal parameter");
				return null;
			}
			//get the index of every column
			int idIndex = cur.getColumnIndex("ID");
			int titleIndex = cur.getColumnIndex("title");
			int timeIndex = cur.getColumnIndex("duration");
			int summaryIndex = cur.getColumnIndex("description");
			int sdiIndex = cur.getColumnIndex("sdi");
			int sourcenameIndex = cur.getColumnIndex("sourcename");
			int imgurlIndex = cur.getColumnIndex("thumbnailuri");
			int imgPathIndex = cur.getColumnIndex("thumbnailpath");
			int urlIndex = cur.getColumnIndex("uri");
			int catitleIndex = cur.getColumnIndex("cttitle");
			int uptimeIndex = cur.getColumnIndex("uploadtime");
			int siteurlIndex = cur.getColumnIndex("weburi");
			int hdIndex = cur.getColumnIndex("hd");
			int vIdIndex = cur.getColumnIndex("itemid");
			int videoTypeIndex = cur.getColumnIndex("itemtype");
			int totalnumIndex = cur.getColumnIndex("totalnum");
			int actualnumIndex = cur.getColumnIndex("actualnum");
			int viewcountIndex = cur.getColumnIndex("viewcount");
			int scoreIndex = cur.getColumnIndex("itemscore");
			int cidIndex = cur.getColumnIndex("cid");
			int playIndex = cur.getColumnIndex("play");
			int downloadIndex = cur.getColumnIndex("download");
			int summaryyesIndex = cur.getColumnIndex("summary");
			
			vInfo = new VideoNode();
			vInfo.id = cur.getInt(idIndex);
			// the list rows read name and showMode, the description as dateText, the category list type as author, the album test mAlbumID/mVideoID, the video page itemId
			vInfo.name = vInfo.mstrTitle = cur.getString(titleIndex);
			vInfo.duration = cur.getLong(timeIndex);
			vInfo.dateText = vInfo.description = cur.getString(summaryIndex);
			vInfo.thumbnailUrl = vInfo.thumbUrl = vInfo.thumbnailUri = cur.getString(imgurlIndex);
			vInfo.thumbPath = vInfo.thumbnailPath = cur.getString(imgPathIndex);
			vInfo.ctTitle = cur.getString(catitleIndex);
			vInfo.uploadTime = cur.getString(uptimeIndex);
			vInfo.hd = cur.getString(hdIndex);
			vInfo.showMode = vInfo.itemType = vInfo.author = cur.getString(videoTypeIndex);
			vInfo.play = KasUtil.toInt(cur.getString(playIndex));
			vInfo.download = KasUtil.toInt(cur.getString(downloadIndex));
			// itemtype "1" marks a single video: itemid 42 becomes itemId and mVideoID 42 with
			// albumId 0; any other or null type treats itemid as an album id and clears mVideoID.
			if (vInfo.itemType != null && vInfo.itemType.equalsIgnoreCase("1"))
			{
				vInfo.itemId = vInfo.mVideoID = cur.getInt(vIdIndex);
				vInfo.albumId = 0;
			}
			else
			{
				vInfo.mAlbumID = vInfo.albumId = cur.getInt(vIdIndex);
				vInfo.mVideoID = 0;
			}

			vInfo.totalNum = cur.getInt(totalnumIndex);
			vInfo.actualNum = cur.getInt(actualnumIndex);
			vInfo.viewCount = cur.getInt(viewcountIndex);
			vInfo.score = cur.getString(scoreIndex);
			vInfo.cid = cur.getString(cidIndex);
			vInfo.summary = cur.getString(summaryyesIndex);
			String sdiElement = cur.getString(sdiIndex);
			String sourcenameElement = cur.getString(sourcenameIndex);
			String siteurlElement = cur.getString(siteurlIndex);
			String urlElement = cur.getString(urlIndex);
			String[] sdiItems = null;
			String[] nameItems = null;
			String[] siteItems = null;
			String[] urlItems = null;
			int count = 0;
			// The four source columns are parallel lists and the sdi column sets the count; if
			// another column is null or holds fewer entries, the resulting exception turns the
			// whole node into null.
			if (sdiElement != null)
			{
				// A limit of -1 keeps trailing empty fields, so "s1," still yields two entries and
				// positions stay aligned across the four columns.
				sdiItems = sdiElement.split(",", -1);
				nameItems = sourcenameElement.split(",", -1);
				siteItems = siteurlElement.split(",", -1);
				urlItems = urlElement.split(",", -1);
				count = sdiItems.length;
				vInfo.sources = new ArrayList<SourceInfo>();
				for (int i = 0; i < count; i++)
				{
					SourceInfo item = new SourceInfo();
					item.sdi = sdiItems[i];
					item.name = nameItems[i];
					item.webUri = siteItems[i];
					item.uri = urlItems[i];
					vInfo.sources.add(item);
					// The first source also fills the node's own sdi, sourceName, webUri and uri,
					// e.g. from "s1,s2" the node gets sdi s1.
					if (i == 0)
					{
						vInfo.sdi = item.sdi;
						vInfo.sourceName = item.name;
						vInfo.webUri = item.webUri;
						vInfo.uri = item.uri;
					}
				}
			}
		}
		catch (Exception e)
		{
			vInfo = null;
		}
		
		return vInfo;
	}

	/**
	 * 缓存搜索到的视频信息列表
	 * @param list CategoryInfo--搜索到的视频信息列表
	 */
	public void saveItems(CategoryInfo list)
	{
		if (list == null || list.items == null) 
		{
			KasLog.error(TAG, "search list is empty");
			return;
		}
		
		try
		{
			dbHelper.getReadableDatabase().beginTransaction();
			
			for (ItemInfo info : list.items)
			{
				String localthumb = KasUtil.getLocalThumbPath(info.thumbnail);
				
				ContentValues initialValues = new ContentValues();
				
				if (info.title != null)
					initialValues.put("title", info.title);
				
				if (info.duration != null)
				{
					// The parsed duration is multiplied by 1000 before storing, e.g. "90" is
					// stored as 90000, the value buildNode later reads back as a long.
					int duration = KasUtil.toInt(info.duration);
					duration*=1000;
					initialValues.put("duration", duration);
				}
				
				// the search and list parsers (SAX_Search, SAX_List) fill desc, thumbnail and type
				if (info.desc != null)
					initialValues.put("description", info.desc);
				
				if(info.sources != null && info.sources.size() > 0)
				{
					// Sources are joined in order with commas to match the split in buildNode,
					// e.g. two sources give sdi "s1,s2"; with no sources these four columns are
					// left out of the row.
					String sdis = "";
					String sourcenames = "";
					String urls = "";
					String siteurls = "";
					int count = info.sources.size();
					for (int i = 0; i < count; i++) 
					{
						SourceInfo source = info.sources.get(i);
						sdis += source.sdi;
						sourcenames += source.name;
						siteurls += source.webUri;
						urls += source.uri;
						if (i != count - 1)
						{
							sdis += ",";
							sourcenames += ",";
							siteurls += ",";
							urls += ",";
						}
					}
					initialValues.put("sdi", sdis);
					initialValues.put("sourcename", sourcenames);
					initialValues.put("weburi", siteurls);
					initialValues.put("uri", urls);
				}

				if (info.thumbnail != null)
					initialValues.put("thumbnailuri", info.thumbnail);
				if (localthumb != null)
					initialValues.put("thumbnailpath", localthumb);
				if(info.type != null)
					initialValues.put("itemtype", info.type);		
				if(info.itemId != null)
					initialValues.put("itemid", info.itemId);	
				if(info.score != null)
					initialValues.put("itemscore", info.score);	

				// totalnum and cid come from the list, so every row of one save carries the same
				// total count and category id.
				initialValues.put("totalnum", list.totalCount);	
				initialValues.put("actualnum", info.actualNum);	
				initialValues.put("badcount", info.badCount);	
				initialValues.put("goodcount", info.goodCount);	
				initialValues.put("play", info.play);	
				initialValues.put("download", info.download);	
				if(info.summary != null)
					initialValues.put("summary", info.summary);	
				initialValues.put("cid", list.id);
				             
				dbHelper.getWritableDatabase().insert(tableName, null, initialValues);
				
				try
				{
					// Waits 1 ms between rows; an interrupt is printed and the loop continues.
					Thread.sleep(1);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			} // end of for
			dbHelper.getReadableDatabase().setTransactionSuccessful();
		}
		catch (SQLException sqle)
		{
			// the transaction is ended without being marked successful
		}
		finally
		{
			// Always ends the transaction; after a SQLException the success mark was never set, so
			// the rows of this call are rolled back.
			dbHelper.getReadableDatabase().endTransaction();
		}
	}
	
	@Override
	public int loadCursor()
	{
		if (hasTable())
		{
			if (cursor != null)
			{
				cursor.close();
				cursor = null;
			}
			cursor = dbHelper.getReadableDatabase().query(tableName, null, null, null, null, null, null);
			
			if (cursor != null)
				return cursor.getCount();
		}
		return 0;
	}

	/**
	 * SearchVideoManager asks with the search key, not a where clause: the rows are those of the
	 * current table (the search's, made current when its answer was stored), reported to the
	 * registered managers under the request id, then the end.
	 */
	@Override
	public int queryNodes(int requestId, String key, int limit)
	{
		// The row count from loadCursor, which is 0 when the table is missing, is what gets handed
		// to reportRows.
		int count = loadCursor();
		return reportRows(requestId, count);
	}
	
	/**
	 * 根据筛选条件构建缓存搜索到的信息的表名称
	 * @param category 分类
	 * @param series 品牌
	 * @param orderby 排序
	 * @param tags 筛选条件
	 * @return String 表名称
	 */
	public static String buildTableName(String category, String series, String orderby, String tags, int start)
	{
		// Each non-null criterion adds the hashed form of its String hashCode, with only category
		// adding the "key_" prefix, and a non-zero start is appended in decimal; e.g. all null
		// with start 0 gives "table_search_".
		StringBuilder tableName = new StringBuilder();
		if (category != null) 
		{
			String ca = "key_" + KasUtil.toHashString(category.hashCode());
			tableName.append(ca);
		}
		
		if (series != null) 
		{
			String se = KasUtil.toHashString(series.hashCode());
			tableName.append(se);
		}
		
		if (orderby != null) 
		{
			String order = KasUtil.toHashString(orderby.hashCode());
			tableName.append(order);
		}
		
		if (tags != null) 
		{
			String tag = KasUtil.toHashString(tags.hashCode());
			tableName.append(tag);
		}
		if (start != 0)
		{
			tableName.append(start);
		}
		return "table_search_" + tableName;
	}
}
