/*
 * Loads the items related to one item id and type. Every new request takes a fresh requestId from
 * a class-wide counter. onPlayStateChanged fills indexMap with the node ids reported for that
 * request and sends SAMEITEMS_COMPLETE when the request ends. A repeated ask for the same item
 * reuses the held list instead of contacting the server again.
 */
package com.jalvebex.video.uimanager;

import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_Recommend;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.utils.KasLog;

/**
 *	推荐/关联信息的处理者类
 */
public class RecommendManager extends BaseVideoManager {
	private static int requestCounter = 0;
	private static RecommendManager instance = null;
	/**
	 * itemId and itemType are the key of the list now held; getSameItems compares against them,
	 * and nextPage and refresh reuse them.
	 */
	private String itemId = null;
	private String itemType = null;
	
	protected RecommendManager() {
		super();
	}
	
	/**
	 * 外部调用的获得RecommendManager实例的接口
	 * @return RecommendManager
	 */
	public static RecommendManager getInstance()
	{
		if(instance == null)
		{
			instance = new RecommendManager();
			instance.database = DBManager_Recommend.getInstance();
			instance.tableName = instance.database.registerManager(instance);
		}
		return instance;
	}
	
	/**
	 * 获取相关Item
	 * @param itemid
	 * @param type  
	 */
	public void getSameItems(String itemid,String type)
	{
		// When the item id and type both match the stored ones and the list is not empty, only
		// SAMEITEMS_COMPLETE is sent, carrying the current count. For example, asking again for
		// the same item with 5 nodes held re-announces 5 without a new request.
		KasLog.info("RecommendManager","getSameItems <----- itemid = "+itemid+" itemtype = " + type+" mhmpVideos.size() = " + getCount2());
		// 相同条件,已获取过数据，不再更新数据
		if(itemid != null && itemid.equals(itemId) && type != null && type.equals(itemType) && getCount2() > 0)
		{
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_SAMEITEMS_COMPLETE, getCount2(), 0, null));
		}
		else
		{
			itemId = itemid;
			itemType = type;
			nodeCount = 0;
			indexMap.clear();
			// A new requestId is taken so that late callbacks for the previous item are dropped in
			// onPlayStateChanged.
			requestId = requestCounter++; //该请求的id号
			// 开始获取相关Item
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_SAMEITEMS_START, 0, 0, null));
			SNSManager.getInstance().getSameItems2(itemId, itemType, false ,false);
		}
	}
	
	/**
	 * 从DB中查询相关Item
	 */
	@Override
	public void query() {
		KasLog.info("RecommendManager", "RecommendManager:[query]");
		// Resets the list and reloads from the database, passing the current requestId, the id
		// that onPlayStateChanged filters on.
		nodeCount = 0;
		indexMap.clear();
		((DBManager_Recommend)database).queryNodes(requestId, null, 0);
	}
	
	
	/**
	 * 取当前Category下一批(拉)
	 * @return int
	 */
	public int nextPage(){
		KasLog.info("RecommendManager", "RecommendManager:[nextPage]");
		// The list is kept, so the next batch is appended; the START message carries the count
		// already held.
		requestId = requestCounter++; //该请求的id号
		// send msg
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_SAMEITEMS_START, getCount2(), 0, null));
		SNSManager.getInstance().getSameItems2(itemId, itemType, false , true);
		return 0;
	}
	
	/**
	 * 刷新当前第一个Category(拉)
	 * @return int
	 */
	public int refresh()
	{
		// Returns before touching the list when no item has been requested yet, so a refresh never
		// sends a request with a null id or type.
		if(itemId == null || itemType == null)
			return 0;
		KasLog.info("RecommendManager", "RecommendManager:[refresh]");
		nodeCount = 0;
		indexMap.clear();
		requestId = requestCounter++; //该请求的id号
		// send msg
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_SAMEITEMS_START, 0, 0, null));
		SNSManager.getInstance().getSameItems2(itemId, itemType, true, false);
		return 0;
	}
	/**
	 * 搜索结果回调：未完成时记录节点，完成时发送完成消息
	 */
	@Override
	public void onPlayStateChanged(int param1, int nodeId, boolean isCompleted) {
		if(param1 != requestId)
			return;
		if(isCompleted == false)
		{
			// Positions run from 0 in arrival order, and nodeCount keeps rising across pages until
			// a reset sets it back to 0.
			Integer key = nodeCount++;
			indexMap.put(key, nodeId);
		}
		else
		{
			IMsg.TYPE type = IMsg.TYPE.TYPE_SAMEITEMS_COMPLETE;
			MsgManager.getInstance().sendMessage(new Msg(type, getCount2(), 0, null));
		}
	}

}
