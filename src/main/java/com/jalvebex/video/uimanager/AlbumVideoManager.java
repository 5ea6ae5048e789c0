/*
 * Keeps one shared AlbumVideoManager for the videos of an album, fed by two kinds of SNSManager
 * request: an item list (search, refresh2) and video info (getVideoInfo, refreshVideoInfo). Each
 * request clears the position-to-row map and posts a START message of its kind; the album-video
 * database then calls onPlayStateChanged once per stored row and once at the end. At the end, the
 * database's current table name picks the COMPLETE message: a name starting with "videoinfo_"
 * gives VIDEOINFO_COMPLETE, and any other name gives ITEMINFO_COMPLETE. The album id, name and
 * filter stored by search are reused by refresh2, refreshVideoInfo and query.
 */
package com.jalvebex.video.uimanager;

import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_AlbumVideo;
import com.jalvebex.video.datastruct.AlbumInfo;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.utils.KasLog;

/**
 * @ClassName AlbumVideoManager
 * @Description 专辑的视频
 */
public class AlbumVideoManager extends BaseVideoManager {
	public static final String TAG = KasLog
			.identity(AlbumVideoManager.class.getSimpleName());

	private static AlbumVideoManager instance = null;

	private String albumId = null;

	private String albumName = null;

	private String albumFilter = null;

	protected AlbumVideoManager() {
		super();
	}

	/**
	 * Created on the first call and bound to the album-video database, with this manager
	 * registered for that database's row callbacks.
	 */
	public static AlbumVideoManager getInstance() {
		if (null == instance) {
			instance = new AlbumVideoManager();
			instance.database = DBManager_AlbumVideo.getInstance();
			instance.tableName = instance.database.registerCallback(instance);
		}
		return instance;
	}

	public int search(String albumId, String albumName, String filter,
			boolean isReset) {
		KasLog.info(AlbumVideoManager.TAG, "AlbumVideoManager:[search]");
		nodeCount = 0;
		indexMap.clear();
		MsgManager.getInstance().sendMessage(
				new Msg(IMsg.TYPE.TYPE_ITEMINFO_START, this.getCount2(), 0, null));
		this.albumId = albumId;
		this.albumName = albumName;
		albumFilter = filter;
		// search always passes 1 as the item count argument, unlike refresh2, which passes its
		// maxItem.
		SNSManager.getInstance().itemInfoForAlbumVideo2(albumId, albumName,
				albumFilter, false, isReset, 1);
		return 0;
	}

	/**
	 * @Description getVideoInfo
	 * @param albumId
	 * @param isReset2
	 */
	public void getVideoInfo(String albumId, boolean isReset2) {
		KasLog.info(AlbumVideoManager.TAG, "getVideoInfo");
		// Only albumId is replaced; albumName and albumFilter keep the values from the last
		// search, which refresh2 still uses.
		nodeCount = 0;
		indexMap.clear();
		MsgManager.getInstance().sendMessage(
				new Msg(IMsg.TYPE.TYPE_VIDEOINFO_START, 0, 0, null));
		this.albumId = albumId;
		SNSManager.getInstance().getVideoInfo2(albumId, isReset2);
	}

	@Override
	public void query() {
		KasLog.info(AlbumVideoManager.TAG, "AlbumVideoManager:[query]");
		nodeCount = 0;
		indexMap.clear();
		// Re-reads with the current requestId; this class never assigns a new one itself.
		AlbumVideoManager.instance.database.query(requestId, albumId, 0);
	}

	/**
	 * @Title:refresh
	 * @return: int
	 */
	@Override
	public int refresh2(int maxItem) {
		KasLog.info(AlbumVideoManager.TAG, "AlbumVideoManager:[refresh]");
		int err = 0;
		nodeCount = 0;
		indexMap.clear();
		MsgManager.getInstance().sendMessage(
				new Msg(IMsg.TYPE.TYPE_ITEMINFO_START, this.getCount2(), 0, null));
		// Always sets the reset flag, and the method always returns 0.
		SNSManager.getInstance().itemInfoForAlbumVideo2(albumId, albumName,
				albumFilter, false, true, maxItem);
		return err;
	}

	public void refreshVideoInfo() {
		KasLog.info(AlbumVideoManager.TAG, "refreshVideoInfo");
		nodeCount = 0;
		indexMap.clear();
		MsgManager.getInstance().sendMessage(
				new Msg(IMsg.TYPE.TYPE_VIDEOINFO_START, 0, 0, null));
		// Same request as getVideoInfo for the stored album id, with the reset flag forced to
		// true.
		SNSManager.getInstance().getVideoInfo2(albumId, true);
	}

	@Override
	public void onPlayStateChanged(int id, int rowid, boolean bEnd) {
		KasLog.info(AlbumVideoManager.TAG, "AlbumVideoManager:[onSearched]");
		// As in AlbumManager, rows are accepted whatever the request id.
		if (!bEnd) {
			indexMap.put(nodeCount++, rowid);
		} else {
			// The table name is read at the moment of the end callback, so the message type
			// follows whichever table the database reports then.
			String table = DBManager_AlbumVideo.getInstance().getTableName();
			if (table.startsWith("videoinfo_")) {
				MsgManager.getInstance().sendMessage(
						new Msg(IMsg.TYPE.TYPE_VIDEOINFO_COMPLETE, this.getCount2(),
								0, null));
			} else {
				MsgManager.getInstance().sendMessage(
						new Msg(IMsg.TYPE.TYPE_ITEMINFO_COMPLETE, this.getCount2(),
								0, albumName));
			}
		}
	}

	public AlbumInfo getAlbumInfo(int index) {
		// Returns the loaded album object as is, without the field copying that
		// AlbumManager.getAlbumInfo does.
		return ((DBManager_AlbumVideo) database).loadAlbum(index);
	}

	public void saveAlbumInfo(AlbumInfo obj) {
		((DBManager_AlbumVideo) database).saveAlbum(obj);
	}

	/**
	 * Stores a VideoNode through the album-video database's saveNode rather than the base
	 * insertNode.
	 */
	public void saveVideoNode(VideoNode node) {
		((DBManager_AlbumVideo) database).saveNode(node);
	}


	/** search, getAlbumInfo and saveAlbumInfo under the names the screens call. */
	public int searchAlbumVideos(String albumId, String albumName, String filter) {
		return search(albumId, albumName, filter, false);
	}

	public AlbumInfo getAlbum(int index) {
		return getAlbumInfo(index);
	}

	public void updateAlbum(AlbumInfo obj) {
		saveAlbumInfo(obj);
	}
}
