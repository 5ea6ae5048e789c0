/*
 * Drives the dynamic lists a screen shows: an owner's list, the public list (null owner), a user's
 * profile list with an optional type filter, and one dynamic's detail with its pages. Each load or
 * page method posts a START message through MsgManager and asks SNSManager for data.
 * onPlayStateChanged maps found nodes to positions, and when the search ends it posts the COMPLETE
 * message chosen by the current table name's prefix. Rows are read back by position through
 * DBManager_Dynamic with ownerId and profileFilter, which the load methods set, and refreshDetail2
 * repeats the request saved by the last detail load or page.
 */
package com.jalvebex.video.uimanager;

import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_Dynamic;
import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.utils.KasLog;

public class DynamicManager extends BaseVideoManager {
	private static final String logTag = KasLog.identity("DynamicManager");
	private static DynamicManager instance=null;
	/**
	 * Owner of the list last loaded or paged. getTimeLineItem and getFilteredTimeLineItem read
	 * rows for this owner, and null stands for the public list.
	 */
	private String ownerId = null;
	/**
	 * Type filter for getFilteredTimeLineItem. loadProfileDynamic sets it and
	 * getUserProfileDynamic2 clears it.
	 */
	private String profileFilter = null;
	/**
	 * Arguments of the last detail request, which refreshDetail2 sends again as a page 0 request.
	 */
	private String detailId = null;
	private String detailKey = null;
	private String detailExtra = null;
	private boolean detailFlag = false;
	
	protected DynamicManager()
	{
		
	}
	public static DynamicManager getInstance()
	{
		if(instance==null)
		{
			instance= new DynamicManager();
       		instance.database= DBManager_Dynamic.getInstance();
       		instance.tableName= instance.database.getTableName(instance);
		}
		return instance;
	}
	
	public void loadDynamicList(String id,String key,boolean bCache)
	{
		KasLog.info(logTag, "getDynamicList() <-----");
		ownerId = id;
		nodeCount = 0;
		indexMap.clear();
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETDYNAMICLIST_START,getCount2(),0,null));
		SNSManager.getInstance().getDynamicList2(id, key, bCache, false);
		KasLog.info(logTag, "getDynamicList() ----->");
	}
	
	@Override
	public void query() {
		KasLog.info(logTag, "[query]");
		nodeCount = 0;
    	indexMap.clear();
		((DBManager_Dynamic)instance.database).search(0, null, 0);
	}

	public TimeLineItem getTimeLineItem(int nPos)
	{
		// The last argument is false here and true in getFilteredTimeLineItem, which is also the
		// only read that passes profileFilter.
		return ((DBManager_Dynamic)instance.database).loadTimeLineAt(nPos,ownerId,null,false);
	}
	
	public TimeLineItem getFilteredTimeLineItem(int nPos)
	{
		return ((DBManager_Dynamic)instance.database).loadTimeLineAt(nPos,ownerId,profileFilter,true);
	}
	@Override
	public void onPlayStateChanged(int state, int nodeID, boolean bFree) {
		KasLog.info(logTag, "[onSearched]");
    	// Each call with bFree false maps the next position to nodeID, counting from wherever the
    	// last reset left nodeCount.
    	if(!bFree)
    	{
    		Integer key = Integer.valueOf(nodeCount++);
	    	indexMap.put(key, nodeID);
    	}
    	else
    	{
    		// the current table's prefix tells which list finished loading
    		String table_name = database.getTableName();
    		// A name such as "dynamic_42" selects GETDYNAMICLIST_COMPLETE, while a name matching
    		// none of the four prefixes posts no message.
    		if(table_name.startsWith("dydetail_"))
    		{
    			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_DYDETAIL_COMPLETE,getCount2(),0,null));
    		}
    		else if(table_name.startsWith("dynamic_"))
    		{
    			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETDYNAMICLIST_COMPLETE,getCount2(),0,null));
    		}
    		else if(table_name.startsWith("public_dynamic"))
    		{
    			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETPUBLICDYNAMICLIST_COMPLETE,getCount2(),0,null));
    		}
    		else if(table_name.startsWith("profile_dynamic_"))
    		{
    			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETPROFILEDYNAMICLIST_COMPLETE,getCount2(),0,null));
    		}
    	}
	}
	public int nextPage3(String id,String lat)
	{
		KasLog.info(logTag, "nextPage() <-----");
		ownerId = id;
		// Positions are not reset here, and the START count comes from getCurrentCount rather than
		// getCount2.
		int count = ((DBManager_Dynamic)database).getCurrentCount();
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETDYNAMICLIST_START,count,0,null));

		// lat goes where loadDynamicList passes its key. The fourth argument is true only on
		// next-page calls in this class.
		SNSManager.getInstance().getDynamicList2(ownerId, lat, false, true);
		KasLog.info(logTag, "nextPage() ----->");
		return 0;
	}
	
	public void getDynamicDetail(String id,String key,boolean bCache,boolean bNew,String extraID)
	{
		KasLog.info(logTag, "getDynamicDetial() <-----");
		nodeCount = 0;
		indexMap.clear();
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_DYDETAIL_START,getCount2(),0,null));
		// Saved so that refreshDetail2 can repeat this request.
		detailId = id;
		detailKey = key;
		detailFlag = bNew;
		detailExtra = extraID;
		SNSManager.getInstance().getDyDetail2(id, key, bCache, false, 0, bNew,extraID);
		KasLog.info(logTag, "getDynamicDetial() ----->");
	}
	
	public void replyDynamic(String id,String userid,String text)
	{
		KasLog.info(logTag, "reply() <-----");
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_VOTETIMELINE_START,0,0,null));
		SNSManager.getInstance().dynamicAction(id, userid, text);
		KasLog.info(logTag, "reply() ----->");
	}
	
	public void replyComment2(String id,String cid,String userid,String text,String refer)
	{
		KasLog.info(logTag, "replyComment() <-----");
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_REPLYCOMMENT_START,0,0,null));
		SNSManager.getInstance().getDynamicListExt(id, cid, userid, text, refer);
		KasLog.info(logTag, "replyComment() ----->");
	}
	
	public int nextDetailPage2(String id,String key,int page,boolean bNew,String extraID)
	{
		KasLog.info(logTag, "nextDetailPage() <-----");
		
		detailId = id;
		detailKey = key;
		detailFlag = bNew;
		detailExtra = extraID;
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_DYDETAIL_START,getCount2(),0,null));
		// The saved detail arguments are replaced here too, so a later refresh reloads this detail
		// from page 0.
		SNSManager.getInstance().getDyDetail2(detailId, detailKey, false, true, page, bNew,extraID);
		KasLog.info(logTag, "nextDetailPage() ----->");
		return 0;
	}
	
	public int refreshDetail2()
	{
		KasLog.info(logTag, "refreshDetail() <-----");
		nodeCount = 0;
		indexMap.clear();
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_DYDETAIL_START,getCount2(),0,null));
		// Without an earlier getDynamicDetail or nextDetailPage2, the saved fields are still null
		// and false.
		SNSManager.getInstance().getDyDetail2(detailId, detailKey, true, false, 0, detailFlag,detailExtra);
		KasLog.info(logTag, "refreshDetail() ----->");
		return 0;
	}
	
	public void getUserProfileDynamic2(String userid)
	{
		KasLog.info(logTag, "getUserProfileDynamic() <-----");
		nodeCount = 0;
		indexMap.clear();
		ownerId = userid;
		// Clearing the filter makes getFilteredTimeLineItem pass a null type for this user.
		profileFilter = null;
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETPROFILEDYNAMICLIST_START,getCount2(),0,null));
		SNSManager.getInstance().getProfileDynamicList2(userid, null, null, true, false);
		KasLog.info(logTag, "getUserProfileDynamic() ----->");
	}
	
	public int nextPageNewProfile2(String id,String filter)
	{
		KasLog.info(logTag, "nextPageNewProfile() <-----");
		ownerId = id;
		int count = ((DBManager_Dynamic)database).getCurrentCount();
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETPROFILEDYNAMICLIST_START,count,0,null));
		// filter goes to SNSManager but is not stored in profileFilter, unlike in
		// loadProfileDynamic.
		SNSManager.getInstance().getProfileDynamicList2(ownerId, null, filter,false, true);
		KasLog.info(logTag, "nextPageNewProfile() ----->");
		return 0;
	}

	/** getTimeLineItem under the names the pages call. */
	public TimeLineItem getItem(int nPos)
	{
		return getTimeLineItem(nPos);
	}

	public TimeLineItem getTimeLine(int nPos)
	{
		return getTimeLineItem(nPos);
	}

	public void getDynamicList(String id, String key, boolean bCache)
	{
		loadDynamicList(id, key, bCache);
	}

	/** Reloads the last owner's list from the server. */
	public void refreshDynamicList()
	{
		// Uses whatever ownerId was last set. After loadPublicList it is null, so this reloads the
		// public list.
		loadDynamicList(ownerId, null, true);
	}

	public int getNextDynamicPage(String id, String lat)
	{
		return nextPage3(id, lat);
	}

	/** The public timeline is the list of no owner. */
	public void loadPublicList(String key)
	{
		loadDynamicList(null, key, false);
	}

	public void refreshPublic2()
	{
		loadDynamicList(null, null, true);
	}

	public int nextPublicPage2(String lat)
	{
		return nextPage3(null, lat);
	}

	/**
	 * One user's dynamics of one type; the type is kept as profileFilter for
	 * getFilteredTimeLineItem. refresh asks the server even when a cache exists.
	 */
	public void loadProfileDynamic(String userid, String type, String nextPage, boolean refresh)
	{
		nodeCount = 0;
		indexMap.clear();
		ownerId = userid;
		profileFilter = type;
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETPROFILEDYNAMICLIST_START,getCount2(),0,null));
		SNSManager.getInstance().getProfileDynamicList2(userid, type, nextPage, refresh, false);
	}

	public int loadProfileDynamicNextPage(String userid, String type, String nextPage)
	{
		ownerId = userid;
		// Positions keep counting from the rows already mapped. ownerId moves to userid, while
		// profileFilter is left as it is.
		int count = ((DBManager_Dynamic)database).getCurrentCount();
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETPROFILEDYNAMICLIST_START,count,0,null));
		SNSManager.getInstance().getProfileDynamicList2(userid, type, nextPage, false, true);
		return 0;
	}

	/** replyDynamic (the up/down vote on a line) under the names the screens call. */
	public void replyToDynamic(String id, String type, String action)
	{
		replyDynamic(id, type, action);
	}

	public void vote(String id, String type, String action)
	{
		replyDynamic(id, type, action);
	}

	public int refreshDetail()
	{
		return refreshDetail2();
	}

	public int getDetailNextPage(String id, String key, int page, boolean bNew, String extraID)
	{
		return nextDetailPage2(id, key, page, bNew, extraID);
	}
}
