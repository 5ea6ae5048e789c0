/*
 * Base for download tasks, with a factory that picks the concrete downloader from a type string.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.interfaces.IDownloader;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.interfaces.MTask;

/** 下载任务接口
 */
public abstract class Downloader extends MTask implements IDownloader
{

	protected Downloader()
	{
        
	}
	public static Downloader createDownloader(String type){
		Downloader downloader=null;
		// Only "Android" matches; any other type gives null.
		if(type.compareTo("Android")==0){
			downloader = new DownloaderAndroidWrapper();
			downloader.taskType = ITask.TASK_TYPE.DOWNLOAD;
		}
		return downloader;
	}
}
