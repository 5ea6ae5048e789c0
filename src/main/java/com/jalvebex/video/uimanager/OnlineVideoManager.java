/*
 * Keeps the node list for online category browsing, tracking the current first-level category,
 * second-level category and its parameter between calls. Each load, next-page or refresh call
 * stamps a new requestId from a class-wide counter, sends a START message, then asks SNSManager
 * for items. onPlayStateChanged records each reported nodeId under the next list position and
 * sends a completion message at the end, ignoring callbacks for any older requestId. getNode and
 * getCount2 then read the positions that indexMap holds.
 */
package com.jalvebex.video.uimanager;

import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_OnlineVideo;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.utils.KasLog;

/**
 * 处理在线视频数据
 */
public class OnlineVideoManager extends BaseVideoManager {
	private final static String TAG = KasLog.identity("OnlineVideoManager");
	/**
	 * Static counter shared by the whole class and advanced once per new request, so each request
	 * gets a larger id than the one before it.
	 */
	private static int requestCounter = 0;
	private static OnlineVideoManager instance = null;
	/**
	 * Set by the first-level loaders and reused by nextPage, nextPageSubCategory, refresh2,
	 * refreshSubCategory and query, so one of the loaders must run before those calls.
	 */
	private String categoryId = null;
	private String subCategoryId = null;
	private String subCategoryParam = null;

	protected OnlineVideoManager() {
		super();
	}

	/**
	 * The first call builds the single instance, binds it to the DBManager_OnlineVideo singleton
	 * and keeps the table name that registerManager returns; later calls return that same object.
	 */
	public static OnlineVideoManager getInstance() {
		if (instance == null) {
			instance = new OnlineVideoManager();
			instance.database = DBManager_OnlineVideo.getInstance();
			instance.tableName = instance.database.registerManager(instance);
		}
		return instance;
	}

	/**
	 * 获取一级分类内数据
	 * @param cid 一级分类ID
	 * @param iCount
	 * @return 0
	 */
	public int categoryItems(String cid, int iCount) {
		KasLog.info(TAG, "OnlineVideoManager:[categoryItems]");
		KasLog.error(TAG, "+++++++++++++++++++++++++++++++++++++");
		KasLog.error(TAG, "cid is :" + cid);
		// The new id makes onPlayStateChanged drop callbacks still arriving for an earlier
		// request; clearing the list below makes the first new node land at position 0.
		requestId = requestCounter++;
		// 清空之前的数据
		nodeCount = 0;
		indexMap.clear();
		// 先开始 start
		MsgManager.getInstance().sendMessage(
				new Msg(IMsg.TYPE.TYPE_START_SEARCH_ONLINE, 0, 0, null));
		// The category is stored before the request is made, so the paging and refresh calls that
		// follow reuse it.
		categoryId = cid;
		// 请求数据
		SNSManager.getInstance().categoryItems2(categoryId, requestId, false,
				false, null);
		return 0;
	}

	/**
	 * 获取二级分类内数据
	 * 
	 * @param cid
	 *            一级分类ID
	 * @param subcid
	 *            二级分类ID
	 * @param hasSub
	 *            二级分类是否含有
	 * @param subCategoryParam
	 * @param bNext
	 * @return 0
	 */
	public int categoryItemsWithSub(String cid, String subcid, boolean hasSub,
			String subCategoryParam, boolean bNext) {
		KasLog.info(TAG, "OnlineVideoManager:[categoryItems]");
		KasLog.debug(TAG, "+++++++++++++++++++++++++++++++++++++");
		KasLog.debug(TAG, "cid is :" + cid);
		KasLog.debug(TAG, "subcid is :" + subcid);
		requestId = requestCounter++;
		// 清空之前的数据
		nodeCount = 0;
		indexMap.clear();
		// 先开始 start
		MsgManager.getInstance().sendMessage(
				new Msg(IMsg.TYPE.TYPE_START_SEARCH_ONLINE, 0, 0, null));
		categoryId = cid;
		this.subCategoryId = subcid;
		this.subCategoryParam = subCategoryParam;
		// 请求数据
		SNSManager.getInstance().subCategoryItems2(categoryId, requestId,
				false, false, null, subCategoryId, hasSub, subCategoryParam,
				bNext);
		return 0;
	}

	/**
	 * 获取二级分类内数据(New)
	 * 
	 * @param cid
	 *            一级分类ID
	 * @param subcid
	 *            二级分类ID
	 * @param next
	 */
	public void newCategoryItems(String cid, String subcid, boolean next) {
		// The list is cleared and the start message is sent, as in the other loaders; the
		// breakpoint passed is null, while refreshNewSubCategory passes "0" and
		// nextPageNewSubCategory passes the stored one.
		requestId = requestCounter++;
		// 清空之前的数据
		nodeCount = 0;
		indexMap.clear();
		// 先开始 start
		MsgManager.getInstance().sendMessage(
				new Msg(IMsg.TYPE.TYPE_NEWCATEGORYITEM_START, 0, 0, null));
		categoryId = cid;
		subCategoryId = subcid;
		SNSManager.getInstance().newSubCategoryItems2(cid, subcid, null, false,
				false, next);
	}

	/**
	 * 从DB中查询数据
	 */
	@Override
	public void query() {
		KasLog.info(TAG, "OnlineVideoManager:[query]");
		// Reloads from the database under the current requestId, which is the id
		// onPlayStateChanged compares callbacks against.
		nodeCount = 0;
		indexMap.clear();
		((DBManager_OnlineVideo) database).queryNodes(requestId, categoryId,
				0);
	}

	/**
	 * 取当前Category当前下一批(拉)
	 * 
	 * @return 0
	 */
	public int nextPage() {
		KasLog.info(TAG, "OnlineVideoManager:[nextPage]");
		// The list is not cleared here, so new nodes are appended after the ones already held, and
		// the START message carries the current count: with 20 nodes loaded, the next node goes to
		// position 20.
		requestId = requestCounter++;
		// send msg
		MsgManager.getInstance().sendMessage(
				new Msg(IMsg.TYPE.TYPE_START_SEARCH_ONLINE, getCount2(), 0, null));
		SNSManager.getInstance().categoryItems2(categoryId, requestId, false,
				true, null);
		return 0;
	}

	/**
	 * 取当前Category下一批(拉) 有二级分类
	 * 
	 * @return 0
	 */
	public int nextPageSubCategory(String subcid, String subtype) {
		KasLog.info(TAG, "OnlineVideoManager:[nextPageSubCategory]");
		requestId = requestCounter++;
		this.subCategoryId = subcid;
		this.subCategoryParam = subtype;
		// send msg
		MsgManager.getInstance().sendMessage(
				new Msg(IMsg.TYPE.TYPE_START_SEARCH_ONLINE, getCount2(), 0, null));
		SNSManager.getInstance().subCategoryItems2(categoryId, requestId,
				false, true, null, subCategoryId, false, subCategoryParam,
				false);
		return 0;
	}

	/**
	 * 取下一批(New)
	 * 
	 * @param cid
	 * @param subcid
	 */
	public void nextPageNewSubCategory(String cid, String subcid) {
		KasLog.info(TAG, "OnlineVideoManager:[nextPageNewSubCategory]");
		requestId = requestCounter++;
		this.subCategoryId = subcid;
		this.categoryId = cid;
		MsgManager.getInstance().sendMessage(
				new Msg(IMsg.TYPE.TYPE_NEWCATEGORYITEM_START, getCount2(), 0, null));
		// The database's last breakpoint tells the server where the next batch of the new-style
		// subcategory list begins.
		String breakpoint = ((DBManager_OnlineVideo) database)
				.getLastBreakpoint();
		KasLog.debug(TAG, "nextpage breakpoint = " + breakpoint);
		SNSManager.getInstance().newSubCategoryItems2(cid, subcid, breakpoint,
				false, true, false);
	}

	/**
	 * 刷新当前第一个Category(拉)
	 * 
	 * @return int
	 */
	@Override
	public int refresh2(int iCount) {
		KasLog.info(TAG, "OnlineVideoManager:[refresh]");
		KasLog.error(TAG, "mCID:" + categoryId);
		nodeCount = 0;
		indexMap.clear();
		requestId = requestCounter++;
		// send msg
		MsgManager.getInstance().sendMessage(
				new Msg(IMsg.TYPE.TYPE_START_SEARCH_ONLINE, 0, 0, null));
		// Unlike nextPage, the list is emptied first and the third flag is true, so the result
		// replaces the current list.
		SNSManager.getInstance().categoryItems2(categoryId, requestId, true,
				false, null);
		return 0;
	}

	/**
	 * 刷新当前第一个Category(有二级分类)
	 * 
	 * @return 0
	 */
	public int refreshSubCategory(String subcid, String subtype, boolean isRefresh) {
		KasLog.info(TAG, "OnlineVideoManager:[refresh]");
		nodeCount = 0;
		indexMap.clear();
		requestId = requestCounter++;
		this.subCategoryId = subcid;
		this.subCategoryParam = subtype;
		// send msg
		MsgManager.getInstance().sendMessage(
				new Msg(IMsg.TYPE.TYPE_START_SEARCH_ONLINE, 0, 0, null));
		// isRefresh is passed as the last argument, the slot that categoryItemsWithSub fills with
		// bNext.
		SNSManager.getInstance().subCategoryItems2(categoryId, requestId,
				true, false, null, subCategoryId, false, subCategoryParam,
				isRefresh);
		return 0;
	}

	/**
	 * 刷新当前第一个
	 * 
	 * @param cid
	 * @param subcid
	 */
	public void refreshNewSubCategory(String cid, String subcid) {
		KasLog.info(TAG, "OnlineVideoManager:[refreshNewSubCategory]");
		nodeCount = 0;
		indexMap.clear();
		requestId = requestCounter++;
		this.subCategoryId = subcid;
		this.categoryId = cid;
		MsgManager.getInstance().sendMessage(
				new Msg(IMsg.TYPE.TYPE_NEWCATEGORYITEM_START, 0, 0, null));
		// The fixed breakpoint "0" asks for the list from its beginning instead of continuing from
		// a stored breakpoint.
		SNSManager.getInstance().newSubCategoryItems2(categoryId, subCategoryId,
				"0", true, false, false);
	}

	/**
	 * 搜索结果回调：未完成时记录节点，完成时发送完成消息
	 */
	@Override
	public void onPlayStateChanged(int param1, int nodeId, boolean isCompleted) {
		KasLog.info(TAG, "OnlineVideoManager:[onSearched]");
		// Callbacks carrying any id other than the latest requestId come from a superseded request
		// and leave the list unchanged.
		if (param1 != requestId)
			return;

		if (isCompleted == false) {
			// Each node reported before completion takes the next position: nodeIds 41, 7 and 19
			// in that order give {0→41, 1→7, 2→19}, so getCount2 returns 3.
			Integer key = nodeCount++;
			indexMap.put(key, nodeId);
		} else {
			String tableName = database.getTableName();
			if (tableName != null) {
				// The completion type follows the database's current table name: a name starting
				// with "newcategoryitem_" sends NEWCATEGORYITEM_COMPLETE and any other sends
				// SEARCH_ONLINE_COMPLETED; when the name is null, no completion message is sent.
				if (tableName.startsWith("newcategoryitem_")) {
					IMsg.TYPE type = IMsg.TYPE.TYPE_NEWCATEGORYITEM_COMPLETE;
					MsgManager.getInstance().sendMessage(
							new Msg(type, getCount2(), 0, null));
				} else {
					IMsg.TYPE type = IMsg.TYPE.TYPE_SEARCH_ONLINE_COMPLETED;
					MsgManager.getInstance().sendMessage(
							new Msg(type, getCount2(), 0, null));
				}
			}
		}
	}

	@Override
	public VideoNode getNode(int position) {
		return super.getNode(position);
	}

	/**
	 * 获取所有节点个数
	 * 
	 * @return int
	 */
	@Override
	public int getCount2() {
		// Counts the positions recorded since the last reset, not the rows stored in the database.
		return indexMap.size();
	}
}
