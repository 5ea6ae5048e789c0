/*
 * Runs one video download on a background thread and mirrors its progress into the download's
 * content-provider row. When the stored record has no address, it first resolves one through
 * VideoParser. It then builds a network-engine task from the address list and polls it once a
 * second, writing byte and segment counts, output paths and file type into the row. reportProgress
 * reads that row back and forwards a percentage and result to the matching ITask. Polling ends on
 * completion, lost network, a stopped task, a RuntimeException or a control value on the shared
 * DownloadInfo. Afterwards the wake lock is released, threadStarted is cleared and the final
 * status is saved.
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
import com.jalvebex.video.sns.VideoInfo;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.videoparser.VideoParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each instance serves the one DownloadInfo passed in, and run() is meant to be entered once
 * through start(): qos is created only while still null, so a second run would reuse the first Qos
 * record.
 */
public class HttpDownloadThread extends Thread
{
	private Context context;
	private DownloadInfo downloadInfo;
	/**
	 * Time of the last throttled reportProgress call; zero lets the first call report at once and
	 * opens the 3000 ms window for the next ones.
	 */
	private long lastUpdateTime = 0;
	public HttpDownloadThread(Context context, DownloadInfo downloadInfo)
	{
		this.context = context;
		this.downloadInfo = downloadInfo;
	}
	/**
	 * Quality label sent with every SNS report; it comes from the parse result, or from
	 * downloadInfo.definition when an address was already stored.
	 */
	private String definition = null;
	/**
	 * Created lazily in run() from the start position and backend tag, marked started before the
	 * task is built, and told to stop when the thread exits.
	 */
	private Qos qos = null;
	/**
	 * 发送需要解析才有结果，发送此请求
	 */
	private VideoInfo parseVideoInfo()
	{
		// A null result is reported to SNS as "1" and leaves definition untouched; on success the
		// parsed definition is kept for later reports.
		VideoInfo video = VideoParser.parseSource(downloadInfo.videoUrl, downloadInfo.videoSource, downloadInfo.parseType, 1, downloadInfo.itemId);
		if(video == null)
			reportToSns("2","1",null);//Report SNS
		else
		{
			this.definition = video.definition;
			reportToSns("2","0",null);//Report SNS
		}
		return video;
	}
	/**
	 * 实际工作的函数
	 */
	@Override
	public void run()
	{
		// Background priority keeps the one-second polling loop from competing with foreground
		// threads.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		// Starting status; it remains only when no task node is created or the outer catch runs,
		// because every other path overwrites it.
		int nStatus = 491;
		// Row of this download in the SQLite_Download provider; every update in the run, including
		// progress and output paths, targets it.
		Uri uri = Uri.parse(SQLite_Download.CONTENT_URI.toString() + "/" + downloadInfo.id);
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// The partial wake lock keeps the CPU awake while the screen is off, and it is released
		// once the task handling below has returned or thrown.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "HttpDownloadThread");
		wl.acquire();
		// A null or empty uri means no direct address is stored, so the source is parsed. A failed
		// parse leaves uri empty, no task node is built, and the run ends with createTaskFail.
		if(downloadInfo.uri==null || downloadInfo.uri.equals(""))//解析URL
		{
			VideoInfo video = parseVideoInfo();
			if(video!=null)
			{
				downloadInfo.uri = video.uri;
				downloadInfo.multiDuration = video.multiDuration;
				downloadInfo.definition = video.definition;
				if(video.headers!=null && video.headers.containsKey("referer"))
					downloadInfo.referer = video.headers.get("referer");
				//更新
				ContentValues values = new ContentValues();
				values.put("uri", downloadInfo.uri);
				values.put("referer", downloadInfo.referer);
				values.put("multi_duration", downloadInfo.multiDuration);
				values.put("hd", video.definition);
				
				// Persisting the resolved address, referer and definition lets a later run skip
				// parsing and take the else branch.
				context.getContentResolver().update(uri, values, null, null);
			}
		}
		else//已经有可以下载的地址
		{
			reportToSns("13","8",null);//Report SNS
			definition = downloadInfo.definition;
		}
		if(qos == null)
		{
			// A negative start position is clamped to 0. With a backend tag the stored position
			// moves into timeSlicer and the position becomes 0: startPosition 120 with a tag gives
			// position 0 and timeSlicer "120".
			int startPosition = downloadInfo.startPosition;
			if(startPosition<=0)
				startPosition = 0;
			String timeSlicer = null;
			if(downloadInfo.backendTag!=null && downloadInfo.backendTag.length()>0)
			{
				timeSlicer = String.valueOf(downloadInfo.startPosition);
				startPosition = 0;//表示开始时候，从0点开始
			}
			qos = new Qos("1", startPosition, KasUtil.formatId(downloadInfo.itemId), "0", downloadInfo.videoUrl, definition, downloadInfo.videoSource,false,
							downloadInfo.backendTag, timeSlicer);
		}
		qos.markStart();
		NetworkEngine.KasTaskNode taskNode = null;
		if(downloadInfo.uri!=null && downloadInfo.uri.trim().length()>0)
		{
			// uri may hold several segment addresses joined by the literal "[=]", and each piece
			// becomes one entry of the address list in order.
			String[] addressList = downloadInfo.uri.split("\\[\\=\\]");
			if(addressList!=null && addressList.length>0)
			{
				ArrayList<String> address = new ArrayList<String>();
				for(String path : addressList)
				{
					address.add(path);
				}
				// M3u8 conversion stays on unless a supportedIds list exists and lacks this
				// itemId; a null list allows it for every item.
				boolean bToM3u8 = true;
				if(downloadInfo.supportedIds!=null && !downloadInfo.supportedIds.contains(downloadInfo.itemId))
					bToM3u8 = false;
				HashMap<String, String> headerField = null;
				if(downloadInfo.referer!=null && downloadInfo.referer.length()>0)
				{
					headerField = new HashMap<String, String>();
					headerField.put("referer", downloadInfo.referer);
				}
				//创建任务
				taskNode = DownloadUtils.createTaskNode(downloadInfo.itemId, address, downloadInfo.savePath, false, null, null, bToM3u8, headerField);
			}
		}
		// A null node means the address was empty or the engine could not build a task; status
		// stays at its starting value.
		if (null != taskNode)
		{
			try
			{
				Task.TaskInformation taskInfo = taskNode.mTask.getTaskInformation();
				// When the task finished before polling, current_bytes and total_bytes are both
				// set to the completed size so progress computes as full, and the loop is skipped.
				if(taskInfo.getIsDownloadCompleted())//已经下载完成
				{
					KasLog.debug("HttpDownloadThread", "download complete!");
					ContentValues values = new ContentValues();
					long downloadSize = taskInfo.getDownloadCompletedSize();
					int nCount = taskInfo.getTotalFileCount();
					values.put("current_bytes", downloadSize);
					values.put("total_bytes", downloadSize);
					values.put("total_seg", nCount);
					values.put("current_seg", nCount);
					context.getContentResolver().update(uri, values, null, null);
					
					nStatus = 200;
					// Bit 1 of mState is cleared on every ending path. The task is stopped only
					// when bit 0x10 is clear; otherwise it is left running.
					taskNode.mState &= ~1;
					if((taskNode.mState & 0x10)!=0x10)//后端触发的下载,不做删除处理
					{
						taskNode.mTask.stop();//先停止Task
					}
					reportToSns("13","0",null);//Report SNS
				}
				else
				{
					Task.State state = taskInfo.getState();
					KasLog.debug("HttpDownloadThread", "task state="+state);
					// A stopped task, whether new or earlier halted, is restarted before polling;
					// running tasks are left as they are.
					if(state == Task.State.FirstAddStopped || state == Task.State.Stopped)
					{
						//尝试启动Task
						taskNode.mTask.start();
						KasLog.debug("HttpDownloadThread", "start task");
					}
					downloadInfo.fileType = taskNode.mFileType;
					downloadInfo.adapterLink = taskNode.mAdapterLink;
					
					ContentValues typeValues = new ContentValues();
					typeValues.put("notificationextras", downloadInfo.fileType);
					typeValues.put("cookiedata", downloadInfo.adapterLink);
					context.getContentResolver().update(uri, typeValues, null, null);
					// Leftover signature files or per-item folders are removed before polling
					// begins.
					cleanupTaskFiles(taskNode);
					// last_update_bytes and timeOfLastProgressUpdate throttle row writes. fsize,
					// totalCount and apiTotalSize are each captured on the first poll that yields
					// a non-zero value.
					long last_update_bytes = 0, timeOfLastProgressUpdate = 0;
					String fileName = taskNode.mFileName;
					String filePath = taskNode.mSavePath;
					if(!filePath.endsWith(File.separator))
						filePath += File.separator;
					boolean bAddM3u8Post = false, bAddFlvPost = false;
					long fsize=0,apiTotalSize = 0;
					int totalCount = 0;
					int nCount = 0;
					long fsize_temp;
					while(true) 
					{
						// This call does its own 3000 ms throttle, so it reports roughly every
						// third loop pass.
						reportProgress(false);
						boolean bNetworkAvailable = DownloadUtils.isNetworkAvailable(context);
						try
						{
							//获取文件的长度等信息
							taskInfo = taskNode.mTask.getTaskInformation();
							// A stopped task that has not finished ends the loop: status 193 when
							// the network is down, otherwise 496.
							if(taskInfo.getState() == Task.State.Stopped && taskInfo.getIsDownloadCompleted()==false)
							{
								KasLog.d("HttpDownloadThread", "download error = "+taskInfo.getLastError()+" bNetworkAvailable="+bNetworkAvailable);
								taskNode.mState &= ~1;
								if(!bNetworkAvailable){
									nStatus = 193;
									reportToSns("13","5","becauseOfNotAvailableNetwork");
								}
								else{
									nStatus = 496;
									reportToSns("13","7","hasLastError");
								}
								break;
							}
							if(0==fsize)
								fsize = taskInfo.getFirstFileSize();//获取第一个
							if(totalCount==0)
								totalCount = taskInfo.getTotalFileCount();//获取总文件数
							// Completed count plus one is the segment in progress, clamped to the
							// total. With 3 of 5 done it gives 4; with 5 of 5 done it gives 5, not
							// 6.
							nCount = taskInfo.getCompletedFileCount() + 1;//当前开始下载的
							if(nCount>totalCount)
								nCount = totalCount;
							downloadInfo.totalSeg = totalCount;
							downloadInfo.currentSeg = nCount;
							long downloadSize = taskInfo.getDownloadCompletedSize();
							// For several segments the total is estimated as first-file size times
							// count: 2,000,000 bytes × 5 gives 10,000,000. A single file uses the
							// task's own size instead.
							if(totalCount>1)
							{//多段下载
								if (fsize>0 && apiTotalSize==0)
								{
									apiTotalSize = (fsize * totalCount);
								}
							}
							else {
								if(apiTotalSize==0){
									apiTotalSize = taskInfo.getSize();
								}
							}
							if (taskInfo.getIsDownloadCompleted()) {
								KasLog.debug("HttpDownloadThread", fileName+ " download complete!");
								ContentValues values = new ContentValues();
								values.put("current_bytes", downloadSize);
								values.put("total_bytes", downloadSize);
								values.put("total_seg", totalCount);
								values.put("current_seg", totalCount);
								context.getContentResolver().update(uri, values, null, null);

								nStatus = 200;
								taskNode.mState &= ~1;
								if((taskNode.mState & 0x10)!=0x10)//后端触发的下载,不做删除处理
								{
									taskNode.mTask.stop();//先停止Task
								}
								reportToSns("13","0",null);//Report SNS
								break;
							}
							else if(!bNetworkAvailable){
								taskNode.mState &= ~1;
								if((taskNode.mState & 0x10)!=0x10)//后端触发的下载,不做删除处理
								{
									taskNode.mTask.stop();
								}
								nStatus = 193;
								reportToSns("13","5","becauseOfNotAvailableNetwork");
								break;
							}
							else
							{//继续下载
								// Once the task reports a non-empty auto-add-file-ext, the _data
								// paths are rebuilt with that extension, and bAddM3u8Post prevents
								// rebuilding on later polls.
								if(!bAddM3u8Post)
								{//需要将M3u8转换新地址存储
									String szTaskPost = taskNode.mTask.getConfig("auto-add-file-ext");
									if (szTaskPost != null && szTaskPost.length() > 0) 
									{
										bAddM3u8Post = true;
										String cycfile = ""; 
										if(downloadInfo.totalSeg<=1)
										{
											cycfile = filePath + fileName + szTaskPost;										
										}
										else
										{
											// Each segment file sits in a folder named after the
											// file, and the paths are joined by "[=]". Name v,
											// extension .ts, base /d/ and two segments give
											// /d/v/v__0.ts[=]/d/v/v__1.ts.
											cycfile = filePath;
											for (int i = 0; i < downloadInfo.totalSeg; i++)
											{
												cycfile += (fileName + File.separator + fileName + "__" + i + szTaskPost);
												if (i != downloadInfo.totalSeg - 1)
													cycfile += "[=]" + filePath;
											}
										}
										ContentValues values = new ContentValues();
										values.put("_data", cycfile);
										context.getContentResolver().update(uri, values, null, null);
										
										//文件存储
										DownloadUtils.writeTaskFile(downloadInfo, cycfile, null);
									}
								}
								// The .flv paths are written once, when the extension is still
								// empty. The extension check above runs on each poll, so a later
								// non-empty value overwrites _data.
								if(!bAddM3u8Post && !bAddFlvPost)
								{
									bAddFlvPost = true;
									//非M3U8结尾，手动添加.flv后缀
									String cycfile = ""; 
									if(downloadInfo.totalSeg<=1)
									{
										cycfile = filePath + fileName + ".flv";										
									}
									else
									{
										cycfile = filePath;
										for (int i = 0; i < downloadInfo.totalSeg; i++)
										{
											cycfile += (fileName + File.separator + fileName + "__" + i + ".flv");
											if (i != downloadInfo.totalSeg - 1)
												cycfile += "[=]" + filePath;
										}
									}
									ContentValues values = new ContentValues();
									values.put("_data", cycfile);
									context.getContentResolver().update(uri, values, null, null);
									
									//文件存储
									DownloadUtils.writeTaskFile(downloadInfo, cycfile, null);
								}
								// The row is written only after more than 4096 new bytes and more
								// than 1500 ms since the last write. Qos speed samples follow the
								// same rhythm.
								long curtime = System.currentTimeMillis();
								fsize_temp = downloadSize -last_update_bytes;
								if (fsize_temp > 4096 && ((curtime - timeOfLastProgressUpdate) > 1500))
								{
									if (qos != null)
										qos.recordSpeed(taskInfo.getDownloadSpeed(),taskInfo.getConnectionCount());
									// If downloaded bytes overtake the estimate, the task's
									// reported size replaces it, so current never exceeds total in
									// the row.
									if(apiTotalSize < downloadSize)
										apiTotalSize = taskInfo.getSize();
									KasLog.debug("HttpDownloadThread",fileName + "  size="+taskInfo.getSize()+" speed="
											+taskInfo.getDownloadSpeed()
											+ "  connection="
											+ taskInfo.getConnectionCount()
											+ " " + downloadSize
											+ "/"+ apiTotalSize);
									ContentValues values = new ContentValues();
									values.put("current_bytes", downloadSize);
									values.put("total_bytes", apiTotalSize);
									if(totalCount>0)
									{
										values.put("total_seg", totalCount);
										values.put("current_seg", nCount);
									}
									context.getContentResolver().update(uri, values, null, null);
									timeOfLastProgressUpdate = curtime;
									last_update_bytes = downloadSize;
								}
							}
							// control is checked after each progress write, so pause or cancel
							// takes effect within about one sleep interval.
							synchronized (downloadInfo)
							{
								//检查客户端线程是否工作是否停止线程
								if (downloadInfo.control == 194) {
									KasLog.debug("HttpDownloadThread", "(Partial download), download paused by user, thread="+ toString());
									nStatus = 194;
									downloadInfo.downloadStatus = DownloadInfo.DownloadStatus.DOWNLOAD_STATUS_PAUSE_MANUAL;
									if((taskNode.mState & 0x10)!=0x10)//后端触发的下载,不做报警处理
									{
										KasLog.debug("HttpDownloadThread", "manual pause stop task");
										taskNode.mTask.stop();
									}			
									taskNode.mState &= ~1;
									reportToSns("13","4",null);//Report SNS
									break;
								} else if(downloadInfo.control == 490) {
									KasLog.debug("TAG", "(Partial download), download cancelled by user, thread="+ toString());
									nStatus = 490;
									if((taskNode.mState & 0x10)!=0x10)//后端触发的下载,不做删除处理
									{
										taskNode.mTask.remove(true, false);
										KasConfigManager.networkEngine.getTaskMap().remove(taskNode.mTag);
									}
									else{
										taskNode.mState &= ~1;
									}
									DownloadUtils.deleteTaskFile(downloadInfo);//删除下载任务
									reportToSns("13","6",null);//Report SNS
									break;
								} else if(downloadInfo.control == 193){
									KasLog.debug("TAG", "(Partial download), download paused by user, thread="	+ toString());
									nStatus = 193;
									break;
								}
							}
						}
						catch(RuntimeException e)
						{
							KasLog.d("HttpDownloadThread", "p2pdownload catch, error="+e.toString());
							nStatus = 490;
							reportToSns("13","7","RuntimeException");//Report SNS
							break;
						}
						// An interrupted sleep is printed, and polling continues.
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			catch (RuntimeException e)
			{
				KasLog.d("HttpDownloadThread", e.toString());
				reportToSns("13","7","RuntimeException");//Report SNS
			}
		}
		else
		{
			reportToSns("13","7","createTaskFail");//Report SNS
			KasLog.d("HttpDownloadThread", "createtasknode fail!");
			nStatus = 491;
		}
		
		if (wl != null)
			wl.release();
		// Both success and error statuses mark the info complete; threadStarted is cleared under
		// the shared download lock.
		synchronized (KasGlobalDef.downloadLock)
		{
			//设置下载完成
			if (DownloadUtils.isSuccessOrError(nStatus))
				downloadInfo.downloadStatus = DownloadInfo.DownloadStatus.DOWNLOAD_STATUS_COMPLETE;
			downloadInfo.threadStarted = false;
		}
		KasLog.d("HttpDownloadThread", "(Partial download, thread check), thread:"+ toString() + " exit, info.id=" + downloadInfo.id + ", status=" + nStatus);
		if(qos!=null)
			qos.reportPlayStop();
		// bUpdateNumFailed is false here, so numfailed is reset to 0 and the fail reason 1 is
		// packed with network 0.
		updateStatus(nStatus, false, 1, 0, true); //更新结束状态
		// Immediate mode bypasses the 3000 ms throttle so the final status reaches the task.
		reportProgress(true); //最后报告一次
	}
	/**
	 * Nothing happens when mFileType is null. Type "3" deletes name_itemId plus extension plus
	 * ".sig"; any other type deletes the folder name_itemId if it exists.
	 */
	private void cleanupTaskFiles(NetworkEngine.KasTaskNode taskNode)
	{
		if(taskNode != null && taskNode.mFileType!=null)
		{
			String fileName = taskNode.mFileName;
			String filePath = taskNode.mSavePath;
			if (!filePath.endsWith(File.separator))
				filePath += File.separator;
			if (taskNode.mFileType.equals("3"))//类型3：删除签名文件
			{
				File fFile;
				String cycfile = "";
				String subfix = DownloadUtils.getFileExtension(downloadInfo.mimeType);
				cycfile = filePath + fileName + "_"+downloadInfo.itemId + subfix + ".sig";
				fFile = new File(cycfile);
				if (fFile.exists())
					fFile.delete();
			}
			else
			{
				String filePath_file = filePath + fileName+ "_" + downloadInfo.itemId;
				File tempfile = new File(filePath_file);
				if(tempfile.exists() && tempfile.isDirectory())
				{
					KasUtil.deleteDirectory(filePath_file);
				}
			}
		}
	}
	/**
	 * Reads the row back and maps it to a percentage and result for the ITask keyed by this id. It
	 * does nothing before the app is initialised, and exceptions are swallowed.
	 */
	private void reportProgress(boolean bImmediate)
	{
		if(!VideoBoxApp.mbInited) return;
		try
		{
			if (!bImmediate)
			{
				if (0 == lastUpdateTime)
					lastUpdateTime = System.currentTimeMillis();
				else
				{
					long curtime = System.currentTimeMillis();
					if ((curtime - lastUpdateTime) < 3000)
						return;
					lastUpdateTime = curtime;
				}
			}
			Uri uri = Uri.parse(SQLite_Download.CONTENT_URI.toString() + "/" + downloadInfo.id);
			Cursor cursor = context.getContentResolver().query(uri, new String[] { "_id", 
				"current_seg", "total_seg", 
				"current_bytes", "total_bytes", "status" }, null, null, null);
			if (null != cursor)
			{
				if (cursor.moveToFirst())
				{
					int nCur = cursor.getInt(cursor.getColumnIndexOrThrow("current_seg"));
					int nTotal = cursor.getInt(cursor.getColumnIndexOrThrow("total_seg"));
					long nTotalSize = cursor.getLong(cursor.getColumnIndexOrThrow("total_bytes"));
					long nCurrentSize = cursor.getLong(cursor.getColumnIndexOrThrow("current_bytes"));
					int nStatus = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
					int nsize = KasUtil.calcProgress(nCur, nTotal, nCurrentSize, nTotalSize);
					
					ITaskCallback.TASKRESULT result = ITaskCallback.TASKRESULT.PROCESSING;
					// Error statuses are tested first, so they become FAIL even if also matched by
					// isStatusOk; anything else stays PROCESSING.
					if (DownloadUtils.isClientOrServerError(nStatus))
						result = ITaskCallback.TASKRESULT.FAIL;
					else if (DownloadUtils.isStatusOk(nStatus))
						result = ITaskCallback.TASKRESULT.COMPLETE;
					
					ITask task = TaskManager.getInstance().getTask(KasUtil.toTaskKey(downloadInfo.id), ITask.TASK_TYPE.DOWNLOAD);
					if (null != task)
						task.handleResult(result, nsize, 0);
				}
				cursor.close();
				cursor = null;
			}
		}
		catch (Exception e)
		{
			;
		}
	}
	private void updateStatus(int nStatus, boolean bUpdateNumFailed, int returnFailReason, int useNetWork, boolean firstFail)
	{
		saveStatus(nStatus, bUpdateNumFailed, returnFailReason, useNetWork, firstFail);
	}
	/**
	 * Error statuses also clear uri, so the next run re-parses the source.
	 */
	private void saveStatus(int nStatus, boolean bUpdateNumFailed, int returnFailReason, int useNetWork, boolean firstFail)
	{
		ContentValues values = new ContentValues();
		values.put("status", nStatus);
		if (DownloadUtils.isClientOrServerError(nStatus))
			values.put("uri", "");
		values.put("lastmod", System.currentTimeMillis());
		// method packs useNetWork above bit 28 and the fail reason below it: network 1 with reason
		// 1 gives 268435457, while the call in run() gives 1.
		useNetWork <<= 28;
		int finalStatus = useNetWork + returnFailReason;
		values.put("method", finalStatus);
		// numfailed resets to 0 when not counting, starts at 1 on a first failure, and otherwise
		// adds one to the stored count.
		if (!bUpdateNumFailed)
			values.put("numfailed", 0);
		else if (firstFail)
			values.put("numfailed", 1);
		else
			values.put("numfailed", downloadInfo.numFailed + 1);
		context.getContentResolver().update(ContentUris.withAppendedId(SQLite_Download.CONTENT_URI, downloadInfo.id), values, null, null);
	}
	
	/**
	 * Sends one detailed SNS event. The position rule matches run(): a backend tag moves
	 * startPosition into timeSlicer and reports 0, and the thread's current definition is
	 * attached.
	 */
	private void reportToSns(String actid,String result,String errDesc)
	{	
		if(downloadInfo == null)
			return;
		
		int pos = 0;
		if(downloadInfo.startPosition > 0)
			pos = downloadInfo.startPosition;
		
		String timeSlicer = null;
		if(downloadInfo.backendTag!=null && downloadInfo.backendTag.length()>0)
		{
			timeSlicer = String.valueOf(downloadInfo.startPosition);
			pos = 0;//表示开始时候，从0点开始
		}
		SNSManager.getInstance().sendDetailedFeedback(KasUtil.formatId(downloadInfo.itemId)
				, pos, 
				downloadInfo.videoUrl, 
				actid, 
				result, errDesc, downloadInfo.backendTag, timeSlicer,
				"0",this.definition);
	}
}
