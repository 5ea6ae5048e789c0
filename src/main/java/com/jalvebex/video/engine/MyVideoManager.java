/*
 * Manages the list of the user's own videos. Searches go through the base class to the local DB,
 * and hits, inserts, updates and removals are each announced through the message pump. Sharing
 * copies the node into OutBoxVideoManager and also files the resulting task here, so finished
 * tasks come back to onProcessTask and are reported.
 */
package com.jalvebex.video.engine;

import com.jalvebex.video.consts.AndroidUtil;
import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.content.MyVideoDBManager;
import com.jalvebex.video.interfaces.IDBManager;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.interfaces.ITaskCallback;
import com.jalvebex.video.interfaces.IVideoCallback;
import com.jalvebex.video.interfaces.MTask;
import com.jalvebex.video.log.Alog;

/**
 * @brief 视频manager，管理视频的数据，下载任务等
 */
public class MyVideoManager extends BaseVideoManager implements IVideoCallback{
	public static final String TAG12 = Alog.makeTag("MyVideoManager");
	private static MyVideoManager sInstance = null;
	public static MyVideoManager getInstance(){
		if(null==sInstance){
			sInstance = new MyVideoManager();
			sInstance.dbManager = MyVideoDBManager.getDBManager("Android");
			// With this registration, the DB manager's hits reach onSearched.
			sInstance.managerId = sInstance.dbManager.registerCallback(sInstance);
		}
		return sInstance;
	}

	/** The local videos page closes: the listed keys are forgotten; running shares go on. */
	public void release(){
		nextKey = 0;
		nodeIds.clear();
	}
	@Override
	public IDBManager getDbManager(){
		// Returns the single instance's DB manager.
		return sInstance.dbManager;
	}
	@Override
	public void onRemove(String id) {
		AppEngine.msgPump.send(new Msg(IMsg.TYPE.TYPE_REMOVE_MYVIDEO,0,0,0));
	}
	/**
	 * 搜索到后通知ui 
	 */
	@Override
	public void onSearched(int SearchedId, int nodeId, boolean endOfSearch) {
		Alog.log(TAG12, "onSearched:index = " +nodeId);
		// Unlike the album list, there is no search id check here, so every hit is added.
		if(!endOfSearch){
			Integer key = nextKey++;
			nodeIds.put(key, nodeId);
		}else{
			AppEngine.msgPump.send(new Msg(IMsg.TYPE.TYPE_SEARCH_MYVIDEO_COMPLETED,getNodeCount(),0,null));
		}
	}
	@Override
	public int search(String albumId, int key, int page) {
		// Sent before super.search clears the list, so it carries the node count from before the
		// search.
		AppEngine.msgPump.send(new Msg(IMsg.TYPE.TYPE_START_SEARCH_MYVIDEO,getNodeCount(),0,null));
		super.search(albumId, key, page);
		return 0;
	}
	/**
	 * 添加节点增加到ui 
	 */
	@Override
	public int addNode(VideoNode node) {
		// super.addNode stores the node and returns the DB manager's result. Only a non-negative
		// id is mapped to the next key, and that key is returned.
		int videoId = super.addNode(node);
		if(videoId>=0){
			Integer key = nextKey++;
			nodeIds.put(key, videoId);
			AppEngine.msgPump.send(new Msg(IMsg.TYPE.TYPE_INSERT_MYVIDEO,getNodeCount(),key,key));
			return key;
		}
		return videoId;
	}
	/**
	 * 修改节点通知ui 
	 */
	@Override
	public int updateNode(int key, VideoNode node) {
		// The DB result is ignored, and 0 is returned.
		super.updateNode(key, node);
		AppEngine.msgPump.send(new Msg(IMsg.TYPE.TYPE_UPDATE_MYVIDEO,0,0,0));
		return 0;
	}
	/**
	 * 接收到任务完成，或下载完成时获取该方法通知
	 */
	@Override
	public void onProcessTask(ITask task,final ITaskCallback.TASKRESULT result, final int percent,final int resultcode) {
		Alog.d(TAG12, "onProcessTask():resultCode errCode:" + resultcode + " percent:" + percent);
		// Only finished tasks are reported; progress updates send nothing.
		if (MTask.isFinished(task)) {
			removeTask(task);
			AppEngine.msgPump.send(new Msg(IMsg.TYPE.TYPE_UPDATE_MYVIDEO_TASK,resultcode,percent,result));
		}
		
	}
	@Override
	public int cancelTask(ITask task){	
		// Drops the task from the outbox's maps first, then the base class stops it and removes it
		// from the task engine.
		OutBoxVideoManager.getInstance().removeTask(task);
		super.cancelTask(task);
		return 0;
	}
	/**
	 * 分享视频
	 */
	@Override
	public ITask share(VideoNode node,String toTencent_youku,boolean if_reshare){
		ITask task = null;
		if(node!=null){
			VideoNode node2 = new VideoNode(node);
			// The tag "myvideo:" plus the id links the outbox copy back to this video.
			node2.source = "myvideo:"+node.id;
			
			if(if_reshare==false){
				OutBoxVideoManager.getInstance().addNode(node2);
				task = OutBoxVideoManager.getInstance().share(node2,toTencent_youku,if_reshare);
				putTask(AndroidUtil.getVideoSavePath(node.id), task,ITask.TASK_TYPE.SHARE);
				task.setCallback(this);
			}else{
				//Reshare update the status , do not add it into data table
				node.status = 192;
				node.progress = 0;
				OutBoxVideoManager.getInstance().updateNode(node.id, node);
				// find source node
				if (node.source != null) {
					// Parses the id after the prefix; for example, source "myvideo:12" gives 12.
					// The task is then filed under that video's save path, the same key as the
					// first share.
					node2.id = Integer.valueOf(node.source.substring("myvideo:".length()));
					task = OutBoxVideoManager.getInstance().share(node,toTencent_youku,if_reshare);
					putTask(AndroidUtil.getVideoSavePath(node2.id), task,ITask.TASK_TYPE.SHARE);
					task.setCallback(this);
				} else {
					Alog.d(TAG12, "reShare error, Share src is null");
				}
			}	
			
			// Both branches reach this point, where the task is added to the engine and started.
			AppEngine.taskEngine.addTask(task);
			AppEngine.taskEngine.startTask(task);
			Alog.log(TAG12, "share " + node.id);
		}
		return task;
	}
	/**
	 * 开始下载等事件的通知 
	 */
	@Override
	public void onTaskEvent(VideoNode node, ITask.TASK_TYPE type, String url) {
		
	}

}
