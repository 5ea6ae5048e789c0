/*
 * Keeps one shared ChannelManager that loads several kinds of channel list through SNSManager into
 * the channel database: own channels, subscribed channels, billboards, keyword search and category
 * channel lists. Most loads take a new requestId from requestCounter and post a START message, and
 * first-page loads also clear the position map. onPlayStateChanged accepts only callbacks whose id
 * equals the current requestId, so rows from a superseded load are dropped. At the end of a load,
 * the prefix of the database's table name decides which COMPLETE message goes out. Next-page loads
 * keep the map and send a breakpoint read from the database, and category channel lists are
 * fetched on a new thread into a table chosen before the request starts.
 */
package com.jalvebex.video.uimanager;

import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_Channel;
import com.jalvebex.video.datastruct.ChannelItem;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sns.SNSConstants;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.sns.SNSOperator;
import com.jalvebex.video.sns.SNS_Channel;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

/**
 * @ClassName ChannelManager
 * @Description 频道、排行榜及频道搜索的管理类
 */
public class ChannelManager extends BaseVideoManager {
	/**
	 * Separate from the base class's requestSeed; each new load takes its next value as requestId.
	 */
	private static int requestCounter = 0;

	private static ChannelManager instance = null;

	private String listId = null;

	private String listName = null;

	private String myChannelId = null;

	/**
	 * Source of the last subscription load; loadNextSubscribePage and the subscription refresh
	 * page from it.
	 */
	private String subscribeChannelId = null;

	/**
	 * Search state from searchChannel, reused by loadSearchItems and getSearchTableName.
	 */
	private String searchSource = null;

	private String searchType = null;

	private String searchKeyword = null;

	private String billboardId = null;

	/**
	 * Last billboard service, sub name and catalog, set by the billboard loads.
	 */
	private String billboardCategory = null;

	private String billboardType = null;

	protected ChannelManager() {
		super();
	}

	public static ChannelManager getInstance() {
		if (null == instance) {
			instance = new ChannelManager();
			instance.database = DBManager_Channel.getInstance();
			instance.tableName = instance.database.registerCallback(instance);
		}
		return instance;
	}

	public void loadMyChannel(String source, boolean isfirst) {
		KasLog.info("ChannelManager", "myChannel");
		// A new id makes any rows still arriving for earlier loads fail the check in
		// onPlayStateChanged.
		requestId = requestCounter++;
		nodeCount = 0;
		indexMap.clear();
		MsgManager.getInstance().sendMessage(
				new Msg(IMsg.TYPE.TYPE_MYCHANNEL_START, 0, 0, null));
		myChannelId = source;
		SNSManager.getInstance().myChannel2("0", source, isfirst, false, "0");
	}

	public void subscribeChannel(String source, boolean isfirst) {
		KasLog.info("ChannelManager", "subscribeChannel");
		requestId = requestCounter++;
		nodeCount = 0;
		indexMap.clear();
		MsgManager.getInstance().sendMessage(
				new Msg(IMsg.TYPE.TYPE_SUBSCRIBECHANNEL_START, 0, 0, null));
		subscribeChannelId = source;
		SNSManager.getInstance().subscribeChannel2(source, "0", isfirst, false);
	}

	public void loadBillboard(String serviceId, String strSubName,
			String strCatalog, boolean isfirst, boolean bnext) {
		// isfirst and bnext pass straight through to getBillboard2, with no breakpoint.
		requestId = requestCounter++;
		nodeCount = 0;
		indexMap.clear();
		MsgManager.getInstance().sendMessage(
				new Msg(IMsg.TYPE.TYPE_GETBILLBOARD_START, 0, 0, null));
		SNSManager.getInstance().getBillboard2(serviceId, strSubName, strCatalog,
				isfirst, bnext, false, null, false);
	}

	@Override
	public void query() {
		KasLog.info("ChannelManager", "[query]");
		nodeCount = 0;
		indexMap.clear();
		((DBManager_Channel) database).query(requestId, listId, 0);
	}

	public int loadNextSubscribePage() {
		KasLog.info("ChannelManager", "[nextPageSubscribeChannel]");
		requestId = requestCounter++;
		// Keeps the map, so START reports the rows already held and new rows continue at
		// nodeCount; the database's last breakpoint is sent along with the first flag false and
		// the next flag true.
		MsgManager.getInstance().sendMessage(
				new Msg(IMsg.TYPE.TYPE_SUBSCRIBECHANNEL_START, this.getCount2(), 0,
						null));
		String strLastBreakPoint = ((DBManager_Channel) this.database)
				.getLastBreakpoint();
		KasLog.debug("ChannelManager", "nextpage breakpoint = "
				+ strLastBreakPoint);
		SNSManager.getInstance().subscribeChannel2(subscribeChannelId,
				strLastBreakPoint, false, true);
		return 0;
	}

	public void loadNextSubCategory(String serviceId, String strCatalog,
			String strSubName2) {
		KasLog.info("ChannelManager", "OnlineVideoManager:[nextPageNewSubCategory]");
		requestId = requestCounter++;
		billboardId = serviceId;
		billboardCategory = strCatalog;
		billboardType = strSubName2;
		MsgManager.getInstance().sendMessage(
				new Msg(IMsg.TYPE.TYPE_GETBILLBOARD_START, this.getCount2(), 3, false));
		// The breakpoint is read from DBManager_Channel.getInstance() rather than from the
		// database field.
		String strLastBreakPoint = ((DBManager_Channel) DBManager_Channel.getInstance())
				.getLastBreakpoint();
		KasLog.debug("ChannelManager", "nextpage breakpoint = "
				+ strLastBreakPoint);
		SNSManager.getInstance().getBillboard2(serviceId, strCatalog, strSubName2,
				false, false, false, strLastBreakPoint, true);
	}

	public void loadBillboardById(String serviceId) {
		// loadBillboardById, loadBillboardDetail and loadBillboardList keep the current requestId
		// and do not clear the map, so their rows are accepted only under the id of the previous
		// load.
		billboardId = serviceId;
		billboardCategory = null;
		billboardType = null;
		MsgManager.getInstance().sendMessage(
				new Msg(IMsg.TYPE.TYPE_GETBILLBOARD_START, 0, 1, null));
		SNSManager.getInstance().getBillboard2(serviceId, null, null, true, true,
				false, null, false);
	}

	public void loadBillboardDetail(String serviceId, String strSubName,
			String strCatalog) {
		billboardId = serviceId;
		billboardCategory = strSubName;
		billboardType = strCatalog;
		MsgManager.getInstance().sendMessage(
				new Msg(IMsg.TYPE.TYPE_GETBILLBOARD_START, 0, 2, null));
		SNSManager.getInstance().getBillboard2(serviceId, strSubName, strCatalog,
				false, true, false, null, false);
	}

	public void loadBillboardList(String serviceId, String strSubName,
			String strCatalog) {
		billboardId = serviceId;
		billboardCategory = strSubName;
		billboardType = strCatalog;
		MsgManager.getInstance().sendMessage(
				new Msg(IMsg.TYPE.TYPE_GETBILLBOARD_START, 0, 3, null));
		SNSManager.getInstance().getBillboard2(serviceId, strSubName, strCatalog,
				false, false, false, null, false);
	}

	public int refreshBillboard(String serviceId, String strSubName,
			String strCatalog) {
		KasLog.info("ChannelManager", "[refresh]");
		int err = 0;
		// Like loadBillboardList, but starts clean under a new id, marks START with true and sets
		// getBillboard2's sixth flag.
		nodeCount = 0;
		indexMap.clear();
		requestId = requestCounter++;
		billboardId = serviceId;
		billboardCategory = strSubName;
		billboardType = strCatalog;
		MsgManager.getInstance().sendMessage(
				new Msg(IMsg.TYPE.TYPE_GETBILLBOARD_START, 0, 3, true));
		SNSManager.getInstance().getBillboard2(serviceId, strSubName, strCatalog,
				false, false, true, null, false);
		return err;
	}

	public int refreshAllBillboards(String serviceId, String strSubName,
			String strCatalog) {
		KasLog.info("ChannelManager", "[refresh]");
		int err = 0;
		// Unlike refreshBillboard, the stored billboard fields are left unchanged, and START
		// carries level 0 and no object.
		nodeCount = 0;
		indexMap.clear();
		requestId = requestCounter++;
		MsgManager.getInstance().sendMessage(
				new Msg(IMsg.TYPE.TYPE_GETBILLBOARD_START, 0, 0, null));
		SNSManager.getInstance().getBillboard2(serviceId, strSubName, strCatalog,
				false, false, true, null, false);
		return err;
	}

	/**
	 * @Description 重新查询订阅频道
	 * @param serviceId
	 * @return
	 */
	public int refreshSubscribeChannel(String serviceId) {
		KasLog.info("ChannelManager", "refreshSubscribeChannel");
		int err = 0;
		requestId = requestCounter++;
		nodeCount = 0;
		indexMap.clear();
		MsgManager.getInstance().sendMessage(
				new Msg(IMsg.TYPE.TYPE_SUBSCRIBECHANNEL_START, 0, 0, null));
		subscribeChannelId = serviceId;
		SNSManager.getInstance().subscribeChannel2(serviceId, "0", true, false);
		return err;
	}

	@Override
	public void onPlayStateChanged(int id, int rowid, boolean bEnd) {
		KasLog.info("ChannelManager", "[onSearched]");
		// Callbacks tagged with an older id are ignored entirely, including their end signal.
		if (id == requestId) {
			// 回调数据库，本manager只有目标值=返回值才回调
			if (!bEnd) {
				indexMap.put(nodeCount++, rowid);
			} else {
				// A null table name sends nothing. Prefixes pick the message; any other table is
				// treated as channel items, whose total comes from the first stored item's
				// miTotalCount (0 if there is none), and the message becomes the search variant
				// when the table equals the current search table.
				String table = database.getTableName();
				if (null != table) {
					if (table.startsWith("mychannel_")) {
						IMsg.TYPE tp = IMsg.TYPE.TYPE_MYCHANNEL_COMPLETE;
						MsgManager.getInstance().sendMessage(
								new Msg(tp, getCount2(), 0, null));
					} else if (table.startsWith("subscribechannel_")) {
						IMsg.TYPE tp = IMsg.TYPE.TYPE_SUBSCRIBECHANNEL_COMPLETE;
						MsgManager.getInstance().sendMessage(
								new Msg(tp, getCount2(), 0, null));
					} else if (table.startsWith("billboard_")) {
						IMsg.TYPE tp = IMsg.TYPE.TYPE_GETBILLBOARD_COMPLETE;
						MsgManager.getInstance().sendMessage(
								new Msg(tp, getCount2(), 0, null));
					} else {
						ChannelItem node = ((DBManager_Channel) database)
								.getItemAt(0);
						int totalCount = 0;
						if (null != node) {
							totalCount = node.miTotalCount;
						}
						IMsg.TYPE tp = IMsg.TYPE.TYPE_CHANNELITEM_COMPLETE;
						String searchtable = getSearchTableName();
						if (null != searchtable && table.equals(searchtable)) {
							tp = IMsg.TYPE.TYPE_CHANNELITEM_SEARCH_COMPLETE;
						}
						MsgManager.getInstance().sendMessage(
								new Msg(tp, getCount2(), 0, totalCount));
					}
				}
			}
		}
	}

	@Override
	public int getCount2() {
		return indexMap.size();
	}

	/**
	 * @Description search
	 * @param serviceId
	 * @param keyword
	 * @param strCatalog
	 * @param isfirst
	 * @return
	 */
	public int searchChannel(String serviceId, String keyword,
			String strCatalog, boolean isfirst) {
		KasLog.info("ChannelManager", "search");
		requestId = requestCounter++;
		nodeCount = 0;
		indexMap.clear();
		MsgManager.getInstance().sendMessage(
				new Msg(IMsg.TYPE.TYPE_CHANNELITEM_SEARCH_START, 0, 0, null));
		searchType = strCatalog;
		searchSource = serviceId;
		// The keyword is normalized once, and that form is both sent and used later for the search
		// table name.
		searchKeyword = KasUtil.normalizeKeyword(keyword);
		SNSManager.getInstance().searchChannel(serviceId, searchKeyword,
				strCatalog, false, isfirst);
		return 0;
	}

	private String getSearchTableName() {
		String strTableName = null;
		// Gives null when the keyword is missing or only blanks. Example: type "movie" with a hash
		// of -123 gives key "movie_123", and without a type the key is "123". Math.abs leaves
		// Integer.MIN_VALUE negative, so that hash keeps its minus sign.
		if (null != searchKeyword && searchKeyword.trim().length() > 0) {
			String strSearch = searchKeyword;
			if (null != searchType) {
				strSearch = searchType
						+ "_"
						+ Integer
								.toString(Math.abs(strSearch.hashCode()));
			} else {
				strSearch = Integer
						.toString(Math.abs(strSearch.hashCode()));
			}
			strTableName = DBManager_Channel.channelItemTableName(
					searchSource, strSearch);
		}
		KasLog.debug("ChannelManager", "getSearchTableName = " + strTableName);
		return strTableName;
	}

	public int loadSearchItems() {
		// Fetches the next search page from the stored state; the map is kept, and START reports
		// the rows held, using CHANNELITEM_START rather than the search variant.
		requestId = requestCounter++;
		MsgManager.getInstance().sendMessage(
				new Msg(IMsg.TYPE.TYPE_CHANNELITEM_START, this.getCount2(), 0, null));
		SNSManager.getInstance().searchChannel(searchSource, searchKeyword,
				searchType, true, false);
		return 0;
	}

	/**
	 * The billboard screen's loads: the top category list (type 1), a category's sub categories
	 * (type 2), then a sub category's channel items (type 3) with its next pages and refresh.
	 */
	public void loadBillboard(String serviceId) {
		loadBillboardById(serviceId);
	}

	public void loadCategory(String serviceId, String strSubName, String strCatalog) {
		loadBillboardDetail(serviceId, strSubName, strCatalog);
	}

	public void loadSubCategory(String serviceId, String strSubName, String strCatalog) {
		loadBillboardList(serviceId, strSubName, strCatalog);
	}

	public void loadMoreItems(String serviceId, String strCatalog, String strSubName2) {
		loadNextSubCategory(serviceId, strCatalog, strSubName2);
	}

	public int refresh(String serviceId, String strSubName, String strCatalog) {
		return refreshBillboard(serviceId, strSubName, strCatalog);
	}

	/**
	 * The channel list of a category and sub category (the all-channels screen). With the cache
	 * allowed and rows already stored, they are announced at once; otherwise page 1 is fetched.
	 */
	public void requestChannels(String category, String subCategory, boolean useCache) {
		requestId = requestCounter++;
		nodeCount = 0;
		indexMap.clear();
		String table = DBManager_Channel.getSubCategoryTable(category, subCategory);
		MsgManager.getInstance().sendMessage(
				new Msg(IMsg.TYPE.TYPE_CHANNELITEM_START, 0, 0, null));
		DBManager_Channel db = (DBManager_Channel) database;
		// The cache path does not fill indexMap: the table is made current, and DB_READY carries
		// db.getCount().
		if (useCache && db.hasTable(table) && db.countRows(table) > 0) {
			db.setCurrentTable(table);
			MsgManager.getInstance().sendMessage(
					new Msg(IMsg.TYPE.TYPE_CHANNELITEM_DB_READY, db.getCount(), 0, null));
		} else {
			fetchChannels(category, subCategory, 1);
		}
	}

	/** The page after the rows stored for the category and sub category (20 a page). */
	public void requestNextPage(String category, String subCategory) {
		requestId = requestCounter++;
		MsgManager.getInstance().sendMessage(
				new Msg(IMsg.TYPE.TYPE_CHANNELITEM_START, getCount2(), 0, null));
		String table = DBManager_Channel.getSubCategoryTable(category, subCategory);
		DBManager_Channel db = (DBManager_Channel) database;
		int stored = db.hasTable(table) ? db.countRows(table) : 0;
		// The page number is the stored rows divided by 20 with integer division, plus 1: 45 rows
		// give 2 + 1 = page 3, and 0 rows or no table give page 1.
		fetchChannels(category, subCategory, stored / KasUtil.s2i("20") + 1);
	}

	/** Drops the stored rows and fetches page 1 again. */
	public void requestRefresh(String category, String subCategory) {
		// Only the in-memory map is cleared here; START carries true, as in refreshBillboard.
		requestId = requestCounter++;
		nodeCount = 0;
		indexMap.clear();
		MsgManager.getInstance().sendMessage(
				new Msg(IMsg.TYPE.TYPE_CHANNELITEM_START, 0, 0, true));
		fetchChannels(category, subCategory, 1);
	}

	/** A channel list request, answered as CHANNELITEM_DB_READY into the category's table. */
	private void fetchChannels(String category, String subCategory, int page) {
		// searchChannel is given category, null, subCategory and page, and cacheName and cacheKey
		// carry the category pair.
		final SNSOperator op = SNS_Channel.searchChannel(category, null, subCategory, page);
		op.setOptType(SNSConstants.OPT_TYPE.CHANNELITEMLIST);
		op.cacheName = category;
		op.cacheKey = subCategory;
		// the answer is stored in this table, which the list then reads
		((DBManager_Channel) database).setCurrentTable(DBManager_Channel.getSubCategoryTable(category, subCategory));
		// The request runs on a new thread so the caller returns at once; the current table was
		// already set above, before the thread starts.
		new Thread(new Runnable() {
			public void run() {
				SNSManager.getInstance().processRequest(op);
			}
		}).start();
	}
}
