/*
 * Lists the play history from DBManager_History. query posts PLAY_HISTORY_SEARCH_START and
 * searches, onPlayStateChanged maps each found node to the next position and posts
 * PLAY_HISTORY_SEARCH_COMPLETE at the end, and removeNodeAt deletes the node shown at a position.
 */
package com.jalvebex.video.uimanager;

import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_History;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.utils.KasLog;

public class HistoryVideoManager extends BaseVideoManager {
	private static final String logTag = KasLog.identity("HistoryVideoManager");
	private static  HistoryVideoManager instance=null;
	
	protected HistoryVideoManager()
	{
		
	}
	public static HistoryVideoManager getInstance(){
		if(instance==null)
		{
			instance= new HistoryVideoManager();
       		instance.database= DBManager_History.getInstance();
       		instance.tableName= instance.database.getTableName(instance);
		}
		return instance;
	}
	
	@Override
	public void query(){
		KasLog.info(logTag, "HistoryVideoManager:[query]");
		nodeCount = 0;
    	indexMap.clear();
    	MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_PLAY_HISTORY_SEARCH_START,getCount2(),0,null));
		((DBManager_History)instance.database).search(0, null, 0);
     }
	
	@Override
	public int removeNodeAt(int nPos) {
		int result = -1;
		// Resolves the position through the map filled during the search. It returns 0 when a node
		// was removed and -1 when the position has no mapping. Later positions keep their keys, so
		// nPos stays empty until the next query renumbers.
		Integer key = indexMap.get(nPos);
		indexMap.remove(Integer.valueOf(nPos));
		if (key != null) {
			int nodeId = key.intValue();
			database.removeNode2(nodeId);
			result = 0;
		} else {
			KasLog.error(logTag, "failed remove");
		}

		return result;
	 }
	
	
	@Override
	public void onPlayStateChanged(int state, int nodeID, boolean bFree) {
		KasLog.info(logTag, "HistoryVideoManager:[onSearched]");
    	if(!bFree)
    	{
    		// Positions are given in the order the search reports nodes.
    		Integer key = Integer.valueOf(nodeCount++);
    		KasLog.info(logTag, "HistoryVideoManager:[onSearched] key :" + nodeCount + "nodeid :" + nodeID);
	    	indexMap.put(key, nodeID);
    	}
    	else
    	{
    		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_PLAY_HISTORY_SEARCH_COMPLETE,getCount2(),0,null));
    	}
	}


}
