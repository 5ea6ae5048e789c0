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
		// onStateChanged.
		if (instance == null)
		{
			instance = new FavoriteVideoManager();
			instance.dbManager = DBManager_Favorite.getInstance();
			instance.dataObserver=(instance.dbManager.createObserver(instance));
		}
		return instance;
	}																											
	
	@Override
	public void query() 
	{
		KasLog.log(TAG,"FavoriteVideoManager:[query]");
		// Keys restart at 0, so the nodes this search reports are numbered from the start of the
		// list again.
		nextKey=0;
		nodeIds.clear();
		((DBManager_Favorite) (instance.dbManager)).search(
				0, null,0);
	}
	
	/**
	 * 刷新,重新得到收藏列表的所有信息
	 */
	@Override
	public int refresh2(int reqType)
	{
		KasLog.log(TAG, "refresh() <-----");
		nextKey=0;
		nodeIds.clear();
		
		Msg msg = new Msg(IMsg.TYPE.TYPE_GET_FAVORITE_LIST_START, this.getCount2(), 0, null);
		MsgManager.getInstance().send(msg);
		
		SNSManager.getInstance().getFavoriteList2(true, false, query, null);
		
		KasLog.log(TAG, "refresh() ----->");

		return 0;
	}
	
	/**
	 * 删除收藏列表中的目标
	 */
	public void delFavorite2(int id, String keyValue, String delIds)
	{
		KasLog.log(TAG, "delFavorite() <-----");

		Msg msg = new Msg(IMsg.TYPE.TYPE_DEL_FAVORITE_START, this.getCount2(), 0, null);
		MsgManager.getInstance().send(msg);

		SNSManager.getInstance().delFavorite(id, keyValue, delIds);
		
		KasLog.log(TAG, "delFavorite() ----->");
	}
	
	/**
	 * 每个node成功插入数据库之后的通知函数，用来确定当前的总task长度
	 */
	@Override
	public void onStateChanged(int state, int nodeID, boolean complete) {
		KasLog.log(TAG,"FavoriteVideoManager:[onSearched]");
		if (!complete)// do on node insert
		{
			// The key is taken before the increment, so the first node gets key 0 and the logged
			// nextKey is one ahead of the stored key.
			Integer key = nextKey++;
			KasLog.log(TAG,"FavoriteVideoManager:[onSearched] key :"+nextKey+"nodeid :"+nodeID);
			nodeIds.put(key, Integer.valueOf(nodeID));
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
