/*
 * Runs a single P2P download on its own background thread and records its outcome. run() gets an
 * engine task node for downloadInfo.uri, starts the task if needed, and polls it once per second.
 * Each poll writes progress to the provider row for downloadInfo.id, reports a percentage to the
 * TaskManager task and sends QoS and SNS statistics. The thread shares downloadInfo with other
 * threads: it reads status under that object's monitor to see pause or cancel requests, and it
 * clears threadStarted under KasGlobalDef.downloadLock. A partial wake lock is held from the start
 * of the work until the loop ends, and the final status is written to the row afterwards.
 */
package com.jalvebex.video.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.PowerManager;

import com.jalvebex.NetworkKernel.api.NetworkEngine;
import com.jalvebex.NetworkKernel.api.Task;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.TaskManager;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.SQLite_Download;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.interfaces.ITaskCallback;
import com.jalvebex.video.log.Qos;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.File;

/**
 *	P2P下载线程
 */
public class p2pDownloadThread extends Thread
{
    /**
     * Used as both the log tag and the wake lock tag.
     */
    private static final String P2PDOWNLOADTHREAD = "p2pDownloadThread";
    
    /**下载线程运行上下文*/
    private Context context = null;
    /**下载信息*/
    private DownloadInfo downloadInfo = null;
    
    /**
     * Time in milliseconds of the last throttled progress report; 0 means no report has been made
     * yet, so the first call to reportProgress(false) sets it and reports at once.
     */
    private long lastCheckTime = 0;
    /**
     * Created once in run() when still null, then marked started, fed speed samples during polling
     * and closed with reportPlayStop() after the loop.
     */
    private Qos qos = null;


    /**
     * Only stores its arguments; all work happens in run(). The caller keeps downloadInfo and
     * changes its status to ask this thread to stop.
     */
    public p2pDownloadThread(Context ctx, DownloadInfo downloadInfo) {
        context = ctx;
        this.downloadInfo = downloadInfo;
    }

    /**
     * 下载单个P2P任务，完成、暂停、取消或出错后线程退出
     */
    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // Stays 491 unless a later branch sets another value. This happens when no task node can
        // be created, or when the outer catch fires before the loop sets a status.
        int finalStatus = 491;
        // Row of this download in the download provider; every progress and path update in run()
        // targets this URI.
        Uri pathUri = Uri.parse(SQLite_Download.CONTENT_URI.toString()+
                "/"+downloadInfo.id);

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU awake while the loop sleeps and polls. It is released
        // only after the download loop has ended.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, P2PDOWNLOADTHREAD);
        wl.acquire();

        // An empty or null uri is replaced by backupUri, and the new value is saved to the row. If
        // backupUri is also null, nothing is saved and the null uri goes on to createTaskNode.
        if(null != downloadInfo.uri && !downloadInfo.uri.equals("")){//下载串非空
            reportStatistics("13","8",null);//qos
        }else{//下载串为空
            //切换地址
            downloadInfo.uri = downloadInfo.backupUri;
            if(null != downloadInfo.uri ){
                ContentValues values = new ContentValues();
                values.put("uri", downloadInfo.uri);
                context.getContentResolver().update(pathUri, values, null, null);
            }
            reportStatistics("2","0",null);//qos
        }
        
        //qos
        if (null == qos) {
        	// Negative bitrates are reported as 0. When statFlag is non-empty, the raw bitrate
        	// goes in the advise string and the reported bitrate becomes 0. For example, bitrate
        	// 800 with statFlag "x" gives nBitrate 0 and strAdvise "800". This is the same rule
        	// reportStatistics uses.
        	int nBitrate = downloadInfo.bitrate;
        	if(nBitrate <= 0){
        		nBitrate = 0;
    		}
        	String strAdvise = null;
            if(null != downloadInfo.statFlag &&
            		downloadInfo.statFlag.length() > 0){
	            strAdvise = String.valueOf(downloadInfo.bitrate);
	            nBitrate = 0;
            }
        	qos = new Qos("1", nBitrate, KasUtil.toReportId(downloadInfo.itemId), "0", 
        			downloadInfo.sourceInfo, null, downloadInfo.backupUri, false, downloadInfo.statFlag, strAdvise);
        }
        qos.markStart();
        
        // The task is treated as active when there is no selection list at all or when the list
        // contains this item.
        boolean bActiveBtDownload = downloadInfo.selectedIds == null || downloadInfo.selectedIds.contains(downloadInfo.itemId);
        
        // A null node means the engine task could not be set up, and the thread goes straight to
        // the failure branch with status 491.
        NetworkEngine.KasTaskNode tN = DownloadUtils.createTaskNode(downloadInfo.itemId, downloadInfo.uri, false, bActiveBtDownload);
        if(tN != null) {
            try {
                Task.TaskInformation tInfo = tN.mTask.getTaskInformation();
                // If the task is already complete, current_bytes and total_bytes are both set to
                // the completed size and the status becomes 200. No polling loop runs.
                if (tInfo.getIsDownloadCompleted()) {
                    KasLog.debug(P2PDOWNLOADTHREAD, "download complete!");
                    ContentValues values = new ContentValues();
                    long size = tInfo.getDownloadCompletedSize();
                    values.put("current_bytes", size);
                    values.put("total_bytes", size);
                    context.getContentResolver().update(pathUri, values, null, null);
                    //task completed
                    finalStatus = 200; 
                    // Bit 1 of mState is cleared on every exit path. The task itself is stopped
                    // only when bit 0x10 is clear, and the same test guards stop() and remove()
                    // further down.
                    tN.mState &= ~1;
                    if((tN.mState&0x10) != 0x10) {
                        tN.mTask.stop();
                    }
                    reportStatistics("13","0",null);//qos
                } else {
                    Task.State taskState = tInfo.getState();
                    KasLog.debug(P2PDOWNLOADTHREAD, "state="+taskState);
                    // Only tasks in a stopped state are started; a task that is already running is
                    // left as it is.
                    if(taskState == Task.State.FirstAddStopped || 
                            taskState == Task.State.Stopped){
                        tN.mTask.start();
                        KasLog.debug(P2PDOWNLOADTHREAD, "start task");
                    }
                    
                    // The returned size is discarded.
                    tN.mTask.getTaskInformation().getSize();
                    String fileName = tN.mFileName;
                    // A P2P download counts as one segment of one, so the progress percentage
                    // comes only from the byte counts.
                    downloadInfo.totalSeg = 1;
                    downloadInfo.currentSeg = 1;
                    downloadInfo.notificationExtras = "2";
                    //----------------------------------------------------------------
                    ContentValues values = new ContentValues();
                    values.put("current_seg", downloadInfo.currentSeg);
                    values.put("total_seg", downloadInfo.totalSeg);
                    
                    // The save path and file name are joined with exactly one separator. For
                    // example, "/sdcard/dl" plus "a.mp4" gives "/sdcard/dl/a.mp4", and
                    // "/sdcard/dl/" does not gain a second slash.
                    String filePath = tN.mSavePath;  //在KasTaskNode中
                    if( !filePath.endsWith( File.separator) )
                    {
                        filePath += File.separator;
                    }
                    filePath += fileName;
                    values.put("_data", filePath);
                    values.put("notificationextras", downloadInfo.notificationExtras);
                    context.getContentResolver().update(pathUri, values, null, null);
                    //----------------------------------------------------------------
                
                    deleteTempFiles(tN);
                    DownloadUtils.writeTaskFile(downloadInfo, filePath, null);
                    
                    // The row is updated only when more than 4 KB has arrived and more than 1.5 s
                    // has passed since the last update. For example, after a write at 10000 bytes
                    // at t=0, a poll at t=1 s with 20000 bytes is skipped on time, and the next
                    // poll at t=2 s writes the row.
                    long totalBytesSoFar = 0;
                    long lastUpdateTime = 0;
                    long refreshTimeInterval = 1500;
                    long refreshSizeInterval = 4*1024;
                    while(true) {
                        // Called on every pass, but reportProgress limits itself to one report
                        // every 3 s.
                        reportProgress(false);
                        // Despite its name, the flag is false when no network is available; that
                        // case ends the download with status 193.
                        boolean usingMobile = DownloadUtils.isNetworkAvailable(context);
                        try {
                            tInfo = tN.mTask.getTaskInformation();
                            // A task that stopped without completing is a failure. The status is
                            // 193 when the network is gone and 496 otherwise.
                            if(tInfo.getState() == Task.State.Stopped && !tInfo.getIsDownloadCompleted()) {
                                KasLog.error(P2PDOWNLOADTHREAD, "download error ="+tInfo.getLastError());
                                tN.mState &= ~1;
                                if (usingMobile == false) {
                                    // Network disconnected
                                    finalStatus = 193;  
                                    reportStatistics("13","5", "becauseOfNotAvailableNetwork");
                                } else {
                                    finalStatus = 496;
                                    reportStatistics("13","7", "hasLastError");//qos
                                }
                                break;
                            }
                            
                            long dlBytes = tInfo.getDownloadCompletedSize();
                            long totalBytes = tInfo.getSize();
                            boolean fileCompleted = tInfo.getIsDownloadCompleted();
                            // Completion found during polling is handled like the earlier case:
                            // final byte counts, status 200, and the task stopped unless bit 0x10
                            // is set.
                            if(fileCompleted) {
                                KasLog.debug(P2PDOWNLOADTHREAD, fileName+" download complete!");
                                ContentValues values1 = new ContentValues();
                                values1.put("current_bytes", dlBytes);
                                values1.put("total_bytes", totalBytes);
                                context.getContentResolver().update(pathUri, values1, null, null);
                                 //task completed 
                                finalStatus = 200; 
                                tN.mState &= ~1;
                                if((tN.mState&0x10) != 0x10) {
                                    tN.mTask.stop();
                                }
                                reportStatistics("13","0",null);//qos
                                break;
                            }
                            
                            //判断网络状态
                            if (usingMobile == false) {
                                //Network disconnected
                                //stop task
                                tN.mState &= ~1;
                                if((tN.mState&0x10) != 0x10) {
                                    tN.mTask.stop();
                                }
                                finalStatus = 193; 
                                reportStatistics("13","5", "becauseOfNotAvailableNetwork");
                                break;
                            }
                            long curTime =  System.currentTimeMillis();
                            if (dlBytes - totalBytesSoFar > refreshSizeInterval && (curTime - lastUpdateTime > refreshTimeInterval)) {
                                totalBytesSoFar = dlBytes;
                                lastUpdateTime = curTime;
                                //调用引擎接口 获取状态
                                KasLog.debug(P2PDOWNLOADTHREAD, fileName
                                        +"  size="+tInfo.getSize()
                                        +" speed="+tInfo.getDownloadSpeed()
                                        +"  connection="+tInfo.getConnectionCount() +" "+dlBytes+"/"+totalBytes);//当前下载的量
                                ContentValues values1 = new ContentValues();
                                values1.put("current_bytes", dlBytes);
                                values1.put("total_bytes", totalBytes);
                                context.getContentResolver().update(pathUri, values1, null, null);
                                
                                if(qos != null){
                                	qos.recordSpeed(tInfo.getDownloadSpeed(),tInfo.getConnectionCount());
                                }
                            }
                            //退出
                            synchronized(downloadInfo) {
                                if(downloadInfo.status == 194) {
                                     KasLog.info(P2PDOWNLOADTHREAD,"(Partial download), download paused by user, "+"thread="+this.toString());
                                     finalStatus = 194;
                                     downloadInfo.downloadStatus = DownloadInfo.DownloadStatus.DOWNLOAD_STATUS_PAUSE_MANUAL;
                                     if((tN.mState&0x10) != 0x10) {
                                         tN.mTask.stop();
                                     }
                                     tN.mState &= ~1;
                                     reportStatistics("13","4",null);//qos
                                     break;
                                }
                                else if(downloadInfo.status == 490) {
                                     KasLog.info("TAG","(Partial download), download cancelled by user, "+"thread="+this.toString());
                                     finalStatus = 490;
                                    // When bit 0x10 is set, the engine task stays in place and
                                    // only bit 1 is cleared. Otherwise the task is removed and its
                                    // tag is dropped from the engine's task map.
                                    if((tN.mState&0x10) == 0x10) {
                                         tN.mState &= ~1;
                                     }
                                     else {
                                         tN.mTask.remove(true, false);
                                         KasConfigManager.networkEngine.getTaskMap().remove(tN.mTag);
                                     }
                                     DownloadUtils.deleteTaskFile(downloadInfo);
                                     reportStatistics("13","6",null);//qos
                                     break;
                                }
                                else if(downloadInfo.status == 193) {
                                     KasLog.info("TAG","(Partial download), download paused by user, "+"thread="+this.toString());
                                     finalStatus = 193;
                                     break;
                                }
                            }
                            // This one-second sleep sets the polling rate for progress, network
                            // checks and stop requests.
                            Thread.sleep( 1 * 1000 );
                        } catch(InterruptedException ex) {
                            ex.printStackTrace();
                            continue;
                        } catch (RuntimeException e) {
                            KasLog.error(P2PDOWNLOADTHREAD, "p2pdownload catch, error="+ e.toString());
                            finalStatus = 490;
                            reportStatistics("13","7", "RuntimeException");//qos
                            break;
                        }
                    }// end while
                }//end if(isDownloadCompleted)
            } catch (RuntimeException e) {
                KasLog.error(P2PDOWNLOADTHREAD, e.toString());
                reportStatistics("13","7", "RuntimeException");//qos
            }
        } else {
            reportStatistics("13","7", "createTaskFail");//qos
            KasLog.error(P2PDOWNLOADTHREAD, "createtasknode fail!");
            finalStatus = 491;
        }
        
        if(wl != null ){
            wl.release();
        }
        
        // Under the global download lock, a success or error status marks the download COMPLETE.
        // threadStarted is always cleared so another thread can be started for this download.
        synchronized(KasGlobalDef.downloadLock) {
            if(DownloadUtils.isSuccessOrError(finalStatus)) {
                downloadInfo.downloadStatus = DownloadInfo.DownloadStatus.DOWNLOAD_STATUS_COMPLETE;
            }
            downloadInfo.threadStarted = false;
        }
       
        KasLog.error(P2PDOWNLOADTHREAD,"(Partial download, thread check), "+"thread:"+this.toString()+" exit"+", info.id="+downloadInfo.id+", status="+finalStatus);
        if(qos != null){
        	qos.reportPlayStop();
        }
        //更新最终状态到数据库
        updateStatus( finalStatus, false, 1, 0, true );
        
        // The final report skips the 3 s throttle and reads back the status just written, so the
        // task receives FAIL, COMPLETE or PROCESSING.
        reportProgress(true);//报告进度给Task
        return;
    }
    
    private void deleteTempFiles(NetworkEngine.KasTaskNode tN){
        if(tN != null){
            String fileName = tN.mFileName;
            String savePath = tN.mSavePath;
            if( !savePath.endsWith( File.separator) ) {
                savePath += File.separator;
            }
            String sigFileName = savePath+fileName + ".sig" + ".kx";
            File file = new File(sigFileName);
            if (file.exists() && file.isFile()) {
                file.delete();
                String keyUri[] = KasUtil.parseUri(tN.mUri);
                if(keyUri != null){
                    String sFileHashName = keyUri[2];
                    if(tN.mUri.startsWith("qvod")){
                        String torrentFileName = savePath+sFileHashName+".torrent";
                        file = new File(torrentFileName);
                        file.delete();
                    }else if(tN.mUri.startsWith("bdhd")){
                        String hsahsFileName = savePath+sFileHashName+".hashs";
                        file = new File(hsahsFileName);
                        file.delete();
                    }
                }
                String sig = savePath+fileName + ".sig";
                file = new File(sig);
                file.delete();//.sig
            }
        }
    }
    
    /**
     * Reads the row back from the provider and passes a percentage and a result to the matching
     * TaskManager task. It does nothing until VideoBoxApp is initialised.
     */
    private void reportProgress(boolean bFinish){
        if(VideoBoxApp.mbInited){
            try{
                if(!bFinish){
                	//每3秒报告一次，但每下载完一个视频要必须报告一次
                	if(0 == lastCheckTime){//首次check
                		lastCheckTime = System.currentTimeMillis();
            		}else{
                		long currentTime = System.currentTimeMillis();
		                if (currentTime - lastCheckTime <3000) {
		                    return;
		                }
		                lastCheckTime = currentTime;
            		}
            	}
                Uri pathUri = Uri.parse(SQLite_Download.CONTENT_URI.toString()+
                        "/"+downloadInfo.id);
                Cursor c = context.getContentResolver().query(pathUri,
                        new String[] {
                        "_id", 
                        "current_seg", 
                        "total_seg",
                        "current_bytes",
                        "total_bytes",
                        "status" }, null, null,
                        null);
                if(c != null && c.moveToFirst()) {                  
                    int current_seg = c.getInt(c.getColumnIndexOrThrow(
                            "current_seg" ));
                    int total_seg = c.getInt(c.getColumnIndexOrThrow(
                            "total_seg" ));             
                    long total_bytes = c.getLong(c.getColumnIndexOrThrow(
                            "total_bytes" ));   
                    long current_bytes = c.getLong(c.getColumnIndexOrThrow(
                            "current_bytes" ));
                    int downloadStatus = c.getInt(c.getColumnIndexOrThrow(
                            "status" ));

                    // Progress comes from calcPercent over both segment and byte counts. The
                    // result stays PROCESSING unless the stored status is a client or server error
                    // (FAIL) or is OK (COMPLETE).
                    int percent = KasUtil.calcPercent(current_seg, total_seg, current_bytes, total_bytes);
                    ITaskCallback.TASKRESULT result = ITaskCallback.TASKRESULT.PROCESSING;
                    if (DownloadUtils.isClientOrServerError(downloadStatus)) {
                        result = ITaskCallback.TASKRESULT.FAIL;
                    } else if (DownloadUtils.isStatusOk(downloadStatus)) {
                        result = ITaskCallback.TASKRESULT.COMPLETE;
                    }
                    // If no download task with this id is registered, the report is dropped.
                    ITask task = TaskManager.getInstance()
                                        .getTask(KasUtil.toTaskId(downloadInfo.id), ITask.TASK_TYPE.DOWNLOAD);
                    if (null != task) {
                        task.handleResult(result, percent, 0);
                    }
                }
                if(c != null){
                    c.close();
                }
            }catch(Exception e){
                
            }
        }
    }

    //*******************************Begin:监控下载状况**********************************
    private void updateStatus(
            int status,
            boolean countRetry, int method, int failedCount,
            boolean reSetFailedCount/*是否重新全部计数*/) {
    	
        writeStatusToDatabase(status, countRetry, method,
                failedCount, reSetFailedCount);
    }
    
    private void writeStatusToDatabase(
            int status,
            boolean countRetry, int method, int failedCount,
            boolean reSetFailedCount/*是否重新全部计数*/) {
        // Writes the status, a modification time, a packed method value and the failure count to
        // the row in one update.
        ContentValues values = new ContentValues();
        values.put("status", status);

        // For a client or server error status, the stored uri is blanked.
        if (DownloadUtils.isClientOrServerError(status)) {
            values.put("uri", "");
        }
        
        values.put("lastmod", System.currentTimeMillis());
        
        // failedCount is packed into bits 28 and up. For example, method 1 with failedCount 2
        // stores 1 + (2<<28) = 536870913. A failedCount of 8 or more reaches the sign bit and
        // gives a negative value.
        values.put("method", method + (failedCount << 28));
        
        // numfailed is 0 when retries are not counted, 1 when the count is reset, and the previous
        // numFailed plus 1 otherwise.
        if (!countRetry) {
            values.put("numfailed", 0);
        } else {
            if(reSetFailedCount){
                values.put("numfailed", 1);
            }
            else{
                values.put("numfailed",
                        downloadInfo.numFailed + 1);
            }
        }
        // Builds the same row URI that run() builds by string concatenation.
        Uri pathUri = ContentUris.withAppendedId(SQLite_Download.CONTENT_URI, downloadInfo.id);
        context.getContentResolver().update(pathUri, values, null, null);
    }
    
    /**
     * Sends one feedback event to SNSManager with the given type, subtype and result. It does
     * nothing when downloadInfo is null and uses the same bitrate and advise rule as the QoS setup
     * in run().
     */
    private void reportStatistics(String strType, String strSubType, String strResult)
    {
    	if(null == downloadInfo)
    	{
    		return;
    	}
    	int nBitrate = downloadInfo.bitrate;
    	if(nBitrate <= 0){
    		nBitrate = 0;
		}
    	String strAdvise = null;
        if(null != downloadInfo.statFlag &&
        		downloadInfo.statFlag.length() > 0){
        	strAdvise = String.valueOf(downloadInfo.bitrate);
	        nBitrate = 0;
        }
    	SNSManager.getInstance().sendDetailedFeedback(KasUtil.toReportId(downloadInfo.itemId), nBitrate, downloadInfo.sourceInfo, 
    			strType, strSubType, strResult, downloadInfo.statFlag, strAdvise, 
    			"1", null);
    }
    //*******************************End**************************************
}
