/*
 * Serves two lists backed by DBManager_Shot: one user's shots and the online videos of a shot
 * album. Each has a request method that sends a START message and asks the server, and a query
 * method that points the database at that list's table and reports its row count in a COMPLETE
 * message. The user key and the album id and type are stored between calls, so query,
 * queryAlbumVideo, nextPage7, refresh4 and refreshShots depend on an earlier requestShotList or
 * getShotAlbumVideo2. Items are read by index from the database, not from indexMap.
 */
package com.jalvebex.video.uimanager;

import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_Shot;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.shot.ShotListItem;
import com.jalvebex.video.sns.MD5Digest;
import com.jalvebex.video.sns.SNSConstants;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.sns.SNSOperator;

import org.apache.http.client.utils.URLEncodedUtils;
import com.jalvebex.video.utils.KasLog;

public class ShotListManager extends BaseVideoManager {
	private final static String TAG = KasLog.identity("ShotListManager");
	private static ShotListManager instance = null;
		
	/**
	 * User id used as the key of the shot list table; set by requestShotList and read by query and
	 * refreshShots.
	 */
	private String shotKey = null;
	private String albumId = null;
	private String albumType = null;
	
	protected ShotListManager() {
		super();
	}
	public static ShotListManager getInstance()
	{
		if(instance == null)
		{
			instance = new ShotListManager();
			instance.database = DBManager_Shot.getInstance();
			instance.tableName = instance.database.registerManager(instance);
		}
		return instance;
	}
	
	/**
	 * 获取截图在线播放视频
	 * @param albumid 截图专辑ID
	 * @param albumtype 截图专辑类型
	 */
	public void getShotAlbumVideo2(String albumid, String albumtype)
	{
		KasLog.info(TAG, "getShotAlbumVideo() <-----");
		// Album id and type are stored for queryAlbumVideo, nextPage7 and refresh4, which take no
		// arguments.
		albumId = albumid;
		albumType = albumtype;
		nodeCount = 0;
		indexMap.clear();
		// 开始获取截图在线播放视频
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_SHOT_ALBUMVIDEO_START, 0, 0, null));
		// Passes the same flag pair (true, false) as refresh4; nextPage7 passes (false, true).
		SNSManager.getInstance().getShotAlbumVideoList2(albumid, albumtype, true, false);
		KasLog.info(TAG, "getShotAlbumVideo() ----->");
	}
	
	/**
	 * 从DB中查询截图列表
	 */
	@Override
	public void query() {
		KasLog.info(TAG, "[query]");
		nodeCount = 0;
		indexMap.clear();
		// The table is selected before counting, so the count sent in CAPTURE_VIDEO_COMPLETE is
		// for the current user's shot list and not for whatever table was open before.
		database.setTableName(DBManager_Shot.listTableName(shotKey));
		int count = ((DBManager_Shot)database).queryCount();
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_CAPTURE_VIDEO_COMPLETE, count, 0, null));
	}
	
	/**
	 * 从DB中查询截图在线播放视频列表
	 */
	public void queryAlbumVideo() {
		KasLog.info(TAG, "[queryAlbumVideo]");
		nodeCount = 0;
		indexMap.clear();
		// Switches the shared database to the album-video table, so later getShotListItem reads
		// come from this list.
		database.setTableName(DBManager_Shot.videoTableName(albumId, albumType));
		int count = ((DBManager_Shot)database).queryCount();
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_SHOT_ALBUMVIDEO_COMPLETE, count, 0, null));
	}
	
	/**
	 * 获取截图在线播放视频对象
	 * @param index 指定截图位置
	 * @return 截图在线播放视频对象
	 */
	public ShotListItem getShotListItem(int index)
	{
		// Reads straight from the database by index; indexMap is not involved.
		return ((DBManager_Shot)instance.database).getShotAlbumVideo(index);
	}
	
	
	/**
	 * 取当前Category下一批(拉)
	 * @return int
	 */
	public int nextPage7(){
		KasLog.info(TAG, "nextPage() <-----");
		
		// 开始获取下一批截图在线播放视频
		int count = ((DBManager_Shot)database).queryCount();
		// The START message carries the row count already in the table, not getCount2, because
		// this list lives in the database.
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_SHOT_ALBUMVIDEO_START, count, 0, null));
		SNSManager.getInstance().getShotAlbumVideoList2(albumId, albumType, false, true);
		KasLog.info(TAG, "nextPage() ----->");
		return 0;
	}
	
	/**
	 * 刷新截图在线播放视频列表
	 * @return int
	 */
	public int refresh4(){
		KasLog.info(TAG, "refresh() <-----");
		// After the clear, getCount2 is 0, so the START message below always carries 0.
		nodeCount = 0;
		indexMap.clear();
		
		// 开始获取视频列表
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_SHOT_ALBUMVIDEO_START, getCount2(), 0, null));
		SNSManager.getInstance().getShotAlbumVideoList2(albumId, albumType, true, false);;
		KasLog.info(TAG, "refresh() ----->");
		return 0;
	}

	/**
	 * The shots of a user (the capture page): CAPTURE_VIDEO_START, then the server's list is
	 * saved under the user's key and announced as CAPTURE_VIDEO_DB_READY; query reads it back.
	 */
	public void requestShotList(String userId)
	{
		// The key is stored before the request so that a later query or refreshShots opens the
		// same user's table.
		shotKey = userId;
		nodeCount = 0;
		indexMap.clear();
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_CAPTURE_VIDEO_START, 0, 0, null));
		final SNSOperator op = new SNSOperator();
		op.setOptType(SNSConstants.OPT_TYPE.GETSHOTLIST);
		op.setHttpMethod(SNSConstants.getHttpMethodByType(SNSConstants.OPT_TYPE.GETSHOTLIST));
		// Unlike the other requests in this class, this one is built here and sent directly
		// through processRequest, not through a list helper on SNSManager.
		op.setUrl(SNSManager.getInstance().serverUrl + "shot/list.htm?");
		op.setToken(SNSManager.getInstance().getToken());
		op.addParam("appkey", "YOUR_APP_KEY");
		op.addParam("userid", userId);
		// The signature hashes a fixed string followed by the URL-encoded parameters present at
		// this point, so appkey and userid must be added before it and any parameter added
		// afterwards is not signed.
		op.addParam("appsig", MD5Digest.hash("YOUR_APP_SECRET" + URLEncodedUtils.format(op.params, "UTF-8")));
		op.userId = userId;
		// processRequest runs on a new thread, so this method returns before the server answers
		// and the result arrives only through later messages.
		new Thread(new Runnable()
		{
			public void run()
			{
				SNSManager.getInstance().processRequest(op);
			}
		}).start();
	}

	/** getShotListItem and nextPage7 under the names the screens call; refreshShots asks for the user's shots again. */
	public ShotListItem getShotItem(int index)
	{
		return getShotListItem(index);
	}

	public int nextPage()
	{
		return nextPage7();
	}

	public int refreshShots()
	{
		// Repeats the request for the stored key; it is passed as is, null if requestShotList has
		// not run yet.
		requestShotList(shotKey);
		return 0;
	}
}
