/*
 * Holds the machinery shared by the list managers: a database handle, a map from list position to
 * database row id, and the download and delete paths for VideoNode entries. Queries run
 * asynchronously. startQuery or a subclass resets the map and asks the database under a request
 * id, and the database answers through onPlayStateChanged, which the shown subclasses override to
 * fill the map. getNode and getCount2 then read rows by position. download and downloadAll save
 * nodes to the inbox and register download tasks with TaskManager, whose state changes return
 * through onTaskStateChanged. removeNode deletes one position's video files, thumbnail and row,
 * and many methods are aliases for query, getNode, close or getDatabase.
 */
package com.jalvebex.video.uimanager;

import com.jalvebex.NetworkKernel.api.NetworkEngine;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.Task;
import com.jalvebex.video.TaskManager;
import com.jalvebex.video.database.DBManager_Base;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.download.DownloadManager;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.interfaces.ITaskCallback;
import com.jalvebex.video.interfaces.IVideoCallback;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * @ClassName BaseVideoManager
 * @Description manager基类
 */
public abstract class BaseVideoManager implements ITaskCallback, IVideoCallback {
	private static final String TAG = KasLog
			.identity(BaseVideoManager.class.getSimpleName());

	/**
	 * Holds the value that registerCallback returns when a subclass binds its database.
	 */
	protected String tableName;

	/**
	 * Set by each subclass's getInstance; apart from close, the methods here use it without a null
	 * check.
	 */
	protected DBManager_Base database;

	/**
	 * Next list position to assign; it is reset together with indexMap before each new load.
	 */
	protected int nodeCount = 0;

	/**
	 * Maps list position to database row id. Positions are not renumbered after removeNode, so the
	 * keys can have gaps.
	 */
	protected HashMap<Integer, Integer> indexMap = new HashMap<Integer, Integer>();

	/**
	 * query唯一标识,防止本次query数据不完整就被下一次query替换
	 */
	protected volatile int requestId = 0;

	/**
	 * Shared by every manager that calls startQuery; ChannelManager uses its own counter instead.
	 */
	private static int requestSeed = 0;

	protected BaseVideoManager() {

	}

	/**
	 * @Description download
	 * @param node
	 * @return
	 */
	public ITask download(VideoNode node) {
		ITask t = null;
		if (null != node) {
			// Works on a new VideoNode built from node, so the inbox row and the task hold that
			// object rather than the caller's.
			VideoNode node2 = new VideoNode(node);
			// 存入inbox数据库中
			InBoxVideoManager.getInstance().saveNode(node2);
			t = DownloadManager.createTask();
			t.setVideoNode(node2);
			t.setSavePath(SharedPreference_Manager.getInstance()
					.getAccount());
			// The task is keyed by a key derived from miId; buildMessage is given this manager,
			// which implements ITaskCallback, and getStatus is asked once right after.
			TaskManager.getInstance().addTask(KasUtil.getTaskKey(node2.miId), t,
					ITask.TASK_TYPE.DOWNLOAD);
			t.buildMessage(this);
			TaskManager.getInstance().getStatus(t);
			KasLog.info(TAG, "download " + node2.miId);
		}
		// Null when node is null.
		return t;
	}

	/**
	 * @Description downloadAll
	 * @param list
	 */
	public void downloadAll(ArrayList<VideoNode> list) {
		// A null or empty list does nothing and sends no message. Otherwise the nodes go to the
		// inbox in one insertNodes call, each task uses the list's own object, and a single
		// BULKINSERT_COMPLETE follows; unlike download, getStatus is not called.
		if (null != list && list.size() > 0) {
			InBoxVideoManager.getInstance().insertNodes(list);
			for (VideoNode e : list) {
				ITask t = DownloadManager.createTask();
				t.setVideoNode(e);
				t.setSavePath(SharedPreference_Manager.getInstance()
						.getAccount());
				TaskManager.getInstance().addTask(KasUtil.getTaskKey(e.miId), t,
						ITask.TASK_TYPE.DOWNLOAD);
				t.buildMessage(this);
			}
			MsgManager.getInstance().sendMessage(
					new Msg(IMsg.TYPE.TYPE_BULKINSERT_COMPLETE, 0, 0, null));
		}
	}

	/**
	 * @param node
	 * @return
	 */
	public int saveNode(VideoNode node) {
		// Returns -1 for a null node, otherwise the database's result.
		int err = -1;
		if (null != node) {
			err = database.insertNode(node);
		}
		return err;
	}

	public int updateNode(int index, VideoNode node) {
		int err = -1;
		err = database.updateNode(index, node);
		return err;
	}

	/**
	 * @Description removeNodeAt
	 * @param index
	 * @return
	 */
	public int removeNodeAt(int index) {
		// Always removes the video files from disk as well.
		return removeNode(index, true);
	}

	/**
	 * @Description removeNode
	 * @param index
	 * @param disk
	 * @return
	 */
	public int removeNode(int index, boolean disk) {
		int err = 0;
		// The node is fetched before its mapping is removed, because getNode resolves it through
		// indexMap.
		VideoNode node = getNode(index);
		if (disk) {
			removeDiskFile(node);
		}
		if (null != node && null != node.mstrThumbPath) {
			File file = new File(node.mstrThumbPath);
			if (file.exists()) {
				file.delete();
			}
		}
		// 从数据库删除
		Integer realIndex = indexMap.get(index);
		indexMap.remove(index);
		if (null != realIndex) {
			database.deleteNode(realIndex);
		} else {
			KasLog.error(TAG, "failed remove");
			err = -1;
		}
		return err;
	}

	protected void removeDiskFile(VideoNode node) {
		if (null != node && null != node.mstrPath) {
			// First branch: when the source type is not 1 and debug is off, the files listed by
			// KasUtil.getFileList are deleted directly. Otherwise a task for this video in the
			// network engine's task map is removed through the engine, and without such a task
			// KasUtil.deleteVideoFiles is used.
			if (1 != KasUtil.getVideoSourceType(node.mstrRemotePageUri)
					&& !KasGlobalDef.debugEnabled) {
				// 删除视频文件及任务文件
				ArrayList<String> fileList = KasUtil.getFileList(node.mstrPath);
				if (null != fileList) {
					// Task file path: videoCacheDir, then the account, then .index, then mVideoID
					// plus ".kdtask".
					String local = KasGlobalDef.videoCacheDir
							+ File.separator
							+ SharedPreference_Manager.getInstance().getAccount()
							+ File.separator
							+ ".index"
							+ File.separator
							+ node.mVideoID
							+ ".kdtask";
					// Any exception while deleting is ignored, so the caller's row removal still
					// goes ahead.
					try {
						// With more than one file, the whole parent directory of the first file is
						// removed; a single file is deleted together with its ".sig" companion.
						if (fileList.size() > 1) {
							File file = new File(fileList.get(0));
							String strDir = file.getParent();
							KasUtil.deleteDir(strDir);
						} else {
							File fileVideo = new File(fileList.get(0));
							if (fileVideo.exists()) {
								fileVideo.delete();
							}
							File fileVideo2 = new File(fileList.get(0) + ".sig");
							if (fileVideo2.exists()) {
								fileVideo2.delete();
							}
						}
						// 删除task文件
						File file = new File(local);
						file.delete();
					} catch (Exception ex) {
					}
				}
			} else if (null != KasConfigManager.networkEngine
					&& null != KasConfigManager.networkEngine.getTaskMap()
					&& KasConfigManager.networkEngine.getTaskMap()
							.containsKey(String.valueOf(node.mVideoID))) {
				NetworkEngine.KasTaskNode taskNode = KasConfigManager.networkEngine
						.getTaskMap().get(String.valueOf(node.mVideoID));
				// With bit 0 of mState set, the files are left for the download thread, as the log
				// says; otherwise the task removes itself and its map entry is dropped by mTag.
				if ((taskNode.mState & 0x01) == 0x01) {
					KasLog.debug(TAG,
							"removeDiskFile, task ongoing, will delete in download thread");
				} else {
					KasLog.debug(TAG, "removeDiskFile, delete by engine");
					taskNode.mTask.remove(true, true);
					KasConfigManager.networkEngine.getTaskMap().remove(
							taskNode.mTag);
				}
			} else {
				KasLog.debug(TAG, "removeDiskFile, manual delete");
				// 删除本地文件
				KasUtil.deleteVideoFiles(node, true);
			}
		}
	}

	public int startQuery(String strWhere, int nlimit, int videoArray) {
		nodeCount = 0;
		indexMap.clear();
		// 重新编号
		requestId = requestSeed++;
		database.query(requestId, strWhere, nlimit);
		return 0;
	}

	/**
	 * @Description 获取第index个node
	 * @param index
	 * @return
	 */
	public VideoNode getNode(int index) {
		VideoNode node = null;
		// Unmapped positions, including gaps left by removeNode, give null.
		Integer realIndex = indexMap.get(index);
		if (null != realIndex) {
			node = database.getNode(realIndex);
		} else {
			KasLog.error(TAG, "failed to getnode");
		}
		return node;
	}

	/**
	 * @Description 获取node的数量
	 * @return
	 */
	public int getCount2() {
		return indexMap.size();
	}

	public DBManager_Base getDatabase() {
		return database;
	}

	/** getDatabase under the names the screens call. */
	public DBManager_Base getDBManager() {
		return database;
	}

	public DBManager_Base getDbManager() {
		return database;
	}

	/**
	 * @Description 关闭、释放资源 子类重写该方法
	 */
	public void close() {
		if (null != indexMap) {
			indexMap.clear();
		}
		if (null != database) {
			// Closes the database object this manager holds; in the shown subclasses that is the
			// object their database class's getInstance returns.
			database.close();
		}
	}

	/**
	 * The default does nothing and returns 0; AlbumManager and AlbumVideoManager override it.
	 */
	public int refresh2(int searchType) {
		return 0;
	}

	/**
	 * The default does nothing, so the aliases below do nothing for a subclass without its own
	 * query.
	 */
	public void query() {

	}

	/** The screens' names for re-reading the current table: query(). */
	public void requery() {
		query();
	}

	public void reload() {
		query();
	}

	public void reloadList() {
		query();
	}

	public void loadMore() {
		query();
	}

	public void refreshCursor() {
		query();
	}

	public void notifyChanged() {
		query();
	}

	public void notifyDataReady() {
		query();
	}

	public void loadFromDB() {
		query();
	}

	public void loadFromDb() {
		query();
	}

	/** getNode and close under the names the screens call. */
	public VideoNode getVideoNode(int index) {
		return getNode(index);
	}

	public VideoNode getVideo(int index) {
		return getNode(index);
	}

	public void release() {
		close();
	}

	@Override
	public void onTaskStateChanged(ITask t, ITaskCallback.TASKRESULT result, int taskErr,
			int msgerr) {
		// A finished task is dropped from TaskManager before the inbox is told, and only download
		// tasks post UPDATE_INBOX_TASK, with msgerr, taskErr and result in that order.
		if (Task.isFinished(t)) {
			TaskManager.getInstance().removeTask(t);
		}
		if (t.getTaskType() == ITask.TASK_TYPE.DOWNLOAD) {
			MsgManager.getInstance().sendMessage(
					new Msg(IMsg.TYPE.TYPE_UPDATE_INBOX_TASK, msgerr, taskErr,
							result));
		}
	}

	@Override
	public void onInfo(String strMsg) {

	}

	/**
	 * @Description query查询结果
	 * @param id
	 * @param rowid
	 * @param bEnd
	 */
	@Override
	public void onPlayStateChanged(int id, int rowid, boolean bEnd) {

	}

	@Override
	public void onTaskAction(VideoNode node, ITask.TASK_TYPE type,
			String actionType) {

	}
}
