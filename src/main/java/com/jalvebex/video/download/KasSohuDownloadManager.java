/*
 * Wraps the SDK's SohuDownloadManager in a lazily created singleton that starts, pauses and
 * removes tasks by video id (vid) and forwards the SDK's observer events to one KasSohuDownload
 * callback per vid. start either resumes an unfinished SDK task with the same vid or adds a new
 * one, then stores the callback in the downloads map. The observer looks callbacks up in that map
 * and drops the entry on pause, removal, error or completion, so a callback hears events only
 * until one of those. release2 tears everything down only when the SDK manager exists and no
 * unfinished task is in state 3 or 4. clearTask removes a node's SDK task and its .kdtask index
 * file, or deletes its local directory when no task matches.
 */
package com.jalvebex.video.download;

import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.valsaro.api.DownloadInfo;
import com.valsaro.api.SohuDownloadManager;
import com.valsaro.api.SohuDownloadObserver;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class KasSohuDownloadManager
{
	/**
	 * Set by getInstance and cleared by uninit; findTask returns null while it is null.
	 */
	private SohuDownloadManager downloadManager 		= null;
	private static KasSohuDownloadManager instance 		= null;
	
	/**
	 * Created lazily on first call, with the SDK's manager and this observer registered on it.
	 * release2 may reset it to null, and the next call then builds a new one.
	 */
	public static KasSohuDownloadManager getInstance()
	{
		if(KasSohuDownloadManager.instance == null)
		{
			//初始化下载(仅第一次调用有用)
			KasSohuDownloadManager.instance = new KasSohuDownloadManager();
			KasSohuDownloadManager.instance.downloadManager = SohuDownloadManager.getInstance();
			// The observer field is initialised when the instance is constructed, so it is
			// non-null here; registering it is what lets SDK events reach the downloads map.
			KasSohuDownloadManager.instance.downloadManager.registerDownloadObserver(KasSohuDownloadManager.instance.observer);
		}
		return KasSohuDownloadManager.instance;
	}
	
	/**
	 * 是否可以销毁
	 * @return 没有状态为3或4的未完成任务时销毁并返回true
	 */
	private boolean uninit()
	{
		KasLog.debug("KasSohuDownloadManager", "unInit()<----");
		// The callback map is dropped first, even when destruction is refused below, so callbacks
		// registered through start stop receiving events either way.
		if(downloads != null)
		{
			downloads.clear();
			downloads = null;
		}
		if(downloadManager != null)
		{
			boolean bCanDestroy = true;
			// A single unfinished task in state 3 or 4 blocks destruction; any other state, or a
			// null or empty list, lets it go ahead.
			List<DownloadInfo> lstdownloadings = downloadManager.getUncompletedTasks();
			if(lstdownloadings!=null&&lstdownloadings.size()>0)
			{
				for(DownloadInfo lstdownloading : lstdownloadings)
				{
					if(lstdownloading.getDownloadState() == 4||
							lstdownloading.getDownloadState() == 3)
					{
						bCanDestroy = false;
						break;
					}
				}
			}
			if(bCanDestroy)
			{
				if(observer != null)
				{
					downloadManager.unregisterDownloadObserver(observer);
					observer = null;
				}
				// The observer is unregistered before destroy, so no callback arrives through it
				// during or after teardown.
				downloadManager.destroy();
				downloadManager = null;
				return true;
			}
		}
		KasLog.debug("KasSohuDownloadManager", "unInit()---->");
		// Also reached when downloadManager is already null, so a second release2 keeps the
		// instance.
		return false;
	}

	/**
	 * 释放下载播器
	 */
	static public void release2()
	{
		KasLog.debug("KasSohuDownloadManager", "release() <----");
		if(KasSohuDownloadManager.instance != null)
		{
			if(KasSohuDownloadManager.instance.uninit())
			{//是否已经不再下载了
				// When uninit refuses, the instance stays and getInstance keeps returning it with
				// the same SDK manager; its downloads map is now null and start recreates it.
				KasSohuDownloadManager.instance = null;
			}
		}
		KasLog.debug("KasSohuDownloadManager", "release() ---->");
	}
	
	//监听
	private SohuDownloadObserver observer = new SohuDownloadObserver() {
		@Override
		public boolean onStart(DownloadInfo downloadInfo) {
		    KasLog.debug("KasSohuDownloadManager", "onstart");
			if (downloadInfo != null) {
				// Events for a vid with no stored callback, or after the map has been dropped, are
				// ignored; start and resume keep the entry because the download goes on.
				if(downloads != null&&downloads.containsKey(downloadInfo.getVid())){
					KasSohuDownload download = downloads.get(downloadInfo.getVid());
					if(download != null)
					    download.onStart2(downloadInfo);
				}
			}
			return true;
		}

		@Override
		public boolean onResume(DownloadInfo downloadInfo) {
			KasLog.debug("KasSohuDownloadManager", "onresume");
			if (downloadInfo != null) {
				if(downloads != null&&downloads.containsKey(downloadInfo.getVid())){
					KasSohuDownload download = downloads.get(downloadInfo.getVid());
					if(download != null)
					    download.onResume2(downloadInfo);
				}
			}
			return true;
		}
		
		// Waiting tasks produce no callback event.
		@Override
		public void onWait(DownloadInfo downloadInfo) {
			
		}
		
		@Override
		public void onRemoved(DownloadInfo downloadInfo) {
			if (downloadInfo != null) {
				KasLog.debug("KasSohuDownloadManager", "onremoved vid="+downloadInfo.getVid() + "  taskid="+downloadInfo.getTaskId());
				long vid = downloadInfo.getVid();
				if(downloads != null&&downloads.containsKey(vid)){
					KasSohuDownload download = downloads.get(vid);
					if(download != null)
					    download.onRemove(downloadInfo);
					// The entry is removed even when its stored callback is null.
					downloads.remove(vid);
				}
			}
		}
		
		@Override
		public void onProgressed(DownloadInfo downloadInfo) {
			if (downloadInfo != null) {
				if(downloads != null&&downloads.containsKey(downloadInfo.getVid())){
					KasSohuDownload download = downloads.get(downloadInfo.getVid());
					if(download != null)
					    download.onProgress(downloadInfo);
				}
			}
		}
		
		@Override
		public void onPause(DownloadInfo downloadInfo) {
			if (downloadInfo != null) {
				KasLog.debug("KasSohuDownloadManager", "onpause vid="+downloadInfo.getVid()+ "  taskid="+downloadInfo.getTaskId());
				long vid = downloadInfo.getVid();
				if(downloads != null&&downloads.containsKey(vid)){
					KasSohuDownload download = downloads.get(vid);
					if(download != null)
					    download.onPause2(downloadInfo);
					// Pausing unregisters the callback, so a paused download gets no more events
					// until start is called again with a callback.
					downloads.remove(vid);
				}
			}
		}

		@Override
		public void onError(DownloadInfo downloadInfo, int what) {
			if (downloadInfo != null) {
				long vid = downloadInfo.getVid();
				if(downloads != null&&downloads.containsKey(vid)){
					KasSohuDownload download = downloads.get(vid);
					if(download != null)
					    download.onError2(downloadInfo, what);
					downloads.remove(vid);
				}
			}
		}

		// Added tasks produce no callback event; start registers the callback itself.
		@Override
		public void onAdd(DownloadInfo downloadInfo) {
			
		}

		@Override
		public void onCompleted(DownloadInfo downloadInfo) {
			KasLog.debug("KasSohuDownloadManager", "onCompleted");
			if (downloadInfo != null) {
				long vid = downloadInfo.getVid();
				if(downloads != null&&downloads.containsKey(vid)){
					KasSohuDownload download = downloads.get(vid);
					if(download != null)
					    download.onComplete(downloadInfo);
				    downloads.remove(vid);
				}
			}
		}
	};
	
	/**
	 * Linear scan over every SDK task, completed ones included, returning the first one whose vid
	 * matches, or null when none does or the manager has been destroyed.
	 */
	public DownloadInfo findTask(long vid)
	{
		if(downloadManager == null)
			return null;
		List<DownloadInfo> lstdownloadings = downloadManager.getAllTasks();
		if(lstdownloadings != null&&lstdownloadings.size()>0){
			for(DownloadInfo lstdownloading : lstdownloadings){
				if(lstdownloading.getVid() == vid){
					return lstdownloading;
				}
			}
		}
		return null;
	}
	
	/**
	 * 开始下载 
	 * @param di 下载任务信息
	 * @param callback callback
	 */
    public void start(DownloadInfo di,KasSohuDownload callback)
    {
    	KasLog.debug("KasSohuDownloadManager", "start vid="+di.getVid()+"  taskid="+di.getTaskId());
    	if (di != null) {
			//如果之前有断点task，先去尝试继续下载
			boolean bUncompletedtask = false;
			// For example, if an unfinished task with vid 42 exists, it is resumed by its own
			// taskId and di is not added; with no match, di is added as a new task. Only the first
			// match is resumed.
			List<DownloadInfo> lstdownloadings = downloadManager.getUncompletedTasks();
			if(lstdownloadings != null&&lstdownloadings.size()>0){
				for(DownloadInfo lstdownloading : lstdownloadings){
					if(lstdownloading.getVid() == di.getVid()){
						bUncompletedtask = true;
						KasLog.debug("KasSohuDownloadManager", "resume taskid="+lstdownloading.getTaskId());
						downloadManager.resumeTask(lstdownloading.getTaskId());
						break;
					}
				}
			}
			
			if (!bUncompletedtask) {
				KasLog.debug("KasSohuDownloadManager", "add task");
				downloadManager.addTask(di);
			}
			
		    if(callback != null){
		    	if(downloads == null){
		   	        downloads = new HashMap<Long, KasSohuDownload>();
		    	}
			    // put replaces any earlier callback for the same vid, so one vid has at most one
			    // listener.
			    downloads.put(di.getVid(), callback);
		    }
        }
    }

    public void pause(long vid)
    {
    	KasLog.debug("KasSohuDownloadManager", "pause sohu download vid="+vid);
    	// Does nothing when no SDK task has this vid.
    	DownloadInfo di = findTask(vid);
    	if(di != null)
    	{
    		downloadManager.pauseTask(di.getTaskId());
    	}
    }
    public void delete2(long vid)
    {
    	KasLog.debug("KasSohuDownloadManager", "delete sohu download vid="+vid);
    	// Does nothing when no SDK task has this vid.
    	DownloadInfo di = findTask(vid);
    	if(di != null)
    	{
    		downloadManager.removeTask(di.getTaskId());
    	}
    }
    
    /**
     * 请理任务列表中删除的任务
     * @param currNode
     */
    public static void clearTask(VideoNode currNode)
    {
    	// Only nodes whose sourceType is "6" have an SDK task or index file handled here.
    	if(currNode == null||currNode.sourceType == null||!currNode.sourceType.equals("6"))
    		return;
    	// Becomes true once a task with the node's vid is found, even when that task is in state 3
    	// or 4 and is left alone, which also skips the directory cleanup below.
    	boolean bDelete = false;
    	//先从sohu下载列表里删除
    	if(KasSohuDownloadManager.instance!=null&&KasSohuDownloadManager.instance.downloadManager!=null)
    	{
    		List<DownloadInfo> lstdownloadings = KasSohuDownloadManager.instance.downloadManager.getAllTasks();
    		if(lstdownloadings!=null)
    		{
    			// The node's mstrSdiOnServer is taken as the vid to match against SDK tasks.
    			long nVid = KasUtil.parseLong(currNode.mstrSdiOnServer);
    			for(DownloadInfo lstdownloading : lstdownloadings)
    			{
    				if(lstdownloading.getVid() == nVid)
    				{
    					bDelete = true;
    					if (lstdownloading.getDownloadState() == 4
    							||lstdownloading.getDownloadState() == 3)
    						break;
    					KasSohuDownloadManager.instance.downloadManager.removeTask(lstdownloading.getTaskId());
    					//删除下载任务文件
	    				String file = KasGlobalDef.videoCacheDir + File.separator + SharedPreference_Manager.getInstance().getAccount() + File.separator +
	    						".index" + File.separator + currNode.mVideoID + ".kdtask";
	    				File task = new File(file);
	    				// The result of delete is not checked, so a missing file is not an error.
	    				task.delete(); 
						break;
    				}
    			}
    		}
    	}
    	// Runs when there is no manager or no SDK task matches the vid. It calls KasUtil.deleteDir on
    	// currNode.mstrPath and removes the same .kdtask file.
    	if(!bDelete)
		{
    		KasUtil.deleteDir(currNode.mstrPath);
			String file = KasGlobalDef.videoCacheDir + File.separator + SharedPreference_Manager.getInstance().getAccount() + File.separator +
	    				".index" + File.separator + currNode.mVideoID + ".kdtask";
	    	File task = new File(file);
	    	task.delete(); 
		}
    }
    
    /**
     * 下载回调接口
     */
    public interface KasSohuDownload {
    	void onResume2(DownloadInfo info);
        void onStart2(DownloadInfo info);
    	void onPause2(DownloadInfo info);
    	void onProgress(DownloadInfo info);
    	void onComplete(DownloadInfo info);
    	void onError2(DownloadInfo info, int error);
    	void onRemove(DownloadInfo info);
    }
    /**
     * One callback per vid, created lazily by start and set to null by uninit; the observer reads
     * it and removes entries when a download ends.
     */
    private HashMap<Long, KasSohuDownload> downloads;
}
