/*
 * Drives the search page's video list in two modes, keyword search and category video list, and
 * remembers the last parameters so nextPage and refresh2 can repeat the request. apiType records
 * the mode and decides which server call and which START message paging and refresh use. Each
 * request advances requestId from a class-wide counter. onPlayStateChanged records node ids for
 * the latest request only, then works out the mode again from the database table name and sends
 * the matching completion message. Positions in indexMap back getNode and getCount2.
 */
package com.jalvebex.video.uimanager;

import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_OnlineSearch;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

/**
 * 用来在SearchPage根据关键字查询视频列表
 * 同时分别有:
 * 1.videolist: 多个一级or二级id
 * */
public class SearchVideoManager extends BaseVideoManager {

	public static final String TAG = KasLog.identity("SearchVideoManager");
	/**
	 * Class-wide counter; each search, video list, database video-list query, next page or refresh
	 * takes the next value as requestId.
	 */
	private static int searchCounter = 0;
	private static SearchVideoManager instance = null;
	/**
	 * Holds the table name that registerManager returned; this class keeps it here rather than in
	 * tableName.
	 */
	protected String tableName2;
	private String encodedKeyword  = null; 
	/**
	 * Set to the id of every callback that passes the requestId check, not only on completion.
	 */
	protected int completedSearchId = -1;	//用于存放完成搜索的搜索id
	/**
	 * Starts as TYPE_SEARCH; the search and video-list calls set it, and onPlayStateChanged sets
	 * it again from the table name on completion.
	 */
	private API_TYPE apiType = API_TYPE.TYPE_SEARCH;
	private String categoryIds = null;
	private String orderBy = null;
	private String filterParam = null;
	private int sortType = 0;
	/**
	 * 请求接口类型
	 */
	private enum API_TYPE{
		TYPE_SEARCH,
		TYPE_FILTER_LIST,
		TYPE_VIDEO_LIST
	}
	
	/**
	 * 外部调用的获得SearchVideoManager实例的接口
	 * 
	 * @return SearchVideoManager
	 */
	public static SearchVideoManager getInstance() {
		if (instance == null) {
			instance = new SearchVideoManager();
			instance.database = DBManager_OnlineSearch.getInstance();
			// The first call creates the instance and binds it to the DBManager_OnlineSearch
			// singleton; later calls return that same object.
			instance.tableName2 = instance.database.registerManager(instance);
		}
		return instance;
	}

	protected SearchVideoManager() {
		super();
	}
	
	/**
	 * 从网络上搜索视频列表
	 * @param categoryIDs 一级or二级id
	 * @param keyword 关键字
	 * @param orderBy 排序可选项
	 * @param filterParam 条件可选项
	 * @param sortType	排序类型
	 * @param isAuthor
	 */
	public int search(String categoryIDs, String keyword, String orderBy, String filterParam, int sortType, boolean isAuthor)
	{
		KasLog.info(TAG, "SearchVideoManager:[search]");
		// All query parameters are stored so that nextPage and refresh2 can repeat the search
		// without the caller passing them again.
		this.categoryIds = categoryIDs;
		this.orderBy = orderBy;
		this.filterParam = filterParam;
		this.sortType = sortType;
		requestId = searchCounter++;
		KasLog.info(TAG, "+++++++++++++++++++++++++++++++++++++");
		KasLog.info(TAG, "miSearchId is :" + requestId);
		apiType = API_TYPE.TYPE_SEARCH;
		// 清空之前的数据
		nodeCount = 0; 
		indexMap.clear();
		// 先开始 start
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_SEARCHPAGE_START_SEARCH, 0, 0, null));
		// The converted keyword is stored and reused by nextPage, refresh2 and query.
		encodedKeyword = KasUtil.convertKeyword(keyword);
		KasLog.info(TAG, "SearchManager cids = " + this.categoryIds);
		SNSManager.getInstance().search2(encodedKeyword, requestId, isAuthor, false, categoryIds, orderBy, filterParam, sortType);
		return 0;
	}
	
	/** A keyword search that is not a search by author. */
	public int search(String categoryIDs, String keyword, String orderBy, String filterParam, int sortType)
	{
		// Delegates with isAuthor set to false.
		return search(categoryIDs, keyword, orderBy, filterParam, sortType, false);
	}
	
	/**
	 * 从网络上获取某一级id的视频列表
	 * @param categoryIDs 一级id,用,分隔
	 * @param orderBy 排序可选项
	 * @param filterParam 条件可选项
	 */
	public int videoList(String categoryIDs, String orderBy, String filterParam)
	{
		KasLog.info(TAG, "SearchVideoManager:[videoList]");
		this.categoryIds = categoryIDs;
		this.orderBy = orderBy;
		this.filterParam = filterParam;
		this.sortType = 0;
		// Clearing encodedKeyword below means query passes a null keyword once a video list is
		// active.
		requestId = searchCounter++;
		KasLog.info(TAG, "miSearchId is :" + requestId);
		apiType  = API_TYPE.TYPE_VIDEO_LIST;
		// 清空之前的数据
		nodeCount = 0; 	
		indexMap.clear();
		// 先开始 start
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_VIDEOLIST_NEW_START, 0, 0, null));
		encodedKeyword = null;   
		KasLog.debug(TAG, "SearchManager cids = " + this.categoryIds);
		// The two flags differ by call: (false, false) here, (false, true) in nextPage and (true,
		// false) in refresh2.
		SNSManager.getInstance().videoList2(requestId, false, false, categoryIds, orderBy, filterParam);
		return 0;
	}

	
	/**
	 * 获取视频列表的filter列表
	 * @param categoryID 一级id或二级id
	 */
	public int getFilterList(String categoryID)
	{
		// send msg
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GET_FILTER_LIST_START, 0, 0, null));
		// Only sends a start message and the request; requestId and the held list are left
		// untouched.
		SNSManager.getInstance().categoryFilterList2(categoryID);
		return 0;
	}
	/**
	 * 从DB中查询搜索列表
	 */
	@Override
	public void query()
	{
		KasLog.info(TAG, "SearchVideoManager:[query]");
		nodeCount = 0;
		indexMap.clear();
		// Reloads from the database under the current requestId and keyword, so callbacks pass the
		// filter in onPlayStateChanged.
		instance.database.queryNodes(requestId, encodedKeyword, 0);
	}
	
	/**
	 * 从DB中查询视频列表
	 */
	public void queryVideoList(String categoryIDs, String orderBy, String filterParam)
	{
		KasLog.info(TAG, "SearchVideoManager:[query]");
		
		nodeCount = 0;
		indexMap.clear();
		this.categoryIds = categoryIDs;
		this.orderBy = orderBy;
		this.filterParam = filterParam;
		this.sortType = 0;
		// Reads the database only and sends no START message; the table name is built from the
		// same parameters with a null keyword and sort type 0.
		requestId = searchCounter++;
		KasLog.info(TAG, "miSearchId is :" + requestId);
		apiType  = API_TYPE.TYPE_VIDEO_LIST;
		// 清空之前的数据
		nodeCount = 0; 
		indexMap.clear();
		// 先进行DB look up
		String tableName = DBManager_OnlineSearch.buildTableName(null, categoryIDs, orderBy, filterParam, 0);
		database.setTableName(tableName);
		instance.database.queryNodes(requestId, null, 0);
	}
	
	/**
	 * 取当前Category下一批(拉)
	 * @return int
	 */
	public int nextPage(){
		KasLog.info(TAG, "SearchVideoManager:[nextPage]");
		// The list is kept and new nodes are appended; a new id is taken even when apiType is
		// neither mode and no request is sent.
		requestId = searchCounter++;
		KasLog.info(TAG, "-----------------------------------------");
		KasLog.info(TAG, "miSearchId is :" + requestId);
		
		// Only TYPE_SEARCH and TYPE_VIDEO_LIST send a request; any other apiType skips both
		// branches.
		if(apiType == API_TYPE.TYPE_SEARCH)
		{
			// send msg
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_SEARCHPAGE_START_SEARCH, getCount2(), 0, null));
			SNSManager.getInstance().search2(encodedKeyword, requestId, false, true, categoryIds, orderBy, filterParam, sortType);
		}else if(apiType == API_TYPE.TYPE_VIDEO_LIST)
		{
			// send msg
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_VIDEOLIST_NEW_START, getCount2(), 0, null));
			SNSManager.getInstance().videoList2(requestId, false, true, categoryIds, orderBy, filterParam);
		}
		return 0;
	}
	
	/**
	 * 刷新当前第一个Category(拉)
	 * @return int
	 */
	@Override
	public int refresh2(int iCount){
		KasLog.info(TAG, "SearchVideoManager:[refresh]");
		nodeCount = 0;
		indexMap.clear();
		requestId = searchCounter++;
		// The list is cleared before the request, and the START message type differs by mode:
		// SEARCHPAGE_START_REFLASH for search, VIDEOLIST_NEW_START for a video list.
		if(apiType == API_TYPE.TYPE_SEARCH)
		{
			// send msg
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_SEARCHPAGE_START_REFLASH, 0, 0, null));
			SNSManager.getInstance().search2(encodedKeyword, requestId, true, false, categoryIds, orderBy, filterParam, sortType);
		}else if(apiType == API_TYPE.TYPE_VIDEO_LIST)
		{
			// send msg
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_VIDEOLIST_NEW_START, 0, 0, null));
			SNSManager.getInstance().videoList2(requestId, true, false, categoryIds, orderBy, filterParam);
		}
		return 0;
	}
	
	/**
	 * 搜索结果回调：未完成时记录节点，完成时按表名区分搜索或视频列表并发送完成消息
	 */
	@Override
	public void onPlayStateChanged(int param1, int nodeId, boolean isCompleted) {
		KasLog.info(TAG, "SearchVideoManager:[onSearched]");
		// Callbacks for any id other than the latest request are ignored, so an older search
		// cannot add nodes to a newer list.
		if(param1 != requestId)
			return;
		completedSearchId = param1;
		int totalNum = 0;
		if(isCompleted == false)
		{
			Integer key = nodeCount++;
			KasLog.info(TAG, "SearchVideoManager:[onSearched] key :" + nodeCount + "nodeid :" + nodeId);
			indexMap.put(key, nodeId);
		}
		else
		{
			// This default is sent when the table name is null, with totalNum left at 0.
			IMsg.TYPE type = IMsg.TYPE.TYPE_SEARCHPAGE_SEARCH_COMPLETED;
			String tableName = database.getTableName();
			if(tableName != null)
			{
				// A name starting with "table_search_key_" marks a keyword search; any other name
				// is treated as a video list.
				if(tableName.startsWith("table_search_key_"))
				{
					apiType = API_TYPE.TYPE_SEARCH;
					type = IMsg.TYPE.TYPE_SEARCHPAGE_SEARCH_COMPLETED;
					// The total comes from the first node's totalNum, the list's total that the store
					// keeps on every row. The video-list path leaves totalNum at 0.
					totalNum = this.getNode(0).totalNum;
				}else
				{
					apiType = API_TYPE.TYPE_VIDEO_LIST;
					// When no ordering was chosen, later video-list pages and refreshes are requested with this one.
					if (orderBy == null)
						orderBy = "updated";
					type = IMsg.TYPE.TYPE_VIDEOLIST_NEW_COMPLETE;
				}
			}
			// The message carries the held node count as its first number and totalNum as its
			// second.
			MsgManager.getInstance().sendMessage(new Msg(type, getCount2(), totalNum, null));
		}
	}
	
	/**
	 * 获取VideoNode对象
	 * @param position int
	 * @return VideoNode对象
	 */
	@Override
	public VideoNode getNode(int position)
	{
		return super.getNode(position);
	}
	
	/**
	 * 获取视频对象个数
	 * @return int
	 */
	@Override
	public int getCount2()
	{
		// Counts positions recorded since the last reset, so it can differ from the rows held in
		// the database.
		return indexMap.size();
	}
	
}
