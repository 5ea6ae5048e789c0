package com.jalvebex.video.uimanager;

import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_UserProfile;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSConstants;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.sns.SNSOperator;
import com.jalvebex.video.utils.KasLog;

/**
 * 处理我的列表数据
 */
public class ProfileListManager extends BaseVideoManager {
	private final static String TAG = KasLog.identity("ProfileListManager");
	private static ProfileListManager instance = null;
	
	/**
	 * These three values together select the profile table. query, getNode and getItemInfo all use
	 * them, so getProfileList3 or queryProfileList must set them first.
	 */
	private String userId = null;
	private String profileId = null;
	private String listType = null;
	private String selfFavUser = null;
	
	
	protected ProfileListManager() {
		super();
	}
	
	/**
	 * 外部调用的获得ProfileListManager实例的接口
	 * @return ProfileListManager
	 */
	public static ProfileListManager getInstance()
	{
		if(instance == null)
		{
			instance = new ProfileListManager();
			instance.database = DBManager_UserProfile.getInstance();
			instance.tableName = instance.database.registerManager(instance);
		}
		return instance;
	}
	
	/**
	 * 获得"我的XXX"列表
	 * @param userid 用户ID
	 * @param profileid Profile ID
	 * @param type 请求类型(订阅订单数据才有type)
	 * @param bRefresh true:请求第一批  false:请求最后一批 
	 */
	public void getProfileList3(String userid, String profileid, String type, boolean bRefresh)
	{
		KasLog.info(TAG, "getProfileList() <-----");
		userId = userid;
		profileId = profileid;
		listType = type;
		
		// Cleared before START is sent, so START carries a count of 0.
		nodeCount = 0;
		indexMap.clear();
		// 开始获取视频列表
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETPROFILELIST_START, getCount2(), 0, null));
		SNSManager.getInstance().getProfileList2(userId, profileId, listType, bRefresh, false);
		KasLog.info(TAG, "getProfileList() ----->");
	}
	
	/**
	 * 从数据库查询视频列表
	 * @param userid 用户ID
	 * @param profileid Profile ID
	 * @param type 请求类型(订阅订单数据才有type)
	 */
	public void queryProfileList(String userid, String profileid, String type)
	{
		KasLog.info(TAG, "[query]");
		listType = type;
		userId = userid;
		profileId = profileid;
		nodeCount = 0;
		indexMap.clear();
		// The table name must be set on the shared database before queryNodes, or the query reads
		// whichever table was selected last.
		String tableName = DBManager_UserProfile.getProfileTableName(userId, profileId, listType);
		database.setTableName(tableName);
		((DBManager_UserProfile)instance.database).queryNodes(0,  null, 0);
	}
	/**
	 * 从数据库查询视频列表
	 */
	@Override
	public void query() {
		KasLog.info(TAG, "[query]");
		nodeCount = 0;
		indexMap.clear();
		String tableName = DBManager_UserProfile.getProfileTableName(userId, profileId, listType);
		database.setTableName(tableName);
		((DBManager_UserProfile)instance.database).queryNodes(0,  null, 0);
	}
	
	/**
	 * 获取在position位置的节点
	 * @param position int
	 * @return VideoNode节点对象
	 */
	@Override
	public VideoNode getNode(int position)
	{
		// Reads the position straight from the database table instead of through indexMap.
		return ((DBManager_UserProfile)instance.database).getVideoNode(userId, profileId, listType, position);
	}
	public ItemInfo getItemInfo(int position)
	{
		return ((DBManager_UserProfile)instance.database).getItemInfo(userId, profileId, listType, position);
	}
	
	/**
	 * 搜索结果回调：未完成时记录节点，完成时发送完成消息
	 */
	@Override
	public void onPlayStateChanged(int param1, int nodeId, boolean isCompleted) {
		KasLog.info(TAG, "[onSearched]");
		// Unlike the other managers, callbacks here are not filtered by request id, so every
		// incomplete callback appends a node.
		if(isCompleted == false)
		{
			Integer key = nodeCount++;
			KasLog.info(TAG, "[onSearched] key :"+ nodeCount + "nodeid :" + nodeId);
			indexMap.put(key, nodeId);
		}
		else
		{
			// 获取列表完毕
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETPROFILELIST_COMPLETE, getCount2(), 0, null));
		}
	}
	
	
	/**
	 * 取当前Category下一批(拉)
	 * @return int
	 */
	public int nextPage6(){
		KasLog.info(TAG, "nextPage() <-----");
		
		// 开始获取视频列表
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETPROFILELIST_START, getCount2(), 0, null));
		// Not cleared before this request, so the next batch is appended after the current count
		// reported in START.
		SNSManager.getInstance().getProfileList2(userId, profileId, listType, false, true);
		KasLog.info(TAG, "nextPage() ----->");
		return 0;
	}
	
	/**
	 * 刷新当前第一个Category(拉)
	 * @return int
	 */
	@Override
	public int refresh2(int iCount){
		KasLog.info(TAG, "refresh() <-----");
		nodeCount = 0;
		indexMap.clear();
		
		// 开始获取视频列表
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETPROFILELIST_START, getCount2(), 0, null));
		// bRefresh true asks for the first batch again, after the local list has been emptied.
		SNSManager.getInstance().getProfileList2(userId, profileId, listType, true, false);
		KasLog.info(TAG, "refresh() ----->");
		return 0;
	}

	/** getProfileList3, queryProfileList, refresh2 and nextPage6 under the names the screens call. */
	public void getProfileList(String userid, String profileid, String type, boolean bRefresh)
	{
		getProfileList3(userid, profileid, type, bRefresh);
	}

	public void queryProfiles(String userid, String profileid, String type)
	{
		queryProfileList(userid, profileid, type);
	}

	public int refresh(int iCount)
	{
		return refresh2(iCount);
	}

	public int nextPage()
	{
		return nextPage6();
	}

	/** Selects one user's profile list of one type for the next query. */
	public void setUserAndType(String userid, String profileid)
	{
		userId = userid;
		profileId = profileid;
		listType = null;
	}

	/**
	 * The signed-in user's own favourites timeline (the first tab of View_Update): the server's
	 * pages go to the user's timeline table, then queryByUser reports its rows.
	 */
	public void getSelfFavList2(String userid)
	{
		selfFavUser = userid;
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETSELFFAVLIST_START, 0, 0, null));
		SNSManager.getInstance().getFavoriteList2(false, false, userid, null);
	}

	public void refreshSelfFavList2(String userid)
	{
		selfFavUser = userid;
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETSELFFAVLIST_START, 0, 0, null));
		SNSManager.getInstance().getFavoriteList2(true, false, userid, null);
	}

	public void nextSelfFavPage2()
	{
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETSELFFAVLIST_START, database.getCount(), 0, null));
		SNSManager.getInstance().getFavoriteList2(false, true, selfFavUser, database.getBreakpoint());
	}

	/**
	 * Asks the server for a user's profile. START and the parsed COMPLETE carry whether the user is
	 * the signed-in one, so a page showing another user ignores the answer.
	 */
	public void loadUserProfile(String userid)
	{
		boolean self = userid != null && userid.equals(SharedPreference_Manager.getInstance().getUserId());
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETUSERPROFILE_START, 0, 0, Boolean.valueOf(self)));
		final SNSOperator op = new SNSOperator();
		op.setOptType(SNSConstants.OPT_TYPE.GETUSERPROFILE);
		op.setHttpMethod("post");
		op.setUrl(SNSManager.getInstance().uid);
		op.setMethod("social.getuserprofile");
		op.setToken(SNSManager.getInstance().getToken());
		op.addParam("userid", userid);
		op.userId = userid;
		new Thread(new Runnable()
		{
			public void run()
			{
				SNSManager.getInstance().processRequest(op);
			}
		}).start();
	}

	/** Opens the user's timeline table and reports its row count as GETSELFFAVLIST_COMPLETE. */
	public void queryByUser()
	{
		database.loadTable(DBManager_UserProfile.getFavTimelineTableName(selfFavUser));
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETSELFFAVLIST_COMPLETE, database.getCount(), 0, null));
	}
}
