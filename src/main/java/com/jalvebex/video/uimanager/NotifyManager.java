/*
 * Manages notification lists. A lazily created singleton over the notification database starts
 * loads and deletes through SNSManager, announces them with MsgManager messages, and fills
 * indexMap from search callbacks. List type "4" selects the system-notification message types and
 * any other type selects the reply ones. The type is stored so the completion callback can pick
 * the matching message.
 */
package com.jalvebex.video.uimanager;

import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_Notify;
import com.jalvebex.video.datastruct.NotifyItem;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.utils.KasLog;

public class NotifyManager extends BaseVideoManager
{

    private static final String TAG = KasLog.makeTag("NotifyManager");
    private static NotifyManager instance = null;
    private String listType = null;
    protected NotifyManager()
    {
    }

    public static NotifyManager getInstance()
    {
        if (instance == null)
        {
            instance = new NotifyManager();
            instance.database = DBManager_Notify.getInstance();
            instance.tableName = instance.database.register(instance);
        }

        return instance;
    }

    /**
     * The position map and counter are reset before a fresh load, so results start at key 0.
     */
    public void loadNotifyList(String listType, boolean updateTotal)
    {
    	KasLog.info(TAG, "getUserNotifyList() <-----");
    	this.nodeCount = 0;
    	this.indexMap.clear();
    	this.listType = listType;
		IMsg.TYPE type = IMsg.TYPE.TYPE_REPLYNOTIFYLIST_START;
		if (listType.equals("4"))
			type = IMsg.TYPE.TYPE_SYSNOTIFYLIST_START;

		MsgManager.getInstance().sendMessage(new Msg(type, 0, 0, null));
		SNSManager.getInstance().getUserNotifyList2(listType, updateTotal,false,0);

		KasLog.info(TAG, "getUserNotifyList() ----->");
    }

    public void deleteUserNotify(String listType,String replyId)
    {
    	KasLog.info(TAG, "dleUserNotify() <-----");
		IMsg.TYPE type = IMsg.TYPE.TYPE_DELUSERNOTIFY_START;
		MsgManager.getInstance().sendMessage(new Msg(type, 0, 0, null));
		SNSManager.getInstance().delUserNotify2(listType, replyId);

		KasLog.info(TAG, "dleUserNotify() ----->");
    }

    /**
     * Reads from the local notification database instead of the network; its results arrive
     * through onPlayStateChanged.
     */
    public void queryNotify(String listType)
    {
    	KasLog.info(TAG, "[query]");
    	this.nodeCount = 0;
    	this.indexMap.clear();
    	this.listType = listType;
    	((DBManager_Notify)instance.database).search(0,null,0);
    }

    @Override
    public void onPlayStateChanged(int playStatus, int nodeid, boolean onComplete)
    {
    	KasLog.info(TAG, "[onSearched]");
    	if (!onComplete)
    	{
			Integer keyint = this.nodeCount++;
			KasLog.info(TAG, "[onSearched] key :" + nodeCount + "nodeid :" + nodeid);
			this.indexMap.put(keyint, nodeid);
    	} 
	    else
	    {
			IMsg.TYPE type = IMsg.TYPE.TYPE_REPLYNOTIFYLIST_COMPLETE;
			// With no stored list type, completion falls back to the reply message type.
			if (listType != null && listType.length() > 0 && listType.equals("4"))
				type = IMsg.TYPE.TYPE_SYSNOTIFYLIST_COMPLETE;
	
			MsgManager.getInstance().sendMessage(new Msg(type, getCount2(), 0, null));
	    }
    }

    /**
     * Requests the next page (third flag true) without clearing the map, so new results continue
     * after the current count, which the start message carries. Always returns 0.
     */
    public int nextPage5(String listType, int status)
    {
    	KasLog.info(TAG, "nextPage() <-----");
    	this.listType = listType;
		IMsg.TYPE type = IMsg.TYPE.TYPE_REPLYNOTIFYLIST_START;
		if (listType.equals("4"))
			type = IMsg.TYPE.TYPE_SYSNOTIFYLIST_START;
		MsgManager.getInstance().sendMessage(new Msg(type, getCount2(), 0, null));
		SNSManager.getInstance().getUserNotifyList2(this.listType, false,true,status);

		KasLog.info(TAG, "nextPage() ----->");
		return 0;
    }

    /**
     * The index goes straight to the database without translation through indexMap.
     */
    public NotifyItem getNotifyItem(int Index) 
    {
    	return ((DBManager_Notify)this.database).getNotify(Index);
    }

    /** nextPage5 under the name the message screen calls. */
    public int nextPageNotifyList(String listType, int status)
    {
        return nextPage5(listType, status);
    }
}
