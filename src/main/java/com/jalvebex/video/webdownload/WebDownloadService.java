/*
 * Runs APK downloads in the background: onStartCommand stores one pending URL and starts a single
 * polling thread, which queues that URL, starts download threads and prunes ended entries every
 * two seconds. Each entry is held in both infoList and infoByUrl, and its status is mirrored into
 * shared preferences keyed by URL so the receiver and the download threads can change it. Files
 * are named by url.hashCode() under KasGlobalDef.thumbCacheDir, with .tmp while downloading and
 * .apk when done. The service stops itself when no URL is pending and either no entry is at 122 or
 * 123 or the network is down.
 */
package com.jalvebex.video.webdownload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.download.DownloadUtils;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.utils.KasLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * webDownload Service.
 */

public class WebDownloadService extends Service
{
	private HashMap<String, WebDownloadInfo>	infoByUrl			= new HashMap<String, WebDownloadInfo>();
	private ArrayList<WebDownloadInfo>			infoList			= new ArrayList<WebDownloadInfo>();			// info列表
	private UpdateThread 						updateThread		= null;
	private Context 							context				= null;
	/**
	 * Holds only one URL, so a second start before the loop takes it replaces the first.
	 */
	private String 								pendingUrl			= null;
	private boolean								showNotification	= true;


	@Override
	public IBinder onBind(Intent intent)
	{
		throw new UnsupportedOperationException("Cannot bind to webDownload Manager Service");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		context = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		super.onStartCommand(intent, flags, startId);
		if (intent != null && intent.getExtras() != null)
		{
			// The action that MarketDownloadMgr sets when its flag is true turns notifications
			// off, and any other start turns them back on.
			if(intent.getAction() != null && intent.getAction().equals("com.jalvebex.video.notification"))
			{
				showNotification =false;
			}else
			{
				showNotification =true;
			}
			Bundle bundle = intent.getExtras();
			if(bundle != null)
			{
				synchronized (this)
				{
					pendingUrl = bundle.getString("webDownload.url");
				}
			}
		}
		KasLog.debug("WebDownloadService", "onStart url = " + pendingUrl);
		startUpdateThread();
		return START_STICKY;
	}

	private class UpdateThread extends Thread
	{
		public UpdateThread()
		{
			super("WebDownload Service");
		}

		@Override
		public void run()
		{
			KasLog.debug("WebDownloadService", "WebDownload Service Run...");
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			while (true)
			{
				// 若传入的有pendingUrl， 判断队列中是否有正在下载的相同URL，无则加入下载列表
				String url;
				// Taking and clearing the URL under the service monitor pairs with the write in
				// onStartCommand, so each stored URL is handled once.
				synchronized (WebDownloadService.this)
				{
					url = pendingUrl;
					pendingUrl = null;
				}
				if (url != null)
				{
					KasLog.debug("WebDownloadService", "add download url = " + url);
					boolean needDownload = true;
					if(infoByUrl != null)
					{
						WebDownloadInfo info = infoByUrl.get(url);
						if (info != null)
						{
							info.setShowNotification(showNotification);
							KasLog.error("WebDownloadService", "file is downloading!");
							needDownload = false;
						}
					}
	
					// A finished .apk for the URL is installed directly instead of being
					// downloaded again, and this check runs even when the URL is already queued.
					File file = new File(KasGlobalDef.thumbCacheDir + url.hashCode() + ".apk");
					if (file != null && file.exists())
					{
						KasLog.info("WebDownloadService", "The url has been downloaded!");
						WebDownloadUtil.installApk(file, context);
						needDownload = false;
					}else
					{
						KasLog.info("WebDownloadService", "need to download");
					}
					if (needDownload)
					{
						addDownload(url);
					}
				}
	
				// 检查网络
				boolean keepService = false;
				boolean netWorkOK = DownloadUtils.isNetworkAvailable(WebDownloadService.this);
				// 检查队列，找出正在下载中的file
				for (int i = 0; i < infoList.size(); i++)
				{
					WebDownloadInfo info = null;
					if (infoList.get(i) != null)
					{
						info = infoList.get(i);
						loadStatus(info);
					}
					if (info != null)
					{
						// 122 is set by addDownload and 123 by startDownloads, so either one keeps
						// the loop alive.
						if (info.status == 122 || info.status == 123)
						{
							keepService = true;
						}
						// 130 and 120 are set by the download thread and 125 by the cancel
						// receiver. The entry is dropped and i is decremented so the element that
						// shifts into slot i is not skipped.
						if (info.status == 130 || info.status == 125 || info.status == 120)
						{
							removeDownload(i);
							KasLog.debug("WebDownloadService", "deleteDownload id = " + info.id);
							i--;
						}
					}
				}
				KasLog.info("WebDownloadService", "keepService = " + keepService);
				if(!netWorkOK)
				{
					keepService = false;
				}
	
				// 当前有正在进行下载行为，执行下载操作。
				if (keepService)
				{
					synchronized (KasGlobalDef.lock)
					{
						startDownloads();
					}
				}
				try
				{
					Thread.sleep(2000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				synchronized (WebDownloadService.this)
				{
					// This check runs under the same monitor that onStartCommand writes under, so
					// a URL that arrives during the sleep keeps the loop running.
					if (!keepService && pendingUrl == null)
					{
						release();
						WebViewDownloadNotify.getInstance().release();
						KasLog.error("WebDownloadService", "Download Service stop");
						stopSelf();
						return;
					}
				}
			}
		}
	}
	
	// startUpdateThread
	private void startUpdateThread() 
	{
		synchronized (this)
		{
			if (updateThread == null)
			{
				updateThread = new UpdateThread();
				updateThread.start();
			}
		}
	}
	
	// add Download. add info to infoList
	private void addDownload(String url)
	{
		// Blank or null URLs are ignored. Leftover .tmp and .apk files for the same hash are
		// deleted first, so the download begins with no existing file.
		if (url != null && url.trim().length() > 0)
		{
			File tempFile = new File(KasGlobalDef.thumbCacheDir + url.hashCode() + ".tmp");
			if (tempFile != null && tempFile.exists())
			{
				tempFile.delete();
			}

			File file = new File(KasGlobalDef.thumbCacheDir + url.hashCode() + ".apk");
			if (file != null && file.exists())
			{
				KasLog.error("WebDownloadService", "file path" + file.getPath());
				file.delete();
			}
			String title = getFileName(url);
			if (title == null || title.equalsIgnoreCase(""))
			{
				title = "default title";
			}
			// The id equals the hash used in the file name, so a URL's notification id and file
			// names match.
			int id = url.hashCode();
			WebDownloadInfo info = new WebDownloadInfo(id, url, title, file, 122);
			info.setShowNotification(showNotification);
			setStatus(info, 122);
			if(null != infoList)
			{
				infoList.add(info);
			}
			if(null != infoByUrl)
			{
				infoByUrl.put(url, info);
			}
		}
	}

	// 从Url截取文件名
	private String getFileName(String url)
	{
		int index = url.lastIndexOf("/");
		if (index < url.length() - 1 && index != -1)
		{
			return url.substring(index + 1);
		}
		return "";
	}

	@Override
	public void onDestroy()
	{
		KasLog.debug("WebDownloadService", "onDestroy service");
		super.onDestroy();
	}

	// 清列表，回收资源
	private void release()
	{
		infoByUrl.clear();
		infoByUrl = null;
		infoList.clear();
		infoList = null;
		updateThread = null;
	}

	// 启动download，开启downloadThread
	private void startDownloads()
	{

		for (int i = 0; i < infoList.size(); i++)
		{
			WebDownloadInfo info = infoList.get(i);
			// Only entries at 122 get a thread. Moving them to 123 before the start keeps the next
			// pass from starting a second thread for the same entry.
			if (info.status == 122)
			{
				WebDownloadThread thread = new WebDownloadThread(this, info);
				KasLog.debug("WebDownloadService", "download, thread check, thread:" + thread.toString() + " start, info.id=" + info.id);
				setStatus(info,123);
				thread.start();
			}
		}
	}
	
	// 更新状态
	private void setStatus(WebDownloadInfo info, int status)
	{
		if(null != info)
		{
			info.status = status;
			// Persisting by URL lets loadStatus and the receiver, which knows only the URL, read
			// or override the status.
			SharedPreference_Manager.getInstance().setDownloadStatus(info.url, status);
		}
	}
	
	// 从preference中获取状态值， 若在检查列表时状态不匹配，更新状态。
	private void loadStatus(WebDownloadInfo info)
	{
		if(null != info)
		{
			int status = SharedPreference_Manager.getInstance().getDownloadStatus(info.url);
			if(0 != status)
			{
				info.status = status;
			}
		}
	}

	private void removeDownload(int index)
	{
		WebDownloadInfo info = infoList.get(index);
		// Only entries at 125 or 120 lose their file. An entry at 130 keeps its .apk, which the
		// loop installs on a later request for that URL.
		if(125 == info.status || 120 == info.status)
		{
			info.file.delete();
		}
		WebViewDownloadNotify.getInstance().cancelNotificationById(info.id);
		infoList.remove(index);
		infoByUrl.remove(info.url);
	}

}
