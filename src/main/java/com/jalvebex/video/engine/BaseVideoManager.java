/*
 * Shared core of the video managers. nodeIds maps list keys to database row ids, so callers
 * address videos by key while the DB manager stores the nodes. Download and share tasks are
 * created, filed by save path in one map per task type, given this manager as their callback and
 * started on AppEngine's task engine. Finished or cancelled tasks are found again by their id.
 * Callbacks from the task and DB layers are passed through hook methods that subclasses override.
 */
package com.jalvebex.video.engine;

import com.jalvebex.video.consts.AndroidUtil;
import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.interfaces.IDBManager;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.interfaces.ITaskCallback;
import com.jalvebex.video.interfaces.IVideoManager;
import com.jalvebex.video.log.Alog;
import com.jalvebex.video.sns.Downloader;
import com.jalvebex.video.sns.Sharer;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * @brief 视频manager，管理视频的数据，下载任务等
 */
public abstract class BaseVideoManager implements ITaskCallback,IVideoManager {
	public static final String TAG =Alog.makeTag("BaseVideoManager");
	/**
	 * The search counter used by search here; AlbumVideoManager's searches use their own counter.
	 */
	private static int sSearchIdCounter = 0;
	protected IDBManager dbManager;
	protected String managerId;

	/**
	 * The next key to hand out. It is reset to 0 whenever nodeIds is cleared, so keys run 0, 1, 2
	 * and so on.
	 */
	protected int nextKey = 0;
	protected HashMap<Integer, Integer> nodeIds = new HashMap<Integer, Integer>();
	/**
	 * Task maps keyed by save path; each holds at most one task per path.
	 */
	protected HashMap<String, ITask> downloadTasks = new HashMap<String, ITask>();
	protected HashMap<String, ITask> shareTasks = new HashMap<String, ITask>();

	/**
	 * Marked volatile, so a read on any thread sees the latest search id.
	 */
	protected volatile int searchId = 0;
	
	protected BaseVideoManager(){
	}
	
	public int cancelTask(ITask task) {
		// Stops the task and removes it from the engine; this manager's maps keep the task until
		// removeTask runs.
		AppEngine.taskEngine.stopTask(task);
		AppEngine.taskEngine.removeTask(task);
		Alog.log(TAG, "cancel task");
		return 0;
	}

	public ITask download(VideoNode node) {
		ITask task = null;
		if (node != null) {
			// Works on a copy of the node, while the task is filed under the save path for the
			// original node's id.
			VideoNode node2 = new VideoNode(node);
			task = Downloader.createDownloader("Android");
			((Downloader) task).setVideoNode(node2);
			putTask(AndroidUtil.getVideoSavePath(node.id), task,ITask.TASK_TYPE.DOWNLOAD);
			task.setCallback(this);
			AppEngine.taskEngine.addTask(task);
			AppEngine.taskEngine.startTask(task);
			Alog.log(TAG, "download");
		}
		return task;
	}

	public int addNode(VideoNode node) {
		if (node != null) {
			// Returns the DB manager's result, or -1 for a null node.
			return dbManager.insertNode(node);
		}
		return -1;
	}

	@Override
	public int updateNode(int key, VideoNode node) {
		return dbManager.updateNode(key, node);
	}

	@Override
	public int removeNode(final int key) {
		// Deletes the node's files first, then drops the key and its DB row. Later keys are not
		// shifted, so removing key 1 from keys 0 to 2 leaves 0 and 2. An unmapped key returns -1.
		VideoNode node = getNode(key);
		if (node != null) {
			if (node.localPath != null) {
				File f = new File(node.localPath);
				if (f.exists()) {
					f.delete();
				}
			}
			if (node.secondaryPath != null) {
				File f = new File(node.secondaryPath);
				if (f.exists()) {
					f.delete();
				}
			}
		}
		Integer fromdbId = nodeIds.get(key);
		nodeIds.remove(key);

		if (fromdbId != null) {
			dbManager.removeNode(fromdbId);
			return 0;
		}
		Alog.d(TAG, "failed remove");
		return -1;
	}

	public int search(String albumId,int key,int page) {
		// Clears the list, takes a fresh id and lets the DB manager report its hits through the
		// callbacks.
		nextKey = 0;
		nodeIds.clear();
		searchId = sSearchIdCounter++;
		dbManager.search(searchId,albumId, key);
		return 0;
	}

	@Override
	public ITask share(VideoNode node,String toTencent_youku,boolean share2) {
		ITask task = Sharer.create("Android");
		((Sharer) task).setVideoNode(new VideoNode(node));
		((Sharer) task).setPlatform(toTencent_youku);
		// Files the task under the save path for the node's id, replacing any earlier share for
		// that path.
		putTask(AndroidUtil.getVideoSavePath(node.id), task,ITask.TASK_TYPE.SHARE);
		task.setCallback(this);
		AppEngine.taskEngine.addTask(task);
		AppEngine.taskEngine.startTask(task);
		return task;
	}

	@Override
	public VideoNode getNode(int key) {
		Integer fromdbId = nodeIds.get(key);
		if (fromdbId != null) {
			return dbManager.getNode(fromdbId);
		}
		Alog.d(TAG, "failed to getnode");
		return null;
	}

	/**
	 * Counts listed keys, not DB rows.
	 */
	public int getNodeCount() {
		return nodeIds.size();
	}
	/**
	 * Returns null for any other type, so putTask, removeTask, getTask and getTasks then do
	 * nothing or return null.
	 */
	protected HashMap<String, ITask> getTaskMap(ITask.TASK_TYPE type){
		HashMap<String, ITask> tasks = null;
		if( type == ITask.TASK_TYPE.DOWNLOAD){
			tasks = downloadTasks;
		}else if( type == ITask.TASK_TYPE.SHARE){
			tasks = shareTasks;
		}
		return tasks;
	}
	protected int putTask(String key,ITask task,ITask.TASK_TYPE type){
		HashMap<String, ITask> tasks = getTaskMap(type);
		if(null!=tasks){		
			// Both branches end the same way: the newer task replaces any older one under that
			// path.
			if(!tasks.containsKey(key)){
				tasks.put(key,task);
			}else{
				tasks.remove(key);
				tasks.put(key,task);
			}
			Alog.log(TAG, "insert task" + task.getId());
		}
		return 0;
	}
	/**
	 * Finds the entry by task id rather than by path and removes it through the iterator,
	 * returning its path key or null.
	 */
	public String removeTask(ITask task){
		HashMap<String, ITask> tasks = getTaskMap(task.getType());
		if(null!=tasks){		
			int taskId = task.getId();
			String key = null;
			Alog.log(TAG, "remove task" + task.getId());
			Set<Map.Entry<String, ITask>> entries = tasks.entrySet();
			Iterator<Map.Entry<String, ITask>> iterator = entries.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, ITask> entry = iterator.next();
				if (entry.getValue().getId() == taskId) {
					Alog.log(TAG, "==remove task id:" + taskId);
					key = entry.getKey();
					iterator.remove();
					break;
				}
			}
			return key;
		}
		return null;
	}
	public ITask getTask(String key,ITask.TASK_TYPE type){
		HashMap<String, ITask> tasks = getTaskMap(type);
		if(null!=tasks){	
			return tasks.get(key);
		}
		return null;
	}
	/**
	 * Copies the tasks into an array in the map's iteration order, and returns null rather than an
	 * empty array when there are none.
	 */
	public ITask[] getTasks(ITask.TASK_TYPE type){
		HashMap<String, ITask> tasks = getTaskMap(type);
		if(null!=tasks&&tasks.size()>0){	
			ITask[] targets = new ITask[tasks.size()];
			Iterator<?> it = tasks.entrySet().iterator();  
			int i =0;
			while(it.hasNext()) {  
				Map.Entry entry = (Map.Entry) it.next();  
				targets[i] = (ITask)entry.getValue();
				++i;
			}
			return targets;
		}
		return null;
	}
	public IDBManager getDbManager() {
		return dbManager;
	}
	/**
	 * Clears both the key list and the DB manager's data; nextKey is left as it is.
	 */
	public void clearNodes(){
		nodeIds.clear();
		dbManager.clear();
	}

	/*
	 * The task's and the DB manager's callbacks (ITaskCallback, IVideoCallback), handed to the
	 * names each manager handles them by: a task's state to onProcessTask or onTaskResult, a
	 * search hit (searchId, row, last) to onSearched or onSearchResult, a removal to onRemove or
	 * onVideoRemoved, an unfinished task of the table to onTaskEvent or startDownloadTask.
	 */
	public void onTaskStateChanged(ITask task, ITaskCallback.TASKRESULT result, int args0, int args1) {
		onProcessTask(task, result, args0, args1);
	}

	public void onProcessTask(ITask task, ITaskCallback.TASKRESULT result, int args0, int args1) {
		onTaskResult(task, result, args0, args1);
	}

	public void onTaskResult(ITask task, ITaskCallback.TASKRESULT result, int args0, int args1) {
	}

	public void onPlayStateChanged(int searchId, int nodeId, boolean endOfSearch) {
		onSearched(searchId, nodeId, endOfSearch);
	}

	public void onSearched(int searchId, int nodeId, boolean endOfSearch) {
		onSearchResult(searchId, nodeId, endOfSearch);
	}

	public void onSearchResult(int searchId, int nodeId, boolean endOfSearch) {
	}

	public void onInfo(String id) {
		onRemove(id);
	}

	public void onRemove(String id) {
		onVideoRemoved(id);
	}

	public void onVideoRemoved(String id) {
	}

	public void onTaskEvent(VideoNode node, ITask.TASK_TYPE type, String extra) {
		startDownloadTask(node, type, extra);
	}

	public void startDownloadTask(VideoNode node, ITask.TASK_TYPE type, String extra) {
	}

	/** The engine's tables report their nodes through onTaskEvent; the app's other nodes have no task here. */
	public void onTaskAction(com.jalvebex.video.datastruct.VideoNode node, ITask.TASK_TYPE type, String extra) {
	}
}
