/*
 * Keeps the single list of an album's online videos. The search, nextPage and refresh methods each
 * take a fresh search id, send a search-start message through the message pump and ask SNSManager
 * for the album's videos. The DB manager that this instance registered with reports each hit back
 * through onSearched. Only hits that carry the current search id are added to nodeIds, under
 * consecutive keys from nextKey, and a final end-of-search call sends the completion message.
 * Downloads go to InBoxVideoManager, and each task is also filed in this manager's download map,
 * so its progress callbacks come here and are passed on as UI messages.
 */
package com.jalvebex.video.engine;

import com.jalvebex.video.config.SettingConfig;
import com.jalvebex.video.consts.AndroidUtil;
import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.content.AlbumVideoDBManager;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.interfaces.ITaskCallback;
import com.jalvebex.video.interfaces.IVideoCallback;
import com.jalvebex.video.interfaces.MTask;
import com.jalvebex.video.log.Alog;
import com.jalvebex.video.sns.SNSManager;

/**
 * @brief 视频manager，管理视频的数据，下载任务等
 */
public class AlbumVideoManager extends BaseVideoManager implements IVideoCallback {
	public static final String TAG10 = Alog.makeTag("AlbumVideoManager");
	/** vid的顺序值 */
	private static int sNodeIdCounter = 0;
	/**
	 * A separate counter from the base class's. Every search, nextPage and refresh takes the next
	 * value, so hits that arrive late from an older search no longer match searchId.
	 */
	private static int sSearchIdCounter2 = 0;
	private static AlbumVideoManager sInstance = null;
	
	protected String managerId2;
	
	/** 当前搜索的Album的id */
	private String currentAlbumId = null;
	/**
	 * Set in onSearched to the search id of the last hit that was accepted.
	 */
	protected int lastSearchedId = -1;
	
	protected AlbumVideoManager(){}
	/**
	 * Creates the single instance on first use, binds the Android album DB manager and registers
	 * this instance as its callback. No lock guards the creation.
	 */
	public static AlbumVideoManager getInstance(){
		if(null==sInstance){
			sInstance = new AlbumVideoManager();
			sInstance.dbManager = AlbumVideoDBManager.getDBManager("Android");
			sInstance.managerId2 = sInstance.dbManager.registerCallback(sInstance);
		}
		return sInstance;
	}
		
	/**
	 * 开始搜索，需要清空当前所有数据，一般需要通知前端
	 */
	@Override
	public int search(String albumId,int key,int page){
		Alog.log(TAG10, "AlbumVideoManager:[search]");
		// A new id makes onSearched drop any hits still arriving from the previous search.
		searchId = sSearchIdCounter2++;
		Alog.d(TAG10, "+++++++++++++++++++++++++++++++++++++");
		Alog.d(TAG10, "miSearchId is :" + searchId);
		nextKey = 0;
		// The lists are cleared before the start message is sent, so that message carries a node
		// count of 0.
		nodeIds.clear();
		downloadTasks.clear();
		shareTasks.clear();
		AppEngine.msgPump.send(new Msg(IMsg.TYPE.TYPE_ALBUM_VIDEO_SEARCH_START,getNodeCount(),0,null));
		currentAlbumId = albumId;
		// Passes the flags false, false here; refresh passes true, false and nextPage passes
		// false, true.
		SNSManager.getInstance().searchAlbumVideos(currentAlbumId, searchId, false, false, SettingConfig.getInstance().getWebsite());
		return 0;
	}

	public void query(){
		Alog.log(TAG10, "AlbumVideoManager:[query]");
		nextKey = 0;
		nodeIds.clear();
		SNSManager.getInstance().stopSearch();
		// Rebuilds the list from the local DB for the current album under the current search id,
		// so its hits still pass the id check in onSearched.
		sInstance.dbManager.search(searchId,currentAlbumId, 0);
	}
	/**
	 * 搜索下一页,滚动到底部要搜索下一页时，不需要清空数据
	 */
	public int nextPage(){
		Alog.log(TAG10, "AlbumVideoManager:[nextPage]");
		// Keys and nodeIds are kept, so the next page's hits are added after the existing ones.
		// For example, with 20 nodes listed, the start message carries 20 and the new hits get
		// keys 20, 21 and so on.
		searchId = sSearchIdCounter2++;
		Alog.d(TAG10, "-----------------------------------------");
		Alog.d(TAG10, "miSearchId is :" + searchId);
		SNSManager.getInstance().stopSearch();
		AppEngine.msgPump.send(new Msg(IMsg.TYPE.TYPE_ALBUM_VIDEO_SEARCH_START,getNodeCount(), 0, null));
		SNSManager.getInstance().searchAlbumVideos(currentAlbumId, searchId, false, true, SettingConfig.getInstance().getWebsite());
		return 0;
	}
	/**
	 * 刷新当前搜索的所有数据
	 */
	public int refresh(int key){
		Alog.log(TAG10, "AlbumVideoManager:[refresh]");
		Alog.d(TAG10, "mCurrentAlbumID:" + currentAlbumId);
		nextKey = 0;
		nodeIds.clear();
		downloadTasks.clear();
		// Unlike search, this leaves shareTasks as it is.
		searchId = sSearchIdCounter2++;
		AppEngine.msgPump.send(new Msg(IMsg.TYPE.TYPE_ALBUM_VIDEO_SEARCH_START,getNodeCount(),0,null));
		SNSManager.getInstance().searchAlbumVideos(currentAlbumId,searchId,true,false, SettingConfig.getInstance().getWebsite());
		return 0;
	}
	
	/**
	 * 下载
	 */
	@Override
	public ITask download(VideoNode node) {
		ITask task = null;
		if(node!=null){
			// The copy, not the caller's node, is added to the inbox list and handed to the
			// inbox's download.
			VideoNode node2 = new VideoNode(node);
			InBoxVideoManager.getInstance().addNode(node2);
			task = InBoxVideoManager.getInstance().download(node2);
			// While the inbox is updating, the copy is also inserted into its list directly.
			if(InBoxVideoManager.getInstance().getUpdating()){
				 InBoxVideoManager.getInstance().insertNode(node2, true);
			}
			// The task is also filed here, under the save path for the original node id. Its
			// callback is set to this manager, so progress reports arrive in onProcessTask.
			putTask(AndroidUtil.getVideoSavePath(node.id), task,ITask.TASK_TYPE.DOWNLOAD );
			task.setCallback(this);
			AppEngine.taskEngine.addTask(task);
			AppEngine.taskEngine.startTask(task);
			Alog.log(TAG10, "download " + node.id);
		}
		
		return task;
	}
	@Override
	public int cancelTask(ITask task){
		// Drops the task from the inbox's maps first. The base class then stops it and removes it
		// from the task engine.
		InBoxVideoManager.getInstance().removeTask(task);
		super.cancelTask(task);
		return 0;
	}
	@Override
	public void onRemove(String id) {
		
	}
	@Override
	public void onSearched(int searchId, int nodeId, boolean endOfSearch) {
		Alog.log(TAG10, "AlbumVideoManager:[onSearched]");
		// Ignores hits from a search that a newer one has replaced.
		if (searchId != this.searchId) {
			return;
		}
		this.lastSearchedId = searchId;
		if (!endOfSearch) {
			// After a clear, keys are handed out in order from 0. For example, hits for DB ids 7
			// and 9 become keys 0 and 1.
			Integer key = nextKey++;
			Alog.log(TAG10, "AlbumVideoManager:[onSearched] key :" + nextKey + "nodeid :" + nodeId);
			nodeIds.put(key, nodeId);
		} else {
			AppEngine.msgPump.send(new Msg(IMsg.TYPE.TYPE_ALBUM_VIDEO_SEARCH_COMPLETE, getNodeCount(), 0, null));
		}
		
	}
	@Override
	public int addNode(VideoNode node) {
		// Unlike the base version, this does not store the node in the DB. The node gets a fresh
		// id from the static counter, written into the node and mapped under the next key. The key
		// is returned and sent as both arguments of the insert message.
		int nodeid = sNodeIdCounter++;
		Integer key = nextKey++;
		node.id=nodeid;
		nodeIds.put(key, nodeid);
		AppEngine.msgPump.send(new Msg(IMsg.TYPE.TYPE_INSERT_ONLINE, getNodeCount(), key, key));
		return key;
	}
	@Override
	public int removeNode(int key) {
		return 0;
	}
	@Override
	public int updateNode(int key, VideoNode node) {
		return 0;
	}
	@Override
	public void onProcessTask(ITask task, ITaskCallback.TASKRESULT result, int percent, int resultCode) {
		// Finished tasks leave the task maps before the UI message goes out.
		if (MTask.isFinished(task)) {
			removeTask(task);
		}
		// Share tasks and all other tasks are reported under different message types, each
		// carrying the result code, percent and result.
		if(task.getType()==ITask.TASK_TYPE.SHARE){
			AppEngine.msgPump.send(new Msg(IMsg.TYPE.TYPE_SHAREVIDEO_ONLINE,resultCode,percent,result));
		}else{
			AppEngine.msgPump.send(new Msg(IMsg.TYPE.TYPE_UPDATE_ONLINE_TASK,resultCode,percent,result));
		}
	}
	@Override
	public void onTaskEvent(VideoNode node, ITask.TASK_TYPE type, String url) {
		
	}
	/**
	 * @brief 根据视频id在搜索到的数据中查找VideoNode
	 * @return VideoNode
	 */
	public VideoNode findNode(final int videoId){
		// Ids of 0 or below return null without scanning. Otherwise it walks keys 0 to size-1,
		// loads each node from the DB and returns the first whose videoId matches.
		if (videoId > 0) {
			for (int i = 0; i < nodeIds.size(); ++i) {
				int fromdbId = nodeIds.get(i);
				VideoNode node = dbManager.getNode(fromdbId);
				if (node.videoId == videoId) {
					return node;
				}
			}
		}
		return null;
	}
}
