/*
 * Drives the show-girl list and the followed list for the UI. Each load, refresh or next-page call
 * sends a START message and then asks SNSManager to fetch, while the show-girl database writes
 * rows and reports each node id back through onPlayStateChanged. Reports carrying the newest
 * requestId are collected in indexMap by position, and the completion report sends a COMPLETE
 * message with the count. First loads and refreshes clear the index; next pages append to it.
 */
package com.jalvebex.video.uimanager;

import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_ShowGirl;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.utils.KasLog;

public class ShowGirlManager extends BaseVideoManager
{ 	
	/**
	 * Per-class counter behind requestId; each new request takes the next value, so reports tagged
	 * with an older id fail the check in onPlayStateChanged.
	 */
	private static int requestSeq = 0;
    
	private static ShowGirlManager instance = null;
    
	protected ShowGirlManager()
	{
		
	}
	public static ShowGirlManager getInstance()
	{
		if (instance == null)
		{
			instance = new ShowGirlManager();
			// The first call binds the instance to the show-girl database singleton and registers
			// it there, keeping the returned name as tableName; later calls return the same
			// instance.
			instance.database = DBManager_ShowGirl.getInstance();
            instance.tableName = instance.database.registerManager(instance);
		}
		return instance;
	}
	public void loadSgList(String roomtype,boolean refresh)
	{
		KasLog.info("ShowGirlManager", "getSGList <----- roomtype = " + roomtype);
		// A fresh list restarts positions at 0 and drops the old index before taking a new request
		// id, so no node of a previous list stays counted.
		nodeCount = 0;
		indexMap.clear();
        requestId = requestSeq++;
		Msg msg = new Msg(IMsg.TYPE.TYPE_GETSGLIST_START, 0, 0, null);
        MsgManager.getInstance().sendMessage(msg);
        // The first load, refreshSgList and loadNextPage call getSGList2 with the same room type
        // and differ only in the three flags they pass.
        SNSManager.getInstance().getSGList2(roomtype,false,false,refresh);		
		KasLog.info("ShowGirlManager", "getSGList ----->");
	}
	public void setSubscribe(boolean bSubscribe,String sgId,String sgName)
	{
		IMsg.TYPE msgType = bSubscribe ? IMsg.TYPE.TYPE_SUBSCRIBESG_START : IMsg.TYPE.TYPE_UNSUBSCRIBESG_START;
		Msg msg = new Msg(msgType, 0, 0, null);
        MsgManager.getInstance().sendMessage(msg);
		SNSManager.getInstance().subscribeSG(bSubscribe, SharedPreference_Manager.getInstance().getUserId(),sgId,sgName);
	}
	public void loadFollowList()
	{
		KasLog.info("ShowGirlManager", "getSGFollowList <-----");
		nodeCount = 0;
		indexMap.clear();
        requestId = requestSeq++;
		Msg msg = new Msg(IMsg.TYPE.TYPE_GETSGFOLLOWLIST_START, 0, 0, null);
        MsgManager.getInstance().sendMessage(msg);
        // A null breakpoint is passed here, where loadFollowNextPage passes the breakpoint held by
        // the database.
        SNSManager.getInstance().getSGFollowList(SharedPreference_Manager.getInstance().getUserId(),null,false,false);
        KasLog.info("ShowGirlManager", "getSGFollowList ----->");
	}
	@Override
	public void query()
	{
		KasLog.info("ShowGirlManager", "ShowGirlManager:[query]");
		nodeCount = 0;
		indexMap.clear();
        // The current requestId is reused rather than a new one, so database reports for it pass
        // the check in onPlayStateChanged and rebuild the index from position 0.
        DBManager_ShowGirl dataBase = (DBManager_ShowGirl) database;
        dataBase.query(requestId, null, 0);
	}
	/**
     * loadNextPage()<br>
     * 加载更多数据的请求方法<br>
     * @param roomType
     *            房间类型
     * @return 0
     */
	public int loadNextPage(String roomType)
	{
		KasLog.info("ShowGirlManager", "[nextPage]");
		// nodeCount and indexMap are kept, so new rows append: with 20 rows held, the START
		// message carries 20 and the next reported node goes to position 20.
		requestId = requestSeq++;
		Msg msg = new Msg(IMsg.TYPE.TYPE_GETSGLIST_START, getCount2(), 0, null);
        MsgManager.getInstance().sendMessage(msg);
        
        SNSManager.getInstance().getSGList2(roomType,false,true,false);
		return 0;
	}
	public int loadFollowNextPage()
	{
		KasLog.info("ShowGirlManager", "[nextPage]");
		requestId = requestSeq++;
		Msg msg = new Msg(IMsg.TYPE.TYPE_GETSGFOLLOWLIST_START, getCount2(), 0,false);
		MsgManager.getInstance().sendMessage(msg);
		
		DBManager_ShowGirl dataBase = (DBManager_ShowGirl) database;
		String breakPoint= dataBase.getBreakpoint();
		KasLog.debug("ShowGirlManager", "nextpage breakpoint = " + breakPoint);
		SNSManager.getInstance().getSGFollowList(SharedPreference_Manager.getInstance().getUserId(),breakPoint,false,true);
		return 0;
	}
	/**
     * refresh()<br>
     * 刷新或重载数据的请求方法<br>
     * @param roomType
     *            房间类型
     * @return 0
     */
	public int refreshSgList(String roomType)
	{
		KasLog.info("ShowGirlManager", "[refresh]");
		nodeCount = 0;
		indexMap.clear();
		requestId = requestSeq++;
		Msg msg = new Msg(IMsg.TYPE.TYPE_GETSGLIST_START, 0, 0, null);
        MsgManager.getInstance().sendMessage(msg);
        
        SNSManager.getInstance().getSGList2(roomType,true,false,false);           
		return 0;
	}
	public int refreshFollowList()
	{
		KasLog.info("ShowGirlManager", "[refresh]");
		nodeCount = 0;
		indexMap.clear();
		requestId = requestSeq++;
		Msg msg = new Msg(IMsg.TYPE.TYPE_GETSGFOLLOWLIST_START, 0, 0, null);
        MsgManager.getInstance().sendMessage(msg);
        
        SNSManager.getInstance().getSGFollowList(SharedPreference_Manager.getInstance().getUserId(),null,true,false);           
		return 0;
	}
	
	@Override
	public void onPlayStateChanged(int which, int arg1, boolean complete)
	{
    	if (which == requestId)
    	{
    		if(!complete)
    		{
    			// Each progress report stores node id arg1 under the next position, so indexMap
    			// maps 0, 1, 2 and so on to database node ids in arrival order.
    			Integer key = new Integer(nodeCount++);
            	indexMap.put(key, new Integer(arg1));
    		}
    		else
    		{
    			Msg msg = null;
    			// 根据当前表名区分列表与关注列表
    			String tableName = database.getTableName();
    			if(tableName.startsWith("sglist_"))
    			{
    				int count = getCount2();
    				 msg = new Msg(IMsg.TYPE.TYPE_GETSGLIST_COMPLETE, count, 0, null);
    			}
    			else if(tableName.startsWith("follow_"))
    			{
    				int count = getCount2();
    				 msg = new Msg(IMsg.TYPE.TYPE_GETSGFOLLOWLIST_COMPLETE, count, 0, null);
    			}
    			if(msg != null)
    				MsgManager.getInstance().sendMessage(msg);
    		}
    	}
	}
    public void forwardRequest(String roomid, String url, String uri) 
    {
        SNSManager.getInstance().checkin2(roomid, url,uri);
    }
}
