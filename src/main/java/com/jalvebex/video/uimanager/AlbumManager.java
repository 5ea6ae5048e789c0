/*
 * Keeps one shared AlbumManager that asks SNSManager for an album's item list and tracks, in
 * position order, the database rows that come back. search, loadMore and refresh2 post an
 * ITEMINFO_START message and start the request. The album database then reports each stored row,
 * and finally the end, through onPlayStateChanged, which maps list positions to row ids and posts
 * ITEMINFO_COMPLETE. getNode and getCount2 read through that mapping, while getAlbumInfo reads the
 * album database by raw index. The album id, name and filter saved by search are reused by later
 * loadMore, refresh2 and query calls, so search has to run first.
 */
package com.jalvebex.video.uimanager;

import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_Album;
import com.jalvebex.video.datastruct.AlbumInfo;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.utils.KasLog;

/**
 * @ClassName AlbumManager
 * @Description 专辑的视频
 */
public class AlbumManager extends BaseVideoManager {
	public static final String TAG = KasLog
			.identity(AlbumManager.class.getSimpleName());

	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static AlbumManager instance = null;

	/**
	 * Album id, name and filter from the last search; loadMore, refresh2 and query reuse them, and
	 * they stay null until search runs.
	 */
	private String albumId = null;

	private String albumName = null;

	private String albumFilter = null;

	protected AlbumManager() {
		super();
	}

	/**
	 * Creates the instance on first use and binds it to the album database; registerCallback makes
	 * this manager the receiver of row callbacks, and its return value is kept as tableName. Later
	 * calls return the same object.
	 */
	public static AlbumManager getInstance() {
		if (null == instance) {
			instance = new AlbumManager();
			instance.database = DBManager_Album.getInstance();
			instance.tableName = instance.database.registerCallback(instance);
		}
		return instance;
	}

	public int search(String albumId, String albumName, String filter,
			int maxItem, boolean isReset) {
		// The position counter and map are reset before START is sent, so that message always
		// carries a count of 0.
		nodeCount = 0;
		indexMap.clear();
		MsgManager.getInstance().sendMessage(
				new Msg(IMsg.TYPE.TYPE_ITEMINFO_START, this.getCount2(), 0, null));
		this.albumId = albumId;
		this.albumName = albumName;
		albumFilter = filter;
		SNSManager.getInstance().itemInfo2(albumId, albumName, albumFilter,
				false, isReset, maxItem);
		return 0;
	}

	@Override
	public void query() {
		KasLog.info(AlbumManager.TAG, "AlbumVideoManager:[query]");
		nodeCount = 0;
		indexMap.clear();
		// Reuses the current requestId rather than taking a new one; this class's
		// onPlayStateChanged does not check the id in any case.
		AlbumManager.instance.database.query(requestId, albumId, 0);
	}

	/**
	 * Appends a page: the map is not cleared, so START reports the rows already held and new rows
	 * get positions after them (with 20 held, the next row lands at position 20).
	 */
	public int loadMore(int maxItem) {
		MsgManager.getInstance().sendMessage(
				new Msg(IMsg.TYPE.TYPE_ITEMINFO_START, this.getCount2(), 0, null));
		// Same request as search, but with the first flag true and the reset flag false, using the
		// stored album state.
		SNSManager.getInstance().itemInfo2(albumId, albumName, albumFilter,
				true, false, maxItem);
		return 0;
	}

	@Override
	public int refresh2(int maxItem) {
		KasLog.info(AlbumManager.TAG, "AlbumVideoManager:[refresh]");
		// Starts over like search, but always with the reset flag set and with the album state
		// already stored.
		nodeCount = 0;
		indexMap.clear();
		MsgManager.getInstance().sendMessage(
				new Msg(IMsg.TYPE.TYPE_ITEMINFO_START, this.getCount2(), 0, null));
		SNSManager.getInstance().itemInfo2(albumId, albumName, albumFilter,
				false, true, maxItem);
		return 0;
	}

	@Override
	public void onPlayStateChanged(int id, int rowid, boolean bEnd) {
		KasLog.info(AlbumManager.TAG, "AlbumVideoManager:[onSearched]");
		// Each non-final callback gives the next position the reported row id; the final one posts
		// ITEMINFO_COMPLETE with the count and the album name. The request id is not checked.
		if (!bEnd) {
			indexMap.put(nodeCount++, rowid);
		} else {
			MsgManager.getInstance().sendMessage(
					new Msg(IMsg.TYPE.TYPE_ITEMINFO_COMPLETE, this.getCount2(), 0,
							albumName));
		}
	}

	@Override
	public VideoNode getNode(int index) {
		return super.getNode(index);
	}

	@Override
	public int getCount2() {
		return indexMap.size();
	}

	/**
	 * The index goes to the database unmapped. The row's id, type and count also go under the
	 * names that the album screens and the player read (albumId, type, videoCount, totalCount).
	 */
	public AlbumInfo getAlbumInfo(int index) {
		AlbumInfo info = ((DBManager_Album) database).getAlbumInfo(index);
		if (info != null) {
			info.albumId = info.itemId;
			info.type = info.itemType;
			info.videoCount = info.totalCount = info.actualNum;
		}
		return info;
	}

	/**
	 * Writes the object as given, without the field copying that getAlbumInfo does on reads.
	 */
	public void saveAlbumInfo(AlbumInfo obj) {
		((DBManager_Album) database).saveAlbumInfo(obj);
	}


	/** search, loadMore, getAlbumInfo and saveAlbumInfo under the names the screens call. */
	public int searchAlbums(String albumId, String albumName, String filter, int maxItem) {
		return search(albumId, albumName, filter, maxItem, false);
	}

	public int searchPage(int page) {
		return loadMore(page);
	}

	public int loadPage(int page) {
		return loadMore(page);
	}

	/** The album's items: 0 means it has been pulled off line (the screens' "pull state"). */
	public int getPullState() {
		return getCount2();
	}

	/**
	 * Like getPullState, this is the number of mapped rows.
	 */
	public int getOnlineState() {
		return getCount2();
	}

	public AlbumInfo getAlbum(int index) {
		return getAlbumInfo(index);
	}

	public void updateAlbum(AlbumInfo obj) {
		saveAlbumInfo(obj);
	}
}
