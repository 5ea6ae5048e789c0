/*
 * Client for the app server's social and video services. Most public request methods first look
 * for a cached table through a DBManager_* singleton. On a hit they replay the cached rows with a
 * *_DB_READY message on MsgManager; on a miss they build an SNSOperator and queue it as an
 * SNSRunnable on a five-thread pool. processRequest handles one operator's exchange: it drops
 * stale paged requests, sends the request through one shared Apache HttpClient, passes a 200 reply
 * to parseResponse for routing by operator type, and hands every other outcome to handleError,
 * which posts a completion message with an error code. getInstance must run first, because it
 * starts the pool, fills the server address fields and starts an asynchronous wipe of all cached
 * tables. The inbox, friend list and video state requests skip the pool and run on their own
 * threads through openGet, reporting on AppEngine.msgPump.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.database.DBManager_Album;
import com.jalvebex.video.database.DBManager_AlbumVideo;
import com.jalvebex.video.database.DBManager_Channel;
import com.jalvebex.video.database.DBManager_Comment;
import com.jalvebex.video.database.DBManager_Dynamic;
import com.jalvebex.video.database.DBManager_Friend;
import com.jalvebex.video.database.DBManager_Home;
import com.jalvebex.video.database.DBManager_HotKeywordList;
import com.jalvebex.video.database.DBManager_Notify;
import com.jalvebex.video.database.DBManager_OnlineFilter;
import com.jalvebex.video.database.DBManager_OnlineSearch;
import com.jalvebex.video.database.DBManager_OnlineVideo;
import com.jalvebex.video.database.DBManager_Recommend;
import com.jalvebex.video.database.DBManager_Shot;
import com.jalvebex.video.database.DBManager_ShowGirl;
import com.jalvebex.video.database.DBManager_Subject;
import com.jalvebex.video.database.DBManager_Topic;
import com.jalvebex.video.database.DBManager_UserProfile;
import com.jalvebex.video.datastruct.ChannelItem;
import com.jalvebex.video.datastruct.MainBillboardFlow;
import com.jalvebex.video.datastruct.WatchingNotify;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.uimanager.AlbumManager;
import com.jalvebex.video.uimanager.AlbumVideoManager;
import com.jalvebex.video.uimanager.CommentManager;
import com.jalvebex.video.uimanager.ProfileListManager;
import com.jalvebex.video.uimanager.OnlineVideoManager;
import com.jalvebex.video.uimanager.RecommendManager;
import com.jalvebex.video.uimanager.SearchVideoManager;
import com.jalvebex.video.uimanager.ShowGirlManager;
import com.jalvebex.video.uimanager.SubjectManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Singleton reached through getInstance(). Most int-returning request methods return 0 on every
 * path, so callers learn the outcome only from the messages posted later, either on MsgManager or,
 * for the engine requests near the end, on AppEngine.msgPump.
 */
public class SNSManager
{
	
    /**
     * Session token, set by setToken and nulled by clearToken. getToken substitutes a fixed
     * default when it is null. CacheSearchNode copies the field when it is built, so a later token
     * change does not reach nodes that already exist.
     */
    private String userToken;
    
    /**
     * Pool of five workers that runs every queued SNSRunnable. It is null before init3 and after
     * uninit2, and submit discards requests while it is null, without any message to the caller.
     */
    private ExecutorService executor = null;
    /**
     * Monitor for the table wipes that have no dedicated KasGlobalDef lock. The other wipes lock a
     * KasGlobalDef monitor instead, so they do not exclude these.
     */
    private Object dbLock = new Object();
    private static SNSManager instance;
    /**
     * One HttpClient shared by all workers. It is built on a ThreadSafeClientConnManager so
     * concurrent executes can share its connections, and processRequest builds a new one only when
     * this field is null.
     */
    private static HttpClient httpClient = null;
    
    protected SNSManager()
    {
		// Does no setup of its own. getInstance calls init3 right after construction, and until
		// init3 runs there is no executor, so submit drops every request.
		KasLog.info(logTag, "SNSManager constructor!");
    }
    
    public static SNSManager getInstance()
	{
		// Lazy creation on the first call. init3 starts the pool, sets the server addresses and
		// starts the table wipe, and only then is the shared HttpClient created. Later calls
		// return the same object until release sets it to null.
		if(instance == null)
		{
			instance = new SNSManager();
			instance.init3();
			
	        //get the only one httpClient
			httpClient = createHttpClient();
		}
		return instance;
	}
    
    /**
	 * clear SNSManager instance
	 */
	public static void release()
	{
		// uninit2 runs while the instance is still reachable, so its pool shutdown and callback
		// removal act on the live manager. The connection manager is shut down even when no
		// instance exists.
		if(instance != null)
		{
			instance.uninit2();
			instance = null;
		}
		
		// release any outstanding connections if they have been allocated
		shutdownClient(httpClient);
	}
	
    /**
     * The order matters. The executor must exist before anything is submitted, and initServerUrls
     * must fill the address fields before any request builder reads them. clearAllTables only
     * starts a thread, so init3 returns 0 while cached tables may still be emptying.
     */
    private int init3()
	{
    	KasLog.debug(logTag, "init() <-----");
		executor = Executors.newFixedThreadPool(5);
		initServerUrls();
		
		clearAllTables();
		KasLog.debug(logTag, "init() ----->");
		return 0;
	}
	
    /**
     * Set once by uninit2 and never cleared on this object. processRequest, parseResponse and
     * handleError all return early while it is set, so replies that arrive after release reach
     * neither the parsers nor the screens.
     */
    private boolean terminated = false;
	private int uninit2()
	{
		KasLog.info(logTag, "uninit() <-----");
		if(executor != null)
		{
			// shutdownNow interrupts running workers and discards queued SNSRunnables. The
			// terminated flag below then stops any worker that is already past the HTTP call from
			// parsing or reporting.
			executor.shutdownNow();
			executor = null;
		}
		terminated = true;
		// Unregisters the friend-answer relay so MsgManager no longer calls into this manager
		// after release.
		if (friendRelay != null)
			MsgManager.getInstance().removeCallback(friendRelay);
		// The wipe runs again on its own thread, so the tables are emptied after this method has
		// already returned.
		clearAllTables();
		System.gc();
		KasLog.info(logTag, "uninit() ----->");
		return 0;
	}
	
	private static final String logTag = KasLog.identity("SNSManager");
	public int clearToken()
	{
		// Only nulls the field. The next getToken call substitutes the default token, so requests
		// built afterwards are signed with that default rather than with no token.
		userToken = null;
		return 0;
	}
	
	/**
	 * Page id of the latest search2 call. processRequest compares each SEARCH operator's request
	 * id with it and drops the operator on a mismatch. stopSearch sets it to -1 to drop all of
	 * them.
	 */
	public int searchPage; //current page number
	/**
	 * Page id of the latest videoList2 call, compared in the same way against LIST operators in
	 * processRequest.
	 */
	public int listPage;
	/**
	 * initServerUrls overwrites keyword with the base service address. filterId, region and source
	 * are neither read nor written by this class; the parameters with the same names shadow them.
	 */
	public String keyword, filterId, region, source;

	/**
	 * Serves one page of search results. Filter, keyword, source, region and sort order together
	 * name the cache table. bClear empties the table and fetches page 1. bNextPage fetches the
	 * page after the cached rows. Otherwise cached rows are replayed, and only an empty table
	 * triggers a fetch. The page argument becomes the request id and searchPage, so a newer call
	 * makes processRequest drop older searches that are still queued.
	 */
	public int search2(String filterId, int page, boolean bClear, boolean bNextPage,
			String strKeyword,String source, String region,int sortOrder)
	{
		KasLog.info(logTag, "search() <-----");
		int nextPage = 1;
		int count = 0;
		boolean clear = true;
				
		// getCount is read right after loadTable, so the count below is of the table just loaded
		// and not of whichever table was loaded before.
		DBManager_OnlineSearch dbManager_Search=(DBManager_OnlineSearch) SearchVideoManager.getInstance().getDatabase();
		IMsg.TYPE message=IMsg.TYPE.TYPE_SEARCHPAGE_SEARCH_DB_READY;
		// CacheSearchNode.buildCacheKey computes the same name from the same five values and
		// stores it as searchKey, so the node built below carries this table's name.
		String tableName = DBManager_OnlineSearch.buildTableName(filterId, strKeyword, source,region,sortOrder);
		
		if( dbManager_Search.tableExists(tableName))
		{
			dbManager_Search.loadTable(tableName);
			count = dbManager_Search.getCount();
		}
		// bClear is tested first, so a refresh restarts at page 1 even when bNextPage is also set.
		if(bClear)
		{
			clear = true;
			if(count != 0)
			{
				dbManager_Search.clearTable(tableName);//清空表
			}
		}
		//下一页
		else if(bNextPage)
		{
			clear = true;
			if(count != 0)
			{
				// Page after the cached rows, taking KasUtil.s2i("50") as a 50-row page. 120
				// cached rows give 120/50+1 = 3 and 100 rows also give 3, so a full last page
				// moves on while a partial one is asked for again.
				nextPage = count/KasUtil.s2i("50")+1;
			}
			else
			{
				// With nothing cached nextPage stays 1, so the request still goes out, for the
				// first page.
				KasLog.error(logTag,"error, no csn found but nextpage");
			}
		}
		else
		{
			//如果没有缓存,那么就读取网络，否则就读取缓存
			if(count == 0)
			{
				clear = true;
			}
			else
			{
				// Cache hit: no network request is made, and the cached rows are announced through
				// the message below.
				clear = false;
			}
		}
		
		if(clear)
		{//创建一个node
			CacheSearchNode csn = new CacheSearchNode(strKeyword, filterId,source,region,sortOrder );
			// The CacheSearchNode constructor always sets pageCount to 1, so the computed page has
			// to be written here afterwards.
			csn.pageCount = nextPage;
			SNSOperator search = SNS_Search.createRequest8(csn);
			search.setRequestId(page);
			search.setCacheSearchNode(csn);
			// Set before submit, so that processRequest, which runs later on a worker, sees this
			// call's page id as the current one.
			this.searchPage = page;
			submit(new SNSRunnable(instance, search));
		}
		else//否则当然是从数据库读取数据了
		{
			dbManager_Search.loadTable(tableName);
			// Cached answer: arg1 is the row count and the payload is Integer 0. The same message
			// type is used whether or not a fetch happened earlier.
			MsgManager.getInstance().sendMessage(new Msg(message, count, 0, Integer.valueOf(0)));
		}
		KasLog.info(logTag, "search() ----->");
		return 0;
	}
	
	/**
	 * Same cache-or-fetch flow as search2, for a channel's video list. The table is named from the
	 * keyword, source and channel, with no filter and sort order 0. The request comes from
	 * SNS_List, and the page id goes to listPage for processRequest's stale check.
	 */
	public int videoList2(int page, boolean bClear, boolean bNextPage,
			String strKeyword, String inputsource, String channelId)
	{
		KasLog.info(logTag, "videoList() <-----");
		int nextPage = 1;
		int count = 0;
		boolean clear = true;
				
		DBManager_OnlineSearch dbManager_Search=(DBManager_OnlineSearch) SearchVideoManager.getInstance().getDatabase();
		// channelId is passed in the region position of buildTableName. The CacheSearchNode built
		// below also puts it in region, so both name the same table.
		String tableName = DBManager_OnlineSearch.buildTableName(null, strKeyword, inputsource,channelId,0);
		if( dbManager_Search.tableExists(tableName))
		{
			dbManager_Search.loadTable(tableName);
			count = dbManager_Search.getCount();
		}
		
		if(bClear)
		{
			clear = true;
			if(count != 0)
			{
				dbManager_Search.clearTable(tableName);//清空表
			}
		}
		//下一页
		else if(bNextPage)
		{
			clear = true;
			if(count != 0)
			{
				// Example: 70 cached rows give 70/50+1 = 2, so page 2 is fetched and holds rows 51
				// onward.
				nextPage = count/KasUtil.s2i("50")+1;
			}
			else
			{
				KasLog.error(logTag,"error, no csn found but nextpage");
			}
		}
		else
		{
			//如果没有缓存,那么就读取网络，否则就读取缓存
			if(count == 0)
			{
				clear = true;
			}
			else
			{
				clear = false;
			}
		}
		
		if(clear)
		{
			//创建一个node
			CacheSearchNode csn = new CacheSearchNode(strKeyword, null,inputsource,channelId, 0);
			csn.pageCount = nextPage;
			SNSOperator search = SNS_List.createListRequest(csn);
			search.setRequestId(page);
			search.setCacheSearchNode(csn);
			this.listPage = page;
			submit(new SNSRunnable(instance, search));
		}
		else//否则当然是从数据库读取数据了
		{
			IMsg.TYPE message=IMsg.TYPE.TYPE_VIDEOLIST_NEW_DB_READY;
			dbManager_Search.loadTable(tableName);
			// Cached replay of the channel list; arg1 is the row count and there is no payload.
			MsgManager.getInstance().sendMessage(new Msg(message, count, 0, null));
		}
		KasLog.info(logTag, "videoList() ----->");
		return 0;
	}
	/**
	 * filter的子过滤列表
	 * @param filterId
	 */
	public int categoryFilterList2(String filterId)
	{
		KasLog.info(logTag, "categoryFilterList() <-----");
		// The filter database is a singleton of its own, not one held by a ui manager like the
		// search tables.
		DBManager_OnlineFilter dbFilter = (DBManager_OnlineFilter) DBManager_OnlineFilter.getInstance();
		IMsg.TYPE message=IMsg.TYPE.TYPE_GET_FILTER_LIST_COMPLETE;
		// Sub-filter lists are cached in a table named ctid_ followed by the filter id, e.g.
		// ctid_12 for filter 12.
		String dataTable = "ctid_"+filterId;
		// The table's existence alone counts as a cache hit. An existing but empty table replays a
		// count of 0 instead of fetching.
		if(dbFilter.tableExists(dataTable))
		{
			dbFilter.loadTable(dataTable);
			int count = dbFilter.getCount();
			MsgManager.getInstance().sendMessage(new Msg(message, count, 0, null));
		}
		else//没有缓存，那么就读取相应的sns了
		{
			// Cache miss. The reply goes to SNS_CategoryFilterList, and a failure posts
			// TYPE_GET_FILTER_LIST_COMPLETE with the code in arg2.
			SNSOperator search = SNS_CategoryFilterList.createRequest3(filterId, null);
			submit(new SNSRunnable(instance, search));
		}
		KasLog.info(logTag, "categoryFilterList() ----->");
		return 0;
	}
	
	/**
	 * 根据filter的id得到相应的分类列表
	 * @param filterId
	 * @param page
	 * @param bClear
	 * @param bNextPage
	 * @param strKeyword
	 * @return
	 */
	public int categoryItems2(String filterId, int page, boolean bClear, boolean bNextPage, String strKeyword)
	{
		KasLog.info(logTag, "categoryItems() <-----");
		int nextPage = 1;
		int count = 0;
		boolean clear = true;
		
		DBManager_OnlineVideo dbOV = (DBManager_OnlineVideo) OnlineVideoManager.getInstance().getDatabase();
		IMsg.TYPE message=IMsg.TYPE.TYPE_SEARCH_ONLINE_DB_READY;
		// Sub-category and English-name parts are null here, giving the top-level table of the
		// filter that subCategoryItems2 names with all three parts.
		String tableName = DBManager_OnlineVideo.getTableName(filterId, null, null);
		if( dbOV.tableExists(tableName))
		{
			dbOV.loadTable(tableName);
			count = dbOV.getCount();
		}
		
		if(bClear)
		{
			clear = true;
			if(count != 0)
			{
				dbOV.clearTable(tableName);//清空表
			}
		}
		//下一页
		else if(bNextPage)
		{
			clear = true;
			if(count != 0)
			{
				// Example: 150 cached rows give 150/50+1 = 4.
				nextPage = count/KasUtil.s2i("50")+1;
			}
			else
			{
				KasLog.error(logTag,"error, no ccn found but nextpage");
			}
		}
		else
		{
			//如果没有缓存,那么就读取网络，否则就读取缓存
			if(count == 0)
			{
				clear = true;
			}
			else
			{
				clear = false;
			}
		}
		
		if(clear)
		{
			SNSOperator search = SNS_CategoryItems.createCategoryItemsRequest(filterId, strKeyword, nextPage);
			search.setRequestId(page);
			
			this.categoryItemsPage = page;
			// cacheName and cacheKey repeat the values this table name was built from (filter id
			// and no sub-category), so the operator carries them to the reply handling.
			search.cacheName = filterId;
			search.cacheKey = null;
			submit(new SNSRunnable(instance, search));
		}
		else//否则当然是从数据库读取数据了
		{
			dbOV.loadTable(tableName);
			MsgManager.getInstance().sendMessage(new Msg(message, count, 0, null));
		}
		KasLog.info(logTag, "categoryItems() ----->");
		return 0;
	}
	/**
	 * Current page id for CATEGORYITEMS replies. Both categoryItems2 and subCategoryItems2 write
	 * it, so a call to either changes the id that processRequest compares queued CATEGORYITEMS
	 * replies against.
	 */
	public int categoryItemsPage;
	/**
	 * 子分类内容列表
	 * @param catId
	 * @param subCatId
	 * @param subCatEnName
	 */
	public int subCategoryItems2(String catId, int page, boolean bClear, boolean bNextPage,
			String strKeyword, String subCatId, boolean bNext_Subcat, String subCatEnName, boolean online)
	{
		KasLog.info(logTag, "subCategoryItems() <-----");
		boolean clear = true;
		int nextPage = 1;
		int count = 0;
		
		DBManager_OnlineVideo dbOV = (DBManager_OnlineVideo) OnlineVideoManager.getInstance().getDatabase();
		IMsg.TYPE message=IMsg.TYPE.TYPE_SEARCH_ONLINE_DB_READY;
		// All three parts enter the name, so the same sub-category id under another English name
		// is cached separately.
		String tableName = DBManager_OnlineVideo.getTableName(catId, subCatId, subCatEnName);//通过catid/subCatId/subCatEnName作为表名索引
		if( dbOV.tableExists(tableName))
		{//如果表存在,查出个条数
			dbOV.loadTable(tableName);
			count = dbOV.getCount();
		}
		if(bClear)//清空-->清空数据库
		{
			clear = true;
			
			if(count != 0)
			{
				dbOV.clearTable(tableName);
			}
		}
		else if(bNextPage)//下一页
		{
			clear = true;
			if(count != 0)
			{
				// Example: 49 cached rows give 49/50+1 = 1, so a page that is not yet full is
				// fetched again.
				nextPage = count/KasUtil.s2i("50")+1;
			}
			else
			{
				KasLog.error(logTag,"error, no ccn found but nextpage");
			}
		}
		else
		{
			//如果没有缓存,那么就读取网络，否则就读取缓存
			if(count == 0)
			{
				clear = true;
			}
			else
			{
				clear = false;
			}
		}
		
		if(clear)
		{
			SNSOperator search = SNS_CategoryItems.createSubCategoryRequest2(catId,subCatId, strKeyword, bNext_Subcat, nextPage, subCatEnName,online);
			search.setRequestId(page);
			
			this.categoryItemsPage = page;
			search.cacheName = catId;
			search.cacheKey = subCatId;
			// cacheGroup carries the English name, so all three table-name parts travel with the
			// operator.
			search.cacheGroup = subCatEnName;
			submit(new SNSRunnable(instance, search));
		}
		else//否则当然是从数据库读取数据了
		{
			dbOV.loadTable(tableName);
			MsgManager.getInstance().sendMessage(new Msg(message, count, 0, null));
		}
		KasLog.info(logTag, "subCategoryItems() ----->");
		return 0;
	}
	/**
	 * Simpler cache rule than categoryItems2. refresh empties the table and fetches. nextPage
	 * always fetches, with no page number computed here; paging state, if any, is in extra.
	 * Otherwise a non-empty table is replayed as TYPE_NEWCATEGORYITEM_DB_READY.
	 */
	public int newSubCategoryItems2(String categoryId, String subCategoryId, String extra,
			boolean refresh, boolean bNextPage, boolean online)
	{
		KasLog.info(logTag, "newSubCategoryItems() <-----");
		boolean clear = true;
		int count = 0;
		
		DBManager_OnlineVideo db = (DBManager_OnlineVideo) OnlineVideoManager.getInstance().getDatabase();
		IMsg.TYPE message=IMsg.TYPE.TYPE_NEWCATEGORYITEM_DB_READY;
		String tableName = DBManager_OnlineVideo.getCategoryItemTableName(categoryId, subCategoryId);
		if( db.tableExists(tableName))
		{//如果表存在,查出个条数
			db.loadTable(tableName);
			count = db.getCount();
		}
		if(refresh)//删除->刷新
		{
			if(count != 0)
			{
				db.clearTable(tableName);
			}
		}
		else if(!bNextPage && count != 0)
		{
			clear = false;
		}
		
		if (clear)
		{
			SNSOperator oper = SNS_CategoryItems.createNewCategoryItemsRequest(
					categoryId, subCategoryId, extra, online);
			// The category and sub-category ids that named the table travel as cacheName and
			// cacheKey.
			oper.cacheName = categoryId;
			oper.cacheKey = subCategoryId;
			submit(new SNSRunnable(instance, oper));
		}
		else
		{
			db.loadTable(tableName);
			MsgManager.getInstance().sendMessage(new Msg(message, count, 0, null));
		}
		KasLog.info(logTag, "newSubCategoryItems() ----->");
		return 0;
	}

	/**
	 * Loads one page of an item's episodes (the album table for inputpage) and also counts the
	 * same item's cached comments. nextPage drops every album table whose name starts with this
	 * item's page-0 name and empties the comment table, then fetches. Otherwise only an empty
	 * album page triggers a fetch. The flag b only becomes the node's onlyVideo value.
	 */
	public int itemInfo2(String albumId, String type, String plfattribute, boolean b,
			boolean nextPage, int inputpage)
	{
		KasLog.info(logTag, "itemInfo() <-----");
		int count_album = 0;
		int count_Comment = 0;
		DBManager_Album dbAblum=(DBManager_Album) AlbumManager.getInstance().getDatabase();
		DBManager_Comment dbComment = (DBManager_Comment)CommentManager.getInstance().getDatabase();
		IMsg.TYPE message=IMsg.TYPE.TYPE_ITEMINFO_DB_READY;
		
		// The album table name includes the page, so each page of episodes is cached separately.
		String album_tableName = DBManager_Album.getAlbumVideoTable(albumId,inputpage);//专辑分集信息表
		String comment_tableName = DBManager_Comment.getLineTableName(albumId, type);
		if(dbAblum.tableExists(album_tableName))
		{//缓存中有专辑的分集信息
			dbAblum.loadTable(album_tableName);//于是就加载该表
			count_album = dbAblum.getCount();
		}
		if(dbComment.tableExists(comment_tableName))
		{
			dbComment.loadTable(comment_tableName);
			count_Comment = dbComment.getCount();
		}
		
		// Unlike most loaders here, clear starts false. Without nextPage, only the cached album
		// rows decide, and the comment count plays no part.
		boolean clear = false;
		
		if(nextPage)
		{
			clear = true;
			//把过去的全清了
			dbAblum.dropTablesWithPrefix(DBManager_Album.getAlbumVideoTable(albumId, 0));
			if(count_Comment != 0)
			{
				dbComment.clearTable(comment_tableName);
				clear = true;
			}
		}
		else
		{
			//如果没有缓存,那么就读取网络sns
			if(count_album == 0)
			{
				clear = true;
			}
		}
		if (clear)//于是SNS
		{
			CacheItemInfoNode node = new CacheItemInfoNode(albumId,type,plfattribute,inputpage, b);
			// The CacheItemInfoNode constructor resets pageNum to 1, so the requested page is
			// restored here.
			node.pageNum = inputpage;
			// AlbumManager reads the answer of any type from the album table looked up above
			node.dbManager = dbAblum;
			// Replaces the node's own table name, which for a type other than "1" would name an
			// album-video table, with the album page table checked above.
			node.tableName = album_tableName;
			SNSOperator item_info = SNS_ItemInfo.createRequest7(node);
			item_info.setCacheItemInfoNode(node);
			submit(new SNSRunnable(instance, item_info));
		}
		else//直接读取数据库
		{
			dbAblum.loadTable(album_tableName);
			int count = count_album;
			// type must not be null, because equals is called on it. Type "0" reports a count of 1
			// however many rows are cached. The type string is the payload, so listeners can tell
			// which kind of item answered.
			if (type.equals("0"))
			{
				count = 1;
			}
			MsgManager.getInstance().sendMessage(new Msg(message, count, 0, type));
		}
		KasLog.info(logTag, "itemInfo() ----->");
		return 0;
	}
	/**
	 * Checks AlbumManager's album database, but on a miss the node carries the dbAlbum passed in.
	 * The reply handling therefore gets the caller's object rather than the one that was checked.
	 * Only a missing or empty page triggers a fetch; there is no refresh path.
	 */
	public int intentItemInfo2(DBManager_Album dbAlbum,String strAlbumId, String type, int page)
	{
		KasLog.info(logTag, "intentItemInfo() <-----");
		int count = 0;
		DBManager_Album mgrAblum=(DBManager_Album) AlbumManager.getInstance().getDatabase();
		IMsg.TYPE message=IMsg.TYPE.TYPE_ITEMINFO_DB_READY;
		String tableName = DBManager_Album.getAlbumVideoTable(strAlbumId,page);
		if( mgrAblum.tableExists(tableName))
		{
			mgrAblum.loadTable(tableName);
			count = mgrAblum.getCount();
		}
		
		if(count == 0)
		{
			// nextPage false gives onlyVideo "0", and the null extra id leaves sourceId null.
			CacheItemInfoNode node = new CacheItemInfoNode(strAlbumId,type,null,page,false);//no next page
			node.pageNum = page;
			node.dbManager = dbAlbum;
			SNSOperator item_info = SNS_ItemInfo.createRequest7(node);
			item_info.setCacheItemInfoNode(node);
			submit(new SNSRunnable(instance, item_info));
		}
		else
		{
			mgrAblum.loadTable(tableName);
			MsgManager.getInstance().sendMessage(new Msg(message, count, 0, type));
		}
		KasLog.info(logTag, "intentItemInfo() ----->");
		return 0;
	}
	
	
	/**
	 * Album-video variant: one table per album, with no page in the name. refresh empties that
	 * table and the comment table, then fetches; otherwise only an empty table fetches. nextPage
	 * makes no paging decision here and only sets the node's onlyVideo flag, while page is kept as
	 * pageNum.
	 */
	public int itemInfoForAlbumVideo2(String albumId, String type, String extra, boolean nextPage,
			boolean refresh, int page)
	{
		KasLog.info(logTag, "itemInfoForAlbumVideo() <-----");
		int videosOfAlbum = 0;
		int countOfComment = 0;
		boolean clear = true;
		DBManager_AlbumVideo dbAlbumVideo = (DBManager_AlbumVideo) AlbumVideoManager
				.getInstance().getDatabase();
		DBManager_Comment dbComment = (DBManager_Comment) CommentManager
				.getInstance().getDatabase();
		IMsg.TYPE message = IMsg.TYPE.TYPE_ITEMINFO_DB_READY;

		String tableName = DBManager_AlbumVideo.albumVideoTableName(albumId);
		String commentTable = DBManager_Comment.getLineTableName(albumId, type);
		if (dbAlbumVideo.tableExists(tableName))
		{
			dbAlbumVideo.loadTable(tableName); // 于是就加载该表
			videosOfAlbum = dbAlbumVideo.getCount();
		}
		if (dbComment.tableExists(commentTable))
		{
			dbComment.loadTable(commentTable);
			countOfComment = dbComment.getCount();
		}
		if (refresh)
		{
			clear = true;
			// 把过去的全清了
			if (videosOfAlbum != 0)
			{
				dbAlbumVideo.clearTable(tableName);
			}
			if (countOfComment != 0)
			{
				dbComment.clearTable(commentTable);
				clear = true;
			}
		}
		else
		{
			// Without refresh, cached videos are enough, whatever the comment table holds.
			clear = videosOfAlbum == 0;
		}
		if (clear)
		{
			CacheItemInfoNode node = new CacheItemInfoNode(albumId, type,
					extra, page, nextPage);
			node.pageNum = page;
			SNSOperator item_info = SNS_ItemInfo.createRequest7(node);
			item_info.setCacheItemInfoNode(node);
			submit(new SNSRunnable(instance, item_info));
		}
		else
		{
			dbAlbumVideo.loadTable(tableName);
			int count = videosOfAlbum;
			// As in itemInfo2, type "0" reports a count of 1, and the type rides as payload.
			if (type.equals("0"))
			{
				count = 1;
			}
			MsgManager.getInstance().sendMessage(
					new Msg(message, count, 0, type));
		}
		KasLog.info(logTag, "itemInfoForAlbumVideo() ----->");
		return 0;
	}
	
	
	/**
	 * Uses the caller's DBManager_AlbumVideo both for the check and for the node, and always asks
	 * for page 1. Only a missing or empty table fetches.
	 */
	public int intentItemInfoForAlbumVideo(DBManager_AlbumVideo dbAlbum, String strAlbumId, String type)
	{
		KasLog.info(logTag, "intnetItemInfoForAlbumVideo() <-----");
		int count = 0;
		IMsg.TYPE message=IMsg.TYPE.TYPE_ITEMINFO_DB_READY;
		String tableName = DBManager_AlbumVideo.albumVideoTableName(strAlbumId);
		if( dbAlbum.tableExists(tableName))
		{
			dbAlbum.loadTable(tableName);
			count = dbAlbum.getCount();
		}
		
		if(count == 0)
		{
			CacheItemInfoNode node = new CacheItemInfoNode(strAlbumId,type,null,1,false);//no next page
			node.dbManager = dbAlbum;
			SNSOperator item_info = SNS_ItemInfo.createRequest7(node);
			item_info.setCacheItemInfoNode(node);
			submit(new SNSRunnable(instance, item_info));
		}
		else
		{
			dbAlbum.loadTable(tableName);
			MsgManager.getInstance().sendMessage(new Msg(message, count, 0, type));
		}
		KasLog.info(logTag, "intnetItemInfoForAlbumVideo() ----->");
		return 0;
	}
	
	/**
	 * 得到视频解析的内容列表
	 * @param vId
	 * @param status
	 * @param parseMode
	 */
	public int getVideoSource2(String vId, int status, String parseMode)
	{
		// No cache is involved. status is copied onto the operator for the reply and error
		// handling. When the builder returns null nothing is sent, and no message is posted.
		KasLog.info(logTag, "SNSManager [getVideoSource(String itemid)]!");
		SNSOperator item_info = SNS_GetVideoPlayURL.createPlayUrlOperator(vId, parseMode);
		if(item_info != null)
		{
			item_info.status = status;
			submit(new SNSRunnable(instance, item_info));
		}
		return 0;
	}
	
	/**
	 * 统计项
	 * @param statisticType
	 * @param extraInfo
	 */
	public int getStatics(String statisticType, String extraInfo)
	{
		 // Statistics upload with no cache and no start message. A failure posts
		 // TYPE_UPLOADSTATISTICS_COMPLETE with the code in arg1.
		 SNSOperator op = SNS_Statics.createStatisticsRequest(statisticType, extraInfo);
		 submit(new SNSRunnable(instance, op));
		return 0;
	}

	/**
	 * 得到分类列表
	 * @param mode
	 * @param bClear
	 */
	public int searchCategory2(int mode, boolean bClear)
	{
		KasLog.info(logTag, "searchCategory() <-----");
		int count = 0;
		boolean clear = true;
		int attr = 0;
		
		IMsg.TYPE message=IMsg.TYPE.TYPE_GETCATEGORYLIST_COMPLETE_SEARCH;
        if(mode == 13)
        {
        	message = IMsg.TYPE.TYPE_GETCATEGORYLIST_COMPLETE_HOME;
        }

		DBManager_Home dbManager_Home=(DBManager_Home) DBManager_Home.getInstance();
		String tableName = "cttableex";
		if( dbManager_Home.tableExists(tableName))
		{
			// countRows is used for the check, so the table is loaded only when the cache is
			// actually replayed below.
			count = dbManager_Home.countRows(tableName);
		}
		
		if(bClear)
		{
			clear = true;
			// A refresh reads the attribute stored for cttable; a plain open uses 4 instead.
			attr = dbManager_Home.getCategoryAttr("cttable");
			if(count != 0)
			{
				dbManager_Home.clearTable(tableName);
			}
		}
		else
		{
			//如果没有缓存,那么就读取网络，否则就读取缓存
			attr = 4;
			if(count == 0)
			{
				clear = true;
			}
			else
			{
				clear = false;
			}
		}
		
		if(clear)
		{
			long updateTime = dbManager_Home.getUpdateTime("cttable");
			// Only attribute 4 sends cttable's stored update time; any other value sends 0. A
			// plain open therefore always sends the update time, while a refresh sends it only
			// when cttable's stored attribute is 4 and otherwise asks for the full list.
			SNSOperator category = SNS_CategoryList.createCategoryListRequest(attr != 4 ? 0L : updateTime);
			category.status = mode;
			submit(new SNSRunnable(instance, category));		
		}
		else
		{
			dbManager_Home.loadTable(tableName);
			MsgManager.getInstance().sendMessage(new Msg(message, count, 0, null));
		}
		KasLog.info(logTag, "searchCategory() ----->");
		return 0;
	}

	/**
	 * 自定义目录功能
	 * @param userId
	 * @param categoryName
	 */
	public void addUserCategory(String userId, String categoryName)
	{
		 // A null user sends nothing. The user id itself is not sent; the request carries only the
		 // category name and a null second value.
		 if(userId != null)
		 {
			 MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_ADDUSERCATEGORY_START, 0, 0, null));
			 SNSOperator op = SNS_UserCategory.createAddRequest2(categoryName, null);
			 submit(new SNSRunnable(instance, op));
		 }
	}
	
	public void delUserCategory(String userId, String token)
	{
		// Both values must be non-null. The user id is also the cacheKey, and failures come back
		// through postCategoryMessage with kind 3.
		if(userId != null && token != null)
		{
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_DELUSERCATEGORY_START, 0, 0, null));
			SNSOperator op = SNS_UserCategory.createDelRequest3(userId, token);
			op.cacheKey = userId;
			submit(new SNSRunnable(instance, op));
		}
	}
	
	/** A favorites folder's new description, as the folder page sends it: editUserCategory. */
	public void addComment(String folderId, String title, String desc)
	{
		// folderId is the channel id the edit is keyed by. title and desc fill the category id and
		// name arguments, in that order.
		editUserCategory(folderId, title, desc);
	}

	/** Deletes a favorites folder of no particular type. */
	public void delUserCategory(String folderId)
	{
		// The empty string passes the two-argument overload's null check on the token, so a
		// request goes out whenever folderId is non-null.
		delUserCategory(folderId, "");
	}

	public void editUserCategory(String channelId, String categoryId, String categoryName)
	{
		// Only a non-null channel id sends anything. The start message comes first, and failures
		// come back through postCategoryMessage with kind 2.
		if(channelId != null)
		{
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_EDITUSERCATEGORY_START, 0, 0, null));
			SNSOperator op = SNS_UserCategory.createEditRequest2(channelId, categoryId, categoryName);
			submit(new SNSRunnable(instance, op));
		}
	}
	
	/**
	 * 添加个人收藏的视频
	 * @param type
	 * @param channelId
	 * @param extra
	 */
	public int addFavorite(int type, String channelId, String extra)
	{
		
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_ADD_FAVORITE_START, 0, 0, null));
		// The int type is sent as its decimal string, e.g. 3 becomes "3". The final true selects
		// the add form of the favorite request.
		SNSOperator fav = SNS_Favorite.createFavoriteRequest(type+"", channelId, extra, true);
		submit(new SNSRunnable(instance, fav));
		return 0;
	}

	public int delFavorite(String type, String channelId, String extra)
	{
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_DEL_FAVORITE_START, 0, 0, null));
		// false selects the delete form. Failures post TYPE_DEL_FAVORITE_COMPLETE with the code in
		// arg1.
		SNSOperator del_fav = SNS_Favorite.createFavoriteRequest(type, channelId, extra,false);
		submit(new SNSRunnable(instance, del_fav));
		return 0;
	}
	
	/**
	 * A channel's comment timeline, cached under comment key "100". refresh empties the table and
	 * fetches. nextPage only logs and still fetches, with no page number. Otherwise cached rows
	 * are replayed. Keeping "100" in cacheKey lets handleError tell a channel timeline from a
	 * topic timeline, which uses "200".
	 */
	public void getChannelCommentList2(String channelId, String extra, boolean refresh,
			boolean nextPage)
	{
		KasLog.info(logTag, "getChannelCommentList() <-----");
		boolean clear = true;
		int count = 0;
		
		DBManager_Comment dbs_Comment=(DBManager_Comment) CommentManager.getInstance().getDatabase();
		IMsg.TYPE message=IMsg.TYPE.TYPE_CHANNELTIMELINE_DB_READY;
		String tableName = DBManager_Comment.getLineTableName(channelId, "100");
		if (refresh)
		{
			// The table is cleared without first checking that it exists or has rows, unlike most
			// refresh paths here.
			dbs_Comment.clearTable(tableName);
		}
		else if (nextPage)
		{
			KasLog.error(logTag,"error, no ccn found but nextpage");
		}
		else
		{
			if( dbs_Comment.tableExists(tableName))
			{
				dbs_Comment.loadTable(tableName);
				count = dbs_Comment.getCount();
			}
			
			if(count == 0)
			{
				clear = true;
			}
			else
			{
				clear = false;
			}
		}
		if (clear)
		{
			SNSOperator op = SNS_Comment.createWeMediaTimelineRequest(channelId, null, extra);
			// A null operator ends the call without any message, so the screen gets neither data
			// nor an error.
			if (op != null)
			{
				op.cacheName = channelId;
				op.cacheKey = "100";
				submit(new SNSRunnable(instance, op));
			}
			
		}
		else
		{
			dbs_Comment.loadTable(tableName);
			MsgManager.getInstance().sendMessage(new Msg(message, count, 0, null));
		}
		KasLog.info(logTag, "getChannelCommentList() ----->");
	}
	
	/**
	 * Topic version of getChannelCommentList2. The table and cacheKey use "200", which handleError
	 * maps to TYPE_TOPICTIMELINE_COMPLETE, and the request names both the owner and the topic.
	 */
	public void getTopicCommentList2(String ownerId, String topicId, String extra, boolean refresh,
			boolean nextPage)
	{
		KasLog.info(logTag, "getTopicCommentList() <-----");
		boolean clear = true;
		int count = 0;
		
		DBManager_Comment dbs_Comment=(DBManager_Comment) CommentManager.getInstance().getDatabase();
		IMsg.TYPE message=IMsg.TYPE.TYPE_TOPICTIMELINE_DB_READY;
		String tableName = DBManager_Comment.getLineTableName(topicId, "200");
		if (refresh)
		{
			dbs_Comment.clearTable(tableName);
		}
		else if (nextPage)
		{
			KasLog.error(logTag,"error, no ccn found but nextpage");
		}
		else
		{
			if( dbs_Comment.tableExists(tableName))
			{
				dbs_Comment.loadTable(tableName);
				count = dbs_Comment.getCount();
			}
			
			if(count == 0)
			{
				clear = true;
			}
			else
			{
				clear = false;
			}
		}
		if (clear)
		{
			SNSOperator op = SNS_Comment.createWeMediaTimelineRequest(ownerId, topicId, extra);
			if (op != null)
			{
				// The topic id, not the owner, names the cache table, so two owners' timelines for
				// the same topic share one table.
				op.cacheName = topicId;
				op.cacheKey = "200";
				submit(new SNSRunnable(instance, op));
			}
			
		}
		else
		{
			dbs_Comment.loadTable(tableName);
			MsgManager.getInstance().sendMessage(new Msg(message, count, 0, null));
		}
		KasLog.info(logTag, "getTopicCommentList() ----->");
	}
	
	/**
	 * Hot comments of an item, kept in their own table through getHotLineTableName with true.
	 * count is how many rows the list already shows, and it is added to the cached count when
	 * paging.
	 */
	public void hotTimeLine2(String itemid, String type, boolean refresh,
			boolean nextPage, int count)
	{
		KasLog.info(logTag, "hotTimeLine() <-----");
		boolean clear = true;
		int page = 1;
		int counts = 0;
		
		DBManager_Comment dbs_Comment=(DBManager_Comment) CommentManager.getInstance().getDatabase();
		IMsg.TYPE message=IMsg.TYPE.TYPE_HOTTIMELINE_DB_READY;
		String tableName = DBManager_Comment.getHotLineTableName(itemid, type, true);
		if( dbs_Comment.tableExists(tableName))
		{
			dbs_Comment.loadTable(tableName);
			counts = dbs_Comment.getCount();
		}
		if (refresh)
		{
			if (counts != 0)
			{
				dbs_Comment.clearTable(tableName);
			}
		}
		else if (nextPage)
		{
			if (counts != 0)
			{
				// Example: 50 cached rows and 10 shown give (50+10)/50+1 = 2.
				page = (counts+count)/KasUtil.s2i("50")+1;
			}
			else
			{
				KasLog.error(logTag,"error, no ccn found but nextpage");
			}
		}
		else
		{
			if (counts == 0)
			{
				clear = true;
			}
			else
			{
				clear = false;
			}
		}
		if (clear)//if no cache or my data was changed,refresh it from internet
		{
			SNSOperator op = SNS_Comment.createHotTimelineRequest(itemid, page);
			// cacheName and cacheKey carry the item and type from which this table's name was
			// built.
			op.cacheName = itemid;
			op.cacheKey = type;
			submit(new SNSRunnable(instance, op));
		}
		else
		{
			dbs_Comment.loadTable(tableName);
			MsgManager.getInstance().sendMessage(new Msg(message, counts, 0, null));
		}
		KasLog.info(logTag, "hotTimeLine() ----->");
	}
	/**
	 * 视频评论
	 * @param itemid
	 * @param type
	 * @param refresh
	 * @param nextPage:是否是下一页
	 * @param count:当前列表里面显示的评论条数
	 */
	public int timeLine2(String itemid, String type, boolean refresh,
			boolean nextPage, int count)
	{
		KasLog.info(logTag, "timeLine() <-----");
		boolean clear = true;
		int page = 1;
		int counts = 0;
		
		DBManager_Comment dbs_Comment=(DBManager_Comment) CommentManager.getInstance().getDatabase();
		IMsg.TYPE message=IMsg.TYPE.TYPE_ITEMTIMELINE_DB_READY;
		// itemInfo2 and itemInfoForAlbumVideo2 clear this same table name on their refresh, which
		// also empties this timeline's cache.
		String tableName = DBManager_Comment.getLineTableName(itemid, type);
		if( dbs_Comment.tableExists(tableName))
		{
			dbs_Comment.loadTable(tableName);
			counts = dbs_Comment.getCount();
		}
		if (refresh)
		{
			if (counts != 0)
			{
				dbs_Comment.clearTable(tableName);
			}
		}
		else if (nextPage)
		{
			if (counts != 0)
			{
				// Example: 40 cached and 25 shown give (25+40)/50+1 = 2. With nothing cached the
				// error is logged and page 1 is fetched.
				page = (count+counts)/KasUtil.s2i("50")+1;
			}
			else
			{
				KasLog.error(logTag,"error, no ccn found but nextpage");
			}
		}
		else
		{
			if (counts == 0)
			{
				clear = true;
			}
			else
			{
				clear = false;
			}
		}
		if (clear)//if no cache or my data was changed,refresh it from internet
		{
			SNSOperator op = SNS_Comment.createItemTimelineRequest(itemid, page);
			op.cacheName = itemid;
			op.cacheKey = type;
			submit(new SNSRunnable(instance, op));
		}
		else
		{
			dbs_Comment.loadTable(tableName);
			MsgManager.getInstance().sendMessage(new Msg(message, counts, 0, null));
		}
		KasLog.info(logTag, "timeLine() ----->");
		return 0;
	}
	public int addComment(String itemid, String type, String session,
			int replyId, String content)
	{
		// replyId 0 marks a top-level comment, and only that case posts the start message.
		if (replyId == 0)
		{
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_ADD_COMMENT_START,0,0,null));
		}
		SNSOperator op = SNS_Comment.createAddCommentRequest(itemid, type, session, replyId, content);
		if(op != null)
		{
			// The reply id is stored as payload. handleError posts no ADD_COMMENT_COMPLETE when
			// the payload is positive, so a failed reply does not reach the comment screen.
			op.payload = replyId;
			submit(new SNSRunnable(instance, op));
		}
		return 0;
	}
	
	public void addChannelComment(String channelId, String content)
	{
		// The start message is posted before the build, even if the builder then returns null and
		// nothing is queued.
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_ADDCHANNELCOMMENT_START,0,0,null));
		SNSOperator op = SNS_Comment.createAddWeMediaCommentRequest(channelId, null, content);
		if (op != null)
		{
			submit(new SNSRunnable(instance, op));
		}
	}
	
	public void addTopicComment(String ownerId, String topicId, String content)
	{
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_ADDTOPICCOMMENT_START,0,0,null));
		SNSOperator op = SNS_Comment.createAddWeMediaCommentRequest(ownerId, topicId, content);
		if (op != null)
		{
			// The topic id is also copied onto the operator, so the reply handling can see which
			// topic was commented on.
			op.topicId = topicId;
			submit(new SNSRunnable(instance, op));
		}
	}
	
	public int delComment(String itemId)
	{
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_DEL_COMMENT_START, 0, 0, null));
		// A failure posts TYPE_DEL_COMMENT_COMPLETE with the code in arg1.
		SNSOperator del_comment = SNS_Comment.createDelCommentRequest(itemId);
		submit(new SNSRunnable(instance, del_comment));
		return 0;
	}
	
	/** Page pageNum of the replies to a comment; the answer arrives as TYPE_GETSUBCOMMENTLIST_DB_READY. */
	public void getSubCommentList(String commentId, String replyType, int pageNum)
	{
		// No start message and no cache. A failure posts TYPE_GETSUBCOMMENTLIST_COMPLETE with the
		// code in arg2.
		submit(new SNSRunnable(instance, SNS_Comment.createSubCommentListRequest(commentId, replyType, pageNum)));
	}

	public void praiseComment(String commentId, String replyType)
	{
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_PRAISE_START, 0, 0, null));
		// A failure posts TYPE_PRAISE_COMPLETE with the code in arg1.
		submit(new SNSRunnable(instance, SNS_Comment.createPraiseRequest(commentId, replyType)));
	}

	public void replyComment(String commentId, String replyId, String text, String replyType)
	{
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_REPLYCOMMENT_START, 0, 0, null));
		// replyId is a string here and goes to the builder unchanged; the start message precedes
		// the request.
		submit(new SNSRunnable(instance, SNS_Comment.createReplyCommentRequest(commentId, replyId, text, replyType)));
	}

	public void delWeMedia(String weMediaId, String timelineId)
	{
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_DELWEMEDIA_START, 0, 0, null));
		// The builder takes the timeline id first and the we-media id second, the reverse of this
		// method's parameters.
		SNSOperator delWeMedia = SNS_Comment.createDelWeMediaRequest(timelineId, weMediaId);
		submit(new SNSRunnable(instance, delWeMedia));
	}
	
	/**
	 * 点评或评论
	 * @param commentsId:评论id
	 * @param vote
	 * @param type_comment
	 * @return
	 */
	public int queryComments(String commentsId, String vote, String type_comment)
	{
		// No start message. A failure posts TYPE_VOTEITEM_COMPLETE with the code in arg1.
		SNSOperator comments = SNS_Comment.createVoteItemRequest(commentsId, vote, type_comment);
		submit(new SNSRunnable(instance, comments));
		return 0;
	}
	
	/**
	 * 用户反馈
	 * @param type
	 * @param content
	 */
	public void searchFeedback(String type, String content,String contract_info,int code)
	{
		 // A null type sends nothing. A failure is only logged by handleError, and no message is
		 // posted.
		 if(type != null)
		 {
			KasLog.info(logTag, "serachFeedback() <-----");
			SNSOperator op = SNS_SearchFeedback.createSearchFeedbackRequest(type, content,contract_info,code);
			if(op != null)
			{
				submit(new SNSRunnable(instance, op));
			}
			KasLog.info(logTag, "serachFeedback() ----->");
		 }
	} 
	
	/**
	 * 分享
	 * @param shareType:分享方式，-1时按2请求
	 */
	public void share(String assetId, String categoryId,
			String privileged, int shareType,String link,String shareContent, String shareImageUrl, int source, String platType)
	{
		KasLog.info(logTag, "snsShare() <-----");
		
		// shareType -1 is sent as 2, but the request id below keeps the caller's value. Example:
		// shareType -1 builds a type-2 share whose request id is -1.
		SNSOperator op = SNS_SnsShare.createShareRequest(assetId, categoryId, privileged, -1 == shareType?2:shareType, link, shareContent, shareImageUrl,source,platType);
		if(op != null)
		{
			op.setRequestId(shareType);
			submit(new SNSRunnable(instance, op));
		}
		KasLog.info(logTag, "snsShare() ----->");
	}
	
	/**
	 * 
	 * @param categoryId
	 * @param type
	 * @param pagesize:每页个数
	 * @param pageNum:页数
	 */
	public void hotKeywordList2(String categoryId, String type, int pagesize, int pageNum)
	{
		KasLog.info(logTag, "hotKeywordList() <-----");
		SNSOperator op = SNS_HotkeyWordList.createHotkeyWordListRequest(type, categoryId,pagesize,pageNum);
		if(op != null)
		{
			// The page size doubles as the request id, and categoryId and type travel as cacheName
			// and cacheKey.
			op.setRequestId(pagesize);
			op.cacheName = categoryId;
			op.cacheKey = type;
			submit(new SNSRunnable(instance, op));
		}
		KasLog.info(logTag, "hotKeywordList() ----->");
	}

	public void checkNotify2()
	{
		KasLog.info(logTag, "checkNotify() <-----");
		// Unread-notice poll with no cache. Failures go to SNS_UserNotify.sendCompleteMessage.
		SNSOperator op = SNS_UserNotify.createNotifyRequest(); 
		if(op != null)
		{
			submit(new SNSRunnable(instance, op));
		}
		KasLog.info(logTag, "checkNotify() ----->");
	}
	/**
	 * 得到信息
	 * @param mode------->"4"时就是系统信息,其它情况都算回复
	 * @param refresh
	 * @param nextPage
	 * @param page
	 */
	public void getUserNotifyList2(String mode, boolean refresh, boolean nextPage, int page)
	{
		KasLog.info(logTag, "getUserNotifyList() <-----");
		boolean clear = true;
		int count = 0;
		int offset = 1;
		// mode must not be null, because equals is called on it. Mode "4" selects the system list
		// and its message type.
		boolean systemType = mode.equals("4") ? true:false;
		DBManager_Notify dbNotify = (DBManager_Notify)DBManager_Notify.getInstance();
		IMsg.TYPE message=IMsg.TYPE.TYPE_REPLYNOTIFYLIST_DB_READY;
		if (systemType)
		{
			message = IMsg.TYPE.TYPE_SYSNOTIFYLIST_DB_READY;
		}
		String tableName = DBManager_Notify.notifyTableName(mode);
		if (dbNotify.tableExists(tableName))
		{
			dbNotify.loadTable(tableName);
			count = dbNotify.getCount();
		}
		
		if(refresh)
		{
			clear = true;
			if(count != 0)
			{
				dbNotify.clearTable(tableName);
			}
		}
		else if (nextPage)
		{
			clear = true;
			if (count != 0)
			{
				// page is added to the cached count, like the shown count in timeLine2. Example:
				// 50 cached rows and page 0 give (50+0)/50+1 = 2.
				offset = (count+page)/KasUtil.s2i("50")+1;
			}
			else
			{
				KasLog.error(logTag,"error, no ccn found but nextpage");
			}
		}
		else
		{
			//如果没有缓存,那么就读取网络，否则就读取缓存
			if(count == 0)
			{
				clear = true;
			}
			else
			{
				clear = false;
			}
		}
		if (clear)
		{
			SNSOperator op = null;
			// The system list is asked with its mode; the other kinds use the new-notice request.
			// Both pass the computed offset and a page size of KasUtil.s2i("50").
			if(systemType)
			{
				op = SNS_UserNotify.createUserNotifyListRequest(mode, offset, KasUtil.s2i("50"));
			}
			else
			{
				op = SNS_UserNotify.createNewNotifyListRequest2(offset, KasUtil.s2i("50"));
			}
			
			// notifyType lets the parser and SNS_UserNotify.sendCompleteMessage tell which list
			// answered.
			op.notifyType = mode;
			submit(new SNSRunnable(instance, op));
		}
		else
		{
			dbNotify.loadTable(tableName);
			MsgManager.getInstance().sendMessage(new Msg(message, count, 0, null));
		}
		KasLog.info(logTag, "getUserNotifyList() ----->");
	}
	/**
	 * 删除提醒信息
	 * @param lastNotifyId
	 * @param type
	 */
	public void delUserNotify2(String lastNotifyId, String type)
	{
		// A null id sends nothing. type is passed on unchanged to say which kind of notice to
		// delete.
		if(lastNotifyId != null)
		{
			KasLog.info(logTag, "delUserNotify() <-----");
			SNSOperator op = SNS_UserNotify.createDelUserNotifyRequest(lastNotifyId,type);
			if(op != null)
			{
				submit(new SNSRunnable(instance, op));
			}
			KasLog.info(logTag, "delUserNotify() ----->");
		}
	}
	/**
	 * 获取用户信息
	 * @param userId
	 */
	public void getUserInfo(String userId)
	{
		// The request is built through SNS_Friend.createDelHistoryMsgRequest2 with a one-element
		// id array. The reply is handled under whatever type that builder gives the operator.
		SNSOperator op = SNS_Friend.createDelHistoryMsgRequest2(new String[]{userId});
		if(op != null)
		{
			submit(new SNSRunnable(instance, op));
		}
	}
	
	/**
	 * Profile list of a user. The boolean clear acts as the next-page flag. The string nextPage is
	 * a list key: it is part of the table name, selects the favorite table cleared on refresh, and
	 * travels as cacheName.
	 */
	public void getProfileList2(String userId, String count, String nextPage,
			boolean refresh, boolean clear)
	{
		KasLog.info(logTag, "getProfileList() <-----");
		boolean nextReq = true;
		int page = 1;
		int num = 0;
		
		DBManager_UserProfile dbProfile = (DBManager_UserProfile)DBManager_UserProfile.getInstance();
		IMsg.TYPE message=IMsg.TYPE.TYPE_GETPROFILELIST_DB_READY;
		String tablename = DBManager_UserProfile.getProfileTableName(userId, count, nextPage);
		if (dbProfile.tableExists(tablename))
		{
			dbProfile.loadTable(tablename);
			num = dbProfile.getCount();
		}
		if(refresh)
		{
			nextReq = true;
			if(num != 0)
			{
				dbProfile.clearTable(tablename);
				String followTable = DBManager_UserProfile.getFavoriteTableName(nextPage);
				// A refresh also empties the favorite table of the same list key, but only when
				// the profile table had rows.
				dbProfile.clearTable(followTable);
			}
		}
		else if (clear)
		{
			if (num != 0)
			{
				// Example: 75 cached rows give 75/50+1 = 2.
				page = num/KasUtil.s2i("50")+1;
				nextReq = true;
			}
			else
			{
				KasLog.error(logTag,"error, no ccn found but nextpage");
			}
		}
		else
		{
			//如果没有缓存,那么就读取网络sns，否则就读取缓存
			if(num == 0)
			{
				nextReq = true;
			}
			else
			{
				nextReq = false;
			}
		}
		if (nextReq)
		{
			SNSOperator op = SNS_GetProfileList.createRequest6(userId, count, nextPage, page);
			if (op != null)
			{
				op.cacheKey = userId;
				op.cacheName = nextPage;
				submit(new SNSRunnable(instance, op));
			}
		}
		else
		{
			dbProfile.loadTable(tablename);
			MsgManager.getInstance().sendMessage(new Msg(message, num, 0, null));
		}
		KasLog.info(logTag, "getProfileList() ----->");
	}
	
	/**
	 * Activity feed of dyId. refresh empties the table and fetches. nextPage fetches only when
	 * type is given; without it no request is made and control falls to the cache branch, which
	 * posts TYPE_GETDYNAMICLIST_DB_READY with count 0 because the table is never read on that
	 * path.
	 */
	public void getDynamicList2(String dyId, String type, boolean refresh,
			boolean nextPage)
	{
		KasLog.info(logTag, "getDynamicList() <-----");
		boolean nextReq = true;
		int count = 0;
		
		DBManager_Dynamic dbDynamic = (DBManager_Dynamic)DBManager_Dynamic.getInstance();
		IMsg.TYPE message=IMsg.TYPE.TYPE_GETDYNAMICLIST_DB_READY;
		String table_name = DBManager_Dynamic.getDynamicTable(dyId);
		if (refresh)
		{
			nextReq = true;
			dbDynamic.clearTable(table_name);
		}
		else if (nextPage)
		{
			if(type != null)
			{
				nextReq = true;
			}
			else
			{
				KasLog.error(logTag,"error, no updated but nextpage");
				nextReq = false;
			}
		}
		else
		{
			if( dbDynamic.tableExists(table_name))
			{
				dbDynamic.loadTable(table_name);
				count = dbDynamic.getCount();
			}
			if(count == 0)
			{
				nextReq = true;
			}
			else
			{
				nextReq = false;
			}
		}
		
		if (nextReq)
		{
			SNSOperator op = SNS_GetDynamicList.createRequest4(dyId, type);
			if (op != null)
			{
				op.cacheKey = dyId;
				submit(new SNSRunnable(instance, op));
			}
		}
		else
		{
			dbDynamic.loadTable(table_name);
			MsgManager.getInstance().sendMessage(new Msg(message, count, 0, null));
		}
		KasLog.info(logTag, "getDynamicList() ----->");
	}
	
	/**
	 * Profile activity feed. The clear flag means next page, and a null nextPage marker stops that
	 * fetch so the cached rows are replayed. The count string is part of the table name and
	 * travels as cacheName.
	 */
	public void getProfileDynamicList2(String dyId, String count, String nextPage,
			boolean refresh, boolean clear)
	{
		KasLog.info(logTag, "getProfileDynamicList() <-----");
		boolean nextReq = true;
		int counts = 0;
		
		DBManager_Dynamic dbDynamic = (DBManager_Dynamic)DBManager_Dynamic.getInstance();
		IMsg.TYPE message=IMsg.TYPE.TYPE_GETPROFILEDYNAMICLIST_DB_READY;
		String tablename = DBManager_Dynamic.getProfileDynamicTable(dyId, count);
		if( dbDynamic.tableExists(tablename))
		{
			dbDynamic.loadTable(tablename);
			counts = dbDynamic.getCount();
		}
		if(refresh)
		{
			nextReq = true;
			if(counts != 0)
			{
				dbDynamic.clearTable(tablename);
			}
		}
		else if (clear)
		{
			if (nextPage == null)
			{
				nextReq = false;
				KasLog.error(logTag,"error, no updated but nextpage");
			}
		}
		else
		{
			//如果没有缓存,那么就读取网络sns，否则就读取缓存
			if(counts == 0)
			{
				nextReq = true;
			}
			else
			{
				nextReq = false;
			}
		}
		if (nextReq)
		{
			SNSOperator op = SNS_GetDynamicList.createProfileRequest2(dyId, count, nextPage);
			if (op != null)
			{
				op.cacheName = count;
				op.cacheKey = dyId;
				submit(new SNSRunnable(instance, op));
			}
		}
		else
		{
			dbDynamic.loadTable(tablename);
			MsgManager.getInstance().sendMessage(new Msg(message, counts, 0, null));
		}
		KasLog.info(logTag, "getProfileDynamicList() ----->");
	}
	
	/**
	 * Pictures of a shot album, using the usual refresh, next-page and cache rules with 50-row
	 * pages. cacheName holds type and cacheKey holds dyId.
	 */
	public void getShotAlbumVideoList2(String dyId, String type, boolean refresh, boolean nextPage)
	{
		KasLog.info(logTag, "getShotAlbumVideoList() <-----");
		boolean clear = true;
		int page = 1;
		int count = 0;
		
		DBManager_Shot dbShot = DBManager_Shot.getInstance();
		IMsg.TYPE message=IMsg.TYPE.TYPE_SHOT_ALBUMVIDEO_DB_READY;
		String tableName = DBManager_Shot.videoTableName(dyId, type);
		if( dbShot.tableExists(tableName))
		{
			dbShot.loadTable(tableName);
			count = dbShot.getCount();
		}
		if (refresh)
		{
			clear = true;
			if(count != 0)
			{
				dbShot.clearTable(tableName);
			}
		}
		else if (nextPage)
		{
			clear = true;
			if(count != 0)
			{
				// Example: 101 cached rows give 101/50+1 = 3.
				page = count/KasUtil.s2i("50")+1;
			}
			else
			{
				KasLog.error(logTag,"error, no ccn found but nextpage");
			}
		}
		else
		{
			if(count == 0)
			{
				clear = true;
			}
			else
			{
				clear = false;
			}
		}
		if (clear)
		{
			SNSOperator op = SNS_GetShotList.createAlbumVideoRequest2(dyId, type, page, KasUtil.s2i("50"));
			if (op != null)
			{
				op.cacheName = type;
				op.cacheKey = dyId;
				submit(new SNSRunnable(instance, op));
			}
			
		}
		else
		{
			dbShot.loadTable(tableName);
			MsgManager.getInstance().sendMessage(new Msg(message, count, 0, null));
		}
		KasLog.info(logTag, "getShotAlbumVideoList() ----->");
	}
	
	public void getShotVideoData2(String type, String profileId)
	{
		KasLog.info(logTag, "getShotVideoData() <-----");
		// No cache. Failures post TYPE_SHOTMAINLIST_COMPLETE with the code in arg2.
		SNSOperator op = SNS_GetShotList.createMainAlbumVideoRequest2(type, profileId);
		if (op != null)
		{
			submit(new SNSRunnable(instance, op));
		}
		KasLog.info(logTag, "getShotVideoData() ----->");
	}
	
	public void delShot(String cameraId)
	{
		KasLog.info(logTag, "delShot() <-----");
		// The start message goes out first; a failure posts TYPE_DELSHOT_COMPLETE with the code in
		// arg2.
		IMsg.TYPE message = IMsg.TYPE.TYPE_DELSHOT_START;
		MsgManager.getInstance().sendMessage(new Msg(message, 0, 0, null));
		SNSOperator op = SNS_GetShotList.createDelRequest2(cameraId);
		if (op != null)
		{
			submit(new SNSRunnable(instance, op));
		}
		KasLog.info(logTag, "delShot() ----->");
	}
	
	/**
	 * 添加好友
	 * @param userId
	 */
	public void addFriend(String userId)
	{
		// A failure goes through SNS_Friend.dispatchResultMessage with kind 0.
		SNSOperator op = SNS_Friend.createAddFriendRequest2(userId);
		if (op != null)
		{
			submit(new SNSRunnable(instance, op));
		}
	}
	
	/**
	 * 删除好友
	 * @param userId
	 */
	public void delFriend(String userId)
	{
		// A failure goes through SNS_Friend.dispatchResultMessage with kind 1.
		SNSOperator op = SNS_Friend.createDelFriendRequest2(userId);
		if (op != null)
		{
			submit(new SNSRunnable(instance, op));
		}
	}
	
	/**
	 * Relations of id for one mode. clear means next page, and page is the shown count added to
	 * the cached count. The mode becomes the operator's request id and the payload of a cached
	 * reply (as an Integer), so listeners can tell which relation list answered.
	 */
	public void getRelationList2(String id, int mode, boolean refresh, boolean clear, int page)
	{
		KasLog.info(logTag, "getRelationList() <-----");
		int clearPage = 1;
		int count = 0;
		boolean nextPage = false;
		
		DBManager_Friend dbFriend = (DBManager_Friend) DBManager_Friend.getInstance();
		IMsg.TYPE message=IMsg.TYPE.TYPE_GETRELATIONLIST_DB_READY;
		// The mode is part of the table name, so each relation kind of the same user has its own
		// cache.
		String tablename = DBManager_Friend.friendTableName(id, String.valueOf(mode));
		if (dbFriend.tableExists(tablename))
		{
			dbFriend.loadTable(tablename);
			count = dbFriend.getCount();
		}
		if (refresh)
		{
			nextPage = true;
			if(count != 0)
			{
				dbFriend.clearTable(tablename);
			}
		}
		else if (clear)
		{
			nextPage = true;
			if(count != 0)
			{
				// Example: 100 cached and 20 shown give 120/50+1 = 3.
				clearPage = (count+page)/KasUtil.s2i("50")+1;
			}
			else
			{
				KasLog.error(logTag,"error, no ccn found but nextpage");
			}
		}
		else
		{
			if(count == 0)
			{
				nextPage = true;
			}
			else
			{
				nextPage = false;
			}
		}
		if (nextPage)
		{
			SNSOperator op = SNS_Friend.createGetRelationListRequest2(id, mode, clearPage, KasUtil.s2i("50"));
			if (op != null)
			{
				op.requestId = mode;
				op.cacheKey = id;
				submit(new SNSRunnable(instance, op));
			}
		}
		else
		{
			dbFriend.loadTable(tablename);
			MsgManager.getInstance().sendMessage(new Msg(message, count, 0, Integer.valueOf(mode)));
		}
		KasLog.info(logTag, "getRelationList() ----->");
	}
	
	/**
	 * User search, cached per keyword. clear means next page, and the keyword travels as the
	 * cacheKey.
	 */
	public void searchUserList2(String keyword, boolean refresh, boolean clear)
	{
		KasLog.info(logTag, "searchUserList() <-----");
		int page = 1;
		int count = 0;
		boolean nextPage = false;
		
		DBManager_Friend dbFriend = (DBManager_Friend) DBManager_Friend.getInstance();
		IMsg.TYPE message=IMsg.TYPE.TYPE_SEARCHUSERLIST_DB_READY;
		// Each keyword has its own table, so returning to an earlier search replays it from cache.
		String tablename = DBManager_Friend.searchUserTableName(keyword);
		if (dbFriend.tableExists(tablename))
		{
			dbFriend.loadTable(tablename);
			count = dbFriend.getCount();
		}
		if (refresh)
		{
			nextPage = true;
			if(count != 0)
			{
				dbFriend.clearTable(tablename);
			}
		}
		else if (clear)
		{
			nextPage = true;
			if(count != 0)
			{
				page = count/KasUtil.s2i("50")+1;
			}
			else
			{
				KasLog.error(logTag,"error, no ccn found but nextpage");
			}
		}
		else
		{
			if(count == 0)
			{
				nextPage = true;
			}
			else
			{
				nextPage = false;
			}
		}
		if (nextPage)
		{
			SNSOperator op = SNS_Friend.createSearchUserListRequest2(keyword, page);
			if (op != null)
			{
				op.cacheKey = keyword;
				submit(new SNSRunnable(instance, op));
			}
		}
		else
		{
			dbFriend.loadTable(tablename);
			MsgManager.getInstance().sendMessage(new Msg(message, count, 0, null));
		}
		KasLog.info(logTag, "searchUserList() ----->");
	}
	
	/**
	 * One table holds all users with messages. clear means next page, and its page is taken from
	 * the cached count alone.
	 */
	public void getMsgUserList2(boolean refresh, boolean clear)
	{
		KasLog.info(logTag, "getMsgUserList() <-----");
		int page = 1;
		int count = 0;
		boolean nextPage = false;
		
		DBManager_Friend dbFriend = (DBManager_Friend) DBManager_Friend.getInstance();
		IMsg.TYPE message=IMsg.TYPE.TYPE_MSGUSERLIST_DB_READY;
		String tablename = DBManager_Friend.msgUserTableName();
		if (dbFriend.tableExists(tablename))
		{
			dbFriend.loadTable(tablename);
			count = dbFriend.getCount();
		}
		if (refresh)
		{
			nextPage = true;
			if(count != 0)
			{
				dbFriend.clearTable(tablename);
			}
		}
		else if (clear)
		{
			nextPage = true;
			if(count != 0)
			{
				page = count/KasUtil.s2i("50")+1;
			}
			else
			{
				KasLog.error(logTag,"error, no ccn found but nextpage");
			}
		}
		else
		{
			if(count == 0)
			{
				nextPage = true;
			}
			else
			{
				nextPage = false;
			}
		}
		if (nextPage)
		{
			SNSOperator op = SNS_Friend.createGetMsgUserListRequest2(page);
			if (op != null)
			{
				submit(new SNSRunnable(instance, op));
			}
		}
		else
		{
			dbFriend.loadTable(tablename);
			MsgManager.getInstance().sendMessage(new Msg(message, count, 0, null));
		}
		KasLog.info(logTag, "getMsgUserList() ----->");
	}
	
	/**
	 * Messages with one user. Both refresh and clear fetch; time goes to the request unchanged,
	 * and no page is computed.
	 */
	public void getMsgList2(String id, String time, boolean refresh, boolean clear)
	{
		KasLog.info(logTag, "getMsgList() <-----");
		boolean nextPage = false;
		int count = 0;
		
		DBManager_Friend dbFriend = (DBManager_Friend) DBManager_Friend.getInstance();
		IMsg.TYPE message=IMsg.TYPE.TYPE_GETMSGLIST_DB_READY;
		String tablename = DBManager_Friend.msgListTableName(id);
		if (dbFriend.tableExists(tablename))
		{
			dbFriend.loadTable(tablename);
			count = dbFriend.getCount();
		}
		if (refresh)
		{
			nextPage = true;
			if(count != 0)
			{
				dbFriend.clearTable(tablename);
			}
		}
		else if (clear)
		{
			nextPage = true;
		}
		else
		{
			if(count == 0)
			{
				nextPage = true;
			}
			else
			{
				nextPage = false;
			}
		}
		if (nextPage)
		{
			SNSOperator op = SNS_Friend.createGetMsgListRequest2(id, time);
			if (op != null)
			{
				op.cacheKey = id;
				submit(new SNSRunnable(instance, op));
			}
		}
		else
		{
			dbFriend.loadTable(tablename);
			MsgManager.getInstance().sendMessage(new Msg(message, count, 0, null));
		}
		KasLog.info(logTag, "getMsgList() ----->");
	}
	
	public void addToBlacklist(String userId)
	{
		// A failure goes through SNS_Friend.dispatchResultMessage with kind 4.
		SNSOperator op = SNS_Friend.createAddToBlackListRequest2(userId);
		if (op != null)
		{
			submit(new SNSRunnable(instance, op));
		}
	}
	
	public void delFromBlacklist(String userId)
	{
		// A failure goes through SNS_Friend.dispatchResultMessage with kind 5.
		SNSOperator op = SNS_Friend.createDelFromBlackListRequest2(userId);
		if (op != null)
		{
			submit(new SNSRunnable(instance, op));
		}
	}
	
	public void sendMessage(String userIds, String content)
	{
		SNSOperator op = SNS_Friend.createSendMsgRequest2(userIds, content);
		// The start message is posted only when the operator was built, so a failed build posts
		// nothing.
		if (op != null)
		{
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_SENDMESSAGE_START, 0, 0, null));
			submit(new SNSRunnable(instance, op));
		}
	}
	
	public void report2(String target, String userId, String userToken)
	{
		KasLog.info(logTag, "report() <-----");
		// userToken here is the argument, which shadows the field; the manager's own token is not
		// read by this call.
		SNSOperator op = SNS_Friend.createReportRequest2(target, userId, userToken);
		if (op != null)
		{
			submit(new SNSRunnable(instance, op));
		}
		KasLog.info(logTag, "report() ----->");
	}
	
	public void forward2(String dyId, String type)
	{
		KasLog.info(logTag, "forward() <-----");
		SNSOperator op = SNS_GetDynamicList.createForwardRequest2(dyId, type);
		if (op != null)
		{
			// As with sendMessage, the start message is posted only once the operator exists.
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_FORWARD_START, 0, 0, null));
			submit(new SNSRunnable(instance, op));
		}
		KasLog.info(logTag, "forward() ----->");
	}

	/**
	 * Items of a channel, optionally within a category and filtered by keyword. Pages hold 20 rows
	 * here rather than 50, and a refresh deletes the table instead of clearing it.
	 */
	public int searchChannel(String channelId, String keyword, String categoryId, boolean nextPage, boolean refresh)
	{
		KasLog.info(logTag, "ChannelSearch() <-----");
		boolean clear = true;
		int page = 1;
		int count = 0;
		
		DBManager_Channel dbChannel = (DBManager_Channel) DBManager_Channel.getInstance();
		IMsg.TYPE message=IMsg.TYPE.TYPE_CHANNELITEM_SEARCH_DB_READY;
		String tableName;
		if (keyword != null && keyword.trim().length() > 0)
		{
			// a keyword search gets its own table, keyed by the keyword's hash
			tableName = DBManager_Channel.channelItemTableName(channelId,
					categoryId != null
					? categoryId + "_" + Math.abs(keyword.hashCode())
					: String.valueOf(Math.abs(keyword.hashCode())));
			// Example: category "7" and a keyword whose hashCode is -305 give the suffix 7_305;
			// without a category the suffix is just 305. A keyword of only spaces counts as none
			// and uses the plain category table.
			KasLog.debug(logTag, "tableName = " + tableName);
		}
		else
		{
			tableName = DBManager_Channel.channelItemTableName(channelId, categoryId);
		}
		if (dbChannel.tableExists(tableName))
		{
			dbChannel.loadTable(tableName);
			count = dbChannel.getCount();
		}
		if (refresh)
		{
			if (count != 0)
			{
				dbChannel.deleteTable(tableName);
			}
		}
		else if (nextPage)
		{
			if (count != 0)
			{
				// Example: 45 cached rows give 45/20+1 = 3.
				page = count/KasUtil.s2i("20")+1;
			}
			else
			{
				KasLog.error(logTag,"error, no csn found but nextpage");
			}
		}
		else
		{
			clear = count == 0;
		}
		if (clear)
		{
			SNSOperator op = SNS_Channel.searchChannel(channelId, keyword, categoryId, page);
			op.cacheName = channelId;
			op.cacheKey = categoryId;
			// cacheKey is rebuilt exactly as the table suffix above, so the operator carries the
			// same name parts as this lookup.
			if (keyword != null && keyword.trim().length() > 0)
			{
				if (categoryId != null)
				{
					op.cacheKey = categoryId + "_" + Math.abs(keyword.hashCode());
				}
				else
				{
					op.cacheKey = String.valueOf(Math.abs(keyword.hashCode()));
				}
			}
			submit(new SNSRunnable(instance, op));
		}
		else
		{
			dbChannel.loadTable(tableName);
			MsgManager.getInstance().sendMessage(new Msg(message, count, 0, null));
		}
		KasLog.info(logTag, "ChannelSearch() ----->");
		return 0;
	}

	/**
	 * refresh clears every my-channel table, not only the one for tableKey. nextPage always
	 * fetches without reading the cache. Otherwise a non-empty table is replayed. userId and extra
	 * go to the request, and tableKey travels as cacheKey.
	 */
	public int myChannel2(String userId, String tableKey, boolean refresh, boolean nextPage, String extra)
	{
		KasLog.info(logTag, "myChannel() <-----");
		boolean clear = true;
		int count = 0;
		
		DBManager_Channel dbChannel = (DBManager_Channel) DBManager_Channel.getInstance();
		IMsg.TYPE message=IMsg.TYPE.TYPE_MYCHANNEL_DB_READY;
		String tableName = DBManager_Channel.myChannelTableName(tableKey);
		if (refresh)
		{
			dbChannel.clearMyChannels();
		}
		else if (!nextPage)
		{
			if (dbChannel.tableExists(tableName))
			{
				dbChannel.loadTable(tableName);
				count = dbChannel.getCount();
			}
			clear = count == 0;
		}
		if (clear)
		{
			SNSOperator op = SNS_Channel.getMyChannels(userId, extra);
			op.cacheKey = tableKey;
			submit(new SNSRunnable(instance, op));
		}
		else
		{
			dbChannel.loadTable(tableName);
			MsgManager.getInstance().sendMessage(new Msg(message, count, 0, null));
		}
		KasLog.info(logTag, "myChannel() ----->");
		return 0;
	}

	/**
	 * Same flow as myChannel2, except that refresh empties only this key's table.
	 */
	public void subscribeChannel2(String tableKey, String userId, boolean refresh, boolean nextPage)
	{
		KasLog.info(logTag, "subscribeChannel() <-----");
		boolean clear = true;
		int count = 0;
		
		DBManager_Channel dbChannel = (DBManager_Channel) DBManager_Channel.getInstance();
		IMsg.TYPE message=IMsg.TYPE.TYPE_SUBSCRIBECHANNEL_DB_READY;
		String tableName = DBManager_Channel.subscribeChannelTableName(tableKey);
		if (refresh)
		{
			dbChannel.clearTable(tableName);
		}
		else if (!nextPage)
		{
			if (dbChannel.tableExists(tableName))
			{
				dbChannel.loadTable(tableName);
				count = dbChannel.getCount();
			}
			clear = count == 0;
		}
		if (clear)
		{
			SNSOperator op = SNS_Channel.getSubscriberChannels(userId);
			op.cacheKey = tableKey;
			submit(new SNSRunnable(instance, op));
		}
		else
		{
			dbChannel.loadTable(tableName);
			MsgManager.getInstance().sendMessage(new Msg(message, count, 0, null));
		}
		KasLog.info(logTag, "subscribeChannel() ----->");
	}

	public void topicList2(String channelId, String listKey, String extra, boolean refresh, boolean nextPage)
	{
		KasLog.info(logTag, "topicList() <-----");
		// A null or empty channel id does nothing and posts nothing, not even the exit log line.
		if (channelId != null && channelId.length() > 0)
		{
			boolean clear = true;
			int count = 0;
			DBManager_Topic dbTopic = (DBManager_Topic) DBManager_Topic.getInstance();
			IMsg.TYPE message=IMsg.TYPE.TYPE_TOPICLIST_DB_READY;
			String tableName = DBManager_Topic.getTopicTableName(channelId, listKey);
			if (dbTopic.tableExists(tableName))
			{
				dbTopic.loadTable(tableName);
				count = dbTopic.getCount();
			}
			if (refresh)
			{
				if (count != 0)
				{
					// Drops the table through dropTopicTable rather than clearing it, but only
					// when it had rows.
					dbTopic.dropTopicTable(channelId, listKey);
				}
			}
			else if (!nextPage && count != 0)
			{
				clear = false;
			}
			if (clear)
			{
				SNSOperator op = SNS_Topic.buildTopicListRequest(channelId, listKey, extra);
				op.cacheName = channelId;
				op.cacheKey = listKey;
				// parseTopicList names the topic table from these two
				op.channelId = channelId;
				op.subId = listKey;
				submit(new SNSRunnable(instance, op));
			}
			else
			{
				dbTopic.loadTable(tableName);
				MsgManager.getInstance().sendMessage(new Msg(message, count, 0, null));
			}
			KasLog.info(logTag, "topicList() ----->");
		}
	}

	/**
	 * One topic's play items. refresh drops the table and fetches; otherwise an empty table
	 * fetches. A null or empty channel id does nothing.
	 */
	public void getTopic2(String channelId, String topicId, boolean refresh)
	{
		KasLog.info(logTag, "getTopic() <-----");
		if (channelId != null && channelId.length() > 0)
		{
			boolean clear = true;
			int count = 0;
			DBManager_Topic dbTopic = (DBManager_Topic) DBManager_Topic.getInstance();
			IMsg.TYPE message=IMsg.TYPE.TYPE_TOPIC_GET_COMPLETE;
			String tableName = DBManager_Topic.getPlayItemTableName(topicId);
			if (refresh)
			{
				dbTopic.dropPlayItemTable(channelId, topicId);
			}
			else
			{
				if (dbTopic.tableExists(tableName))
				{
					dbTopic.loadTable(tableName);
					count = dbTopic.getCount();
				}
				clear = count == 0;
			}
			if (clear)
			{
				SNSOperator op = SNS_Topic.buildTopicGetRequest(channelId, topicId);
				op.cacheName = channelId;
				op.cacheKey = topicId;
				// parseGetTopic answers with these two as the key the player waits for
				op.channelId = channelId;
				op.subId = topicId;
				submit(new SNSRunnable(instance, op));
			}
			else
			{
				dbTopic.loadTable(tableName);
				// The payload is channelId and topicId joined, e.g. "12" and "34" give "1234".
				MsgManager.getInstance().sendMessage(new Msg(message, count, 0, channelId + topicId));
			}
			KasLog.info(logTag, "getTopic() ----->");
		}
	}

	public void setChannelSubscribed(boolean subscribe, String channelId)
	{
		SNSOperator op;
		if (subscribe)
		{
			op = SNS_Channel.subscribeChannel(channelId);
		}
		else
		{
			op = SNS_Channel.unsubscribeChannel(channelId);
		}
		if (op != null)
		{
			// arg1 of the start message is 1 for subscribe and 0 for unsubscribe; nothing is
			// posted when the builder returns null.
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_SUBSCRIBE_START, subscribe ? 1 : 0, 0, null));
			submit(new SNSRunnable(instance, op));
		}
	}

	public void updownChannel(boolean up, String channelId)
	{
		// A null topic selects the channel vote. The start message's arg1 is 1 for up and 0 for
		// down.
		SNSOperator op = up ? SNS_Channel.voteUp(channelId, null) : SNS_Channel.voteDown(channelId, null);
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_UPDOWNCHANNEL_START, up ? 1 : 0, 0, null));
		submit(new SNSRunnable(instance, op));
	}

	public void updownTopic(boolean up, String channelId, String topicId)
	{
		// A null or empty topic id falls back to the channel vote, so the caller then gets
		// TYPE_UPDOWNCHANNEL_START instead of the topic start message.
		if (topicId != null && topicId.length() != 0)
		{
			SNSOperator op;
			if (up)
			{
				op = SNS_Channel.voteUp(channelId, topicId);
			}
			else
			{
				op = SNS_Channel.voteDown(channelId, topicId);
			}
			// The topic id travels as cacheName for the reply handling.
			op.cacheName = topicId;
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_UPDOWNTOPIC_START, up ? 1 : 0, 0, null));
			submit(new SNSRunnable(instance, op));
		}
		else
		{
			updownChannel(up, channelId);
		}
	}

	public void getNewCategory2(boolean refresh)
	{
		KasLog.info(logTag, "getNewCategory() <-----");
		boolean clear = true;
		int count = 0;
		DBManager_Home dbHome = (DBManager_Home) DBManager_Home.getInstance();
		IMsg.TYPE message=IMsg.TYPE.TYPE_NEWCATEGORY_COMPLETE;
		// The newest categories live in one fixed table, newcategory, whichever screen asks.
		if (refresh)
		{
			dbHome.clearTable("newcategory");
		}
		else
		{
			if (dbHome.tableExists("newcategory"))
			{
				dbHome.loadTable("newcategory");
				count = dbHome.getCount();
			}
			clear = count == 0;
		}
		if (clear)
		{
			SNSOperator op = SNS_CategoryList.createNewCategoryRequest();
			submit(new SNSRunnable(instance, op));
		}
		else
		{
			dbHome.loadTable("newcategory");
			MsgManager.getInstance().sendMessage(new Msg(message, count, 0, null));
		}
		KasLog.info(logTag, "getNewCategory() ----->");
	}

	public void getFavCategory2(String userId, boolean refresh)
	{
		KasLog.info(logTag, "getFavCategory() <-----");
		boolean clear = true;
		int count = 0;
		// The start message is posted before any cache check, so it precedes both a cached reply
		// and a fetch.
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETFAVCATEGORY_START, 0, 0, null));
		DBManager_UserProfile dbProfile = (DBManager_UserProfile) DBManager_UserProfile.getInstance();
		IMsg.TYPE message=IMsg.TYPE.TYPE_GETFAVCATEGORY_COMPLETE;
		String tableName = DBManager_UserProfile.getTagTableName(userId);
		// getTagTableName may return null; the existence check is then skipped and the count stays
		// 0, which forces a fetch.
		if (tableName != null && dbProfile.tableExists(tableName))
		{
			dbProfile.loadTable(tableName);
			count = dbProfile.getCount();
		}
		if (refresh)
		{
			dbProfile.clearTable(tableName);
			// A refresh also clears the user's update-item table, so the next getFavUpdatedList2
			// call fetches as well.
			dbProfile.clearTable(DBManager_UserProfile.getUpdateItemTableName(userId));
		}
		else if (count != 0)
		{
			clear = false;
		}
		if (clear)
		{
			// false asks for the category list; getFavUpdatedList2 sends true through the same
			// builder for the updated items.
			SNSOperator op = SNS_GetProfileList.createFavCategoryRequest(userId, "1", false);
			if (op != null)
			{
				op.cacheKey = userId;
				submit(new SNSRunnable(instance, op));
			}
		}
		else
		{
			dbProfile.loadTable(tableName);
			MsgManager.getInstance().sendMessage(new Msg(message, count, 0, null));
		}
		KasLog.info(logTag, "getFavCategory() ----->");
	}

	public void getFavUpdatedList2(String userId, boolean refresh)
	{
		KasLog.info(logTag, "getFavUpdatedList() <-----");
		// A null or empty user id does nothing, not even the start message.
		if (userId != null && userId.length() != 0)
		{
			boolean clear = true;
			int count = 0;
			IMsg.TYPE message=IMsg.TYPE.TYPE_GETFAVUPDATED_COMPLETE;
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETFAVUPDATED_START, 0, 0, null));
			DBManager_UserProfile dbProfile = (DBManager_UserProfile) DBManager_UserProfile.getInstance();
			String tableName = DBManager_UserProfile.getUpdateItemTableName(userId);
			if (dbProfile.tableExists(tableName))
			{
				// Only countRows is used and no table is loaded, so the cached reply carries the
				// count without selecting the table.
				count = dbProfile.countRows(tableName);
			}
			if (refresh)
			{
				if (count != 0)
				{
					dbProfile.clearTable(tableName);
				}
			}
			else
			{
				clear = count == 0;
			}
			if (clear)
			{
				SNSOperator op = SNS_GetProfileList.createFavCategoryRequest(userId, "1", true);
				if (op != null)
				{
					op.cacheKey = userId;
					submit(new SNSRunnable(instance, op));
				}
			}
			else
			{
				MsgManager.getInstance().sendMessage(new Msg(message, count, 0, null));
			}
			KasLog.info(logTag, "getFavUpdatedList() ----->");
		}
	}

	public void getTopicWithChannel(String channelId, String topicId, boolean refresh)
	{
		KasLog.info(logTag, "getTopicWithChannel() <-----");
		boolean clear = true;
		ChannelItem item = null;
		DBManager_Topic dbTopic = (DBManager_Topic) DBManager_Topic.getInstance();
		IMsg.TYPE message=IMsg.TYPE.TYPE_TOPICWITHCHANNEL_COMPLETE;
		String tableName = DBManager_Topic.getTopicInfoTableName();
		if (!refresh)
		{
			if (dbTopic.tableExists(tableName))
			{
				// The lookup returns the ChannelItem itself, which becomes the reply's payload; a
				// missing item or a refresh fetches instead.
				item = dbTopic.loadChannelWithTopic(channelId, topicId);
			}
			clear = item == null;
		}
		if (clear)
		{
			SNSOperator op = SNS_Topic.buildTopicWithChannelRequest(channelId, topicId);
			if (op != null)
			{
				submit(new SNSRunnable(instance, op));
			}
		}
		else
		{
			MsgManager.getInstance().sendMessage(new Msg(message, 0, 0, item));
		}
		KasLog.info(logTag, "getTopicWithChannel() ----->");
	}

	public void guideSubscribe(String ids)
	{
		KasLog.info(logTag, "guideSubscribe() <-----");
		// The ids go to the builder as one string; failures reach SNS_Guide.notifyGuideError.
		SNSOperator op = SNS_Guide.createGuideSubscribeOperator(ids);
		if (op != null)
		{
			submit(new SNSRunnable(instance, op));
		}
		KasLog.info(logTag, "guideSubscribe() ----->");
	}

	public void getAllChannelCategory2()
	{
		KasLog.info(logTag, "getAllChannelCategory() <-----");
		DBManager_Channel dbChannel = (DBManager_Channel) DBManager_Channel.getInstance();
		IMsg.TYPE message=IMsg.TYPE.TYPE_GETALLCATEGORY_COMPLETE;
		// Any row in allcategory counts as cached. The cached reply carries neither a count nor
		// data.
		int count = dbChannel.tableExists("allcategory") ? dbChannel.countRows("allcategory") : 0;
		if (count == 0)
		{
			SNSOperator op = SNS_Channel.getAllCategories();
			if (op != null)
			{
				submit(new SNSRunnable(instance, op));
			}
		}
		else
		{
			MsgManager.getInstance().sendMessage(new Msg(message, 0, 0, null));
		}
		KasLog.info(logTag, "getAllChannelCategory() ----->");
	}

	public void socialNotifyCount(String userId)
	{
		KasLog.info(logTag, "socialNotifyCount() <-----");
		// A blank user id does nothing and posts nothing.
		if (userId != null && userId.trim().length() != 0)
		{
			SNSOperator op = SNS_UserNotify.createSocialNotifyCountRequest(userId);
			if (op != null)
			{
				submit(new SNSRunnable(instance, op));
			}
			KasLog.info(logTag, "socialNotifyCount() ----->");
		}
	}

	public void subscribeMatch(WatchingNotify notify, String userId)
	{
		KasLog.info(logTag, "subscribeMatch() <-----");
		// Needs a user and a notify object with a match id. The notify object becomes the payload,
		// so the reply handling can reach it.
		if (userId != null && userId.trim().length() != 0 && notify != null)
		{
			if (notify.matchId != null && notify.matchId.length() != 0)
			{
				SNSOperator op = SNS_ItemInfo.createSubscribeMatchRequest(notify.matchId, userId);
				if (op != null)
				{
					MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_SUBSCRIBEMATCH_START, 0, 0, null));
					op.payload = notify;
					submit(new SNSRunnable(instance, op));
				}
				KasLog.info(logTag, "subscribeMatch() ----->");
			}
			else
			{
				KasLog.error(logTag, "matchid is null");
			}
		}
	}

	public void voteTeam2(String userId, String matchId, String teamId)
	{
		KasLog.info(logTag, "voteTeam() <-----");
		// All three ids must be non-empty; otherwise only an error is logged and no message is
		// posted.
		if (userId != null && userId.trim().length() != 0 && matchId != null && matchId.length() != 0
				&& teamId != null && teamId.length() != 0)
		{
			SNSOperator op = SNS_ItemInfo.createVoteTeamRequest(userId, matchId, teamId);
			if (op != null)
			{
				MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_VOTETEAM_START, 0, 0, null));
				submit(new SNSRunnable(instance, op));
			}
			KasLog.info(logTag, "voteTeam() ----->");
		}
		else
		{
			KasLog.error(logTag, "invalid param!");
		}
	}

	public void getABPublish()
	{
		KasLog.info(logTag, "getABPublish() <-----");
		// No cache and no start message; failures reach SNS_ABPublish.sendErrorMessage.
		SNSOperator op = SNS_ABPublish.createRequest2();
		if (op != null)
		{
			submit(new SNSRunnable(instance, op));
		}
		KasLog.info(logTag, "getABPublish() ----->");
	}

	/**
	 * Items similar to one item, using the usual refresh, next-page and cache rules with 50-row
	 * pages. The item id and type name the table and travel as cacheName and cacheKey.
	 */
	public int getSameItems2(String itemId, String itemType, boolean refresh, boolean nextPage)
	{
		KasLog.info(logTag, "getSameItems() <-----");
		boolean clear = true;
		int page = 1;
		int count = 0;
		DBManager_Recommend dbRecommend = (DBManager_Recommend) RecommendManager.getInstance().getDatabase();
		IMsg.TYPE message=IMsg.TYPE.TYPE_SAMEITEMS_DB_READY;
		String tableName = DBManager_Recommend.buildTableName(itemId, itemType);
		if (dbRecommend.tableExists(tableName))
		{
			dbRecommend.loadTable(tableName);
			count = dbRecommend.getCount();
		}
		if (refresh)
		{
			if (count != 0)
			{
				dbRecommend.clearTable(tableName);
			}
		}
		else if (nextPage)
		{
			if (count != 0)
			{
				page = count/KasUtil.s2i("50")+1;
			}
			else
			{
				KasLog.error(logTag,"error, no ccn found but nextpage");
			}
		}
		else
		{
			clear = count == 0;
		}
		if (clear)
		{
			SNSOperator op = SNS_Recommend.createSameItemsRequest(itemId, itemType, page);
			op.cacheName = itemId;
			op.cacheKey = itemType;
			submit(new SNSRunnable(instance, op));
		}
		else
		{
			dbRecommend.loadTable(tableName);
			MsgManager.getInstance().sendMessage(new Msg(message, count, 0, null));
		}
		KasLog.info(logTag, "getSameItems() ----->");
		return 0;
	}

	/**
	 * Subject detail list, cached per subject id and type with the same rules as getSameItems2.
	 */
	public int getSubjectDetail(String subjectId, String subjectType, boolean refresh, boolean nextPage)
	{
		KasLog.info(logTag, "subdetial() <-----");
		boolean clear = true;
		int page = 1;
		int count = 0;
		DBManager_Subject dbSubject = (DBManager_Subject) SubjectManager.getInstance().getDatabase();
		IMsg.TYPE message=IMsg.TYPE.TYPE_SUBDETAIL_DB_READY;
		String tableName = DBManager_Subject.buildTableName(subjectId, subjectType);
		if (dbSubject.tableExists(tableName))
		{
			dbSubject.loadTable(tableName);
			count = dbSubject.getCount();
		}
		if (refresh)
		{
			if (count != 0)
			{
				dbSubject.clearTable(tableName);
			}
		}
		else if (nextPage)
		{
			if (count != 0)
			{
				page = count/KasUtil.s2i("50")+1;
			}
			else
			{
				KasLog.error(logTag,"error, no ccn found but nextpage");
			}
		}
		else
		{
			clear = count == 0;
		}
		if (clear)
		{
			SNSOperator op = SNS_Subject.createSubdetailOperator(subjectId, subjectType, page);
			op.cacheName = subjectId;
			op.cacheKey = subjectType;
			submit(new SNSRunnable(instance, op));
		}
		else
		{
			dbSubject.loadTable(tableName);
			MsgManager.getInstance().sendMessage(new Msg(message, count, 0, null));
		}
		KasLog.info(logTag, "subdetial() ----->");
		return 0;
	}

	public void getSuggester2(String keyword)
	{
		KasLog.info(logTag, "getSuggester() <-----");
		// No cache. Failures post TYPE_SUGGESTER_COMPLETE with the code in arg2.
		SNSOperator op = SNS_Search.createSuggesterRequest(keyword);
		if (op != null)
		{
			submit(new SNSRunnable(instance, op));
		}
		KasLog.info(logTag, "getSuggester() ----->");
	}

	/**
	 * Show girl list by list id, with 50-row pages. online is passed to the builder unchanged, and
	 * the list id travels as cacheName.
	 */
	public void getSGList2(String listId, boolean refresh, boolean nextPage, boolean online)
	{
		KasLog.info(logTag, "getSGList() <-----");
		boolean clear = true;
		int page = 1;
		int count = 0;
		DBManager_ShowGirl dbShowGirl = (DBManager_ShowGirl) ShowGirlManager.getInstance().getDatabase();
		IMsg.TYPE message=IMsg.TYPE.TYPE_GETSGLIST_DB_READY;
		String tableName = DBManager_ShowGirl.sgListTableName(listId);
		if (dbShowGirl.tableExists(tableName))
		{
			dbShowGirl.loadTable(tableName);
			count = dbShowGirl.getCount();
		}
		if (refresh)
		{
			if (count != 0)
			{
				dbShowGirl.clearTable(tableName);
			}
		}
		else if (nextPage)
		{
			if (count != 0)
			{
				page = count/KasUtil.s2i("50")+1;
			}
			else
			{
				KasLog.error(logTag,"error, no ccn found but nextpage");
			}
		}
		else
		{
			clear = count == 0;
		}
		if (clear)
		{
			SNSOperator op = SNS_ShowGirl.createGetListRequest(listId, page, online);
			if (op != null)
			{
				op.cacheName = listId;
				submit(new SNSRunnable(instance, op));
			}
		}
		else
		{
			dbShowGirl.loadTable(tableName);
			MsgManager.getInstance().sendMessage(new Msg(message, count, 0, null));
		}
		KasLog.info(logTag, "getSGList() ----->");
	}

	public void subscribeSG(boolean subscribe, String userId, String sgId, String extra)
	{
		KasLog.info(logTag, "subscribeSG() <-----");
		SNSOperator op = SNS_ShowGirl.createSubscribeRequest(subscribe, userId, sgId, extra);
		if (op != null)
		{
			submit(new SNSRunnable(instance, op));
		}
		KasLog.info(logTag, "subscribeSG() ----->");
	}

	/**
	 * Followed show girls of a user. nextPage only logs and still fetches; paging is left to the
	 * updated marker passed to the request.
	 */
	public void getSGFollowList(String userId, String updated, boolean refresh, boolean nextPage)
	{
		KasLog.info(logTag, "getSGFollowList() <-----");
		boolean clear = true;
		int count = 0;
		DBManager_ShowGirl dbShowGirl = (DBManager_ShowGirl) ShowGirlManager.getInstance().getDatabase();
		IMsg.TYPE message=IMsg.TYPE.TYPE_GETSGFOLLOWLIST_DB_READY;
		String tableName = DBManager_ShowGirl.followTableName(userId);
		if (refresh)
		{
			dbShowGirl.clearTable(tableName);
		}
		else if (nextPage)
		{
			KasLog.error(logTag,"error, no ccn found but nextpage");
		}
		else
		{
			if (dbShowGirl.tableExists(tableName))
			{
				dbShowGirl.loadTable(tableName);
				count = dbShowGirl.getCount();
			}
			clear = count == 0;
		}
		if (clear)
		{
			SNSOperator op = SNS_ShowGirl.createGetFollowListRequest(userId, updated);
			if (op != null)
			{
				op.cacheKey = userId;
				submit(new SNSRunnable(instance, op));
			}
		}
		else
		{
			dbShowGirl.loadTable(tableName);
			MsgManager.getInstance().sendMessage(new Msg(message, count, 0, null));
		}
		KasLog.info(logTag, "getSGFollowList() ----->");
	}

	public void checkin2(String userId, String sgId, String extra)
	{
		KasLog.info(logTag, "checkin() <-----");
		// No cache. Failures reach SNS_ShowGirl.postGetCompleteMessage.
		SNSOperator op = SNS_ShowGirl.createCheckinRequest(userId, sgId, extra);
		if (op != null)
		{
			submit(new SNSRunnable(instance, op));
		}
		KasLog.info(logTag, "checkin() ----->");
	}

	public void addPlayHistory2(String first, String second, String third, String fourth,
			String fifth, String sixth, String seventh, String eighth)
	{
		KasLog.info(logTag, "addPlayHistory() <-----");
		// The eight strings go to the builder in the same order.
		SNSOperator op = SNS_PlayHistory.createAddPlayHistoryRequest(first, second, third, fourth, fifth, sixth, seventh, eighth);
		if (op != null)
		{
			submit(new SNSRunnable(instance, op));
		}
		KasLog.info(logTag, "addPlayHistory() ----->");
	}

	public void delPlayHistory2(String userId, String itemIds)
	{
		KasLog.info(logTag, "delPlayHistory() <-----");
		SNSOperator op = SNS_PlayHistory.createDelPlayHistoryRequest(userId, itemIds);
		if (op != null)
		{
			submit(new SNSRunnable(instance, op));
		}
		KasLog.info(logTag, "delPlayHistory() ----->");
	}

	public void getPlayHistory(String userId)
	{
		KasLog.info(logTag, "getPlayHistory() <-----");
		// An empty user id does nothing. The user id travels as cacheKey.
		if (userId != null && userId.length() != 0)
		{
			SNSOperator op = SNS_PlayHistory.createGetPlayHistoryRequest(userId);
			if (op != null)
			{
				op.cacheKey = userId;
				submit(new SNSRunnable(instance, op));
			}
			KasLog.info(logTag, "getPlayHistory() ----->");
		}
	}

	public void isFavorite2(String type, String itemId, String extra)
	{
		KasLog.info(logTag, "isFavorite() <-----");
		// Both the type and the item id must be non-empty.
		if (itemId != null && itemId.length() != 0 && type != null && type.length() != 0)
		{
			SNSOperator op = SNS_Favorite.createIsFavoriteRequest(type, itemId, extra);
			if (op != null)
			{
				submit(new SNSRunnable(instance, op));
			}
			KasLog.info(logTag, "isFavorite() ----->");
		}
	}

	/**
	 * Adjoining topics of an owner's channel. The cached reply posts only the count and does not
	 * load the table.
	 */
	public void getAdjoiningTopic2(String ownerId, String channelId, String topicId, boolean refresh)
	{
		KasLog.info(logTag, "getAdjoiningTopic() <-----");
		if (ownerId != null && ownerId.length() > 0 && channelId != null && channelId.length() > 0)
		{
			boolean clear = true;
			int count = 0;
			DBManager_Topic dbTopic = (DBManager_Topic) DBManager_Topic.getInstance();
			IMsg.TYPE message=IMsg.TYPE.TYPE_GETRELATIVETOPIC_COMPLETE;
			String tableName = DBManager_Topic.getRelativeTopicTableName(ownerId, channelId);
			if (refresh)
			{
				dbTopic.clearTable(tableName);
			}
			else
			{
				if (dbTopic.tableExists(tableName))
				{
					dbTopic.loadTable(tableName);
					count = dbTopic.getCount();
				}
				clear = count == 0;
			}
			if (clear)
			{
				SNSOperator op = SNS_Topic.buildAdjoiningTopicRequest(ownerId, channelId, topicId);
				// channelId and subId carry the owner and the channel, the two values the table
				// name was built from.
				op.channelId = ownerId;
				op.subId = channelId;
				submit(new SNSRunnable(instance, op));
			}
			else
			{
				MsgManager.getInstance().sendMessage(new Msg(message, count, 0, null));
			}
			KasLog.info(logTag, "getAdjoiningTopic() ----->");
		}
	}

	/**
	 * Details of one video. A cached hit posts only the count and loads no table.
	 */
	public void getVideoInfo2(String videoId, boolean refresh)
	{
		KasLog.info(logTag, "getVideoInfo() <-----");
		if (videoId != null && videoId.length() > 0)
		{
			boolean clear = true;
			int count = 0;
			DBManager_AlbumVideo dbAlbumVideo = (DBManager_AlbumVideo) DBManager_AlbumVideo.getInstance();
			IMsg.TYPE message=IMsg.TYPE.TYPE_VIDEOINFO_DB_READY;
			String tableName = DBManager_AlbumVideo.videoInfoTableName(videoId);
			if (refresh)
			{
				dbAlbumVideo.clearTable(tableName);
			}
			else
			{
				if (dbAlbumVideo.tableExists(tableName))
				{
					dbAlbumVideo.loadTable(tableName);
					count = dbAlbumVideo.getCount();
				}
				clear = count == 0;
			}
			if (clear)
			{
				SNSOperator op = SNS_ItemInfo.createVideoInfoRequest(videoId);
				op.cacheName = videoId;
				submit(new SNSRunnable(instance, op));
			}
			else
			{
				MsgManager.getInstance().sendMessage(new Msg(message, count, 0, null));
			}
			KasLog.info(logTag, "getVideoInfo() ----->");
		}
	}

	public void getPrivalige2(String itemId)
	{
		KasLog.info(logTag, "getPrivalige() <-----");
		// An empty item id does nothing. Failures post TYPE_GETPRIVALIGE_COMPLETE with the code in
		// arg2.
		if (itemId != null && itemId.length() != 0)
		{
			SNSOperator op = SNS_ItemInfo.createPrivaligeRequest(itemId);
			if (op != null)
			{
				submit(new SNSRunnable(instance, op));
			}
			KasLog.info(logTag, "getPrivalige() ----->");
		}
	}

	/**
	 * Billboard of a category. nextPage skips the cache and always fetches. The two flags are sent
	 * as "1" or "0".
	 */
	public void getBillboard2(String categoryId, String billboardId, String period, boolean firstFlag,
			boolean secondFlag, boolean refresh, String extra, boolean nextPage)
	{
		KasLog.info(logTag, "getBillboard() <-----");
		if (categoryId != null && categoryId.length() > 0)
		{
			boolean clear = true;
			int count = 0;
			DBManager_Channel dbChannel = (DBManager_Channel) DBManager_Channel.getInstance();
			IMsg.TYPE message=IMsg.TYPE.TYPE_GETBILLBOARD_DB_READY;
			String tableName = DBManager_Channel.billboardTableName(categoryId, billboardId, period);
			if (refresh)
			{
				dbChannel.clearTable(tableName);
			}
			else if (!nextPage)
			{
				if (dbChannel.tableExists(tableName))
				{
					dbChannel.loadTable(tableName);
					count = dbChannel.getCount();
				}
				clear = count == 0;
			}
			if (clear)
			{
				SNSOperator op = SNS_Channel.getBillboard(categoryId, billboardId, period,
						firstFlag ? "1" : "0", secondFlag ? "1" : "0", extra);
				// The three table-name parts travel as cacheName (billboard), cacheGroup (period)
				// and cacheKey (category).
				op.cacheName = billboardId;
				op.cacheGroup = period;
				op.cacheKey = categoryId;
				submit(new SNSRunnable(instance, op));
			}
			else
			{
				MsgManager.getInstance().sendMessage(new Msg(message, count, 0, null));
			}
			KasLog.info(logTag, "getBillboard() ----->");
		}
	}

	/**
	 * Main billboard. With a null categoryId the whole flow list from mainbillboardflow is used;
	 * with a categoryId only the existence of its table is checked. A hit then replies with a
	 * one-element list whose url holds the billboard id and whose image holds the category id.
	 */
	public void mainBillboard2(String categoryId, String billboardId, boolean flag, boolean refresh)
	{
		ArrayList<MainBillboardFlow> list = null;
		KasLog.info(logTag, "mainBillboard() <-----");
		boolean clear = true;
		int count = 0;
		DBManager_Channel dbChannel = (DBManager_Channel) DBManager_Channel.getInstance();
		IMsg.TYPE message=IMsg.TYPE.TYPE_MAINBILLBOARD_COMPLETE;
		String tableName = null;
		if (categoryId != null)
		{
			tableName = DBManager_Channel.mainBillboardTableName(categoryId, billboardId);
		}
		// A refresh clears only the named table, or every main billboard when no category is
		// given.
		if (refresh)
		{
			if (tableName != null)
			{
				dbChannel.clearTable(tableName);
			}
			else
			{
				dbChannel.clearMainBillboards();
			}
		}
		else
		{
			if (tableName != null)
			{
				if (dbChannel.tableExists(tableName))
				{
					list = new ArrayList<MainBillboardFlow>();
					MainBillboardFlow flow = new MainBillboardFlow();
					flow.url = billboardId;
					flow.image = categoryId;
					list.add(flow);
				}
			}
			else if (dbChannel.tableExists("mainbillboardflow"))
			{
				list = dbChannel.getMainBillboardFlows();
			}
			if (list != null)
			{
				count = list.size();
			}
			// An empty list counts as no cache, so a flow table with no rows triggers a fetch.
			clear = count == 0;
		}
		if (clear)
		{
			SNSOperator op = SNS_Channel.getMainBillboard(categoryId, billboardId, flag ? "1" : "0");
			op.cacheName = billboardId;
			op.cacheKey = categoryId;
			submit(new SNSRunnable(instance, op));
		}
		else
		{
			MsgManager.getInstance().sendMessage(new Msg(message, count, 0, list));
		}
		KasLog.info(logTag, "mainBillboard() ----->");
	}

	public void getAdminItems(String userId)
	{
		KasLog.info(logTag, "getAdminItems() <-----");
		if (userId != null && userId.length() != 0)
		{
			// An empty user id does nothing. Failures go to SNS_UserNotify.sendCompleteMessage.
			SNSOperator op = SNS_UserNotify.createAdminItemsRequest(userId);
			if (op != null)
			{
				submit(new SNSRunnable(instance, op));
			}
			KasLog.info(logTag, "getAdminItems() ----->");
		}
	}

	/**
	 * Milliseconds since startTime. A negative value or one over 60000 is replaced by 500, so a
	 * clock change cannot report a negative or huge cost. Example: a start 70 s ago yields 500.
	 */
	private long clampElapsed(long startTime) {
		long elapsedTime = System.currentTimeMillis() - startTime;
		if (elapsedTime < 0 || elapsedTime > 60000) { // robustness
			elapsedTime = 500;
		}
		return elapsedTime;
	}

	/**
	 * Performs one operator's exchange: a stale-page check, building the GET or POST request,
	 * executing it on the shared client, and routing to parseResponse or handleError. It runs on
	 * whatever thread calls it and returns nothing, so every outcome is reported by message.
	 */
	public void processRequest(SNSOperator snsOperator)
	{
		KasLog.info(logTag, "processNormal() <-----");
		// After release the request is not even sent.
		if (terminated)
		{
			KasLog.error(logTag, "receive http respons after manager terminated!");
			return;
		}
		
		HttpUriRequest request;
		int page=0;
		// a paged request is dropped when a newer page request has replaced it
		if (SNSConstants.OPT_TYPE.SEARCH == snsOperator.optType ||
				SNSConstants.OPT_TYPE.CATEGORYITEMS == snsOperator.optType ||
				SNSConstants.OPT_TYPE.LIST == snsOperator.optType)
		{
			int reqId = snsOperator.getRequestId();
			if (SNSConstants.OPT_TYPE.SEARCH == snsOperator.optType)
			{
				page = searchPage;
			}
			else if (SNSConstants.OPT_TYPE.CATEGORYITEMS == snsOperator.optType)
			{
				page = this.categoryItemsPage;
			}
			else if (SNSConstants.OPT_TYPE.LIST == snsOperator.optType)
			{
				page = listPage;
			}
			// Example: search2 queued with page 3, then search2 called with page 4 before the
			// first ran; the first operator has request id 3 while searchPage is 4, so it is
			// dropped without a message.
			if (reqId != page)
			{
				return;
			}
		}
		
		if(SNSConstants.getHttpMethodByType(snsOperator.optType).equals("post"))
		{
			// The operator's type decides the method. POST sends the parameters as a UTF-8 form
			// body, so its URL must not carry them.
			request = new HttpPost();
			((HttpPost) request).setURI(URI.create(snsOperator.url));
			UrlEncodedFormEntity entity;
			try
			{
				// UrlEncodedFormEntity's constructor with a charset name can throw
				// UnsupportedEncodingException, an IOException, which is why the catch exists.
				entity = new UrlEncodedFormEntity(snsOperator.params, "UTF-8");
				((HttpPost) request).setEntity(entity);
				((HttpPost) request).addHeader("Accept-Encoding", "gzip");
			} catch (IOException e)
			{
			}
		}
		else
		{
			if (snsOperator.optType == SNSConstants.OPT_TYPE.GETKKTVLIST)
			{
				// This list has no operator URL; a fixed address is wrapped by Global.onServer,
				// and the operator's parameters are not sent.
				request = new HttpGet(Global.onServer("http://www.kktv1.com/CDN/output/M/3/I/"
						+ "10002002/P/start-0_offset-102_platform-2/json.js"));
			}
			else
			{
				// GET appends the encoded parameters straight to the URL, so operator URLs end in
				// "?", as the rest and service addresses from initServerUrls do.
				String queryString = URLEncodedUtils.format(snsOperator.params, "UTF-8");
				String url = snsOperator.url;
				request = new HttpGet(url + queryString);
				((HttpGet) request).addHeader("Accept-Encoding", "gzip");
			}
		}
		int statusCode;
		long start = System.currentTimeMillis();
		String method = snsOperator.method;
		if(method == null)
		{
			method = "unknown";
		}
		try {
			
			// Rebuilt only when the field is null, for example if getInstance never created it.
			if (httpClient == null)
			{
				httpClient = createHttpClient();
				if(httpClient == null)
				{
					KasLog.error(logTag, "SNSManager [schedule] can not get the mHttpClient");
					return ;
				}
			}
			
            HttpResponse response = httpClient.execute(request);
            statusCode = response.getStatusLine().getStatusCode();
            // A non-200 body is consumed so the thread-safe connection manager can release the
            // connection for reuse.
            if (200 != statusCode && response.getEntity() != null)
            {
            	response.getEntity().consumeContent();
            }
            if (200 == statusCode) 
            {
            	KasLog.debug(logTag, "schedule OK");
            	// processRequest does not use parseResponse's boolean result.
            	parseResponse(response, snsOperator.optType,snsOperator);
            	
            	long end = clampElapsed(start);
            	// Only slow successes are reported: a 6000 ms reply is logged as a cost, a 3000 ms
            	// one is not.
            	if(end > 5000)
            	{
	            	 kasAnalyse.reportCost(method, Integer.toString(statusCode), end);
            	}
            	
			} 
            else if (504 == statusCode)
            {
            	//handle nonetworkerror (Gateway timeout)
        		KasLog.error(logTag, "SNSManager [schedule] gateway  time out!");
        		
        		// A gateway timeout is reported to the UI as 501, the same code as a client-side
        		// timeout. Other HTTP statuses become 502 below.
        		kasAnalyse.reportCost(method, Integer.toString(statusCode), clampElapsed(start));
            	
				handleError(snsOperator, 501);
			}
			else
			{
				//handle unknown network error
				KasLog.error(logTag, "SNSManager [schedule] network error! httpresponse=" + statusCode);
				
				kasAnalyse.reportCost(method, Integer.toString(statusCode), clampElapsed(start));
            	
				handleError(snsOperator, 502);
			}
        } 
		catch (java.io.IOException e)
		{
			// I/O failures split on the exception text: any text containing "Timeout" becomes 501,
			// everything else 503.
			KasLog.error(logTag, "SNSManager [schedule] exception caught!");
			KasLog.error(logTag, "the exception is :" + e.toString());
			
			long end = clampElapsed(start);
        	kasAnalyse.reportCost(method, e.toString(), end);
        	
        	if(e.toString().contains("Timeout"))
        	{
        		handleError(snsOperator, 501);
        	}
        	else
        	{
        		handleError(snsOperator, 503);
        	}
		}
		catch (java.lang.IllegalStateException e)
		{
			// Runtime failures from the client, such as a shut-down connection manager, are
			// reported as 504, the same code as the generic catch below.
			KasLog.error(logTag, "SNSManager [schedule] System error! IllegalStateException e="+e.toString());
			
			long end = clampElapsed(start);
        	kasAnalyse.reportCost(method, e.toString(), end);
        	
			handleError(snsOperator, 504);
		}
		catch (Exception e)
		{
			KasLog.error(logTag, "SNSManager [schedule] System error! Exception e="+e.toString());
			
			long end = clampElapsed(start);
        	kasAnalyse.reportCost(method, e.toString(), end);
        	
			handleError(snsOperator, 504);
		}
		KasLog.info(logTag, "processNormal() ----->");
	}

	/**
	 * Routes a 200 body to the parser for the operator's type and closes the stream. Parsers
	 * report to the screens themselves.
	 */
	private boolean parseResponse(HttpResponse response, SNSConstants.OPT_TYPE optType,
			SNSOperator snsOperator) {
		KasLog.info(logTag, "SNSManager [parseResponse]!");
		// 得到HttpResponse对应的实体Entity，将Entity里面的内容以流的形式返回。
		boolean result = true;
		// A late reply after release is neither parsed nor reported.
		if (terminated)
		{
			KasLog.error(logTag, "receive http respons after manager terminated!");
			return false;
		}
		HttpEntity entity = response.getEntity();
		InputStream instream = null;
		try {
			instream = entity.getContent();
			// The raw content is passed through KasUtil.getResponseStream together with the
			// response before any parser reads it.
			instream = KasUtil.getResponseStream(response, instream);
		} catch (IllegalStateException e3) {
			e3.printStackTrace();
		} catch (IOException e3) {
			e3.printStackTrace();
		}
		switch (optType)
		{
			// Branches that ignore their parser's return value leave result true, so for them true
			// does not mean the parse succeeded.
			case SEARCHFEEDBACK:
				result = SNS_SearchFeedback.parseResponse10(instream);
				break;
			case SEARCH: // 搜索结果解析
				SNS_Search.parseResponse9(instream, snsOperator);
				break;
			case CATEGORYLIST: // 分类信息解析
				result = SNS_CategoryList.parseCategoryListResponse(instream, snsOperator);
				break;
			case CATEGORYITEMS: // 根据分类id得到分类列表解析
				SNS_CategoryItems.parseResponse3(instream, snsOperator);
				break;
			case SUBCATEGORYITEMS:
				SNS_CategoryItems.parseSubCategoryResponse2(instream,snsOperator);
				break;
			case NEWCATEGORYITEMLIST:
				SNS_CategoryItems.parseNewCategoryItem(instream, snsOperator);
				break;
			case LIST:
				SNS_List.parseListResponse(instream, snsOperator);
				break;
			case ITEMINFO: //专辑信息/专辑的解析信息
				result = SNS_ItemInfo.parseResponse8(instream, snsOperator);
				break;
			case ITEMTIMELINE:
			case HOTTIMELINE:
			case WEMEDIATIMELINE:
				result = SNS_Comment.parseTimelineResponse(instream, snsOperator);
				break;
			case ADDCOMMENT://添加评论
			case DELCOMMENT://删除评论
				result = SNS_Comment.parseCommentResponse(instream, snsOperator);
				break;
			case VOTEITEM:
			case VOTETIMELINE:
			case PRAISE:
				result = SNS_Comment.parseReplyResponse(instream, snsOperator);
				break;
			case GETVIDEOPLAYURL: //视频解析播放地址解析
				result = SNS_GetVideoPlayURL.parsePlayUrlResponse(instream, snsOperator);
				break;
			case ONLINEALIVE: // 解析online_alive返回的结果
				result = SNS_OnlineAlive.parseOnlineAliveResponse(instream);
				break;
			case GETSHOTDETAIL:
				result = SNS_GetShotList.parseShotDetailResponse(instream, snsOperator);
				break;
			case GETSHOTAlBUMVIDEOLIST:
				result = SNS_GetShotList.parsePictureListResponse(instream, snsOperator);
				break;
			case GETSHOTLIST:
				result = SNS_GetShotList.parseShotListResponse(instream, snsOperator);
				break;
			case UPLOADSTATISTICS: // 统计上报结果解析
				result = SNS_Statics.parseUploadResponse(instream);
				break;
			case CATEGORYFILTERLIST: // 过滤信息解析
				result = SNS_CategoryFilterList.parseResponse2(instream);
				break;
			case GETPAYURL: //得到支付信息
				result = SNS_GetPayURL.parseResponse6(instream, snsOperator);
				break;
			case ADDUSERCATEGORY: //添加自定义分类
				result = SNS_UserCategory.parseAddResponse(instream);
				break;
			case EDITUSERCATEGORY: //编辑自定义分类的信息
				result = SNS_UserCategory.parseEditResponse(instream, false);
				break;
			case DELUSERCATEGORY: //删除自定义分类
				result = SNS_UserCategory.parseDelResponse(instream, snsOperator);
				break;
			case ADDFAVORITE:
				result = SNS_Favorite.parseFavoriteResponse(instream, true);
				break;
			case DELFAVORITE:
				result = SNS_Favorite.parseFavoriteResponse(instream, false);
				break;
			case SNSSHARE: //分享
			case DELSHARE: //删除分享信息
				result = SNS_SnsShare.parseShareResponse(instream,snsOperator);
				break;
			case HOTKEYWORDLIST: //热门关键字
				result = SNS_HotkeyWordList.parseHotkeyWordListResponse(instream, snsOperator);
				break;
			case NOTIFY: //请求提醒消息
				result = SNS_UserNotify.parseNotifyResponse(instream);
				break;
			case GETUSERNOTIFYLIST: //用户提醒数据列表
				result = SNS_UserNotify.parseUserNotifyListResponse(instream, snsOperator);
				break;
			case DELUSERNOTIFY: //删除提醒信息
				result = SNS_UserNotify.parseDelUserNotifyResponse(instream);
				break;
			case NEWNOTIFYLIST:
				SNS_UserNotify.parseUserNotifyListResponse(instream, snsOperator);
				break;
			case SOCIALNOTIFYCOUNT:
				SNS_UserNotify.parseSocialNotifyCountResponse(instream);
				break;
			case ADMINITEMS:
				SNS_UserNotify.parseAdminItems(instream, snsOperator);
				break;
			case REPLYCOMMENT:
				result = SNS_Comment.parseReplyCommentResponse(instream);
				break;
			case GETSUBCOMMENTLIST:
				result = SNS_Comment.parseSubCommentListResponse(instream, snsOperator);
				break;
			case DYREPLYCOMMENT:
				SNS_Comment.parseReplyCommentResponse(instream);
				break;
			case DYDETAIL:
				SNS_GetDynamicList.parseDetailResponse2(instream, snsOperator);
				break;
			case FORWARD:
				SNS_GetDynamicList.parseForwardResponse2(instream);
				break;
			case GETUSERPROFILE:
				SNS_GetUserProfile.parseUserProfileResponse(instream,snsOperator);
				break;
			case GETPROFILELIST:
				SNS_GetProfileList.parseResponse7(instream,snsOperator);
				break;
			case GETDYNAMICLIST:
			case GETFRIENDDYNAMICLIST:
			case GETPUBLICDYNAMICLIST:
			case GETPROFILEDYNAMICLIST:
				SNS_GetDynamicList.parseResponse5(instream,snsOperator);
				break;
			case ADDFRIEND: // 添加好友
				// The second argument tells SNS_Friend.parseResponse4 which friend action
				// answered; the same kind numbers appear in handleError's dispatchResultMessage
				// calls.
				SNS_Friend.parseResponse4(instream, 0);
				break;
			case DELFRIEND: // 删除好友
				SNS_Friend.parseResponse4(instream, 1);
				break;
			case GETRELATIONLIST:
				SNS_Friend.parseGetRelationListResponse(instream, snsOperator, 2);
				break;
			case GETUSERINFO:
				SNS_Friend.parseGetUserInfoResponse2(instream,snsOperator);
				break;
			case DELHISTORYMSG: // 清空历史消息
				result = SNS_Friend.parseDelHistoryMsgResponse2(instream,snsOperator);
				break;
			case ADDTOBLACKLIST: // 添加到黑名单
				result = SNS_Friend.parseResponse4(instream, 4);
				break;
			case DELFROMBLACKLIST: // 从黑名单删除
				result = SNS_Friend.parseResponse4(instream, 5);
				break;
			case SEARCHUSERLIST: // 获取搜索用户列表
				result = SNS_Friend.parseGetRelationListResponse(instream, snsOperator, 6);
				break;
			case SENDMESSAGE: // 发送消息
				result = SNS_Friend.parseResponse4(instream, 7);
				break;
			case GETMSGUSERLIST: // 获取消息用户列表
				result = SNS_Friend.parseGetRelationListResponse(instream, snsOperator, 8);
				break;
			case GETMSGLIST: // 获取消息列表
				result = SNS_Friend.parseGetMsgListResponse2(instream,snsOperator);
				break;
			case REPORT: // 举报
				result = SNS_Friend.parseResponse4(instream, 10);
				break;
			case GETNOTIFYCOUNT: //获取提醒数量
				result = SNS_Friend.parseNotifyCountResponse(instream);
				break;
			case GETMAINSHOTAlBUMVIDEOLIST:
				SNS_GetShotList.parseMainListResponse(instream);
				break;
			case DELSHOT:
				SNS_GetShotList.parseDelResponse2(instream);
				break;
			case VIDEOSOURCELIST:
				result = SNS_ItemInfo.parseSourceList(instream, snsOperator);
				break;
			case SUGGESTER: //搜索建议
				SNS_Search.parseSuggester(instream);
				break;
			case GETKKTVLIST:
				SNS_GetKKTVList.parseKKTVList(instream);
				break;
			case GETSELFFAVLIST:
				SNS_GetSelfFavList.parseSelfFavListResponse(instream, snsOperator);
				break;
			case GETMAINPAGE:
			case GETCATEGORYBARITEMS:
			case GETROOMBARITEMS:
			case GETROOMS:
			case GETFRIENDROOMS:
				SNS_VideoBar.parseResponse(instream, snsOperator);
				break;
			case CHANNELITEMLIST:
				SNS_Channel.parseChannelItemList(instream, snsOperator);
				break;
			case CHANNELSEARCH:
				SNS_Channel.parseChannelItemList(instream, snsOperator);
				break;
			case MYCHANNEL:
				SNS_Channel.parseMyChannel(instream, snsOperator);
				break;
			case SUBSCRIBERCHANNEL: // 获取订阅频道
				SNS_Channel.parseSubscribeChannel(instream, snsOperator);
				break;
			case SUBCHANNEL: // 获取子频道
				SNS_Channel.parseSubChannel(instream, snsOperator);
				break;
			case SUBSCRIBE: // 频道订阅
			case UNSUBSCRIBE: // 频道取消订阅
				SNS_Channel.parseSubscribe(instream, snsOperator);
				break;
			case GETALLCHANNELCATEGORY: // 获取频道所有分类
				SNS_Channel.parseGetAllCategory(instream, snsOperator);
				break;
			case UPWEMEDIA:
			case DOWNWEMEDIA:
				SNS_Channel.parseUpDown(instream, snsOperator);
				break;
			case GETBILLBOARD: //榜单
			case MAINBILLBOARD:
				SNS_Channel.parseBillboard(instream, snsOperator);
				break;
			case DELWEMEDIA:
				SNS_Comment.parseDelWeMediaResponse(instream);
				break;
			case ADDWEMEDIACOMMENT:
				SNS_Comment.parseAddWeMediaCommentResponse(instream, snsOperator);
				break;
			case TOPICLIST:
				SNS_Topic.parseTopicList(instream, snsOperator);
				break;
			case TOPICGET:
				SNS_Topic.parseGetTopic(instream, snsOperator);
				break;
			case TOPICWITHCHANNEL:
				SNS_Topic.parseTopicWithChannel(instream);
				break;
			case GETRELATIVETOPICLIST:
			case GETADJOININGTOPIC: // 毗邻话题
				SNS_Topic.parseGetRelativeTopicList(instream, snsOperator);
				break;
			case NEWCATEGORY: // 获取最新分类
				SNS_CategoryList.parseNewCategoryListResponse(instream);
				break;
			case GETFAVCATEGORY:
			case GETFAVUPDATE:
				SNS_GetProfileList.parseCategoryResponse(instream, snsOperator);
				break;
			case GUIDEGETALL:
				SNS_Guide.parseGuideGetAll(instream);
				break;
			case GUIDESUBSCRIBE:
				SNS_Guide.parseGuideSubscribe(instream);
				break;
			case SUBSCRIBEMATCH:
				SNS_ItemInfo.parseSubscribeMatch(instream, snsOperator);
				break;
			case VOTETEAM:
				SNS_ItemInfo.parseVoteTeam(instream);
				break;
			case ABPUBLISH:
				SNS_ABPublish.parseResponse(instream);
				break;
			case SAMEITEMS:
				SNS_Recommend.parseResponse(instream, snsOperator);
			    break;
			case SUBDETAIL:
				SNS_Subject.parseResponse(instream, snsOperator);
			    break;
			case FOLLOWTV:
				SNS_FollowTV.parseResponse(instream, snsOperator);
				break;
			case WATCHPOINT:
				SNS_WatchPoint.parseWatchPoint2(instream, snsOperator);
				break;
			case WATCHPICTURE:
				SNS_WatchPoint.parseWatchPicture2(instream, snsOperator);
				break;
			case GETSGLIST:
				SNS_ShowGirl.parseGetListResponse(instream, snsOperator);
				break;
			case SUBSCRIBESG:
			case UNSUBSCRIBESG:
				SNS_ShowGirl.parseSubscribeResponse(instream, snsOperator);
				break;
			case ISSUBSCRIBEDSG:
				SNS_ShowGirl.parseIsSubscribedResponse(instream);
				break;
			case GETSGFOLLOWLIST:
				SNS_ShowGirl.parseGetFollowListResponse(instream, snsOperator);
				break;
			case ADDPLAYHISTORY: //添加播放历史
			case DELPLAYHISTORY: //删除播放历史信息
				SNS_PlayHistory.parseAddOrDelPlayHistoryResponse(instream, snsOperator);
				break;
			case GETPLAYHISTORY: //获取播放历史
				SNS_PlayHistory.parseGetPlayHistoryResponse(instream, snsOperator);
				break;
			case ISFAVORITE:
				SNS_Favorite.parseIsFavoriteResponse(instream, snsOperator);
				break;
			case GETVIDEOINFO:
				SNS_ItemInfo.parseVideoInfo(instream, snsOperator);
				break;
			case GETPRIVALIGE:
				SNS_ItemInfo.parsePrivalige(instream, snsOperator);
				break;
			// Types with no parser here, such as the inbox and video-state types sent through
			// openGet, end up true with the body unread.
			default:
				result = true;
				break;
		}
		try
		{
			// The stream is closed here for every type, so parsers must finish reading before they
			// return.
			instream.close();
		} catch (IOException e2)
		{
			e2.printStackTrace();
		}

		KasLog.info(logTag, "SNSManager [parseResponse] result is : " + String.valueOf(result));
		return result;
	}

	/**
	 * Turns a failed exchange into the completion message that the matching screen waits for.
	 * Codes: 501 timeout, 502 other HTTP status, 503 other I/O failure, 504 other exception. Some
	 * types put the code in arg1 and others in arg2, and a listener must read the slot its case
	 * uses here.
	 */
	private void handleError(SNSOperator op, int error)
	{
		KasLog.error(logTag, "handleError <-----");
		KasLog.error(logTag, "snsoperator :" + op.optType);
		if (terminated)
		{
			KasLog.error(logTag, "receive http respons after manager terminated!");
			return;
		}
		if(op != null)
		{
			switch (op.optType)
			{
				case SEARCHFEEDBACK:
					KasLog.error(logTag, "SEARCHFEEDBACK error!");
					break;
				case SEARCH:
				{
					IMsg.TYPE message=IMsg.TYPE.TYPE_SEARCH;
					MsgManager.getInstance().sendMessage(new Msg(message, error, 0, null));
					break;
				}
				
				case ADDCOMMENT://添加评论
				{
					// A positive payload marks a reply to a comment (replyId from addComment), for
					// which no completion message is posted.
					if(null != op.payload && op.payload instanceof Integer)
					{
						if( ((Integer)op.payload) > 0 )
							break;
					}
					IMsg.TYPE message=IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE;
					MsgManager.getInstance().sendMessage(new Msg(message, error, 0, null));
				}
				break;
				case VOTEITEM:
				{
					IMsg.TYPE message=IMsg.TYPE.TYPE_VOTEITEM_COMPLETE;
					MsgManager.getInstance().sendMessage(new Msg(message, error, 0, null));
				}
				break;
				case GETVIDEOPLAYURL:
					SNS_GetVideoPlayURL.notifyPlayUrlError(op, error);
					break;
				case ADDFAVORITE:
				{
					IMsg.TYPE message=IMsg.TYPE.TYPE_ADD_FAVORITE_COMPLETE;
					MsgManager.getInstance().sendMessage(new Msg(message, error, 0, null));
				}
				break;
				case DELFAVORITE:
				{
					IMsg.TYPE message=IMsg.TYPE.TYPE_DEL_FAVORITE_COMPLETE;
					MsgManager.getInstance().sendMessage(new Msg(message, error, 0, null));
				}
				break;
				case UPLOADSTATISTICS:
				{
					IMsg.TYPE message=IMsg.TYPE.TYPE_UPLOADSTATISTICS_COMPLETE;
					MsgManager.getInstance().sendMessage(new Msg(message, error, 0, null));
				}
				break;
				case DELCOMMENT://删除评论
				{
					IMsg.TYPE message=IMsg.TYPE.TYPE_DEL_COMMENT_COMPLETE;
					MsgManager.getInstance().sendMessage(new Msg(message, error, 0, null));
				}
				break;
				case GETPAYURL:
					SNS_GetPayURL.notifyComplete(op, error);
					break;
				case CATEGORYLIST:
				{
					SNS_CategoryList.sendErrorMessage(op, error);
				}
				break;
				case CATEGORYFILTERLIST:
				{
					IMsg.TYPE message=IMsg.TYPE.TYPE_GET_FILTER_LIST_COMPLETE;
					MsgManager.getInstance().sendMessage(new Msg(message, 0, error, null));
				}
				break;
				case CATEGORYITEMS: 
				case SUBCATEGORYITEMS:
				{
					IMsg.TYPE message=IMsg.TYPE.TYPE_ERROR_CATEGORYITEMS;
					MsgManager.getInstance().sendMessage(new Msg(message, error, 0, null));
				}
				break;
				case LIST:
				{
					IMsg.TYPE message=IMsg.TYPE.TYPE_ERROR_LIST_NEW;
					MsgManager.getInstance().sendMessage(new Msg(message, error, 0, null));
				}
				break;
				case ITEMINFO: //专辑信息
				{
					IMsg.TYPE message=IMsg.TYPE.TYPE_ITEMINFO_COMPLETE;
					// The item type from the operator's CacheItemInfoNode is the payload, so
					// listeners match it as they do the cached reply in itemInfo2.
					MsgManager.getInstance().sendMessage(new Msg(message, 0, error,
							op.getCacheItemInfoNode().itemType));
				}
				break;
				case REPLYCOMMENT:
				{
					IMsg.TYPE message=IMsg.TYPE.TYPE_REPLYCOMMENT_COMPLETE;
					MsgManager.getInstance().sendMessage(new Msg(message, error, 0, null));
				}
				break;
				case PRAISE:
					MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_PRAISE_COMPLETE, error, 0, null));
					break;
				case GETSUBCOMMENTLIST:
					MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETSUBCOMMENTLIST_COMPLETE, 0, error, null));
					break;
				case ITEMTIMELINE: // 视频评论
				{
					IMsg.TYPE message=IMsg.TYPE.TYPE_ITEMTIMELINE_COMPLETE;
					MsgManager.getInstance().sendMessage(new Msg(message, 0, error, null));
				}
				break;
				case HOTTIMELINE: // 热门评论
				{
					IMsg.TYPE message=IMsg.TYPE.TYPE_HOTTIMELINE_COMPLETE;
					MsgManager.getInstance().sendMessage(new Msg(message, 0, error, null));
				}
				break;
				case HOTKEYWORDLIST: //热门关键字
				{
					SNS_HotkeyWordList.notifyHotkeyWordListComplete(error);
				}
				break;
				case SNSSHARE: //分享
				case DELSHARE:
				{
					SNS_SnsShare.postShareComplete(error, op);
				}	
				break;
				case NOTIFY:
				case GETUSERNOTIFYLIST: 
				case DELUSERNOTIFY:
				case NEWNOTIFYLIST:
				case SOCIALNOTIFYCOUNT:
				case ADMINITEMS:
					SNS_UserNotify.sendCompleteMessage(error, op);
					break;
				case DELHISTORYMSG:
				{
					SNS_Friend.dispatchResultMessage(error, 12);
				}
				break;
				case GETUSERINFO: // 获取用户信息
				{
					SNS_Friend.dispatchResultMessage(error, 3);
				}
				break;
				case ADDFRIEND: // 添加好友
				{
					SNS_Friend.dispatchResultMessage(error, 0);
				}
				break;
				case DELFRIEND: // 删除好友
				{
					SNS_Friend.dispatchResultMessage(error, 1);
				}
				break;
				case GETRELATIONLIST:
					SNS_Friend.postGetRelationListComplete(error, op);
					break;
				case ADDTOBLACKLIST: // 添加到黑名单
				{
					SNS_Friend.dispatchResultMessage(error, 4);
				}
				break;
				case DELFROMBLACKLIST: // 从黑名单删除
				{
					SNS_Friend.dispatchResultMessage(error, 5);
				}
				break;
				case SEARCHUSERLIST: // 获取搜索用户列表
				{
					SNS_Friend.dispatchResultMessage(error, 6);
				}
				break;
				case SENDMESSAGE: // 发送消息
				{
					SNS_Friend.dispatchResultMessage(error, 7);
				}
				break;
				case GETMSGUSERLIST: // 获取消息用户列表
				{
					SNS_Friend.dispatchResultMessage(error, 8);
				}
				break;
				case GETMSGLIST: // 获取消息列表
				{
					SNS_Friend.dispatchResultMessage(error, 9);
				}
				break;
				case REPORT: // 举报
				{
					SNS_Friend.dispatchResultMessage(error, 10);
				}
				break;
				case GETNOTIFYCOUNT: // 获取提醒数量
				{
					SNS_Friend.dispatchResultMessage(error, 11);
				}
				break;
				case GETUSERPROFILE:
				{
					SNS_GetUserProfile.sendUserProfileError(error,op);
				}
				break;
				case GETDYNAMICLIST:
				{
					IMsg.TYPE message=IMsg.TYPE.TYPE_GETDYNAMICLIST_COMPLETE;
					MsgManager.getInstance().sendMessage(new Msg(message, 0, error, null));
				}
				break;
				case GETFRIENDDYNAMICLIST:
				{
					IMsg.TYPE message=IMsg.TYPE.TYPE_GETFRIENDDYNAMICLIST_COMPLETE;
					MsgManager.getInstance().sendMessage(new Msg(message, 0, error, null));
				}
				break;
				case GETPUBLICDYNAMICLIST:
				{
					IMsg.TYPE message=IMsg.TYPE.TYPE_GETPUBLICDYNAMICLIST_COMPLETE;
					MsgManager.getInstance().sendMessage(new Msg(message, 0, error, null));
				}
				break;
				case GETPROFILEDYNAMICLIST:
				{
					IMsg.TYPE message=IMsg.TYPE.TYPE_GETPROFILEDYNAMICLIST_COMPLETE;
					MsgManager.getInstance().sendMessage(new Msg(message, 0, error, null));
				}
				break;
				case GETPROFILELIST:
				case GETFAVCATEGORY:
				case GETFAVUPDATE:
					SNS_GetProfileList.notifyComplete(op, error);
					break;
				case DELUSERCATEGORY:
					SNS_UserCategory.postCategoryMessage(error, 3);
					break;
				case ADDUSERCATEGORY:
					SNS_UserCategory.postCategoryMessage(error, 0);
					break;
				case EDITUSERCATEGORY:
					SNS_UserCategory.postCategoryMessage(error, 2);
					break;
				case DYDETAIL:
				case VOTETIMELINE:
				case DYREPLYCOMMENT:
				case FORWARD:
					SNS_GetDynamicList.notifyOperationComplete(error, op);
					break;
				case GETSHOTLIST:
					SNS_GetShotList.sendCaptureVideoComplete(error);
					break;
				case GETMAINSHOTAlBUMVIDEOLIST:
				{
					IMsg.TYPE message=IMsg.TYPE.TYPE_SHOTMAINLIST_COMPLETE;
					MsgManager.getInstance().sendMessage(new Msg(message, 0, error, null));
				}
				break;
				case GETSHOTAlBUMVIDEOLIST:
				{
					IMsg.TYPE message=IMsg.TYPE.TYPE_SHOT_ALBUMVIDEO_COMPLETE;
					MsgManager.getInstance().sendMessage(new Msg(message, 0, error, null));
				}
				break;
				case DELSHOT:
				{
					IMsg.TYPE message=IMsg.TYPE.TYPE_DELSHOT_COMPLETE;
					MsgManager.getInstance().sendMessage(new Msg(message, 0, error, null));
				}
				break;
				case GETSHOTDETAIL:
				{
					IMsg.TYPE message=IMsg.TYPE.TYPE_SHOTDETAIL_COMPLETE;
					MsgManager.getInstance().sendMessage(new Msg(message, 0, error, null));
				}
				break;
				case VIDEOSOURCELIST:
				{
					IMsg.TYPE message=IMsg.TYPE.TYPE_VIDEOSOURCELIST_COMPLETE;
					MsgManager.getInstance().sendMessage(new Msg(message, 0, error, null));
				}
				break;
				case GETKKTVLIST:
					SNS_GetKKTVList.notifyKKTVListComplete(error);
					break;
				case GETSELFFAVLIST:
					SNS_GetSelfFavList.notifyComplete(error, op);
					break;
				case GETMAINPAGE:
				case GETCATEGORYBARITEMS:
				case GETROOMBARITEMS:
				case GETROOMS:
				case GETFRIENDROOMS:
					SNS_VideoBar.notifyError(error, op);
					break;
				case CHANNELITEMLIST:
				case MYCHANNEL:
				case SUBSCRIBERCHANNEL: // 获取订阅频道
				case SUBCHANNEL: // 获取子频道
				case SUBSCRIBE: // 频道订阅
				case UNSUBSCRIBE: // 频道取消订阅
				case GETALLCHANNELCATEGORY: // 获取频道所有分类
				case UPWEMEDIA:
				case DOWNWEMEDIA:
				case CHANNELSEARCH:
				case GETBILLBOARD: //榜单
				case MAINBILLBOARD:
					SNS_Channel.notifyComplete(error, op);
					break;
				case DELWEMEDIA:
				{
					IMsg.TYPE message=IMsg.TYPE.TYPE_DELWEMEDIA_COMPLETE;
					MsgManager.getInstance().sendMessage(new Msg(message, error, 0, null));
				}
				break;
				case WEMEDIATIMELINE:
				{
					IMsg.TYPE type = IMsg.TYPE.TYPE_CHANNELTIMELINE_COMPLETE;
					// A "200" cacheKey marks a topic timeline (getTopicCommentList2); any other
					// key reports as a channel timeline.
					if (op.cacheKey != null && op.cacheKey.equals("200"))
					{
						type = IMsg.TYPE.TYPE_TOPICTIMELINE_COMPLETE;
					}
					MsgManager.getInstance().sendMessage(new Msg(type, 0, error, null));
				}
				break;
				case TOPICLIST:
				case TOPICGET:
				case TOPICWITHCHANNEL:
				case GETRELATIVETOPICLIST:
				case GETADJOININGTOPIC:
					SNS_Topic.notifyOperatorComplete(error,op);
					break;
				case ADDWEMEDIACOMMENT:
				{
					IMsg.TYPE message=IMsg.TYPE.TYPE_ADDCHANNELCOMMENT_COMPLETE;
					// A non-empty cacheName marks a topic comment; otherwise the channel
					// completion message is posted.
					if( op.cacheName != null && op.cacheName.length() > 0 )
					{// topic
						message = IMsg.TYPE.TYPE_ADDTOPICCOMMENT_COMPLETE;
					}
					MsgManager.getInstance().sendMessage(new Msg(message, 0, error, null));
				}
				break;
				case NEWCATEGORYITEMLIST:
				{
					IMsg.TYPE message=IMsg.TYPE.TYPE_NEWCATEGORYITEM_COMPLETE;
					MsgManager.getInstance().sendMessage(new Msg(message, 0, error, null));
				}
				break;
				case GUIDEGETALL:
				case GUIDESUBSCRIBE:
					SNS_Guide.notifyGuideError(error, op);
					break;
				case SUBSCRIBEMATCH:
				{
					IMsg.TYPE message=IMsg.TYPE.TYPE_SUBSCRIBEMATCH_COMPLETE;
					MsgManager.getInstance().sendMessage(new Msg(message, 0, error, null));
				}
				break;
				case VOTETEAM:
				{
					IMsg.TYPE message=IMsg.TYPE.TYPE_VOTETEAM_COMPLETE;
					MsgManager.getInstance().sendMessage(new Msg(message, 0, error, null));
				}
				break;
				case ABPUBLISH:
					SNS_ABPublish.sendErrorMessage(op, error);
					break;
				case SAMEITEMS:
					SNS_Recommend.sendCompleteMessage(error, op);
					break;
				case SUBDETAIL:
					SNS_Subject.notifyComplete(error, op);
					break;
				case FOLLOWTV: 
					SNS_FollowTV.notifyFollowTvComplete(error, op);
					break;
				case WATCHPOINT:
				case WATCHPICTURE:
					SNS_WatchPoint.notifyWatchPointResult(error, op);
					break;
				case SUGGESTER: //搜索建议
				{
					IMsg.TYPE message=IMsg.TYPE.TYPE_SUGGESTER_COMPLETE;
					MsgManager.getInstance().sendMessage(new Msg(message, 0, error, null));
				}
				break;
				case GETSGLIST:
				case SUBSCRIBESG:
				case UNSUBSCRIBESG:
				case GETSGFOLLOWLIST:
				case ISSUBSCRIBEDSG:
					SNS_ShowGirl.postGetCompleteMessage(error, op);
					break;
				case ADDPLAYHISTORY:
				case DELPLAYHISTORY:
				case GETPLAYHISTORY:
					SNS_PlayHistory.notifyPlayHistoryResult(error, op);
					break;
				case ISFAVORITE:
				{
					IMsg.TYPE message=IMsg.TYPE.TYPE_ISFAVORITE_COMPLETE;
					MsgManager.getInstance().sendMessage(new Msg(message, 0, error, null));
				}
				break;
				case GETVIDEOINFO:
				{
					IMsg.TYPE message=IMsg.TYPE.TYPE_VIDEOINFO_COMPLETE;
					MsgManager.getInstance().sendMessage(new Msg(message, 0, error, null));
				}
				break;
				case GETPRIVALIGE:
				{
					IMsg.TYPE message=IMsg.TYPE.TYPE_GETPRIVALIGE_COMPLETE;
					MsgManager.getInstance().sendMessage(new Msg(message, 0, error, null));
				}
				break;
				case NEWCATEGORY: // 获取最新分类
					SNS_CategoryList.sendErrorMessage(op, error);
					break;
				// Types not listed here fail silently, so their screens get no completion message.
				default:
				{
					break;
				}
			}
		}
		KasLog.error(logTag, "handleError ----->");
	}

	/**
	 * initServerUrls overwrites categoryName with the base service address; commentId and
	 * sessionId are not read or written by this class.
	 */
	public String categoryName;
	public String commentId;
	public String sessionId;
	
    /**
     * Drops every table of OnlineVideoManager's database, which holds the category item lists; the
     * DBManager_OnlineSearch tables are not touched here.
     */
    private void deleteSearchTable(){
    	KasLog.info(logTag," SNSManager:[deleteSearchTable]");
    	synchronized (dbLock)
		{
			DBManager_OnlineVideo dbAlbum = (DBManager_OnlineVideo) OnlineVideoManager.getInstance().getDatabase();
			if(dbAlbum!=null)
			{
				dbAlbum.dropAllTables();
			}
		}
    }
    
    /**
     * Empties the album tables that itemInfo2 and intentItemInfo2 read.
     */
    private void deleteAlbumTable(){
    	KasLog.info(logTag," SNSManager:[deleteAlbumTable]");
    	synchronized (dbLock)
		{
			DBManager_Album dbAlbum = (DBManager_Album) AlbumManager.getInstance().getDatabase();
			if(dbAlbum!=null)
			{
				dbAlbum.clearAllTables();
			}
		}
    	
    }
    /**
     * Empties the album-video tables used by itemInfoForAlbumVideo2 and getVideoInfo2.
     */
    private void deleteAlbumVideoTable(){
    	KasLog.info(logTag," SNSManager:[deleteAlbumVideoTable]");
    	synchronized (dbLock)
		{
			DBManager_AlbumVideo dbAlbumVideo = (DBManager_AlbumVideo) AlbumVideoManager.getInstance().getDatabase();
			if (dbAlbumVideo != null)
			{
				dbAlbumVideo.clearAllTables();
			}
		}
    }
    
    private void deleteHomeTable(){
    	KasLog.info(logTag," SNSManager:[deleteNotifyTable]");
    	// Locks the process-wide KasGlobalDef.homeLock rather than dbLock, so other holders of
    	// that monitor are kept out while the home tables empty.
    	synchronized (KasGlobalDef.homeLock)
		{
			DBManager_Home dbHome = (DBManager_Home) DBManager_Home.getInstance();
			if(dbHome!=null)
			{
				dbHome.clearAllTables();
			}
		}
    }
    
    private void deleteCommentTable(){
    	KasLog.info(logTag," SNSManager:[deleteCommentTable]");
    	// Uses KasGlobalDef.commentLock, so the comment tables empty only while no other holder of
    	// that lock is inside it.
    	synchronized (KasGlobalDef.commentLock)
		{
			DBManager_Comment dbCmt = (DBManager_Comment)CommentManager.getInstance().getDatabase();
			if(dbCmt!=null)
			{
				dbCmt.clearAllTables();
			}
		}
    }
    
    
    private void deleteHotKeywordTable(){
    	KasLog.info(logTag," SNSManager:[deleteHotKeywordTable]");
    	synchronized (dbLock)
		{
			DBManager_HotKeywordList dbHotKeyword = (DBManager_HotKeywordList) DBManager_HotKeywordList.getInstance();
			if(dbHotKeyword!=null)
			{
				dbHotKeyword.clearAllTables();
			}
		}
		
    }
    
    private void deleteNotifyTable(){
    	KasLog.info(logTag," SNSManager:[deleteNotifyTable]");
    	synchronized (dbLock)
		{
			DBManager_Notify dbNotify = (DBManager_Notify) DBManager_Notify.getInstance();
			if(dbNotify!=null)
			{
				// clearTables rather than clearAllTables is this database's wipe.
				dbNotify.clearTables();
			}
		}
    }
    
    private void deleteFilterTable()
    {
    	KasLog.info(logTag," SNSManager:[deleteFilterTable]");
    	synchronized (dbLock)
		{
			DBManager_OnlineFilter dbFilter = (DBManager_OnlineFilter)DBManager_OnlineFilter.getInstance();
			if(dbFilter!=null)
			{
				dbFilter.dropAllTables();
			}
		}
    }
    
    private void deleteUserProfileTable()
    {
    	KasLog.info(logTag," SNSManager:[deleteUserProfileTable]");
    	synchronized (KasGlobalDef.profileLock)
		{
			DBManager_UserProfile dbProfile = (DBManager_UserProfile) DBManager_UserProfile.getInstance();
			if(dbProfile != null)
			{
				// clearProfileTables is the profile database's wipe, under
				// KasGlobalDef.profileLock.
				dbProfile.clearProfileTables();
			}
		}
    }
    
    private void deleteFriendTable()
    {
    	KasLog.info(logTag," SNSManager:[deleteFriendTablev]");
    	synchronized (dbLock)
		{
			DBManager_Friend dbFriend = (DBManager_Friend) DBManager_Friend.getInstance();
			if(dbFriend != null)
			{
				dbFriend.clearAllTables();
			}
		}
    }
    
    private void deleteDynamicTable()
    {
    	KasLog.info(logTag," SNSManager:[deleteDynamicTable]");
    	synchronized (dbLock)
		{
			DBManager_Dynamic dbDynamic = (DBManager_Dynamic) DBManager_Dynamic.getInstance();
			if(dbDynamic != null)
			{
				dbDynamic.clearAllTables();
			}
		}
    }
    
    private void deleteShotTable()
    {
    	KasLog.info(logTag," SNSManager:[deleteShotTable]");
    	synchronized (dbLock)
		{
			DBManager_Shot dbShot = DBManager_Shot.getInstance();
			if (dbShot != null)
			{
				// clearOtherTables is the shot database's wipe; any tables it leaves in place
				// survive init and release.
				dbShot.clearOtherTables();
			}
		}
    }
    
    private void deleteChannelTable()
    {
    	KasLog.info(logTag," SNSManager:[deleteChannelTable]");
    	synchronized (KasGlobalDef.channelLock)
		{
			DBManager_Channel dbChannel = (DBManager_Channel) DBManager_Channel.getInstance();
			if (dbChannel != null)
			{
				// clearCachedTables is the channel database's wipe, under
				// KasGlobalDef.channelLock.
				dbChannel.clearCachedTables();
			}
		}
    }
    
    private void deleteTopicTable()
    {
    	KasLog.info(logTag," SNSManager:[deleteTopicTable]");
    	synchronized (KasGlobalDef.topicLock)
		{
			DBManager_Topic dbTopic = (DBManager_Topic) DBManager_Topic.getInstance();
			if (dbTopic != null)
			{
				dbTopic.clearAllTables();
			}
		}
    }
    
    private void deleteRecommendTable()
    {
    	KasLog.info(logTag," SNSManager:[deleteRecoomendTable]");
    	synchronized (KasGlobalDef.recommendLock)
		{
    		DBManager_Recommend dbRecommend = (DBManager_Recommend) DBManager_Recommend.getInstance();
			if (dbRecommend != null)
			{
				dbRecommend.clearAllTables();
			}
		}
    }
    
    private void deleteSubjectTable()
    {
    	KasLog.info(logTag," SNSManager:[deleteSujectTable]");
    	synchronized (KasGlobalDef.subjectLock)
		{
    		DBManager_Subject dbSubject = (DBManager_Subject) DBManager_Subject.getInstance();
			if (dbSubject != null)
			{
				dbSubject.clearAllTables();
			}
		}
    }
    
    private void deleteShowGirlTable()
    {
    	KasLog.info(logTag," SNSManager:[deleteSujectTable]");
    	// Takes the same KasGlobalDef.subjectLock as the subject wipe.
    	synchronized (KasGlobalDef.subjectLock)
		{
    		DBManager_ShowGirl dbShowGirl = (DBManager_ShowGirl) DBManager_ShowGirl.getInstance();
			if (dbShowGirl != null)
			{
				dbShowGirl.clearAllTables();
			}
		}
    }
    
	public void setToken(String userToken)
	{
		// Stored as given; CacheSearchNode objects built earlier keep their own copy of the
		// previous token.
		this.userToken = userToken;
		
	}

	public String getToken()
	{
		// A null token is replaced by a fixed default and stored, so after the first call the
		// field is never null until clearToken. Only a masked form is logged.
		if(userToken == null)
		{
			KasLog.error(logTag, "current token is null, use default token");
			userToken = "DEFAULT_TOKEN_PLACEHOLDER";
		}
		KasLog.debug(logTag, "token = ***");
		return userToken;
	}

	/**
	 * The app server's addresses, all on the one server setting (Global.getServerPath()): the rest
	 * endpoint that the "method" parameter routes (uid, channelId, itemId, apiUrl, url, subjectId)
	 * and the folder that the service paths are appended to (baseUrl, keyword, typeTag, serverUrl, categoryName,
	 * keyParam, siteUrl).
	 */
	public String uid, channelId, apiUrl, url, baseUrl, typeTag, serverUrl, keyParam, siteUrl;

	/**
	 * Derives every service address from Global.getServerPath(): port 8888 and /videobox/ form the
	 * base, and rest? is appended to make the rest endpoint. Request builders then append a path,
	 * e.g. serverUrl + "shot/detail.htm?".
	 */
	private void initServerUrls()
	{
		String base = Global.getServerPath() + ":8888/videobox/";
		String rest = base + "rest?";
		// Chained assignment: all six fields get the same rest address, including itemId and
		// subjectId, which are declared further down.
		uid = channelId = itemId = apiUrl = url = subjectId = rest;
		// keyword and categoryName, declared elsewhere in the class, are also overwritten here
		// with the base address.
		baseUrl = keyword = typeTag = serverUrl = keyParam = siteUrl = pointsBaseUrl = categoryName = base;
	}

	/** Show girl follows and subscriptions under the second names the show girl manager uses. */
	public void getSGFollowList2(String userId, String updated, boolean refresh, boolean nextPage)
	{
		// Forwards unchanged to getSGFollowList.
		getSGFollowList(userId, updated, refresh, nextPage);
	}

	public void subscribeSG2(boolean subscribe, String userId, String sgId, String extra)
	{
		// Forwards unchanged to subscribeSG.
		subscribeSG(subscribe, userId, sgId, extra);
	}

	/** A recommended item played (from the album or summary page): sendSimpleFeedback. */
	public void sendPlayFeedback(String srcItemId, String srcItemType, String itemId, String itemType, String extra)
	{
		// The arguments fill sendSimpleFeedback's item, sid, index, action and extra slots in the
		// order given.
		sendSimpleFeedback(srcItemId, srcItemType, itemId, itemType, extra);
	}

	public void reportRecommendPlay(String srcItemId, String srcItemType, String itemId, String itemType, String extra)
	{
		// Same forwarding as sendPlayFeedback.
		sendSimpleFeedback(srcItemId, srcItemType, itemId, itemType, extra);
	}

	/** The folder of the points (duiba) pages: the same folder as the other services. */
	public String pointsBaseUrl;

	/** A private message (a greeting): sendMessage under the screens' name. */
	public void sendGreeting(String userId, String content)
	{
		// userId is sent as the one-user id list of sendMessage.
		sendMessage(userId, content);
	}

	/** A new favorites folder on the server: a user category with that title, of the signed-in user. */
	public void createFolder(String name, String desc)
	{
		// The user id comes from the shared preferences; only the name is sent, and desc is not
		// passed on.
		addUserCategory(com.jalvebex.video.sharedpreferences.SharedPreference_Manager.getInstance().getUserId(), name);
	}

	/** A topic's rating, as the topic page sends it (sendRatedFeedback). */
	public int sendFeedback(String channelId, String topicId, String res, String desc)
	{
		// channelId, topicId, res and desc fill sendRatedFeedback's item id, item type, sid and
		// index slots.
		return sendRatedFeedback(channelId, topicId, res, desc);
	}

	/** A recommended item opened at a position of the list: the recommend detail feedback. */
	public void sendFeedback(String srcItemId, String srcItemType, String itemId, String itemType, int position, String extra)
	{
		// The six arguments fill sendTimedFeedback's slots in order.
		sendTimedFeedback(srcItemId, srcItemType, itemId, itemType, position, extra);
	}

	public void requestTopic(String channelId, String topicId, boolean refresh)
	{
		// Forwards to getTopicWithChannel, so a cached ChannelItem may answer without a request.
		getTopicWithChannel(channelId, topicId, refresh);
	}

	public int requestPayAuth(String itemId)
	{
		// Forwards to getPayUrl and returns its 0.
		return getPayUrl(itemId);
	}

	public void getHotKeywordList(String categoryId, String type, int pagesize, int pageNum)
	{
		// Forwards unchanged to hotKeywordList2.
		hotKeywordList2(categoryId, type, pagesize, pageNum);
	}

	/** A user's information (social.getuserprofile); the reply always comes from the server. */
	public void requestUserInfo(String userId, boolean refresh)
	{
		// refresh is not passed on; ProfileListManager loads the profile itself.
		ProfileListManager.getInstance().loadUserProfile(userId);
	}

	/**
	 * The user's favorite albums from the breakpoint on (null: the first page); refresh and
	 * nextPage are the list's own state, the server is always asked.
	 */
	public void getFavoriteList2(boolean refresh, boolean nextPage, String userId, String breakpoint)
	{
		// Always asks the server; the final 1 is passed to the builder unchanged, and refresh and
		// nextPage are not read.
		SNSOperator op = SNS_GetSelfFavList.createSelfFavListRequest(userId, breakpoint, 1);
		if (op != null)
			submit(new SNSRunnable(instance, op));
	}

	/** A request of the app server with its appkey, the user's token and the signature last. */
	private static SNSOperator request(SNSConstants.OPT_TYPE type, String url, String method, String... params)
	{
		SNSOperator op = new SNSOperator();
		op.setOptType(type);
		op.setHttpMethod(SNSConstants.getHttpMethodByType(type));
		op.setUrl(url);
		if (method != null)
			op.setMethod(method);
		// The token is set on the operator, not added as a parameter, so it is not part of the
		// signature below.
		op.setToken(getInstance().getToken());
		// appkey is added first, so it is covered by the signature.
		op.addParam("appkey", "YOUR_APP_KEY");
		// Name/value pairs; a pair with a null value is skipped. With an odd count the last name
		// is ignored: for length 3 the loop stops once i is 2, since 3 < 3 fails.
		for (int i = 0; i + 1 < params.length; i += 2)
			if (params[i + 1] != null)
				op.addParam(params[i], params[i + 1]);
		// The signature is MD5Digest.hash of a fixed secret followed by the URL-encoded parameters
		// so far, so it must be added last; any parameter added after it is not covered.
		op.addParam("appsig", MD5Digest.hash("YOUR_APP_SECRET" + URLEncodedUtils.format(op.params, "UTF-8")));
		return op;
	}

	/** One shot (short video) with its comments; the reply is parsed by SNS_GetShotList. */
	public void getShotDetail(String shotId, boolean refresh)
	{
		// refresh is not read; the request always goes out, with the shot id as cacheKey.
		SNSOperator op = request(SNSConstants.OPT_TYPE.GETSHOTDETAIL, serverUrl + "shot/detail.htm?", null, "shotid", shotId);
		op.cacheKey = shotId;
		submit(new SNSRunnable(instance, op));
	}

	/** The first pictures of the shots taken of an item (a topic, a video: itemId of that type), as its page's strip reads them (TYPE_SHOTMAINLIST_COMPLETE). */
	public void getShotList(String itemId, String itemType)
	{
		// itemId and itemType fill getShotVideoData2's type and profile id slots, in that order.
		getShotVideoData2(itemId, itemType);
	}

	/** Deletes one of the user's shares. */
	public void delShare(String shareId)
	{
		// Sent to the rest endpoint as social.delshare; failures go to
		// SNS_SnsShare.postShareComplete.
		submit(new SNSRunnable(instance, request(SNSConstants.OPT_TYPE.DELSHARE, uid, "social.delshare",
				"shareid", shareId)));
	}

	/**
	 * Asks for the user's unread counts (type: which kinds, as a bit set); timeout tells that the
	 * periodic refresh asks rather than the user.
	 */
	public void refreshNotify(int type, boolean timeout)
	{
		// auto is "1" for a periodic refresh and "0" for one the user asked for. Failures use
		// dispatchResultMessage kind 11.
		submit(new SNSRunnable(instance, request(SNSConstants.OPT_TYPE.GETNOTIFYCOUNT, channelId, "auth.getNotifyCount",
				"type", String.valueOf(type), "auto", timeout ? "1" : "0")));
	}

	/** The video bar home page: its bars (SNS_VideoBar). */
	public void requestMainPage()
	{
		// No parameters beyond the appkey and signature; the path is appended to keyParam.
		submit(new SNSRunnable(instance, request(SNSConstants.OPT_TYPE.GETMAINPAGE, keyParam + "videobar/main.htm?", null)));
	}

	/** One bar's items (type "1"), page on. */
	public void getCategoryBarItems2(String categoryId, int page)
	{
		SNSOperator op = request(SNSConstants.OPT_TYPE.GETCATEGORYBARITEMS, keyParam + "videobar/items.htm?", null,
				"categoryid", categoryId, "pnum", String.valueOf(page));
		// channelId and typeId "1" let SNS_VideoBar tell an item bar from a room bar (typeId "0").
		op.channelId = categoryId;
		op.typeId = "1";
		submit(new SNSRunnable(instance, op));
	}

	/** One bar's rooms (type "0") of the hosts of that gender (null: all), page on. */
	public void getRoomBarItems2(String categoryId, String gender, int page)
	{
		// A null gender is dropped by request, so the server gets no gender filter.
		SNSOperator op = request(SNSConstants.OPT_TYPE.GETROOMBARITEMS, keyParam + "videobar/rooms.htm?", null,
				"categoryid", categoryId, "gender", gender, "pnum", String.valueOf(page));
		op.channelId = categoryId;
		op.typeId = "0";
		submit(new SNSRunnable(instance, op));
	}

	/** The rooms about one program (opId of type opType), of hosts of that gender (null: all). */
	public void getRooms2(String opId, String opType, String gender)
	{
		submit(new SNSRunnable(instance, request(SNSConstants.OPT_TYPE.GETROOMS, keyParam + "videobar/programrooms.htm?", null,
				"opid", opId, "optype", opType, "gender", gender)));
	}

	/** The rooms the user's friends are in (a category of them, null: all), page on. */
	public void getFriendRoomBarItems2(String categoryId, int page)
	{
		SNSOperator op = request(SNSConstants.OPT_TYPE.GETFRIENDROOMS, keyParam + "videobar/friendrooms.htm?", null,
				"categoryid", categoryId, "pnum", String.valueOf(page));
		// A null category is kept on the operator as "", which SNS_VideoBar receives in its place.
		op.channelId = categoryId == null ? "" : categoryId;
		submit(new SNSRunnable(instance, op));
	}

	public void requestFriendRooms(String categoryId, int page)
	{
		// Forwards unchanged to getFriendRoomBarItems2.
		getFriendRoomBarItems2(categoryId, page);
	}

	/** The KKTV list: a fixed address of that service (see processRequest). */
	public void getKKTVList2()
	{
		// No URL and no parameters: processRequest builds this type's address itself, so the usual
		// request() signing is not used.
		SNSOperator op = new SNSOperator();
		op.setOptType(SNSConstants.OPT_TYPE.GETKKTVLIST);
		op.setMethod("kktv.list");
		submit(new SNSRunnable(instance, op));
	}

	/**
	 * Drops the replies of the paged requests (search, category items, list) still under way:
	 * processRequest keeps a reply only while its page is the current one.
	 */
	public void stopSearch()
	{
		// Any id other than -1 now mismatches in processRequest, so every queued search,
		// category-item and list reply is dropped.
		searchPage = -1;
		categoryItemsPage = -1;
		listPage = -1;
	}

	/** The user's session id: the token the server gave at sign-in. */
	public String getSessionId()
	{
		// The session id is the token itself, so a null token becomes the default here too.
		return getToken();
	}

	/** The user's session key: the token the server gave at sign-in. */
	public String getSessionKey()
	{
		return getToken();
	}

	/** The session key under the names the profile screens pass it by to the user service. */
	public String getAccessInfo()
	{
		// Returns the token through getSessionKey.
		return getSessionKey();
	}

	public String getHandler()
	{
		// Also the token through getSessionKey.
		return getSessionKey();
	}

	/** The parameters every request of the shot service carries: the user's token. */
	public List<BasicNameValuePair> getCommonParams()
	{
		// A new list on each call, so callers may add to it freely; it holds only the token pair.
		List<BasicNameValuePair> common = new ArrayList<BasicNameValuePair>();
		common.add(new BasicNameValuePair("token", getToken()));
		return common;
	}
	
	public int sendDetailedFeedback(int feedback, int feedbackId, String itemid, String itemtype, String sid, String keyword, String filterid, String filterName, String channelId, String extra)
	{
		// The ten values go to the builder unchanged; nothing is sent when it returns null.
		SNSOperator op = SNS_FeedBack.buildVideoFeedbackRequest(feedback, feedbackId, itemid, itemtype, sid, keyword, filterid, filterName, channelId, extra);
		if(op != null)
		{
			submit(new SNSRunnable(instance, op));
		}
		return 0;
	}

	public int sendRatedFeedback(String itemid, String itemtype, String sid,String index)
	{
		// Sent only when the builder returns an operator.
		SNSOperator op = SNS_FeedBack.buildChannelFeedbackRequest(itemid, itemtype, sid, index);
		if(op != null)
		{
			submit(new SNSRunnable(instance, op));
		}
		return 0;
	}


	/**
	 * Set to the rest address by initServerUrls.
	 */
	public String itemId;

	/**
	 * Not written by initServerUrls or any other method of this class.
	 */
	public String categoryId;

	/**
	 * Set to the rest address by initServerUrls.
	 */
	public String subjectId;
	
	public void reportRecommendShow(String itemid, String sid)
	{
		// Sent only when the builder returns an operator; no cache and no start message.
		SNSOperator op = SNS_FeedBack.buildClickRecommendFeedback(itemid, sid);
		if(op != null)
		{
			submit(new SNSRunnable(instance, op));
		}
	}

	public void sendTimedFeedback(String itemid, String sid, String action, String duration, int sorId, String extra)
	{
		SNSOperator op = SNS_FeedBack.buildRecommendDetailFeedback(itemid, sid, action, duration, sorId, extra);
		if(op != null)
		{
			submit(new SNSRunnable(instance, op));
		}
	}

	public void sendSimpleFeedback(String itemid, String sid, String index, String action, String extra)
	{
		SNSOperator op = SNS_FeedBack.buildRecommendPlayFeedback(itemid, sid, index, action, extra);
		if(op != null)
		{
			submit(new SNSRunnable(instance, op));
		}
	}

	/**
	 * No cache; errors go to SNS_GetPayURL.notifyComplete. Returns 0 on every path.
	 */
	public int getPayUrl(String itemid)
	{
		SNSOperator op = SNS_GetPayURL.createRequest5(itemid);
		if(op != null)
		{
			submit(new SNSRunnable(instance, op));
		}
		return 0;
	}
	
	/**
	 * Detail of one activity and its comments. clear means next page, with page taken from the
	 * cached plus shown count. refresh deletes the detail tables through deleteDetailTables and
	 * starts at page 1. nextPage and updated are passed to the builder unchanged.
	 */
	public int getDyDetail2(String dyId, String cid, boolean refresh, boolean clear, int count, boolean nextPage, String updated)
	{
		KasLog.info(logTag, "getDyDetail() <-----");
		boolean nextReq = true;
		int number = 0;
		int page = 1;
		
	    DBManager_Dynamic dbDynamic = (DBManager_Dynamic) DBManager_Dynamic.getInstance();
		IMsg.TYPE message=IMsg.TYPE.TYPE_DYDETAIL_DB_READY;
		String table_name = DBManager_Dynamic.getDetailTable(dyId, cid);
		if (dbDynamic.tableExists(table_name))
		{
			dbDynamic.loadTable(table_name);
			number = dbDynamic.getCount();
		}
		if (refresh)
		{
			page = 1;
			nextReq = true;
			dbDynamic.deleteDetailTables(dyId, cid);
		}
		else
		{
			if (clear)
			{
				if (number != 0)
				{
					nextReq = true;
					// Example: 30 cached and 30 shown give 60/50+1 = 2.
					page = (number + count)/KasUtil.s2i("50")+1;
				}
				else
				{
					KasLog.error(logTag,"error, no ccn found but nextpage");
				}
			}
			else
			{
				//如果没有缓存,那么就读取网络sns，否则就读取缓存
				if (number == 0)
				{
					nextReq = true;
				}
				else
				{
					nextReq = false;
				}
			}
		}
		
		if (nextReq)
		{
			SNSOperator op = SNS_GetDynamicList.createDetailRequest2(dyId, cid, page, nextPage, updated);
			if (op != null)
			{
				op.cacheName = dyId;
				op.cacheKey = cid;
				submit(new SNSRunnable(instance, op));
			}
		}
		else
		{
			dbDynamic.loadTable(table_name);
			MsgManager.getInstance().sendMessage(new Msg(message, number, 0, null));
		}
		KasLog.info(logTag, "getDyDetail() ----->");
		return 0;
	}
	
	
	public int dynamicAction(String dyId, String index, String cid)
	{
		// Up/down vote on an activity; index says which vote.
		SNSOperator op = SNS_GetDynamicList.createUpDownRequest2(dyId, index, cid);
		submit(new SNSRunnable(instance, op));
		return 0;
	}

	public void getDynamicListExt(String dyId, String date, String content, String type, String cid)
	{
		// Despite this method's name, it builds a reply-comment request.
		SNSOperator op = SNS_GetDynamicList.createReplyCommentRequest2(dyId, date, content, type, cid);
		if (op != null)
		{
			submit(new SNSRunnable(instance, op));
		}
	}
	
	/* The engine's requests: the video managers, the download and share tasks. */

	/**
	 * A keyword search of the engine's lists (hot videos, the search page), searchId numbering
	 * the search: search2 on the keyword, the site as its source.
	 */
	public int search(String keyword, int searchId, boolean clear, boolean nextPage, int page,
			String website, String region)
	{
		// searchId becomes search2's page id; the page argument is not passed on, and no filter
		// and sort order 0 are used.
		return search2(null, searchId, clear, nextPage, keyword, website, region, 0);
	}

	/** The videos of an album, as the album list pages them: itemInfoForAlbumVideo2. */
	public int searchAlbumVideos(String albumId, int searchId, boolean refresh, boolean nextPage, String website)
	{
		// Item type "1" and the site as extra. searchId becomes the page, and nextPage becomes
		// only the node's onlyVideo flag.
		return itemInfoForAlbumVideo2(albumId, "1", website, nextPage, refresh, searchId);
	}

	/** The category list, from the cache when there is one: searchCategory2. */
	public int searchCategories(int mode)
	{
		// false means a plain open, so cached categories answer when present.
		return searchCategory2(mode, false);
	}

	/**
	 * The playable source of a page for the downloads waiting on it: the answer goes to every
	 * downloader queued under that page (checkDownload), an error code 1 when there is none.
	 */
	public void requestVideoSource(final String pageUri, final String sdi, int sourceType, int status)
	{
		// A null page sends nothing and leaves queued downloaders waiting.
		if (pageUri == null)
			return;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The blocking request runs on its own thread, outside the pool, so it is not
				// dropped by release.
				VideoInfo vi = SNS_GetVideoPlayURL.requestPlayUrl(pageUri, sdi, pageUri, null, pageUri);
				if (vi != null)
				{
					// Empty play-page and duration fields are filled from the URI and the single
					// duration, so downloaders can rely on them.
					if (vi.playPage == null || vi.playPage.length() == 0)
						vi.playPage = vi.uri;
					if (vi.multiDuration == null || vi.multiDuration.length() == 0)
						vi.multiDuration = vi.duration;
				}
				// remove takes the waiting list out before notifying, so each downloader is told
				// once and a later request for the page starts a new wait.
				java.util.ArrayList<com.jalvebex.video.interfaces.IDownloader> waiting =
						DownloaderAndroidWrapper.getPendingDownloads().remove(pageUri);
				// Result 0 with the info on success, 1 with null otherwise.
				if (waiting != null)
					for (com.jalvebex.video.interfaces.IDownloader d : waiting)
						d.checkDownload(pageUri, vi != null ? 0 : 1, vi);
			}
		}, "video source").start();
	}

	/**
	 * The thumbnail of a video to download: it is fetched into the thumbnail folder, and the
	 * download task of node nodeId that waited for it starts again.
	 */
	public void requestThumbnail(String title, String pageUri, String webUri, final String thumbUri,
			String siteName, String category, String duration, int sourceType, int status, final int nodeId)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Example: node 42 is saved as 42.jpg in the thumbnail folder.
				String path = Global.onlineThumbnailDir + nodeId + ".jpg";
				new java.io.File(Global.onlineThumbnailDir).mkdirs();
				// A null URL or a nonzero downloadFile result counts as no picture.
				boolean got = thumbUri != null && Global.downloadFile(thumbUri, path) == 0;
				com.jalvebex.video.interfaces.ITask task = com.jalvebex.video.engine.InBoxVideoManager.getInstance()
						.getTask(com.jalvebex.video.consts.AndroidUtil.getVideoSavePath(nodeId),
								com.jalvebex.video.interfaces.ITask.TASK_TYPE.DOWNLOAD);
				// Only a Downloader task is restarted; any other task found under the path is left
				// as it is.
				if (task instanceof Downloader)
				{
					com.jalvebex.video.consts.VideoNode node = ((Downloader) task).getNode();
					// tried once: the download goes on with or without the picture
					node.thumbPath = got ? path : "";
					// The download restarts whether the picture came or not: thumbPath is the
					// file, or "" after a failure.
					task.start();
				}
			}
		}, "thumbnail").start();
	}

	/**
	 * Shares a video on the server (after its upload when it is a local one): the share request
	 * of the video's page, and the task ends with the server's answer.
	 */
	public int syncVideo(com.jalvebex.video.consts.VideoNode node, com.jalvebex.video.interfaces.ITask task,
			int snsId, String extra)
	{
		// A null node returns -1, the only non-zero return of the request methods.
		if (node == null)
			return -1;
		// The video id identifies the share; without one, the page URL stands in.
		String item = node.vid != null ? node.vid : node.pageUrl;
		SNSOperator op = SNS_SnsShare.createShareRequest(item, null, "100", snsId, null, null,
				node.title, 0, node.pageUrl);
		// The task rides as userData, so the share's answer can end it.
		op.userData = task;
		submit(new SNSRunnable(instance, op));
		return 0;
	}

	/**
	 * The server's answer to a video upload: a response (rc 0) with the uploaded video's address
	 * and thumbnail. They are kept with the file in the outbox, then the video is shared; any
	 * other answer fails the task.
	 */
	public void handleUploadResponse(String result, com.jalvebex.video.interfaces.ITask task, String filePath, String token)
	{
		// A parse failure is only logged, and the handler's fields keep whatever they held, which
		// normally fails the check below.
		SAXHandler handler = new SAXHandler();
		try
		{
			javax.xml.parsers.SAXParserFactory factory = javax.xml.parsers.SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(new org.xml.sax.InputSource(new java.io.StringReader(result)), handler);
		}
		catch (Exception e)
		{
			KasLog.error(logTag, "upload reply: " + e);
		}
		// Success needs the code "0" and at least one video; anything else fails the task with
		// code 65535.
		if (!"0".equals(handler.responseCode) || handler.videos == null || handler.videos.isEmpty())
		{
			if (task != null)
				task.handleResult(com.jalvebex.video.interfaces.ITaskCallback.TASKRESULT.FAIL, 65535, 0);
			return;
		}
		// Only the first video of the answer is used.
		VideoInfo video = handler.videos.get(0);
		com.jalvebex.video.content.OutBoxDBManager outbox = (com.jalvebex.video.content.OutBoxDBManager)
				com.jalvebex.video.engine.OutBoxVideoManager.getInstance().getDbManager();
		// The outbox keeps the remote address and thumbnail even when the task is not an MTask.
		outbox.updateRemotePath(filePath, video.uri, video.thumbnail);
		if (task instanceof com.jalvebex.video.interfaces.MTask)
		{
			com.jalvebex.video.consts.VideoNode node = ((com.jalvebex.video.interfaces.MTask) task).getNode();
			node.pageUrl = video.uri;
			// An empty web URI falls back to the video URI.
			node.webUrl = video.webUri.length() > 0 ? video.webUri : video.uri;
			node.thumbnailUrl = video.thumbnail;
			// 10 is the share type passed to syncVideo.
			syncVideo(node, task, 10, null);
		}
	}

	/** The search page's categories: the list the server gave last (the home table), id and title. */
	public List<Category> getCategories()
	{
		// Reads the cttable category list, the one searchCategory2 refreshes.
		List<com.jalvebex.video.datastruct.Category> stored =
				((DBManager_Home) DBManager_Home.getInstance()).queryCategory2("cttable", false);
		List<Category> list = new ArrayList<Category>();
		if (stored != null)
		{
			for (com.jalvebex.video.datastruct.Category ct : stored)
			{
				Category c = new Category();
				// The stored name becomes the cid and the title is copied; a null query result
				// gives an empty list.
				c.setCid(ct.getName());
				c.setTitle(ct.getTitle());
				list.add(c);
			}
		}
		return list;
	}

	/** The category list again from the server: searchCategory2 (mode 13 is the home page's). */
	public int requestCategories(int mode)
	{
		// true forces a refresh from the server.
		return searchCategory2(mode, true);
	}

	/** An item's information (a topic is type "200"): itemInfo2, first page. */
	public int requestItemInfo(String itemId, String type)
	{
		// Passes no extra, onlyVideo false, no next page, page 1.
		return itemInfo2(itemId, type, null, false, false, 1);
	}

	/** The chat rooms about an album: getRooms2 of that album (item type "1"), every host. */
	public void requestRooms(String albumId)
	{
		// A null gender means hosts of every gender.
		getRooms2(albumId, "1", null);
	}

	/**
	 * Ends a friendship: delFriend; the mode of the friend list is not sent. The friends screen
	 * (SettingFriends) reads the answer as TYPE_DELETE with a list of the deleted friend.
	 */
	public void deleteFriend(String userId, int mode)
	{
		FriendInfo friend = new FriendInfo();
		friend.email = userId;
		// The answer is queued before the request, so the relay entry exists before MsgManager can
		// deliver TYPE_DELFRIEND_COMPLETE.
		relayFriendAnswer(IMsg.TYPE.TYPE_DELFRIEND_COMPLETE, IMsg.TYPE.TYPE_DELETE, java.util.Collections.singletonList(friend));
		delFriend(userId);
	}

	/**
	 * Adds a friend by address from the friends screen (NewFriend): addFriend; the friends screen
	 * reads the answer as TYPE_ADD with the friend (address, nickname, status) the request names.
	 */
	public void newRelation(String email, String nickname, String status, int mode)
	{
		FriendInfo friend = new FriendInfo();
		friend.email = email;
		friend.nickname = nickname;
		friend.status = status;
		// Queued before addFriend for the same reason: the entry must exist before the answer can
		// arrive.
		relayFriendAnswer(IMsg.TYPE.TYPE_ADDFRIEND_COMPLETE, IMsg.TYPE.TYPE_ADD, friend);
		addFriend(email);
	}

	/**
	 * The adds and deletes the friends screen asked, oldest first: the answer's type on MsgManager,
	 * and the type and data to send with the answer's result code on AppEngine.msgPump, where the
	 * screen waits.
	 */
	private final List<Object[]> friendAnswers = new ArrayList<Object[]>();
	/**
	 * The callback handle from addCallback; null until the first relayed request, and used by
	 * uninit2 to unregister.
	 */
	private String friendRelay;

	private void relayFriendAnswer(IMsg.TYPE answer, IMsg.TYPE type, Object data)
	{
		friendAnswers.add(new Object[] { answer, type, data });
		// The callback is registered once, on the first use; later calls only add entries.
		if (friendRelay == null)
			friendRelay = MsgManager.getInstance().addCallback(new com.jalvebex.video.interfaces.IMsgCallback()
			{
				@Override
				public void onMsg2(IMsg msg)
				{
					// Only the first entry whose answer type is the message's type is taken, so
					// two deletes in a row are answered in order.
					for (Object[] a : friendAnswers)
						if (a[0] == msg.getType())
						{
							// Removing and then returning at once keeps the for-each loop from
							// touching the list again after the removal.
							friendAnswers.remove(a);
							if (com.jalvebex.video.engine.AppEngine.msgPump != null)
								com.jalvebex.video.engine.AppEngine.msgPump.send(new com.jalvebex.video.engine.Msg(
										(IMsg.TYPE) a[1], 0, msg.getResult(), a[2]));
							return;
						}
				}
			});
	}

	/**
	 * The query of the server's video source for a page (site sdi, definition hd), signed as every
	 * request: the player appends it to the server address.
	 */
	public static String getVideoSourceApi(String pageUri, String sdi, String hd)
	{
		// The URL is null because only the signed parameter string is needed; the same page URI
		// fills videokey and weburi.
		SNSOperator op = request(SNSConstants.OPT_TYPE.GETVIDEOPLAYURL, null, "video.getplayurl",
				"videokey", pageUri, "sourceid", sdi, "weburi", pageUri, "hd", hd);
		return URLEncodedUtils.format(op.params, "UTF-8");
	}

	/** The server's parse of a page's video source (the player's own parse failed): getVideoSource2. */
	public int requestVideoInfo(String pageUri, String sdi, String hd, int status)
	{
		// sdi becomes the parse mode; hd is not passed on.
		return getVideoSource2(pageUri, status, sdi);
	}

	/** The inbox videos the last requestInbox read; null before the first answer. */
	private List<VideoInfoInbox> inboxVideos;

	public List<VideoInfoInbox> getInboxVideos()
	{
		return inboxVideos;
	}

	/**
	 * The videos others shared to the user, page on, count a page: the inbox manager takes them
	 * in (loadNewVideos), and TYPE_GETINBOX tells the screens the result (0: read).
	 */
	public void requestInbox(final String page, final int count)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// 1001 stands for any failure, including a missing response code.
				int rc = 1001;
				try
				{
					SNSOperator op = request(SNSConstants.OPT_TYPE.GETINBOX, uid, "video.getinbox",
							"page", page, "count", String.valueOf(count));
					SAXGetInboxHandler handler = new SAXGetInboxHandler();
					javax.xml.parsers.SAXParserFactory factory = javax.xml.parsers.SAXParserFactory.newInstance();
					factory.setNamespaceAware(true);
					InputStream in = openGet(op);
					try
					{
						factory.newSAXParser().parse(in, handler);
					}
					finally
					{
						in.close();
					}
					rc = handler.responseCode == null ? 1001 : KasUtil.stringToInt(handler.responseCode);
					// Only a successful read replaces the list and makes the inbox manager load.
					if (rc == 0)
					{
						inboxVideos = handler.videos;
						com.jalvebex.video.engine.InBoxVideoManager.getInstance().loadNewVideos(1);
					}
				}
				catch (Exception e)
				{
					KasLog.error(logTag, "inbox: " + e);
				}
				// Sent in every case, with rc in arg1: 0 after a read, otherwise the server's code
				// or 1001.
				com.jalvebex.video.engine.AppEngine.msgPump.send(
						new com.jalvebex.video.engine.Msg(IMsg.TYPE.TYPE_GETINBOX, rc, 0, null));
			}
		}, "inbox").start();
	}

	/** Tells the server the state of an inbox video (e.g. 5 when the user dropped it). */
	public void updateVideoState(final String vid, final boolean read, final int state)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					SNSOperator op = request(SNSConstants.OPT_TYPE.VIDEOSTATE, uid, "video.updatestate",
							"vid", vid, "read", read ? "1" : "0", "state", String.valueOf(state));
					// The answer is not read; opening and closing the stream is the whole
					// exchange. Only I/O errors are caught.
					openGet(op).close();
				}
				catch (IOException e)
				{
					KasLog.error(logTag, "video state: " + e);
				}
			}
		}, "video state").start();
	}

	/** updateVideoState for the tasks' videos, or (tasks null and all) for every inbox video. */
	public void notifyTasks(List<com.jalvebex.video.interfaces.ITask> tasks, boolean all, int state)
	{
		List<String> vids = new ArrayList<String>();
		// Given tasks take precedence; all reads the last inbox list only when no tasks are
		// passed.
		if (tasks != null)
		{
			for (com.jalvebex.video.interfaces.ITask t : tasks)
				if (t.getNode() != null)
					vids.add(t.getNode().vid);
		}
		else if (all && inboxVideos != null)
		{
			for (VideoInfoInbox v : inboxVideos)
				vids.add(v.vid);
		}
		// Empty and null ids are skipped. Each id is sent as unread with the given state, on its
		// own thread.
		for (String vid : vids)
			if (vid != null && vid.length() > 0)
				updateVideoState(vid, false, state);
	}

	/** The user's friends (address, nickname, status): TYPE_LIST with the rc and the list. */
	public void requestFriendList(final int mode)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				int rc = 1001;
				List<FriendInfo> friends = null;
				try
				{
					SNSOperator op = request(SNSConstants.OPT_TYPE.LIST, uid, "friend.list", "mode", String.valueOf(mode));
					SAXListHandler handler = new SAXListHandler();
					javax.xml.parsers.SAXParserFactory factory = javax.xml.parsers.SAXParserFactory.newInstance();
					factory.setNamespaceAware(true);
					InputStream in = openGet(op);
					try
					{
						factory.newSAXParser().parse(in, handler);
					}
					finally
					{
						in.close();
					}
					// rc goes in arg2 here, unlike TYPE_GETINBOX; the list may be null after a
					// failure.
					rc = handler.responseCode == null ? 1001 : KasUtil.stringToInt(handler.responseCode);
					friends = handler.friends;
				}
				catch (Exception e)
				{
					KasLog.error(logTag, "friend list: " + e);
				}
				com.jalvebex.video.engine.AppEngine.msgPump.send(
						new com.jalvebex.video.engine.Msg(IMsg.TYPE.TYPE_LIST, 0, rc, friends));
			}
		}, "friend list").start();
	}

	/** Posts TYPE_START_ROUTINE_DOWNLOAD at the set hour and minute, then every routineInterval minutes (else daily). */
	private java.util.Timer routineTimer;

	public synchronized void startRoutineTimer()
	{
		// Any earlier timer is cancelled first, so calling this again reschedules instead of
		// adding a second timer.
		stopRoutineTimer();
		com.jalvebex.video.config.Inst.InstConfig c = com.jalvebex.video.config.Inst.getInstance().config;
		// A disabled routine leaves no timer at all.
		if (!c.routineEnable)
			return;
		java.util.Calendar first = java.util.Calendar.getInstance();
		first.set(java.util.Calendar.HOUR_OF_DAY, c.routineHour);
		first.set(java.util.Calendar.MINUTE, c.routineMinute);
		first.set(java.util.Calendar.SECOND, 0);
		// A time today that has passed, or is now, moves to tomorrow, e.g. 08:00 asked at 09:15
		// first runs tomorrow at 08:00.
		if (first.getTimeInMillis() <= System.currentTimeMillis())
			first.add(java.util.Calendar.DAY_OF_MONTH, 1);
		// Example: an interval of 30 gives 30*60000 = 1,800,000 ms; 0 or less gives one day.
		long period = c.routineInterval > 0 ? c.routineInterval * 60000L : 24L * 3600000L;
		// A daemon timer, so it does not keep the process alive.
		routineTimer = new java.util.Timer("routine", true);
		// Fixed-rate scheduling runs missed executions in quick succession after a delay.
		routineTimer.scheduleAtFixedRate(new java.util.TimerTask()
		{
			@Override
			public void run()
			{
				// Nothing is posted while msgPump is null.
				if (com.jalvebex.video.engine.AppEngine.msgPump != null)
					com.jalvebex.video.engine.AppEngine.msgPump.send(
							new com.jalvebex.video.engine.Msg(IMsg.TYPE.TYPE_START_ROUTINE_DOWNLOAD, 0, 0, null));
			}
		}, first.getTime(), period);
	}

	public synchronized void stopRoutineTimer()
	{
		if (routineTimer != null)
		{
			routineTimer.cancel();
			routineTimer = null;
		}
	}

	/** The settings changed: the timer starts again from them. */
	public void resetRoutineTimer()
	{
		// Restarting re-reads the configuration, because startRoutineTimer cancels the old timer
		// first.
		startRoutineTimer();
	}

	/** Sends the request as a GET of its address with its parameters; the answer's body. */
	private static InputStream openGet(SNSOperator op) throws IOException
	{
		// The operator URL must end with "?" since the parameters are appended directly. The
		// caller owns and must close the returned stream.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
				op.url + URLEncodedUtils.format(op.params, "UTF-8")).openConnection();
		// Same limits as the shared HttpClient: 10 s to connect, 20 s per read.
		c.setConnectTimeout(10000);
		c.setReadTimeout(20000);
		return c.getInputStream();
	}

	private void submit(SNSRunnable sr)
	{
		// With no executor (before init3 or after release) the runnable is discarded without
		// notice.
		if(executor != null)
		{
			executor.submit(sr);
		}
	}
	
	private static HttpClient createHttpClient()
	{
		BasicHttpParams params = new BasicHttpParams();
		 // Reads wait up to 20 s, with a 16 KB socket buffer.
		 HttpConnectionParams.setSoTimeout(params, 20000);
		 HttpConnectionParams.setSocketBufferSize(params, 16384);
		 
		 // Set the connection timeout value in milliseconds
		 HttpConnectionParams.setConnectionTimeout(params, 10000);
 
		// Create and initialize scheme registry 
		 SchemeRegistry schemeRegistry = new SchemeRegistry();
		 // Only plain http on port 80 is registered, so https addresses cannot be executed by this
		 // client.
		 schemeRegistry.register(
		         new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

		 // Create an HttpClient with the ThreadSafeClientConnManager.
		 // This connection manager must be used if more than one thread will
		 // be using the HttpClient.
		 ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
		 return new DefaultHttpClient(cm, params);
	}

	private static void shutdownClient(HttpClient httpClient)
	{
		// The connection manager is shut down, which closes pooled connections.
		if(httpClient != null && httpClient.getConnectionManager() != null)
		{
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	private void clearAllTables()
	{
		// The wipes run one after another on a fresh thread, and the caller does not wait. A
		// lookup made right after getInstance may therefore run before or after any single wipe.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				deleteHomeTable();
				deleteChannelTable();
				deleteTopicTable();
				deleteUserProfileTable();
				deleteDynamicTable();
				deleteSearchTable();
				deleteAlbumTable();
				deleteAlbumVideoTable();
				deleteCommentTable();
				deleteHotKeywordTable();
				deleteNotifyTable();
				deleteFilterTable();
				deleteFriendTable();
				deleteShotTable();
				deleteRecommendTable();
				deleteSubjectTable();
				deleteShowGirlTable();
			}
			
		}).start();
	}
	
	/*
    * 视频条目信息缓存类
    */
    public class CacheItemInfoNode{
    	/**
    	 * The database the reply handling should use: set by intentItemInfo2 and
    	 * intentItemInfoForAlbumVideo2, and null otherwise.
    	 */
    	public Object dbManager = null;
    	public String itemId;
    	public String itemType;
    	public String tableName;
    	public int pageNum;
    	public String onlyVideo;
    	public String sourceId;
    	public CacheItemInfoNode(String itemId, String itemType, String extraId, int page, boolean nextPage)
    	{
    		// pageNum is set to 1 whatever page is passed, and the callers set it afterwards; page
    		// is used only for the table name.
    		this.itemId = itemId;
    		this.itemType = itemType;
    		this.tableName = buildCacheKey(this.itemId,page);
    		this.pageNum = 1;
    		// The nextPage flag is stored as "1" or "0".
    		this.onlyVideo = nextPage?"1":"0";
    		this.sourceId = extraId;
    	}
    	
    	private String buildCacheKey(String itemId,int page)
    	{
    		  String tableName = null;
    		  // A null type leaves the table name null; type "1" names an album page table, and
    		  // any other type names the album-video table.
    		  if(itemType != null)
    		  {
    			  if(itemType.equals("1"))
    				  tableName = DBManager_Album.getAlbumVideoTable(itemId,page);
    			  else
    				  tableName = DBManager_AlbumVideo.albumVideoTableName(itemId);
    		  }
    		  return tableName;
    	}
    }
    
	/*
	 * 搜索信息缓存类
	 */
	public class CacheSearchNode{
		/**
		 * Copies of the manager's token and uid taken when the node is built.
		 */
		public String userToken;
		public String userId;
		public long createdTime;
		public String keyword;
		public String searchKey;
		public int pageSize;
		public int pageCount;
		public String extraParam;
		public String filter;
		public int sortType;
		public String region;
		public String source;
		/**
		 * Creation time is taken in the constructor, and pageSize is KasUtil.s2i("50").
		 */
		public CacheSearchNode(String strKeyword,String filter, String source, String region, int sortOrder)
		{
			createdTime = System.currentTimeMillis();
			this.keyword = strKeyword;
			this.filter = filter;
			this.searchKey = buildCacheKey(filter, strKeyword,source,region,sortOrder);
			this.pageCount = 1;
			this.pageSize = KasUtil.s2i("50");
			// Calls getInstance, so building a node when no manager exists would create one.
			this.userId = SNSManager.getInstance().uid;
			this.userToken = SNSManager.getInstance().userToken;
			this.sortType = sortOrder;
			this.region = region;
			this.source = source;
			this.extraParam = null;
		}
		
		/**
		 * Same name as search2's table lookup for the same five values.
		 */
		private String buildCacheKey(String filter, String keyword, String source, String region, int sortOrder)
		{
			return DBManager_OnlineSearch.buildTableName(filter, keyword,source,region,sortOrder);
		}
	}
}
