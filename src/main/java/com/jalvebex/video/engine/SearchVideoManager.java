/*
 * Runs the search page's result list, built like the online list: each search, next page or
 * refresh takes a new searchId, posts a search-page message and asks SNSManager to search with the
 * stored region and cids. onSearched keeps only callbacks for the current searchId, appending node
 * ids to nodeIds in arrival order. Downloads are handed to the inbox manager, and their progress
 * comes back as search-page messages.
 */
package com.jalvebex.video.engine;

import com.jalvebex.video.config.SettingConfig;
import com.jalvebex.video.consts.AndroidUtil;
import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.content.SearchDBManager;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.interfaces.ITaskCallback;
import com.jalvebex.video.interfaces.IVideoCallback;
import com.jalvebex.video.interfaces.MTask;
import com.jalvebex.video.log.Alog;
import com.jalvebex.video.sns.SNSManager;

public class SearchVideoManager extends BaseVideoManager implements IVideoCallback
{
	public static final String logTag =  Alog.makeTag("SearchVideoManager");
	
	private static int nodeIdCounter = 0;

	private static int searchIdCounter = 0;
	
    private static SearchVideoManager instance = null;
    private String keyword = null;
	protected int searchedId = -1;
	protected String dbKey;
	/**
	 * Starts as the website setting read at creation; setRegion changes it for later searches.
	 */
	protected String region = null;
	/**
	 * Null until setCids; it is passed to every search as it stands.
	 */
	private String cids = null;
	protected SearchVideoManager()
	{

	}

	public static SearchVideoManager getInstance()
	{
		if(null == instance)
		{
			instance = new SearchVideoManager();
			instance.dbManager = SearchDBManager.getInstance("Android");
			instance.dbKey = instance.dbManager.registerCallback(instance);
			instance.region = SettingConfig.getInstance().getWebsite();
		}
		return instance;
    }

    public void setRegion(String region){
    	this.region = region;
    }
    public void setCids(String cids){
    	this.cids = cids;
    }
	/**
	 * 按照关键字搜索
	 * @param keyword 搜索的关键字
	 *        start 起始页
	 *        size 每页数量
	 */
    @Override
	public int search(String keyword, int start, int size)
	{
    	Alog.trace(logTag,"SearchVideoManager:[search]");
    	// A new id makes callbacks still arriving for the previous search fail the id check in
    	// onSearched.
    	searchId = searchIdCounter++;
    	Alog.d(logTag,"+++++++++++++++++++++++++++++++++++++");
		Alog.d(logTag,"miSearchId is :"+searchId);
    	// Keys restart at 0, and the result, download and share maps are all emptied.
    	nextKey = 0;
		nodeIds.clear();
		downloadTasks.clear();
		shareTasks.clear();
		AppEngine.msgPump.sendMessage(new Msg(IMsg.TYPE.TYPE_SEARCHPAGE_START_SEARCH, getNodeCount(), 0, null));
		this.keyword = keyword;
		Alog.d(logTag,"SearchManager cids = "+cids);
		// Unlike the online manager, this sends 7 and the chosen region and cids instead of 1, the
		// website setting and null.
		SNSManager.getInstance().search(keyword, searchId, false, false, 7, region,cids);
		return 0;
	}


	/**
	 * 在线搜索模块专用的查询操作
	 */
	/** The search page's results arrived: they are read again from the table (requery). */
	public void loadSearchResults()
	{
		// Runs requery, which restarts the list from key 0 and re-reads the stored results under
		// the same searchId.
		requery();
	}

	/** A download the user confirmed from the search page. */
	public ITask addDownload(VideoNode node)
	{
		return download(node);
	}

	public void requery()
	{
		Alog.trace(logTag,"SearchVideoManager:[query]");
		nextKey = 0;
		nodeIds.clear();
		SNSManager.getInstance().stopSearch();
		// searchId is unchanged, so results for it still pass the id check in onSearched.
		instance.dbManager.search(searchId, keyword,0);
	}

	/**
	 * 在线搜索管理类专用，加载下一页的后续操作
	 */
	public int loadNextPage()
	{
		Alog.trace(logTag,"SearchVideoManager:[nextPage]");
		// Keys and ids are kept so the next page is appended; only the searchId changes.
		searchId = searchIdCounter++;
		Alog.d(logTag,"-----------------------------------------");
		Alog.d(logTag,"miSearchId is :"+searchId);
		SNSManager.getInstance().stopSearch();        		
		AppEngine.msgPump.sendMessage(new Msg(IMsg.TYPE.TYPE_SEARCHPAGE_START_SEARCH, getNodeCount(), 0, null));
		SNSManager.getInstance().search(keyword, searchId, false, true, 7, region,cids);
		return 0;
	}

	/**
	 * 在线搜索管理类专用，刷新当前页
	 */
	public int refresh(int start)
	{
		Alog.trace(logTag,"SearchVideoManager:[refresh]");
		nextKey = 0;
		// Keeps the share tasks, and the start message carries 0 instead of the node count.
		nodeIds.clear();
		downloadTasks.clear();
		searchId = searchIdCounter++;
		AppEngine.msgPump.sendMessage(new Msg(IMsg.TYPE.TYPE_SEARCHPAGE_START_REFLASH, 0, 0, null));
		SNSManager.getInstance().search(keyword, searchId, true, false, 7, region,cids);
		return 0;
	}

	
	/**
	 * 重载download方法：将节点复制后加入inbox并由inbox下载，
	 * 同时把自身注册为任务回调
	 */
	@Override
	public ITask download(VideoNode node)
	{
		ITask task = null;
		if(node != null)
		{
			// Returns null for a null node. The inbox gets a copy, while the task is stored here
			// under the original node's save path.
			VideoNode n = new VideoNode(node);
			InBoxVideoManager.getInstance().addNode(n);
			task=InBoxVideoManager.getInstance().download(n);	
			if(InBoxVideoManager.getInstance().getUpdating())
				InBoxVideoManager.getInstance().insertNode(n, true);
			putTask(AndroidUtil.getVideoSavePath(node.id), task,ITask.TASK_TYPE.DOWNLOAD);
			task.addCallback(this);
			// The task is added to the engine before it is started, and this object is already a
			// callback.
			AppEngine.taskEngine.addTask(task);
			AppEngine.taskEngine.startTask(task);
			Alog.trace(logTag,"download " +node.id);
		}
		return task;
	}

	/**
	 * 重载cancelTask方法：先从inbox中移除任务，再取消任务
	 */
	@Override
	public int cancelTask(ITask task)
	{
		InBoxVideoManager.getInstance().removeTask(task);
		super.cancelTask(task);
		return 0;
	}

	@Override
	public void onRemove(String path)
	{

	}

	@Override
	public void onSearched(int searchId,int nodeId,boolean isComplete)
	{
		Alog.trace(logTag,"SearchVideoManager:[onSearched]");
		// Callbacks from a superseded searchId are dropped.
		if(searchId == this.searchId)
		{
			searchedId = searchId;
			if(!isComplete)
			{
				Integer key = nextKey++;
				Alog.trace(logTag,"SearchVideoManager:[onSearched] key :"+nextKey+"nodeid :"+nodeId);
				nodeIds.put(key, nodeId);
			}
			else
			{
				AppEngine.msgPump.sendMessage(new Msg(IMsg.TYPE.TYPE_SEARCHPAGE_SEARCH_COMPLETED, getNodeCount(), 0, null));
			}
		}
	}
	
	/**
	 * 添加节点
	 */
	@Override
	public int addNode(VideoNode node)
	{
		// A static counter separate from the online manager's, never reset by search; the key is
		// returned, not the id.
		int nodeId = nodeIdCounter ++ ;
		Integer key = nextKey++;
		node.id = nodeId;
		nodeIds.put(key,nodeId);
		AppEngine.msgPump.sendMessage(new Msg(IMsg.TYPE.TYPE_SEARCHPAGE_INSERT, getNodeCount(), key, key));

		return key;
	}
	
	@Override
	public int removeNode(int nodeId)
	{
		return 0;
	}

	@Override
	public int updateNode(int nodeId,VideoNode newInfo)
	{
		return 0;
	}

	@Override
	public void onTaskResult(ITask task, ITaskCallback.TASKRESULT result, int percent,
			int nodeId) {
		// Finished tasks leave the maps before the message is posted; share tasks and downloads
		// use different types.
		if(MTask.isFinished(task))
		{
			removeTask(task);
		}
		if(task.getType() == ITask.TASK_TYPE.SHARE)
			AppEngine.msgPump.sendMessage(new Msg(IMsg.TYPE.TYPE_SEARCHVIDEO_SEARCHPAGE, nodeId, percent, result));
		else
		{
			AppEngine.msgPump.sendMessage(new Msg(IMsg.TYPE.TYPE_UPDATE_SEARCH_DOWNLOAD_TASK, nodeId, percent, result));
		}
	}

	@Override
	public void onTaskEvent(VideoNode info, ITask.TASK_TYPE taskType,
			String userName) {
		
	}	
}
