/*
 * Manages the outbox list through the outbox data manager: nodeIds maps display keys to database
 * row ids, and the data manager's callbacks fill it and post outbox messages. share builds a
 * Sharer task registered here but leaves starting it to the caller. onTaskResult writes a status
 * and the transferred size back to the row and posts progress. onTaskEvent rebuilds and starts a
 * share task for a node that has none, and when the node's origin is "myvideo:<id>" it also
 * registers that task with MyVideoManager. Removal calls both the database and nodeIds.
 */
package com.jalvebex.video.engine;

import com.jalvebex.video.config.SettingConfig;
import com.jalvebex.video.consts.AndroidUtil;
import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.content.OutBoxDBManager;
import com.jalvebex.video.interfaces.IDBManager;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.interfaces.ITaskCallback;
import com.jalvebex.video.interfaces.IVideoCallback;
import com.jalvebex.video.interfaces.MTask;
import com.jalvebex.video.log.Alog;
import com.jalvebex.video.sns.Sharer;

import java.util.Iterator;
import java.util.Set;

public class OutBoxVideoManager extends BaseVideoManager implements IVideoCallback 
{
	public static final String logTag =  Alog.makeTag("OutBoxVideoManager");
	
    private static OutBoxVideoManager instance = null;	
    
    /**
     * Creates the instance on the first call and stores the registration key in managerId.
     */
    public static OutBoxVideoManager getInstance()
    {
		if(null == instance)
		{
			instance = new OutBoxVideoManager();			
			instance.dbManager = OutBoxDBManager.getDBManager("Android");
			instance.managerId = instance.dbManager.registerCallback(instance);
		}
		return instance;
    }
    
    @Override
    public IDBManager getDbManager()
    {
        // Returns the singleton's data manager, which is this object's own manager when the object
        // came from getInstance.
        return instance.dbManager;
    }

	@Override
	public void onRemove(String videoID)
	{
		// Posts the same removal message for any videoID.
		AppEngine.msgPump.sendMessage(new Msg(IMsg.TYPE.TYPE_REMOVE_OUTBOXVIDEO, 0, 0, 0));
	}
	
	@Override
	public void onSearched(int searchId, int nodeId, boolean isComplete) 
	{
		// No searchId check here: every non-final callback is appended at the next key.
		if(!isComplete)
		{
			Integer key = nextKey++;
			nodeIds.put(key, nodeId);
		}	
		else
		{
			AppEngine.msgPump.sendMessage(new Msg(IMsg.TYPE.TYPE_SEARCH_OUTBOX_COMPLETED, getNodeCount(), 0, null));
		}
	}
	
	@Override
	public int search(String sKeyWords, int startDisplayPos,int iNeedCount) 
	{
		AppEngine.msgPump.sendMessage(new Msg(IMsg.TYPE.TYPE_START_SEARCH_OUTBOX, 0, 0, null));	
		// The start message is posted before the base search runs.
		super.search(sKeyWords, startDisplayPos, iNeedCount);
		return 0;
	}
	
	@Override
	public String removeTask(ITask iTask)
	{
		// The text after the key's first '/' is parsed as the row index: "a/12" gives 12. Without
		// a '/', indexOf gives -1 and the whole key is parsed; text that is not an integer makes
		// Integer.valueOf throw NumberFormatException.
		String key = super.removeTask(iTask);
		if (dbManager != null && key != null)
		{
			int index = Integer.valueOf(key.substring(key.indexOf('/')+1));
			Alog.trace(logTag, "remove Task, index="+index);
			((OutBoxDBManager) dbManager).removeNodeByIndex(index);
		}
		return key;
	}

	/**
	 * 取消分享
	 */
	@Override
	public int cancelTask(ITask iTask)
	{
		// Removes the task here and deletes its row, then lets the base class cancel it, then
		// drops it from MyVideoManager, which onTaskEvent may also have given it to.
		removeTask(iTask);
		super.cancelTask(iTask);
		MyVideoManager.getInstance().removeTask(iTask);
		return 0;
	}
	
	/**
	 * 重载share，创建分享任务
	 */
	@Override
	public ITask share(VideoNode node,String shareSites,boolean isShareUrl)
	{
		// The task is built and stored under the save path of node.id but not started; the Sharer
		// holds a copy of the node.
		Sharer sharer = Sharer.create("Android");
		VideoNode vi = new VideoNode(node);
		sharer.setNode(vi);
		sharer.setShareSites(shareSites);
		sharer.setUserName(SettingConfig.getInstance().getUserName());
		putTask(AndroidUtil.getVideoSavePath(node.id), sharer,ITask.TASK_TYPE.SHARE);
		sharer.addCallback(this);

		return sharer;
	}	
	
	@Override
	public int addNode(VideoNode node)
	{
		// A non-negative result from the base class is taken as the new row id and mapped at the
		// next key, and the key is returned; a negative result is returned unchanged.
		int ret = super.addNode(node);
		if(ret>=0)
		{
			Integer key = nextKey++;
			nodeIds.put(key, ret);
            AppEngine.msgPump.sendMessage(new Msg(IMsg.TYPE.TYPE_INSERT_OUTBOX, getNodeCount(), key, key));
            ret = key;
		}
		return ret;
	}
	
	@Override
	public int updateNode(int nodeId,VideoNode node)
	{
		// The base result is dropped, and an update message is posted after every call.
		super.updateNode(nodeId, node);
        AppEngine.msgPump.sendMessage(new Msg(IMsg.TYPE.TYPE_UPDATE_OUTBOX, 0, 0, 0));
		return 0;
	}
	
	/**
	 * 用于outbox中任务状态更新
	 */
	@Override
	public void onTaskResult(ITask iTask, ITaskCallback.TASKRESULT result, int percent, int type) {
		
		Alog.info(logTag, "task percent:"+percent);
		// super.removeTask is called rather than this class's override, so the database row
		// survives when the task finishes.
		if(MTask.isFinished(iTask))
		{
			super.removeTask(iTask);
		}
		
		if(result == ITaskCallback.TASKRESULT.COMPLETE)
		{
			VideoNode info = iTask.getNode();
			info.status = 200;
			// Bytes sent are size × progress / 100; size 5,000,000 at progress 40 gives 2,000,000.
			info.transferredSize = info.size * iTask.getProgress() / 100l;
			dbManager.updateNode(info.id, info);
			// Only a completed share posts the my-video share message.
			AppEngine.msgPump.sendMessage(new Msg(IMsg.TYPE.TYPE_SHAREVIDEO_MYVIDEO, type, percent, result));
		}
		else if(result == ITaskCallback.TASKRESULT.FAIL)
		{
			VideoNode info = iTask.getNode();
			info.status = 491;
			info.transferredSize = info.size * iTask.getProgress() / 100l;
			dbManager.updateNode(info.id, info);
		}
		else if(result == ITaskCallback.TASKRESULT.CANCEL)
		{
		}
		else if(result == ITaskCallback.TASKRESULT.PROCESSING)
		{
			// Progress messages are sent only when percent is divisible by 7 (0, 7, 14, …): 49 is
			// posted, 50 is not.
			if((percent%7) == 0)
			AppEngine.msgPump.sendMessage(new Msg(IMsg.TYPE.TYPE_UPDATE_OUTBOX_TASK, type, percent, result));
		}
		// Every result other than progress, CANCEL included, posts one task update after the
		// branch above.
		if(result != ITaskCallback.TASKRESULT.PROCESSING)
			AppEngine.msgPump.sendMessage(new Msg(IMsg.TYPE.TYPE_UPDATE_OUTBOX_TASK, type, percent, result));		
	}

	/**
	 * 若该节点尚无分享任务，则重新创建并启动分享任务
	 */
	@Override
	public void onTaskEvent(VideoNode info, ITask.TASK_TYPE taskType,
			String userName) {
		
		if(taskType == ITask.TASK_TYPE.SHARE)
		{
			// A share task still registered for this node is left running, so repeated events do
			// not start duplicates.
			if(getTask(AndroidUtil.getVideoSavePath(info.id),ITask.TASK_TYPE.SHARE) == null)
			{
				VideoNode node = new VideoNode(info);
				Sharer sharer = Sharer.create("Android");
				sharer.setNode(node);
				sharer.setShareSites(info.shareSites);
				sharer.setUserName(userName);
				Alog.info(logTag, "revoke share to " + info.shareSites);
				
				putTask(AndroidUtil.getVideoSavePath(info.id), sharer, ITask.TASK_TYPE.SHARE);
				// The id after "myvideo:" points to a my-video entry; the same sharer is
				// registered there under that id's save path so both lists follow its progress.
				if(info.origin!=null && info.origin.startsWith("myvideo:"))
				{
					int id = AndroidUtil.parseIntSafe(info.origin.substring("myvideo:".length()));
					MyVideoManager.getInstance().putTask(AndroidUtil.getVideoSavePath(id), sharer,ITask.TASK_TYPE.SHARE);
					sharer.addCallback(MyVideoManager.getInstance());
				}
				
				sharer.addCallback(this);
				// Unlike share, this path starts the task itself.
				sharer.start();
			}
			else
				Alog.info(logTag, "shareing");
		}
	}
	
	public VideoNode findNode(String videoID)
	{
		return ((OutBoxDBManager) dbManager).getNodeById(AndroidUtil.parseIntSafe(videoID));
	}
	
	/**
	 * The row of the uploaded file at this local path, with the server's video and thumbnail
	 * addresses (none when it was never uploaded).
	 */
	public VideoNode getByPath(String path)
	{
		// Copies the stored remote path and thumbnail into the url fields the caller reads.
		VideoNode node = ((OutBoxDBManager) dbManager).checkFileUploaded(path);
		node.videoUrl = node.remotePath;
		node.thumbnailUrl = node.thumbnailUri;
		return node;
	}
	
	public int setNodeField(String fieldName,String value,String key)
	{
		// The row with id key gets value in its node field fieldName.
		int id = AndroidUtil.parseIntSafe(key);
		// Returns -1 when no row has this id.
		VideoNode node = dbManager.getNode(id);
		if (node == null)
			return -1;
		try {
			// The public field named fieldName gets the string by reflection; any exception, such
			// as a missing field or one that cannot hold a String, gives -1 before the row is
			// written.
			VideoNode.class.getField(fieldName).set(node, value);
		} catch (Exception e) {
			return -1;
		}
		dbManager.updateNode(id, node);
		return 0;
	}
	
	public int removeFirst(int end)
	{
		// The row of the first key still listed.
		if (nodeIds.isEmpty())
			return -1;
		// Removes the entry with the smallest key: with keys {3, 5, 9}, key 3 is removed and its
		// row deleted.
		return removeNode(java.util.Collections.min(nodeIds.keySet()));
	}    
	
	/**
	 * 按key删除节点，同时从数据库中删除
	 */
	@Override
	public int removeNode(int nodeId)
	{
		int ret = -1;
		// The argument is used as a display key and looked up to get the row id; the key is
		// removed even when it maps to nothing, and -1 is returned then.
		Integer key = nodeIds.get(nodeId);
		nodeIds.remove(nodeId);
		if(key != null)
		{
			dbManager.removeNode(key.intValue());
			ret = 0;
		}
		else
		{
			Alog.d(this.logTag, "failed remove");
		}
		return ret;
	}
	
	public int fillIds(int num,int[] outBoxInfos){
		return ((OutBoxDBManager) dbManager).queryIds(num, outBoxInfos);
	}
	
	/**
	 * 从数据库及nodeIds中移除存储的某个ID
	 */
	public int removeNode2(int nodeAid){
		// Deletes the row first, then removes the first key that maps to it; returns 0 in every
		// case.
		dbManager.removeNode(nodeAid);
		if(nodeIds.containsValue(nodeAid))
		{
			//更新nodeids缓存
			int nodeId = -1;
			//取出nodeIds中对应的key
			Set<Integer> keys = nodeIds.keySet();
			int key;
			for(Iterator<Integer> it = keys.iterator(); it.hasNext();)
			{
				key = it.next();
				// Comparing Integer with int unboxes, so ids match by value even outside the
				// Integer cache range.
				if(nodeIds.get(key) == nodeAid)
				{
					nodeId = key;
					break;
				}
			}
			//更新nodeIds
			if(-1 != nodeId)
			{
				nodeIds.remove(nodeId);
			}
		}
		return 0;
	}
}
