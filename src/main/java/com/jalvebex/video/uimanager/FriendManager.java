/*
 * Drives the user lists of the social screens: a user's relation lists, user search results, the
 * users with messages, and the message list with one user. Each load, page or refresh method posts
 * a START message through MsgManager and asks SNSManager for data. onPlayStateChanged maps found
 * nodes to positions, and at the end it posts one COMPLETE message picked by the current table
 * name's prefix, defaulting to the relation list. The next-page and refresh methods reuse the
 * user, relation type, keyword and message target saved by the first-page loads, and rows are read
 * back by index through DBManager_Friend.
 */
package com.jalvebex.video.uimanager;

import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_Friend;
import com.jalvebex.video.datastruct.MsgInfo;
import com.jalvebex.video.datastruct.RelationItem;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.utils.KasLog;

public class FriendManager extends BaseVideoManager {
	private static FriendManager instance = null;
	private String relationUserId = null;
	/**
	 * Relation type of the last relation list. It rides, boxed as an Integer, as the object of
	 * relation START and COMPLETE messages.
	 */
	private int relationType = 0;
	/**
	 * Keyword of the last search. nextPageSearchUserList2 reuses it, and it is sent with a search
	 * COMPLETE that has a row 0.
	 */
	private String searchKeyword = null;
	/**
	 * Target of the message list. nextPageMsgList2 and refreshGetMsgList2 reuse the id, and each
	 * page replaces the key.
	 */
	private String msgTargetId = null;
	private String msgTargetKey = null;
	
	protected FriendManager()
	{
		
	}
	public static FriendManager getInstance()
	{
		if(instance==null)
		{
			instance= new FriendManager();
       		instance.database= DBManager_Friend.getInstance();
       		instance.tableName= instance.database.getTableName(instance);
		}
		return instance;
	}
	
	public void loadRelationList(String userid, int reltype,boolean bCache)
	{
		KasLog.info("FriendManager", "getRelationList() <-----");
		relationUserId = userid;
		relationType = reltype;
		nodeCount = 0;
		indexMap.clear();
		// The reltype travels as the START message's object.
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETRELATIONLIST_START,getCount2(),0,Integer.valueOf(reltype)));
		SNSManager.getInstance().getRelationList2(userid, reltype, bCache, false, 0);
		KasLog.info("FriendManager", "getRelationList() ----->");
	}
	
	public void searchUserList3(String keyword,boolean bCache)
	{
		KasLog.info("FriendManager", "searchUserList() <-----");
		
		searchKeyword = keyword;
		nodeCount = 0;
		indexMap.clear();
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_SEARCHUSERLIST_START,getCount2(),0,null));
		SNSManager.getInstance().searchUserList2(keyword, bCache, false);
		KasLog.info("FriendManager", "searchUserList() ----->");
	}
	
	public void loadMsgUserList(boolean bCache)
	{
		KasLog.info("FriendManager", "getMsgUserList() <-----");
		
		nodeCount = 0;
		indexMap.clear();
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_MSGUSERLIST_START,getCount2(),0,null));
		SNSManager.getInstance().getMsgUserList2(bCache, false);
		KasLog.info("FriendManager", "getMsgUserList() ----->");
	}
	
	public void loadMsgList(String id,String key,boolean bCache,boolean one2all)
	{
		KasLog.info("FriendManager", "getMsgList() <-----");
		nodeCount = 0;
		indexMap.clear();
		msgTargetId = id;
		msgTargetKey = key;
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETMSGLIST_START,getCount2(),0,null));
		SNSManager.getInstance().getMsgList2(id,key,bCache,one2all);
		KasLog.info("FriendManager", "getMsgList() ----->");
	}
	
	public void deleteHistoryMsg(String userid)
	{
		KasLog.info("FriendManager", "delHistoryMsg() <-----");
		nodeCount = 0;
		indexMap.clear();
		SNSManager.getInstance().getUserInfo(userid); // its request deletes the history (usermessage/deleteByUid)
		KasLog.info("FriendManager", "delHistoryMsg() ----->");
	}
	
	
	@Override
	public void query() {
		KasLog.info("FriendManager", "[query]");
		// Positions restart from 0 before the search reports rows.
		nodeCount = 0;
    	indexMap.clear();
    	((DBManager_Friend)instance.database).search(0, null, 0);
	}
	
	@Override
	public void onPlayStateChanged(int state, int nodeID, boolean bFree) {
		KasLog.info("FriendManager", "[onSearched]");
    	// Each call with bFree false adds the next position, so after two rows nodeCount is 2 and
    	// positions 0 and 1 map to their node ids.
    	if(!bFree)
    	{
    		Integer key = Integer.valueOf(nodeCount++);
    		KasLog.info("FriendManager", "[onSearched] key :" + nodeCount + "nodeid :" + nodeID);
	    	indexMap.put(key, nodeID);
    	}
    	else
    	{
    		// the current table's prefix tells which list finished loading
    		String table_name = database.getTableName();
        	// Any table name that matches none of the three prefixes, null included, reports the
        	// relation list with relationType as the object.
        	IMsg.TYPE dwFlag = IMsg.TYPE.TYPE_GETRELATIONLIST_COMPLETE;
        	Object obj = relationType;
        	if(table_name!=null && table_name.startsWith("searchuser_"))
        	{
        		dwFlag = IMsg.TYPE.TYPE_SEARCHUSERLIST_COMPLETE;
        		// Search completion carries the keyword searched, which the add-friend screen's
        		// result tip shows. If there is no row 0, it keeps relationType.
        		RelationItem item = getRelationItem(0);
        		if(item!=null)
        		{
        			obj = searchKeyword;
        		}
        	}
        	else if(table_name!=null && table_name.startsWith("msguser_"))
        	{
        		dwFlag = IMsg.TYPE.TYPE_MSGUSERLIST_COMPLETE;
        		// Both message lists complete with no object.
        		obj = null;
        	}
        	else if(table_name!=null && table_name.startsWith("msglist_"))
        	{
        		dwFlag = IMsg.TYPE.TYPE_GETMSGLIST_COMPLETE;
        		obj = null;
        	}
        	MsgManager.getInstance().sendMessage(new Msg(dwFlag,getCount2(),0,obj));
    	}
	}
	
	public int nextPage4(int page)
	{
		KasLog.info("FriendManager", "nextPage() <-----");
		// Continues with the user and type saved by loadRelationList. Positions are not reset, so
		// new rows are numbered after the mapped ones.
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETRELATIONLIST_START,getCount2(),0,Integer.valueOf(relationType)));
		SNSManager.getInstance().getRelationList2(relationUserId, relationType, false, true, page);
		KasLog.info("FriendManager", "nextPage() ----->");
		return 0;
	}
	
	public int nextPageSearchUserList2()
	{
		KasLog.info("FriendManager", "nextPageSearchUserList() <-----");
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_SEARCHUSERLIST_START,getCount2(),0,null));
		// Uses the keyword saved by searchUserList3.
		SNSManager.getInstance().searchUserList2(searchKeyword, false, true);
		KasLog.info("FriendManager", "nextPageSearchUserList() ----->");
		return 0;
	}
	
	public int nextPageMsgUserList2()
	{
		KasLog.info("FriendManager", "nextPageMsgUserList() <-----");
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_MSGUSERLIST_START,getCount2(),0,null));
		SNSManager.getInstance().getMsgUserList2(false, true);
		KasLog.info("FriendManager", "nextPageMsgUserList() ----->");
		return 0;
	}
	
	public int nextPageMsgList2(String key)
	{
		KasLog.info("FriendManager", "nextPageMsgList() <-----");
		msgTargetKey = key;
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETMSGLIST_START,getCount2(),0,null));
		// The saved target id is paired with the new key, whereas refreshGetMsgList2 sends a null
		// key to start from the beginning.
		SNSManager.getInstance().getMsgList2(msgTargetId,key,false,true);
		KasLog.info("FriendManager", "nextPageMsgList() ----->");
		return 0;
	}
	
	/**
	 * Asks again for the rooms the user's friends are in (all of them, first page); the answer
	 * comes as TYPE_GETFRIENDROOMS_COMPLETE.
	 */
	public void refreshFriendRooms()
	{
		SNSManager.getInstance().getFriendRoomBarItems2(null, 1);
	}

	public int refresh3()
	{
		KasLog.info("FriendManager", "refresh() <-----");
		nodeCount = 0;
    	indexMap.clear();
		// The START count is 0 here, while the next-page methods send getCount2.
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETRELATIONLIST_START,0,0,Integer.valueOf(relationType)));
		SNSManager.getInstance().getRelationList2(relationUserId, relationType, true, false, 0);
		KasLog.info("FriendManager", "refresh() ----->");
		return 0;
	}
	
	public int refreshGetMsgList2()
	{
		KasLog.info("FriendManager", "refreshGetMsgList() <-----");
		nodeCount = 0;
	  	indexMap.clear();
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETMSGLIST_START,0,0,null));
		SNSManager.getInstance().getMsgList2(msgTargetId, null, true, false);
		KasLog.info("FriendManager", "refreshGetMsgList() ----->");
		return 0;
	}
	
	public RelationItem getRelationItem(int index)
	{
		// Reads by index straight from the database, not through indexMap.
		return ((DBManager_Friend)database).getRelationItem(index);
	}
	
	public MsgInfo getMsgInfo(int index)
	{
		return ((DBManager_Friend)database).getMsgInfo(index);
	}
	

	/** nextPageMsgUserList2 under the name the message screen calls. */
	public int nextPageMsgUserList()
	{
		return nextPageMsgUserList2();
	}
}
