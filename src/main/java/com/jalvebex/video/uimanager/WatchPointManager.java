/*
 * Collects the node ids the database reports for the current requestId into indexMap and, when the
 * report is complete, sends TYPE_WATCHPICTURE_COMPLETE carrying the count.
 */
package com.jalvebex.video.uimanager;

import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.utils.KasLog;

public class WatchPointManager extends BaseVideoManager
{ 	
	private static int requestSeq = 0;
    
	private static WatchPointManager instance = null;
	private String watchKey =null;
    
	protected WatchPointManager()
	{
		
	}
	
	@Override
	public void query()
    {
        KasLog.info("WatchPointManager", "[query]");
        nodeCount = 0;
        indexMap.clear();
        // Re-reads through the inherited database with the current requestId, so its reports pass
        // the check below and refill the index from position 0.
        database.query(requestId, null, 0);
    }
	
	@Override
	public void onPlayStateChanged(int which, int arg1, boolean complete){
		KasLog.info("WatchPointManager", "[onSearched]");
		if (which == requestId)
        {
            if (!complete)
            {
                Integer key = new Integer(nodeCount++);
                // nodeCount has already been incremented at this point, so the logged key is one
                // above the key the node is stored under.
                KasLog.info("WatchPointManager", "[onSearched]"+" key :"+nodeCount+"nodeid :"+arg1);
                indexMap.put(key, new Integer(arg1));
            }
            else
            {
                IMsg.TYPE msgType = IMsg.TYPE.TYPE_WATCHPICTURE_COMPLETE;
                Msg msg = new Msg(msgType, getCount2(), 0, null);
                MsgManager.getInstance().sendMessage(msg);
            }
        }
	}
}
