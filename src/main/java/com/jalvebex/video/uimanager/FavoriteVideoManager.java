package com.jalvebex.video.uimanager;

import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_Favorite;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.utils.KasLog;

public class FavoriteVideoManager extends BaseVideoManager {
	private static final String TAG=KasLog.makeTag("FavoriteVideoManager");
	private static FavoriteVideoManager instance = null;
	private String query = null;

	protected FavoriteVideoManager()
	{
		super();
	}
	/**
	 * 获得当前管理对象的实例
	 */
	static public FavoriteVideoManager getInstance()
	{
		// Created lazily and without synchronization. The database manager and its observer are
		// bound only on the first call. The observer reports each search result back through
		// onPlayStateChanged.
		if (instance == null)
		{
			instance = new FavoriteVideoManager();
			instance.database = DBManager_Favorite.getInstance();
			instance.tableName = instance.database.getTableName(instance);
		}
		return instance;
	}																											
	
	@Override
	public void query() 
	{
		KasLog.log(TAG,"FavoriteVideoManager:[query]");
		// Keys restart at 0, so the nodes this search reports are numbered from the start of the
		// list again.
		nodeCount=0;
		indexMap.clear();
		((DBManager_Favorite) (instance.database)).search(
				0, null,0);
	}
	
	/**
	 * 刷新,重新得到收藏列表的所有信息
	 */
	@Override
	public int refresh2(int reqType)
	{
		KasLog.log(TAG, "refresh() <-----");
		nodeCount=0;
		indexMap.clear();
		
		Msg msg = new Msg(IMsg.TYPE.TYPE_GET_FAVORITE_LIST_START, this.getCount2(), 0, null);
		MsgManager.getInstance().send(msg);
		
		SNSManager.getInstance().getFavoriteList2(true, false, query, null);
		
		KasLog.log(TAG, "refresh() ----->");

		return 0;
	}
	
	/**
	 * 删除收藏列表中的目标
	 */
	public void delFavorite(int id, String keyValue, String delIds)
	{
		KasLog.log(TAG, "delFavorite() <-----");

		Msg msg = new Msg(IMsg.TYPE.TYPE_DEL_FAVORITE_START, this.getCount2(), 0, null);
		MsgManager.getInstance().send(msg);

		SNSManager.getInstance().delFavorite(String.valueOf(id), keyValue, delIds);
		
		KasLog.log(TAG, "delFavorite() ----->");
	}
	
	/**
	 * 每个node成功插入数据库之后的通知函数，用来确定当前的总task长度
	 */
	@Override
	public void onPlayStateChanged(int state, int nodeID, boolean complete) {
		KasLog.log(TAG,"FavoriteVideoManager:[onSearched]");
		if (!complete)// do on node insert
		{
			// The key is taken before the increment, so the first node gets key 0 and the logged
			// nodeCount is one ahead of the stored key.
			Integer key = nodeCount++;
			KasLog.log(TAG,"FavoriteVideoManager:[onSearched] key :"+nodeCount+"nodeid :"+nodeID);
			indexMap.put(key, Integer.valueOf(nodeID));
		}
		else
		{
			int count = 0;
			// On completion, the first node's rating goes out as the message's second argument. If
			// there is no first node, it is sent as 0.
			VideoNode item = getNode(0);
			if (item != null) {
				count = item.rating;
			}

			Msg msg = new Msg(IMsg.TYPE.TYPE_GET_FAVORITE_LIST_COMPLETE, this.getCount2(), count, null);
			MsgManager.getInstance().send(msg);
		}
	}
}
