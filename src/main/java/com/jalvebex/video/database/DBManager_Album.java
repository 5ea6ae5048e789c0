/*
 * Stores album data in SQLite and rebuilds it for the app. An "album" table holds one row per
 * album keyed by itemid, video rows go into the base class's currentTable, and each match's teams
 * get their own table named by getTeamTable. On the write side, saveAlbumItems and saveAlbumInfo
 * flatten each album's or video's list of sources into parallel comma-joined text columns. On the
 * read side, buildNode and getAlbumInfo split those columns back apart, pairing entry i of every
 * column into one SourceInfo. getInstance hands out one shared instance, and query and getNodeAt
 * read through the cursor that the base class keeps as current.
 */
package com.jalvebex.video.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.datastruct.AlbumInfo;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.datastruct.TagInfo;
import com.jalvebex.video.datastruct.TeamItem;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IVideoCallback;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 电视剧，集数据的管理
 * 专辑的视频保存在以专辑id为名的表中(albumvideo_id)，比赛的队伍保存在team_表中。
 */
public class DBManager_Album extends DBManager_Base {
    private final static String logTag = KasLog.identity("DBManager_Album");

    /**
     * Created by the first getInstance call and then reused; the constructor is public, so other
     * instances can still be made alongside this one.
     */
    private static DBManager_Base instance = null;
    /**
     * get instance
     * @return the shared DBManager_Album
     */
    public static DBManager_Base getInstance()
    {
       	if (null == instance) instance = new DBManager_Album();
        return instance;
    }
    /**
     * constructor, resets the data map and initialises dbHelper
     */
    public DBManager_Album()
    {
        super();
        // Whatever map super() left in dataMap is emptied before it is replaced, so every new
        // instance starts with its own empty map.
        if (dataMap != null) {
            dataMap.clear();
            dataMap = null;
        }
        dataMap = new HashMap<>();
        // Every read and write in this class goes through this helper, which is opened on the
        // application object held by KasConfigManager.
        dbHelper = new SQLite_Album(KasConfigManager.application);
    }
    /**
	 * 根据查询结果返回当前播放节目信息
	 * 
	 * @param cursor
	 * @return 当前节目信息
	 */
	private VideoNode buildNode(Cursor cursor) {
		// Returns null both for a null cursor and when any read below throws, so callers must
		// check the result before using it.
		VideoNode node = null;
		if (cursor == null) {
			KasLog.info(logTag, "[buildNode] illegal parameter");
			return node;
		}
		try {
			// Columns are found by name rather than by fixed position, so the order of the table's
			// columns does not matter to this code.
			int idxID = cursor.getColumnIndex("ID");
			int idxTitle = cursor.getColumnIndex("title");
			int idxDuration = cursor.getColumnIndex("duration");
			int idxDescription = cursor.getColumnIndex("description");
			int idxSDI = cursor.getColumnIndex("sdi");
			int idxThumbnailUri = cursor.getColumnIndex("thumbnailuri");
			int idxThumbnailPath = cursor.getColumnIndex("thumbnailpath");
			int idxUri = cursor.getColumnIndex("uri");
			int idxWebUri = cursor.getColumnIndex("weburi");
			int idxVideoID = cursor.getColumnIndex("videoid");
			int idxAlbumID = cursor.getColumnIndex("albumid");
			int idxItemType = cursor.getColumnIndex("itemtype");
			int idxViewCount = cursor.getColumnIndex("viewcount");
			int idxPage = cursor.getColumnIndex("page");
			int idxPrevious = cursor.getColumnIndex("hasprevideo");
			int idxNext = cursor.getColumnIndex("hasnextvideo");
			int idxCid = cursor.getColumnIndex("cid");
			int idxH5Duration = cursor.getColumnIndex("h5duration");
			int idxH5WebUri = cursor.getColumnIndex("h5weburl");
			int idxPlayType = cursor.getColumnIndex("playtype");
			int idxPlay = cursor.getColumnIndex("play");
			int idxDownload = cursor.getColumnIndex("download");
			int idxSourceDownload = cursor.getColumnIndex("sourcedownload");
			
			node = new VideoNode();
			node.id = cursor.getInt(idxID);
			node.mstrTitle = cursor.getString(idxTitle);
			node.duration = cursor.getLong(idxDuration);
			node.description = cursor.getString(idxDescription);
			// The m-prefixed fields and the plain fields get the same thumbnail URI and path, so
			// code reading either set sees equal values.
			node.mstrThumbUri = node.thumbnailUri = cursor.getString(idxThumbnailUri);
			node.mstrThumbPath = node.thumbnailPath = cursor.getString(idxThumbnailPath);
			node.itemType = cursor.getString(idxItemType);
			// author is not a column of its own; it is filled with the item type.
			node.author = node.itemType;
			node.mAlbumID = cursor.getInt(idxAlbumID);
			node.mVideoID = cursor.getInt(idxVideoID);
			node.viewCount = cursor.getInt(idxViewCount);
			// hd is not read from the table; every node built here gets the value
			// KasUtil.getDefaultHd returns.
			node.hd = KasUtil.getDefaultHd();
			node.page = cursor.getInt(idxPage);
			node.hasPrevious = cursor.getInt(idxPrevious);
			node.hasNext = cursor.getInt(idxNext);
			node.cid = cursor.getString(idxCid);
                     // play and download are stored as text and turned into ints here by
                     // KasUtil.parseInt.
                     node.play=KasUtil.parseInt(cursor.getString(idxPlay));
			node.download=KasUtil.parseInt(cursor.getString(idxDownload));
			
			// These columns hold one comma-separated entry per source, in the order saveAlbumItems
			// wrote them, and entry i of each column belongs to source i.
			String strSdi = cursor.getString(idxSDI);
			String strWeburi = cursor.getString(idxWebUri);
			String strUri = cursor.getString(idxUri);
			String strH5Duration = cursor.getString(idxH5Duration);
			String strH5WebUri = cursor.getString(idxH5WebUri);
			String strPlayType = cursor.getString(idxPlayType);
			String strSourceDownload = cursor.getString(idxSourceDownload);
			// A row whose sdi is null leaves sources null. If sdi is present, the other six
			// columns must be non-null too, because split on a null throws and the outer catch
			// then drops the whole node.
			if(strSdi != null)
			{
				String[] aSdi = strSdi.split(",");
				// A split limit of -1 keeps trailing empty strings, so a source with an empty
				// address still gets its own slot. For example "a,," gives three entries here,
				// where a plain split would give only one.
				String[] aWebUri = strWeburi.split(",", -1);
				String[] aUri = strUri.split(",", -1);
				
				// These four use a plain split, which drops trailing empty entries, so they can
				// end up shorter than aSdi; the length checks below fill in the missing slots.
				String[] aH5Duration = strH5Duration.split(",");
				String[] aH5WebUri = strH5WebUri.split(",");
				String[] aPlayType = strPlayType.split(",");
				String[] aSourceDownload= strSourceDownload.split(",");
				// The source count comes from sdi alone. aWebUri and aUri are indexed without a
				// bounds check, so each needs at least as many entries as aSdi, or the node is
				// dropped.
				int iCount = aSdi.length;
				node.sources = new ArrayList<SourceInfo>();
				for (int i = 0; i < iCount; i++) {
					SourceInfo info = new SourceInfo();
					info.sdi = aSdi[i];
					info.webUri = aWebUri[i];
					info.uri = aUri[i];
					// A missing entry defaults to an empty string for the h5 duration and h5 URL,
					// and to "0" for the play type and the source download.
					if(aH5Duration.length > i)
						info.h5Duration = aH5Duration[i];
					else
						info.h5Duration = "";
					if(aH5WebUri.length > i)
						info.h5WebUrl = aH5WebUri[i];
					else
						info.h5WebUrl = "";
					if(aPlayType.length > i)
						info.playType = aPlayType[i];
					else
						info.playType = "0";
					if(aSourceDownload.length > i)
						info.sourceDownload = aSourceDownload[i];
					else
						info.sourceDownload = "0";
					node.sources.add(info);
					// the first source is the default one
					if(i==0)
					{
						// Source 0's values also fill the node's single-source fields.
						node.mstrSdiOnServer = info.sdi;
						node.mstrRemotePageUri = info.uri;
						node.mstrWebUri = info.webUri;
						try
						{
							// If parseInt throws NumberFormatException, only this field falls back
							// to 0, instead of the outer catch throwing away the whole node.
							node.mH5Duration = KasUtil.parseInt(info.h5Duration);
						}
						catch(NumberFormatException e)
						{
							node.mH5Duration = 0;
						}
						node.mH5weburl = info.h5WebUrl;
						try
						{
							node.mPlaytype = KasUtil.parseInt(info.playType);
						}
						catch(NumberFormatException e)
						{
							node.mPlaytype = 0;
						}
					}
				}
			}
		} catch (Exception e) {
			// A failure anywhere in the reads discards the partly built node rather than returning
			// it half filled.
			node = null;
		}
		return node;
	}
	/**
	 * AlbumManager asks with the album id, not a where clause: the rows are those of the current
	 * table (the album's page, made current when its answer was stored or loaded), reported to the
	 * registered managers under the request id, then the end.
	 */
	@Override
	public int query(int requestId, String albumId, int limit) {
		// albumId is not passed on anywhere. The base query runs with no where clause, and the row
		// count it returns goes to reportRows, whose result the caller receives.
		int count = super.query(requestId, null, limit);
		return reportRows(requestId, count);
	}

	/** The managers ask for a node by getNode: the one at that position of the cursor. */
	@Override
	public VideoNode getNode(int index) {
		return getNodeAt(index);
	}

	/**
	 * override from DBManager_Base
	 */
	@Override
	public VideoNode getNodeAt(int pos) {
		VideoNode node = null;
		// A negative position returns null without touching the cursor.
		if(pos < 0)
		{
			return node;
		}
		// moveToPosition returns false past the last row, so an out-of-range position also gives
		// null. A successful call leaves the shared cursor parked at pos.
		if(currentCursor != null && currentCursor.moveToPosition(pos))
			node = buildNode(currentCursor);
		return node;
	}
	/**
	 * Reads a single row by position from any named table, using a cursor of its own, so the
	 * shared current cursor is left alone. The whole table is queried in its default order on
	 * every call, and an empty table or an out-of-range position gives null.
	 */
	public VideoNode loadNode(String strTable, int pos) {
		VideoNode node = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(strTable, null, null, null, null, null, null);
		if (cursor != null && cursor.getCount() != 0 && cursor.moveToPosition(pos)) {
			node = buildNode(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return node;
	}
    /**
     * load AlbumInfo according specified itemid
     * @param iItemId itemid
     * @return AlbumInfo
     */
	public AlbumInfo getAlbumInfo(int iItemId)
	{
		// Returns null when the album table does not exist, when no row matches the id, or when
		// any step throws.
		AlbumInfo info = null;
		Cursor cursor = null;
		Cursor teamCursor = null;
		try{
			//check table if exist
			boolean isExist = tableExists("album");
			if(!isExist)
				return info;
			
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// iItemId is an int, so concatenating it builds a plain numeric clause, such as
			// "itemid = 42" for 42.
			String strWhere = "itemid = " + iItemId;
			cursor = db.query("album", null, strWhere, null, null, null, null);
			// If several rows share the itemid, only the first one is read.
			if(cursor != null && cursor.getCount() !=0 && cursor.moveToFirst())
			{
				info = new AlbumInfo();
				
				int idxTitle = cursor.getColumnIndex("title");
				int idxDescription = cursor.getColumnIndex("description");
				int idxThumbnailUri = cursor.getColumnIndex("thumbnailuri");
				int idxThumbnailPath = cursor.getColumnIndex("thumbnailpath");
				int idxViewCount = cursor.getColumnIndex("viewcount");
				int idxDownloadCount = cursor.getColumnIndex("downloadcount");
				int idxFavoriteCount = cursor.getColumnIndex("favoritecount");
				int idxShareCount = cursor.getColumnIndex("sharecount");
				int idxHotlineCount = cursor.getColumnIndex("hotlinecount");
				int idxLineCount = cursor.getColumnIndex("linecount");
				int idxItemID = cursor.getColumnIndex("itemid");
				int idxItemType = cursor.getColumnIndex("itemtype");
				int idxActualNum = cursor.getColumnIndex("actualnum");
				int idxAlbumInfo = cursor.getColumnIndex("albuminfo");
				int idxDuration = cursor.getColumnIndex("duration");
				int idxSDI = cursor.getColumnIndex("sdi");
				int idxSourceName = cursor.getColumnIndex("sourcename");
				int idxWebUri = cursor.getColumnIndex("weburi");
				int idxGoodCount = cursor.getColumnIndex("goodcount");
				int idxBadCount = cursor.getColumnIndex("badcount");
				int idxItemScore = cursor.getColumnIndex("itemscore");
				int idxCid = cursor.getColumnIndex("cid");
				int idxPackageId = cursor.getColumnIndex("packageid");
				int idxH5WebUri = cursor.getColumnIndex("h5weburl");
				int idxH5Duration = cursor.getColumnIndex("h5duration");
				int idxPlayType = cursor.getColumnIndex("playtype");
				int idxPlay = cursor.getColumnIndex("play");
				int idxDownload = cursor.getColumnIndex("download");
				int idxMatchId = cursor.getColumnIndex("matchid");
				int idxBeginETime = cursor.getColumnIndex("beginetime");
				int idxEndTime = cursor.getColumnIndex("endtime");
				int idxMatchStatus = cursor.getColumnIndex("matchstatus");
				int idxSubscribeCount = cursor.getColumnIndex("subscribecount");
				int idxAlbumType = cursor.getColumnIndex("albumtype");
				int idxRewords = cursor.getColumnIndex("rewords");
				int idxUpdateDuration = cursor.getColumnIndex("updateduration");
				int idxSourceDownload = cursor.getColumnIndex("sourcedownload");
				
				info.title = cursor.getString(idxTitle);
				info.description = cursor.getString(idxDescription);
				// All four thumbnail URI aliases get the same stored value, and the next line does
				// the same for the three local path aliases.
				info.coverUrl = info.thumbnailUrl = info.thumbUrl = info.thumbnailUri = cursor.getString(idxThumbnailUri);
				info.thumbnailKey = info.thumbPath = info.thumbnailPath = cursor.getString(idxThumbnailPath);
				info.viewCount = cursor.getString(idxViewCount);
				// These counters turn a null or empty string into "0".
				if(info.viewCount == null || info.viewCount.length() == 0)
					info.viewCount = "0";
				info.downloadCount = cursor.getString(idxDownloadCount);
				if(info.downloadCount == null || info.downloadCount.length() == 0)
					info.downloadCount = "0";
				info.favoriteCount = cursor.getString(idxFavoriteCount);
				if(info.favoriteCount == null || info.favoriteCount.length() == 0)
					info.favoriteCount = "0";
                info.shareCount = cursor.getString(idxShareCount);
                if (info.shareCount == null || info.shareCount.length() == 0)
                    info.shareCount = "0";
				info.hotLineCount = cursor.getString(idxHotlineCount);
				if(info.hotLineCount == null || info.hotLineCount.length() == 0)
					info.hotLineCount = "0";
				info.lineCount = cursor.getString(idxLineCount);
				if(info.lineCount == null || info.lineCount.length() == 0)
					info.lineCount = "0";
				info.commentCount = info.lineCount; // the album pages read the count of its comments as commentCount
				info.itemType = cursor.getString(idxItemType);
				info.itemId = cursor.getString(idxItemID);
				info.actualNum = cursor.getString(idxActualNum);
                info.albumInfo = cursor.getString(idxAlbumInfo);
                info.duration = cursor.getString(idxDuration);
                info.play= cursor.getString(idxPlay);
                info.download= cursor.getString(idxDownload);
                String strSdi = cursor.getString(idxSDI);
				String strSourceName = cursor.getString(idxSourceName);
				String strWeburi = cursor.getString(idxWebUri);
				String strH5Duration = cursor.getString(idxH5Duration);
				String strH5WebUri = cursor.getString(idxH5WebUri);
				String strPlayType = cursor.getString(idxPlayType);
				String strSourceDownload = cursor.getString(idxSourceDownload);
				// The source columns use the same comma-joined layout as in buildNode, plus
				// sourcename. Here a missing h5 duration defaults to "0" rather than to an empty
				// string.
				if(strSdi != null)
				{
					String[] aSdi = strSdi.split(",");
					String[] aSourceName = strSourceName.split(",");
					// aSourceName and aWeburi are indexed without a bounds check, so each needs as
					// many entries as aSdi, or the catch below discards the whole album.
					String[] aWeburi = strWeburi.split(",", -1);
					String[] aH5Duration = strH5Duration.split(",");
					String[] aH5WebUri = strH5WebUri.split(",");
					String[] aPlayType = strPlayType.split(",");
					String[] aSourceDownload= strSourceDownload.split(",");
					int iCount = aSdi.length;
					for (int i = 0; i < iCount; i++) {
						SourceInfo data = new SourceInfo();
						data.sdi = aSdi[i];
						data.sourceName = aSourceName[i];
						data.webUri = aWeburi[i];
						// the album's page reads the site as name (its icon) and the address as url (its Share button)
						data.name = data.sdi;
						data.url = data.webUri;
						if(aH5Duration.length > i)
							data.h5Duration = aH5Duration[i];
						else
							data.h5Duration = "0";
						if(aH5WebUri.length > i)
							data.h5WebUrl = aH5WebUri[i];
						else
							data.h5WebUrl = "";
						if(aPlayType.length > i)
							data.playType = aPlayType[i];
						else
							data.playType = "0";
						if(aSourceDownload.length > i)
							data.sourceDownload = aSourceDownload[i];
						else
							data.sourceDownload = "0";
						// Each source is added to the sources list of the AlbumInfo created for
						// this call.
						info.sources.add(data);
					}
				}
                info.rewords=cursor.getString(idxRewords);
                info.updateDuration=cursor.getString(idxUpdateDuration);
				info.goodCount = cursor.getString(idxGoodCount);
				info.badCount = cursor.getString(idxBadCount);
                info.itemScore = cursor.getString(idxItemScore);
                info.cid = cursor.getString(idxCid);
                info.packageId = cursor.getString(idxPackageId);
                info.albumType = cursor.getString(idxAlbumType);
				
				info.matchInfo.matchId = cursor.getString(idxMatchId);
				info.matchInfo.endTime = cursor.getString(idxEndTime);
				info.matchInfo.startTime = cursor.getString(idxBeginETime);
				info.matchInfo.status = cursor.getString(idxMatchStatus);
				info.matchInfo.subscribeCount = cursor.getString(idxSubscribeCount);
				// Teams are loaded only when the row has a non-empty match id and its team table
				// exists. The table name comes from getTeamTable, the same function saveAlbumInfo
				// uses when writing.
				if (info.matchInfo.matchId != null && info.matchInfo.matchId.length() > 0) {
					String strTeamTable = getTeamTable(info.matchInfo.matchId);
					isExist = tableExists(strTeamTable);
					if (isExist) {
						db = dbHelper.getReadableDatabase();
						teamCursor = db.query(strTeamTable, null, null, null, null, null, null);
						if (teamCursor != null && teamCursor.moveToFirst()) {
							// Each row of the team table becomes one TeamItem, stamped with the
							// album's match id, in the table's default order.
							do {
								int idxTeamId = teamCursor.getColumnIndex("teamid");
								int idxScore = teamCursor.getColumnIndex("score");
								int idxThumb = teamCursor.getColumnIndex("thumb");
								int idxSupportCount = teamCursor.getColumnIndex("supportcount");
								int idxName = teamCursor.getColumnIndex("name");
								int idxVoteId = teamCursor.getColumnIndex("voteid");
								int idxItemId = teamCursor.getColumnIndex("optionid");
								TeamItem data = new TeamItem();
								data.votes = teamCursor.getString(idxSupportCount);
								data.teamId = teamCursor.getString(idxTeamId);
								data.name = teamCursor.getString(idxName);
								data.score = teamCursor.getString(idxScore);
								data.iconUrl = teamCursor.getString(idxThumb);
								data.matchId = info.matchInfo.matchId;
								data.voteId = teamCursor.getString(idxVoteId);
								data.optionId = teamCursor.getString(idxItemId);
								info.matchInfo.teams.add(data);
							} while (teamCursor.moveToNext());
						}
						if(teamCursor != null)
						{
							teamCursor.close();
						}
					}
				}
			}
			// On the normal path the album cursor is closed here, before the comment lookup runs.
			if(cursor != null)
			{
				cursor.close();
			}
			// Comment lines come from the DBManager_Comment shared instance, keyed by the album's
			// item id and item type. The cast relies on that getInstance returning a
			// DBManager_Comment.
			if(info != null)
			{
				//get CommentInfo
				info.timeLineItems = ((DBManager_Comment)DBManager_Comment.getInstance()).getLinesOfType(info.itemId, info.itemType, false);
			}
		}
		catch(Exception e)
		{
			// Any exception, including one from the comment lookup, discards the album and closes
			// both cursors. A cursor that was already closed on the normal path may be closed a
			// second time here.
			info = null;
			if(cursor != null)
				cursor.close();
			if(teamCursor != null)
				teamCursor.close();
		}
		return info;
	}
	/*
	 * Delete tables according to the prefix
	 */
	public void dropTablesWithPrefix(String prefix) 
	{
		// Matching table names are collected in a first loop and handed to the base class's
		// dropTable in a second loop.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<String> tables = dbHelper.getTableNames(db);
		List<String> deleteTbls = new ArrayList<String>();
		int iSize = tables.size();
		for (int i = 0; i < iSize; i++)
		{
			String tbl = tables.get(i);
			// startsWith is case-sensitive, and an empty prefix matches every table name,
			// including android_metadata and sqlite_sequence.
			if (tbl.startsWith(prefix)) {
				deleteTbls.add(tbl);
			}
		}
		iSize = deleteTbls.size();
		for (int i = 0; i < iSize; i++)
		{
			String tbl = deleteTbls.get(i);
			dropTable(tbl);
		}
		if(deleteTbls != null)
			deleteTbls.clear();
		if(tables != null)
			tables.clear();
	}
	/**
	 * Delete all tables
	 */
	public void clearAllTables() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<String> tables = dbHelper.getTableNames(db);
		List<String> deleteTbls = new ArrayList<String>();
		int iSize = tables.size();
		for (int i = 0; i < iSize; i++)
		{
			String tbl = tables.get(i);
			// Only android_metadata and sqlite_sequence are kept. Every other table is dropped,
			// including the album table, the video tables and the team tables.
			if (tbl.compareTo("android_metadata") != 0 && tbl.compareTo("sqlite_sequence") != 0) {
				deleteTbls.add(tbl);
			}
		}
		iSize = deleteTbls.size();
		for (int i = 0; i < iSize; i++) {
			String tbl = deleteTbls.get(i);
			dropTable(tbl);
		}
		if (deleteTbls != null)
			deleteTbls.clear();
		if (tables != null)
			tables.clear();
	}
    
    /**
     * 
     * 保存节目到播放列表
     * @param info
     * @param bOnlyVideo if true, the album info itself is not saved
     */
    public void saveAlbumItems(AlbumInfo info, boolean bOnlyVideo) {
        //check parameters
		if(info == null)
		{
			// A null album is logged and nothing is written.
			KasLog.error(logTag, "albumInfo is empty");
			return;
		}
		try
		{
			//transaction
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// setTransactionSuccessful is reached only when no SQLException occurs, and
			// endTransaction in the finally block runs either way, so the transaction is always
			// closed.
			db.beginTransaction();
			
			if(!bOnlyVideo)
				saveAlbumInfo(info);
			int iNum = info.items.size();
			int iActualNum = KasUtil.parseInt(info.actualNum);
			// iPages is the album's video count divided by 50 and rounded up. For example, 120
			// videos give 2 + 1 = 3 pages, and 100 give exactly 2.
			int iPages = iActualNum/KasUtil.parseInt("50") + (iActualNum % KasUtil.parseInt("50") == 0?0:1);
			// idx is the 1-based position of the current item within the page being saved.
			int idx = 0;
			if(info.items != null && iNum > 0)
			{
				Iterator<ItemInfo> iter = info.items.iterator();
				
				while (iter.hasNext()) {
					idx++;
					ItemInfo videoInfo = iter.next();
					String strThumb = KasUtil.getThumbPath(videoInfo.thumbnailUri);
					ContentValues cv = new ContentValues();
					if(videoInfo.title != null)
						cv.put("title", videoInfo.title);
					if(videoInfo.duration != null)
						cv.put("duration", KasUtil.parseInt(videoInfo.duration) * 1000);
					if(videoInfo.description != null)
						cv.put("description", videoInfo.description);
					String strSdi = "";
					String strWeburi = "";
					String strUri = "";
					String strSourceName = "";
					String strH5WebUri = "";
					String strH5Duration = "";
					String strPlayType = "";
					String strSourceDownload = "";
					// Each column is built by appending one entry per source, in the same order,
					// so buildNode can pair entry i across all columns. For example, two sources
					// give sdi "a,b" and weburi "u1,u2".
					if(videoInfo.sources != null && videoInfo.sources.size() > 0)
					{
						int iVideoSrc = videoInfo.sources.size();
						for(int iTemp = 0; iTemp < iVideoSrc; iTemp++)
						{
							SourceInfo source = videoInfo.sources.get(iTemp);
							strSdi = strSdi + source.sdi;
							strWeburi = strWeburi + source.webUri;
							strUri = strUri + source.uri;
							strSourceName = strSourceName + source.sourceName;
							strSourceDownload+=source.sourceDownload;
							// A null h5 URL, h5 duration or play type adds no text, but its comma
							// is still added, which keeps the positions aligned. For example, null
							// followed by "x" gives ",x". The fields appended without a check turn
							// a null into the text "null".
							if(source.h5WebUrl != null)
								strH5WebUri = strH5WebUri + source.h5WebUrl;
							if(source.h5Duration != null)
								strH5Duration = strH5Duration + source.h5Duration;
							if(source.playType != null)
								strPlayType = strPlayType + source.playType;


							if(iTemp != iVideoSrc - 1)
							{
								strSdi += ",";
								strWeburi += ",";
								strUri += ",";
								strSourceName += ",";
								strH5WebUri += ",";
								strH5Duration += ",";
								strPlayType += ",";
								strSourceDownload+=",";
							}
						}
						cv.put("sdi", strSdi);
						cv.put("weburi", strWeburi);
						cv.put("uri", strUri);
						cv.put("h5weburl", strH5WebUri);
						cv.put("h5duration",strH5Duration);
						cv.put("playtype", strPlayType);
						// A video with no sources gets no sdi column, so buildNode leaves its
						// source list null.
						cv.put("sourcedownload",strSourceDownload );
					}
					if(videoInfo.thumbnailUri != null)
						cv.put("thumbnailuri", videoInfo.thumbnailUri);
					if(strThumb != null)
						cv.put("thumbnailpath", strThumb);
					// The album's itemId, page, cid, play and download are copied into every video
					// row of this page.
					if(info.itemId != null)
						cv.put("albumid", info.itemId);
					if(videoInfo.videoId != null)
						cv.put("videoid", videoInfo.videoId);
					if(videoInfo.itemType != null)
						cv.put("itemtype", videoInfo.itemType);
					if(videoInfo.viewCount != null)
						cv.put("viewcount", videoInfo.viewCount);
					if(videoInfo.goodCount != null)
						cv.put("goodcount", videoInfo.goodCount);
                    if(videoInfo.badCount != null)
					cv.put("badcount", videoInfo.badCount);
					if(info.page != null)
						cv.put("page", info.page);
					if(info.cid != null)
						cv.put("cid", info.cid);
					if(info.play != null)
						cv.put("play", info.play);
					if(info.download != null)
						cv.put("download", info.download);
					// mark whether a previous/next video exists, looking across pages
					if(iActualNum > 1)
					{
						// With several pages, only the first item of page 1 lacks a previous
						// video, and only the last item of the last page lacks a next one; every
						// item of a middle page has both. For example, with 120 videos, item 20 of
						// page 3 gets hasprevideo 1 and hasnextvideo 0.
						if(iPages > 1)
						{
							if( KasUtil.parseInt(info.page) == 1)
                            {
                                if (1 == idx)
                                {
                                    cv.put("hasprevideo", 0);
                                    cv.put("hasnextvideo", 1);
                                }
                                else{
                                    cv.put("hasprevideo", 1);
                                    cv.put("hasnextvideo", 1);
                                }
                            }
							else if( KasUtil.parseInt(info.page) == iPages)
                            {
                                if (idx == iNum)
                                {
                                    cv.put("hasprevideo", 1);
                                    cv.put("hasnextvideo", 0);
                                }
                                else{
                                    cv.put("hasprevideo", 1);
                                    cv.put("hasnextvideo", 1);
                                }
                            }
                            else{
                                cv.put("hasprevideo", 1);
                                cv.put("hasnextvideo", 1);
                            }
						}
						else
						{
							// Within a single page, the first item has no previous video and the
							// last has no next one. If the page holds only one item while
							// actualNum is above 1, the first-item branch wins, giving 0 and 1.
							if(1 == idx)
                            {
                                cv.put("hasprevideo", 0);
                                cv.put("hasnextvideo", 1);
                            }
						    else if(idx  == iNum)
                            {
                                cv.put("hasprevideo", 1);
                                cv.put("hasnextvideo", 0);
                            }
                            else{
                                cv.put("hasprevideo", 1);
                                cv.put("hasnextvideo", 1);
                            }
						}
					}
					else
					{
						// An album with at most one video gets both flags set to 0 on every row.
						cv.put("hasnextvideo", 0);
						cv.put("hasprevideo", 0);
					}
					// Rows are inserted into currentTable, the table the base class holds as
					// current, so whichever table is current when this method is called receives
					// them.
					dbHelper.getWritableDatabase().insert(currentTable, null, cv);
					// Each insert is followed by a 1 ms pause. An interrupt only prints its stack
					// trace, and the loop carries on.
					try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
				}
				
			}
			db.setTransactionSuccessful();
		}
		catch (SQLException sqle)
		{
		}
		finally
		{
			// The transaction is ended through a new getReadableDatabase call, because the db
			// variable is out of scope in the finally block.
			dbHelper.getReadableDatabase().endTransaction();
		}
	}

    /**
     * 保存专辑信息,专辑下的视频不更新
     *
     * @param info AlbumInfo
     */
    public void saveAlbumInfo(AlbumInfo info) {
        // A null album writes nothing.
        if (info == null) {
            return;
        }
        // check if need create the table
        boolean isExist;
        // The album table is created the first time any album is saved.
        isExist = tableExists("album");
        if (!isExist) {
            // if not exit then create it
            createTable("album");
        }
        ContentValues values = new ContentValues();
        if (info.title != null)
            values.put("title", info.title);
        if (info.description != null)
            values.put("description", info.description);
        if (info.itemId != null)
            values.put("itemid", info.itemId);
        if (info.itemType != null)
            values.put("itemtype", info.itemType);
        if (info.viewCount != null)
            values.put("viewcount", info.viewCount);
        if (info.downloadCount != null)
            values.put("downloadcount", info.downloadCount);
        if (info.favoriteCount != null)
            values.put("favoritecount", info.favoriteCount);
        if (info.shareCount != null)
            values.put("sharecount", info.shareCount);
        if (info.hotLineCount != null)
            values.put("hotlinecount", info.hotLineCount);
        if (info.lineCount != null)
            values.put("linecount", info.lineCount);
        if (info.thumbnailUri != null)
            values.put("thumbnailuri", info.thumbnailUri);
        // The local thumbnail path is derived from the URI on every save rather than taken from
        // info.
        String strThumb = KasUtil.getThumbPath(info.thumbnailUri);
        if (strThumb != null)
            values.put("thumbnailpath", strThumb);
        if (info.actualNum != null)
            values.put("actualnum", info.actualNum);
        // Three zeros are appended to the duration text, which multiplies it by 1000 as a string;
        // "90" becomes "90000". A null or empty duration is skipped.
        if((info.duration != null) && (info.duration.length() > 0))
        {
			values.put("duration",info.duration + "000");
        }
        
        // The sources are joined the same way as in saveAlbumItems, but sourcename is also stored
        // here. playType is appended without a null check, so a null play type becomes "null".
        if (info.sources != null && info.sources.size() > 0) {
            String strSdi = "";
            String strSourceName = "";
            String strWeburi = "";
            String strUri = "";
            String strH5Duration = "";
            String strH5WebUri = "";
            String strPlayType = "";
            String strSourceDownload = "";
            int iCount = info.sources.size();
            for (int iTemp = 0; iTemp < iCount; iTemp++) {
                SourceInfo source = info.sources.get(iTemp);
                strSdi = strSdi + source.sdi;
                strWeburi = strWeburi + source.webUri;
                strUri = strUri + source.uri;
                strSourceName = strSourceName + source.sourceName;
                strSourceDownload += source.sourceDownload;
                if (source.h5WebUrl != null)
                    strH5WebUri = strH5WebUri + source.h5WebUrl;
                if (source.h5Duration != null)
                    strH5Duration = strH5Duration + source.h5Duration;
                strPlayType = strPlayType + source.playType;


                if (iTemp != iCount - 1) {
                    strSdi += ",";
                    strSourceName += ",";
                    strWeburi += ",";
                    strUri += ",";
                    strH5WebUri += ",";
                    strH5Duration += ",";
                    strPlayType += ",";
                    strSourceDownload += ",";
                }
            }
            values.put("sdi", strSdi);
            values.put("sourcename", strSourceName);
            values.put("weburi", strWeburi);
            values.put("uri", strUri);
            values.put("h5weburl", strH5WebUri);
            values.put("h5duration", strH5Duration);
            values.put("playtype", strPlayType);
            values.put("sourcedownload", strSourceDownload);
        }

        if (info.goodCount != null)
            values.put("goodcount", info.goodCount);
        if (info.badCount != null)
            values.put("badcount", info.badCount);
        if (info.itemScore != null)
            values.put("itemscore", info.itemScore);
        if (info.cid != null)
            values.put("cid", info.cid);
        if (info.packageId != null)
            values.put("packageid", info.packageId);
        if (info.play != null)
            values.put("play", info.play);
        if (info.download != null)
            values.put("download", info.download);
        // at most 5 tags, one line each: "tag: keyword,keyword"
        if (info.tags != null && info.tags.size() != 0) {
            StringBuilder strBuffer = new StringBuilder();
            int iTagCount = 0;
            // iTagCount rises in step with i, so the loop stops after at most 5 tags. A tag with
            // no keywords is written as just its name followed by ": ".
            for (int i = 0; i < info.tags.size() && iTagCount < 5; i++, iTagCount++) {
                TagInfo tagInfo = info.tags.get(i);
                strBuffer.append(tagInfo.name);
                strBuffer.append(": ");
                if (tagInfo.keywords != null && tagInfo.keywords.size() != 0) {
                    for (int j = 0; j < tagInfo.keywords.size(); j++) {
                        strBuffer.append(tagInfo.keywords.get(j).name);
                        if (j != tagInfo.keywords.size() - 1)
                            strBuffer.append(",");
                    }
                }
                // A newline follows every written tag except the last one in the list and the
                // fifth. For example, 7 tags give 5 lines with 4 newlines, and 3 tags give 3
                // lines.
                if (i != info.tags.size() - 1 && i < 4) {
                    strBuffer.append("\n");
                }
            }
            if (strBuffer.length() != 0)
                values.put("albuminfo", strBuffer.toString());
        }
        if (info.albumType != null)
            values.put("albumtype", info.albumType);

		if(info.matchInfo != null)
		{
            if (info.matchInfo.endTime != null)
                values.put("endtime", info.matchInfo.endTime);
            if (info.matchInfo.startTime != null)
                values.put("beginetime", info.matchInfo.startTime);
            if (info.matchInfo.matchId != null)
                values.put("matchid", info.matchInfo.matchId);
            if (info.matchInfo.status != null)
                values.put("matchstatus", info.matchInfo.status);
            if (info.matchInfo.subscribeCount != null)
                values.put("subscribecount", info.matchInfo.subscribeCount);
        }
        // These two keys are put even when their values are null, so an update sets both columns
        // to NULL in that case.
        values.put("rewords",info.rewords);
        values.put("updateduration",info.updateDuration);
		// The album is upserted by itemid: a lookup decides between update and insert, and the
		// flag named new_record is true when a matching row already exists.
		Cursor c = dbHelper.getReadableDatabase().query("album", null,
                "itemid=?",
				new String[] {info.itemId}, null, null, null);
        boolean new_record = (null != c && c.moveToFirst());
        if (null != c)
            c.close();
        if (new_record) {
			dbHelper.getWritableDatabase().update("album", values,
                    "itemid=?",
					new String[] { info.itemId });
		} else {
			dbHelper.getWritableDatabase().insert("album", null, values);
		}
		
		if(info.matchInfo != null && info.matchInfo.teams != null && info.matchInfo.teams.size() > 0)
		{
			// Each team is upserted by teamid into the match's team table. The same ContentValues
			// object is refilled for every team, but all seven keys are overwritten each time, so
			// nothing carries over from the previous team.
			String tableName = getTeamTable(info.matchInfo.matchId);
			isExist = tableExists(tableName);
			if (!isExist) {
				createTable(tableName);
			}
			ContentValues value = new ContentValues();
			Iterator<TeamItem> iters = info.matchInfo.teams.iterator();
			
			while (iters.hasNext()) {
				TeamItem teamItem = iters.next();
				value.put("teamid", teamItem.teamId);
				value.put("name", teamItem.name);
				value.put("score", teamItem.score);
				value.put("supportcount", teamItem.votes);
				value.put("thumb", teamItem.iconUrl);
				value.put("voteid", teamItem.voteId);
				value.put("optionid", teamItem.optionId);

				Cursor newCursor = dbHelper.getReadableDatabase().query(tableName, null,
						"teamid=?",
						new String[] { teamItem.teamId }, null, null, null);
				boolean newRecord = (null != newCursor && newCursor.moveToFirst());
				if (null != newCursor)
					newCursor.close();
				if (newRecord) {
					dbHelper.getWritableDatabase().update(tableName, value,
							"teamid=?",
							new String[] { teamItem.teamId });
				} else {
					dbHelper.getWritableDatabase().insert(tableName, null, value);
				}
			}
		}
	}
    /**
     * 根据专辑id,页号返回视频表名
     * 
     * @param strId 专辑id
     * @param iPage 页号
     * @return 表名
     */
	public static String getAlbumVideoTable(String strId, int iPage) {
		// Page 0 maps to the bare table name, and any other page adds a suffix. For example, id
		// "12" with page 2 gives "albumvideo_12", then "_2" appended, and page 0 gives just
		// "albumvideo_12".
		String table = "";
		if (0 == iPage) {
			table = "albumvideo_" + strId;
		}
		else {
			table = "albumvideo_" + strId + "_" + iPage;
		}
		return table;
	}

	/**
	 * The table is named by the absolute value of the match id's hash, so ids with equal hashes,
	 * or with hashes of opposite sign, share one table. Math.abs leaves Integer.MIN_VALUE
	 * negative, which would put a minus sign into the name.
	 */
	public static String getTeamTable(String strId) {
		return "team_" + Math.abs(strId.hashCode());
	}
}
