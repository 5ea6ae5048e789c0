/*
 * Runs one video download as a task over a VideoNode, moving through the stages kept in status:
 * INIT, then PREPAREVIDEOSOURCE while the playable source for the page is requested, then
 * DOWNLOADLING once the row's download fields are written. start() and resume() ask SNSManager for
 * the source when videoSource is missing and park this task in the shared static pendingDownloads
 * map under the node's pageUri. checkDownload() receives the result and starts the download.
 * DownloadContentObserver reads the row at downloadUri and passes progress, completion and the
 * final file back to the node and InBoxVideoManager.
 */
package com.jalvebex.video.sns;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.URLUtil;

import com.jalvebex.video.config.Inst;
import com.jalvebex.video.consts.AndroidUtil;
import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.content.AndroidDatabaseHelper;
import com.jalvebex.video.engine.InBoxVideoManager;
import com.jalvebex.video.interfaces.IDownloader;
import com.jalvebex.video.interfaces.ITaskCallback;
import com.jalvebex.video.interfaces.MTask;
import com.jalvebex.video.log.Alog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/** 下载任务 */
public final class DownloaderAndroidWrapper extends Downloader
{
	public final static String TAG=Alog.tag("DownloaderAndroidWrapper");
	/**视频待下载列表，pageuri--listdownloader*/
	private static HashMap<String,ArrayList<IDownloader>> pendingDownloads=new HashMap<String,ArrayList<IDownloader>>();
    Uri contentUri;
	Uri downloadUri;
	/**
	 * Returns the shared map itself, so callers see and change the same lists every instance adds
	 * to.
	 */
	public static  HashMap<String, ArrayList<IDownloader>> getPendingDownloads()
	{
		return pendingDownloads;
	}
	static enum STATUS {
		INIT,PREPAREVIDEOSOURCE,DOWNLOADLING
	}
	protected STATUS status=STATUS.INIT;


	@Override
	public int resume()
	{
		// Acts only when the source is null or empty; with a source already set, resume does
		// nothing and returns 0.
		if(videoNode.videoSource==null||videoNode.videoSource.length()<=0){
			Alog.warn(TAG,"(Partial download), resume download(getVideoSource), id="+videoNode.id);
			SNSManager.getInstance().requestVideoSource(videoNode.pageUri,videoNode.sdiOnServer,videoNode.sourceType,1);
			// Appends to the list for this page URI, creating it on first use, so several tasks
			// waiting on one page are all kept.
			ArrayList<IDownloader> listDownloads=pendingDownloads.get(videoNode.pageUri);
			if(listDownloads==null){
				listDownloads=new ArrayList<IDownloader> ();
			}
			if(listDownloads!=null)
				listDownloads.add(this);
			pendingDownloads.put(videoNode.pageUri,listDownloads);
			status=STATUS.PREPAREVIDEOSOURCE;
			notifyTaskResult(ITaskCallback.TASKRESULT.START,0,0);
			
		}

		return (0);
	}
	@Override
	public void setVideoNode(VideoNode videoNode)
	{
		this.videoNode=videoNode;
	}


	/**
	 * Turns each change of the download row into a progress or completion report for owner; owner
	 * and downloadUri must be set before it is registered, as both are read on every change.
	 */
	final class DownloadContentObserver extends ContentObserver
	{
		DownloaderAndroidWrapper owner;

		@Override
		public void onChange(final boolean selfChange)
		{
			super.onChange(selfChange);
			
			ContentResolver cr = Inst.getInstance().config.context.getContentResolver();
			Cursor cur = null;
			if (cr != null)
				cur = cr.query(owner.downloadUri, null,
						null, null,
						null);
			if(cur == null)
			{
				Alog.debug(TAG,"exit generateNode because of cur is null");
				return;
			}
			if (cur.moveToFirst())
			{
				int idIndex = cur.getColumnIndex("_id");
				int dataIndex = cur.getColumnIndex("_data");
				int statusIndex = cur.getColumnIndex("status");
				int totalBytesIndex = cur.getColumnIndex("total_bytes");
				int currentBytesIndex = cur.getColumnIndex("current_bytes");
				
				// Percent is computed in long math before the int cast and stays 0 when the total
				// is not positive, so there is no divide by zero; 25,000,000 of 100,000,000 bytes
				// gives 25.
				int percent = 0;
				if(cur.getLong(totalBytesIndex) > 0)
					percent = (int)(cur.getLong(currentBytesIndex)*100 / cur.getLong(totalBytesIndex));
				Alog.debug(TAG, cur.getString(idIndex)+" : "+ cur.getString(dataIndex)+" percent :"+percent+"%");
				// download has ended, with success or error
				if(DownloadsImp.isFinished(cur.getInt(statusIndex)))
				{
					// Unregistering first keeps later changes from reporting again after COMPLETE;
					// the node then takes the final status, byte counts and file path and is saved
					// through InBoxVideoManager.
					Inst.getInstance().config.context.getContentResolver().unregisterContentObserver(this);
					Alog.debug(TAG,"complete download: "+owner.downloadUri.toString());
					owner.videoNode.downloadStatus = cur.getInt(statusIndex);
					owner.videoNode.totalBytes = cur.getLong(totalBytesIndex);
					owner.videoNode.currentBytes = cur.getLong(currentBytesIndex);
					owner.videoNode.filePath = cur.getString(dataIndex);
					owner.videoNode.localUri = owner.downloadUri.toString();
					InBoxVideoManager.getInstance().updateNode(owner.videoNode.id, owner.videoNode);
					owner.notifyTaskResult(ITaskCallback.TASKRESULT.COMPLETE,100,0);
				}
				else
					owner.notifyTaskResult(ITaskCallback.TASKRESULT.PROCESSING,percent,0);
			}
			cur.close();
		}

		protected DownloadContentObserver()
		{
			super(null);
		}

	}


	
	/**
	 * Writes the node's download fields into its existing row at
	 * AndroidDatabaseHelper.CONTENT_URI, matched by _id, rather than inserting a row. Returns -1
	 * when the task is stopped, else 0, even when there is no source.
	 */
	private int startDownload(){
		if(MTask.isStopped(this))
		{
			Alog.debug(TAG,"do nothing");
			return -1;
		}
		String uri = null;
		if(videoNode != null)
			uri = videoNode.videoSource;
		if(uri != null)
		{
			Alog.debug(TAG,"start download");
			ContentValues values = new ContentValues();
			Alog.debug(TAG, "start download :"+uri);
			values.put("uri", uri);
			values.put("title", videoNode.title);
			// With no title, a file name guessed from the source URL is sent as the hint.
			if(videoNode.title == null)
				values.put("hint", URLUtil.guessFileName(uri, null, null));
			values.put("duration", videoNode.duration);
			values.put("multi_duration", videoNode.multiDuration);
			values.put("page_uri", videoNode.pageUri);
			values.put("weburi", videoNode.webUri);
			values.put("receive_from", videoNode.receiveFrom);
			values.put("thumb_uri", videoNode.thumbUri);
			values.put("thumb_path", videoNode.thumbPath);
			values.put("resolution", videoNode.resolution);
			values.put("sdi_on_server", videoNode.sdiOnServer);
			Inst.getInstance().config.context.getContentResolver().update(AndroidDatabaseHelper.CONTENT_URI,values,"_id = "+videoNode.id,null);
			Alog.debug(TAG,"(download)start "+contentUri);

		}
		else
		{
			Alog.warn(TAG,"uri for download is null");
		}
		return 0;
	}

	@Override
	public int start()
	{
		 // Three cases. With no thumbnail path only a thumbnail is requested, or nothing if
		 // sdiOnServer is null. With a thumbnail but no source, the source is requested and the
		 // task waits in pendingDownloads. With both, the download starts at once. START is
		 // reported in every case.
		 if( videoNode.thumbPath==null ){
			 // need to get thumb 
			 if (videoNode.sdiOnServer != null)
			 {
				 String siteName = "";
				 // The site name is "Livemixing" for that server name in any letter case, else the
				 // display name from AndroidUtil, or "" when it has none.
				 if( videoNode.sdiOnServer.compareToIgnoreCase("Livemixing") == 0)
					 siteName = "Livemixing";
				 else
				 {
					 siteName = AndroidUtil.getWebSiteDisplayName(videoNode.sdiOnServer);
					 if( siteName == null )
						 siteName = "";
				 }
				 SNSManager.getInstance().requestThumbnail(videoNode.title, videoNode.pageUri, videoNode.webUri, videoNode.thumbUri,
						 siteName, videoNode.category, String.valueOf(videoNode.duration/1000), videoNode.sourceType, 10, videoNode.id);
			 }
		 } 
		 else
		 {
			 if(  videoNode.videoSource==null ){
				 // 根据pageuri 去获取videosource
				 Alog.debug(TAG,"(check download) start1: pageUrl="+videoNode.pageUri);
				 SNSManager.getInstance().requestVideoSource(videoNode.pageUri,videoNode.sdiOnServer,videoNode.sourceType,1);
				 ArrayList<IDownloader> listDownloads=pendingDownloads.get(videoNode.pageUri);
				 if(listDownloads==null){
						 listDownloads=new ArrayList<IDownloader> ();
				}
				 if(listDownloads!=null)
				 listDownloads.add(this);
				pendingDownloads.put(videoNode.pageUri,listDownloads);
				Alog.warn(TAG, "mVideoNode.miId :"+videoNode.id);
				 status=STATUS.PREPAREVIDEOSOURCE;
			 }else
			 {
				 Alog.debug(TAG,"(check download) start2: pageUrl="+videoNode.videoSource);
				 startDownload();
				 status=STATUS.DOWNLOADLING;
			 }
		 }
         notifyTaskResult(ITaskCallback.TASKRESULT.START,0,0);
		 return 0;
	}


	@Override
	public int stop()
	{
		// The download row is deleted only if downloadUri was set; the thumbnail and the
		// downloaded file are removed from disk either way, and CANCEL is always reported.
		if(downloadUri!=null){
			Alog.warn(TAG,"stop "+downloadUri);
			Inst.getInstance().config.context.getContentResolver().delete(downloadUri, null, null);
		}

		if (videoNode.thumbPath != null)
		{
			File file = new File(videoNode.thumbPath);
			if (file.exists())
				file.delete();
		}
		if (videoNode.filePath != null)
		{
			File file = new File(videoNode.filePath);
			if (file.exists())
				file.delete();
		}
        notifyTaskResult(ITaskCallback.TASKRESULT.CANCEL,0,0);
		return 0;
	}
	@Override
	public void checkDownload(String strPageUri, int errCode, VideoInfo pageInfo)
	{
		Alog.debug(TAG,"(check download) strPageUri="+strPageUri);
		Alog.debug(TAG,"(check download) saved strPageUri="+videoNode.pageUri);
		Alog.debug(TAG,"(check download) errCode="+errCode);
		if(errCode==0)
			Alog.debug(TAG,"(check download) PlayPage="+pageInfo.playPage);
		// A result for any other page URI is only logged.
		if(strPageUri.compareTo(videoNode.pageUri)==0){
			if(errCode==0){
				// A successful result starts the download only while waiting for a source, so a
				// repeat callback after the download began does nothing.
				if(status==STATUS.PREPAREVIDEOSOURCE){
					Alog.debug(TAG,"(check download) 111111111");
					 videoNode.videoSource=pageInfo.playPage;
					 videoNode.multiDuration = pageInfo.multiDuration;
					 AndroidUtil.getVideoSavePath(videoNode.id);
					pendingDownloads.remove(""+videoNode.id);
					startDownload();
					status=STATUS.DOWNLOADLING;
				}
			}else{
				Alog.warn(TAG,"fail to get videosource");
				ContentValues values = new ContentValues();
				// Status 500 lies in the 400-599 range that DownloadsImp.isFinished counts as
				// ended, so the row reads as finished with an error.
				values.put("status", 500);
				Inst.getInstance().config.context.getContentResolver().update(AndroidDatabaseHelper.CONTENT_URI,values,"_id = "+videoNode.id,null);
				notifyTaskResult(ITaskCallback.TASKRESULT.FAIL,0,0);
			}
		}else{
			Alog.warn(TAG,"not compare");
		}
	}

}
