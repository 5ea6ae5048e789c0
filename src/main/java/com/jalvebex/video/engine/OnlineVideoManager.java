/*
 * Keeps the list of online search results, hot videos or keyword hits, as a map in nodeIds from
 * display key (0, 1, 2, …) to node id, and rebuilds it whenever a search starts. search,
 * loadNextPage, refresh and searchHotVideos each take a fresh searchId from a static counter, post
 * a start message on the message pump and ask SNSManager to search. onSearched accepts only
 * callbacks carrying the current searchId: it appends ids until a completion call posts the
 * completed message. Downloads are handed to the inbox manager, with this object added as task
 * callback so progress is posted as online-task messages. The keyword "0" selects the hot-video
 * message types throughout.
 */
package com.jalvebex.video.engine;

import com.jalvebex.video.config.SettingConfig;
import com.jalvebex.video.consts.AndroidUtil;
import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.content.OnlineDBManager;
import com.jalvebex.video.content.OnlineDBManagerAndroidWrapper;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.interfaces.ITaskCallback;
import com.jalvebex.video.interfaces.IVideoCallback;
import com.jalvebex.video.interfaces.MTask;
import com.jalvebex.video.log.Alog;
import com.jalvebex.video.sns.Category;
import com.jalvebex.video.sns.SNSManager;

/**
 * OnlineVideoManager 在线搜索视频数据管理类
 *
 */
public class OnlineVideoManager extends BaseVideoManager implements IVideoCallback
{
	/**日志输出tag*/
	public static final String logTag =  Alog.makeTag("OnlineVideoManager");
	/**默认的nodeid种子*/
	private static int nodeIdSeed = 0;
	/**默认的searchid计数器**/
	private static int searchIdCounter = 0;

	private static OnlineVideoManager instance = null;
	/**
	 * search or searchHotVideos must run first, because loadNextPage, refresh and onSearched call
	 * keyword.equalsIgnoreCase, which throws NullPointerException while this is null.
	 */
	private String keyword = null;
	/**
	 * Id of the last search whose callback passed the check in onSearched; it stays -1 until one
	 * does.
	 */
	protected int searchedId = -1;
	protected String dbKey;
	
	protected OnlineVideoManager()
	{

	}

	/**
	 * Creates the instance on the first call, attaches the Android online data manager and
	 * registers this object as its callback, keeping the returned key in dbKey; later calls return
	 * the same object.
	 */
	public static OnlineVideoManager getInstance()
	{
		if(null == instance)
		{
			instance = new OnlineVideoManager();
			instance.dbManager = OnlineDBManager.getDBManager("Android");
			instance.dbKey = instance.dbManager.registerCallback(instance);
		}
		return instance;
	}

	/**
	 * 按照关键字搜索
	 * @param keyword 搜索的关键字，"0"表示热门视频
	 *        start 起始页
	 *        size 每页数量
	 */
	@Override
	public int search(String keyword, int start, int size)
	{
		Alog.trace(logTag,"OnlineVideoManager:[search]");
		// Each search takes a new id, so callbacks still arriving for an older search fail the id
		// check in onSearched and are dropped.
		searchId = searchIdCounter++;
		Alog.d(logTag,"+++++++++++++++++++++++++++++++++++++");
		Alog.d(logTag,"miSearchId is :"+searchId);
		// Resets the key counter and the result map so new results are numbered from 0; the
		// download and share task maps are emptied too.
		nextKey = 0;
		nodeIds.clear();
		downloadTasks.clear();
		shareTasks.clear();
		// "0", in any case, marks a hot-video search; any other keyword posts the online-search
		// start type.
		if(keyword.equalsIgnoreCase("0"))
		{
			AppEngine.msgPump.sendMessage(new Msg(IMsg.TYPE.TYPE_START_SEARCH_HOTVIDEO, getNodeCount(), 0, null));
		}
		else
		{
			AppEngine.msgPump.sendMessage(new Msg(IMsg.TYPE.TYPE_START_SEARCH_ONLINE, getNodeCount(), 0, null));
		}
		this.keyword = keyword;
		// The same call as in refresh and loadNextPage except for the two flags: false/false here,
		// true/false in refresh, false/true in loadNextPage.
		SNSManager.getInstance().search(keyword, searchId, false, false, 1,SettingConfig.getInstance().getWebsite(),null);
		return 0;
	}
	
	/** 在线搜索分类 */
	public int searchCategories()
	{
		// The cached category list is cleared before the new category search; the cast requires
		// the data manager to be the Android wrapper.
		AppEngine.msgPump.sendMessage(new Msg(IMsg.TYPE.TYPE_START_SEARCH_CATEGORY, 0, 0, null));
		((OnlineDBManagerAndroidWrapper)getDbManager()).getCategories().clear();
		SNSManager.getInstance().searchCategories(0);	
		return 0;
	}

	/**
	 * 在线搜索模块专用的查询操作
	 */
	public void requery()
	{
		Alog.trace(logTag,"OnlineVideoManager:[query]");
		// Unlike search, searchId, keyword and the task maps are kept; the network search is
		// stopped and the data manager is asked to search the stored rows under the unchanged
		// searchId, so results for it still pass the id check in onSearched.
		nextKey = 0;
		nodeIds.clear();
		SNSManager.getInstance().stopSearch();
		instance.dbManager.search(searchId, keyword,0);
	}

	/**
	 * 在线搜索管理类专用，加载下一页的后续操作
	 */
	public int loadNextPage()
	{
		Alog.trace(logTag,"OnlineVideoManager:[nextPage]");
		// nextKey and nodeIds are kept, so the next page's ids are appended after the current
		// ones; only the searchId changes.
		searchId = searchIdCounter++;
		Alog.d(logTag,"-----------------------------------------");
		Alog.d(logTag,"miSearchId is :"+searchId);
		// Stopping the running search first means only the new request produces results for the
		// current list.
		SNSManager.getInstance().stopSearch();        		
		if(keyword.equalsIgnoreCase("0"))
		{
			AppEngine.msgPump.sendMessage(new Msg(IMsg.TYPE.TYPE_START_SEARCH_HOTVIDEO, getNodeCount(), 0, null));
		}
		else
		{
			AppEngine.msgPump.sendMessage(new Msg(IMsg.TYPE.TYPE_START_SEARCH_ONLINE, getNodeCount(), 0, null));
		}
		SNSManager.getInstance().search(keyword, searchId, false, true, 1,SettingConfig.getInstance().getWebsite(),null);
		return 0;
	}

	/**
	 * 在线搜索管理类专用，刷新当前页
	 */
	public int refresh(int start)
	{
		Alog.trace(logTag,"OnlineVideoManager:[refresh]");
		Alog.d(logTag,"mCurrentKeyword:"+keyword);
		// Clears keys and download tasks but, unlike search, keeps the share tasks.
		nextKey = 0;
		nodeIds.clear();
		downloadTasks.clear();
		searchId = searchIdCounter++;
		if(keyword.equalsIgnoreCase("0"))
		{
			AppEngine.msgPump.sendMessage(new Msg(IMsg.TYPE.TYPE_START_SEARCH_HOTVIDEO, getNodeCount(), 0, null));
		}
		else
		{
			AppEngine.msgPump.sendMessage(new Msg(IMsg.TYPE.TYPE_START_SEARCH_ONLINE, getNodeCount(), 0, null));
		}
		SNSManager.getInstance().search(keyword, searchId, true, false, 1,SettingConfig.getInstance().getWebsite(),null);
		return 0;
	}

	/**
	 * 搜索热门视频
	 */
	public int searchHotVideos()
	{
		nextKey = 0;
		nodeIds.clear();
		downloadTasks.clear();
		searchId = searchIdCounter++;
		// Storing "0" makes later loadNextPage, refresh and onSearched calls take the hot-video
		// branch.
		this.keyword = "0";
		AppEngine.msgPump.sendMessage(new Msg(IMsg.TYPE.TYPE_START_SEARCH_HOTVIDEO, getNodeCount(), 0, null));
		SNSManager.getInstance().search("0", searchId, true, false, 1,SettingConfig.getInstance().getWebsite(),null);
		return 0;
	}

	/** 在线搜索结果不支持删除节点 */
	@Override
	public int removeNode(int nodeId)
	{
		return 0;
	}

	/** 在线搜索结果不支持更新节点 */
	@Override
	public int updateNode(int keyId,VideoNode newKeyId)
	{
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
			// Returns null when node is null. The inbox gets a copy, while the task is stored here
			// under the save path of the original node's id.
			VideoNode n = new VideoNode(node);
			InBoxVideoManager.getInstance().addNode(n);
			task=InBoxVideoManager.getInstance().download(n);	
			// If the inbox reports that it is updating, the copy is also given to insertNode.
			if(InBoxVideoManager.getInstance().getUpdating())
				InBoxVideoManager.getInstance().insertNode(n, true);
			putTask(AndroidUtil.getVideoSavePath(node.id), task,ITask.TASK_TYPE.DOWNLOAD);
			// Registering as callback lets onTaskResult relay this download's progress as
			// online-task messages.
			task.addCallback(this);
			// The task is added to the engine before it is started.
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
		Alog.trace(logTag,"OnlineVideoManager:[onSearched]");
		// A callback for any other searchId is ignored, so a superseded search cannot mix its
		// results into the current list.
		if(searchId == this.searchId)
		{
			searchedId = searchId;
			if(!isComplete)
			{
				// Each non-final callback stores nodeId at the next key; with nextKey 3, key 3 is
				// stored and the log prints 4, the value after the increment.
				Integer key = nextKey++;
				Alog.trace(logTag,"OnlineVideoManager:[onSearched] key :"+nextKey+"nodeid :"+nodeId);
				nodeIds.put(key, nodeId);
			}
			else{
				// The completion message carries the node count at that moment.
				if(keyword.equalsIgnoreCase("0"))
				{
					AppEngine.msgPump.sendMessage(new Msg(IMsg.TYPE.TYPE_SEARCH_HOTVIDEO_COMPLETED, getNodeCount(), 0, null));
				}
				else
				{
					AppEngine.msgPump.sendMessage(new Msg(IMsg.TYPE.TYPE_SEARCH_ONLINE_COMPLETED, getNodeCount(), 0, null));
				}
			}
		}
	}
	
	/**
	 * 添加节点
	 */
	@Override
	public int addNode(VideoNode node)
	{
		// The id comes from a static seed that search never resets, and the key from nextKey; the
		// key is returned, not the id. Example: seed 5 and nextKey 2 give node.id 5, the mapping
		// 2→5 and a result of 2.
		int nodeId = nodeIdSeed ++ ;
		Integer key = nextKey++;
		node.id = nodeId;
		nodeIds.put(key,nodeId);
		AppEngine.msgPump.sendMessage(new Msg(IMsg.TYPE.TYPE_INSERT_ONLINE, getNodeCount(), key, key));

		return key;
	}
	
	@Override
	public void onTaskResult(ITask task, ITaskCallback.TASKRESULT result, int percent,
			int nodeId) {
		// Finished tasks are removed from this manager's maps first; a message is posted for every
		// result either way.
		if(MTask.isFinished(task))
		{
			removeTask(task);
		}
		// Share tasks and downloads are reported with different message types.
		if(task.getType() == ITask.TASK_TYPE.SHARE)
			AppEngine.msgPump.sendMessage(new Msg(IMsg.TYPE.TYPE_SHAREVIDEO_ONLINE, nodeId, percent, result));
		else	
			AppEngine.msgPump.sendMessage(new Msg(IMsg.TYPE.TYPE_UPDATE_ONLINE_TASK, nodeId, percent, result));		
	}

	@Override
	public void onTaskEvent(VideoNode info, ITask.TASK_TYPE taskType,
			String userName) {
		
	}
	public Category getCategory(int index)
	{
		Category cat = null;
		// Returns null when index is not below the category count.
		if(index <((OnlineDBManagerAndroidWrapper)instance.dbManager).getCategories().size())
		{
			cat = ((OnlineDBManagerAndroidWrapper)instance.dbManager).getCategories().get(index);
		}
		return cat;
	}

	/**
	 * Unlike searchCategories, this neither clears the cached list nor posts a start message.
	 */
	public void refreshCategories() {
		((OnlineDBManagerAndroidWrapper)instance.dbManager).searchCategory();		
	}
}
