/*
 * Manages the status-bar notifications for web downloads through a lazily created singleton tied
 * to the application context. Progress notifications are cached per download id and rebuilt on
 * each call, with a cancel button that broadcasts the URL and id to WebDownloadReciever. After
 * release all static state is cleared, so calls on an old reference return early and the next
 * getInstance builds a fresh object.
 */
package com.jalvebex.video.webdownload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.interfaces.IWebViewDownloadListener;
import com.jalvebex.video.utils.KasLog;

import java.util.HashMap;
import java.util.Iterator;

public class WebViewDownloadNotify implements IWebViewDownloadListener
{
	private static NotificationManager notificationManager = null;
	private static Context				context				= null;
	private static WebViewDownloadNotify instance = null;
	private HashMap<Integer,Notification> notifications = new HashMap<Integer,Notification>();
	
	public static WebViewDownloadNotify getInstance()
	{
		if(null == instance)
		{
			instance = new WebViewDownloadNotify();
			context = KasConfigManager.application;
			notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return instance;
	}
	public void release()
	{
		// Cancels every notification still tracked in the map before dropping the manager, the
		// context and the singleton.
		context = null;
		if(null != notificationManager)
		{
			if(notifications != null)
			{
				Iterator<Integer> it = notifications.keySet().iterator();
				 while (it.hasNext()) 
				 {
					 Integer id = it.next();
					 notificationManager.cancel(id);
				 }
			}
			notificationManager =null;
		}
		instance = null;
		notifications.clear();
		notifications = null;
	}
	@Override	
	public void showProgress(int progress,WebDownloadInfo info)
	{
		if (null == notificationManager || null == context)
		{
			return;
		}
		// A 100% or negative value removes and cancels the notification instead of drawing a bar.
		if (100 == progress || progress <0)
		{
			notifications.remove(Integer.valueOf(info.id));
			notificationManager.cancel(info.id);
			return;
		}
		Notification notification = null;
		boolean isNew = false;
		if(null != notifications)
		{
			notification = notifications.get(info.id);
		}
		
		if(null == notification)
		{
			isNew =true;
			notification = new Notification();
		}
		
		notification.icon = android.R.drawable.stat_sys_download;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		
		RemoteViews views = new RemoteViews("com.jalvebex.video",R.layout.status_bar_ongoing_event_progress_bar);
		views.setTextViewText(R.id.title, info.title);
		
		views.setImageViewResource(R.id.appIcon, R.drawable.notification_download_icon);
		
		// 取消任务
		views.setViewVisibility(R.id.iv_cancel,View.VISIBLE);
		Intent cancelIntent = new Intent(context,WebDownloadReciever.class);
		cancelIntent.setAction("com.jalvebex.video.intent.action.cancelthread");
		Bundle bundle = new Bundle();
		bundle.putString("webDownload.url", info.url);
		bundle.putInt("webDownload.id", info.id);
		cancelIntent.putExtras(bundle);
		// Using info.id as the request code gives each download its own PendingIntent, and
		// FLAG_UPDATE_CURRENT refreshes the extras on an existing one.
		views.setOnClickPendingIntent(R.id.iv_cancel,
				PendingIntent.getBroadcast(context, info.id, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		views.setProgressBar(R.id.progress_bar, 100, progress, false);
		views.setTextViewText(R.id.progress_text, progress+"%");
		// Below API 11, the cancel button made visible above is hidden again.
		if(Build.VERSION.SDK_INT >= 11)
		{
			views.setViewVisibility(R.id.iv_cancel,View.VISIBLE);
		}
		else
		{
			views.setViewVisibility(R.id.iv_cancel,View.GONE);
		}
		notification.contentView = views;
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
		notification.contentIntent = pendingIntent;
		// Only new notifications are stored, because a cached one was changed in place.
		if(isNew)
		{
			notifications.put(info.id, notification);
		}
		notificationManager.notify(info.id, notification);
	}
	
	/**
	 * Leaves the cached Notification in the map, so a later showProgress for the same id reuses
	 * it.
	 */
	@Override
	public void cancelNotification(WebDownloadInfo info) 
	{
		if(null != notificationManager)
		{
			notificationManager.cancel(info.id);
		}
	}
	
	@Override
	public void showFailed(WebDownloadInfo info) 
	{
		if(null == context || null == notificationManager)
		{
			return;
		}
		Notification notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download_done;
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
		// Reusing the download's id makes the failure notice replace its progress notification.
		// The cache entry is dropped so a later progress call builds a new notification.
		notification.setLatestEventInfo(context, info.title, context.getString(R.string.notification_download_failed), pendingIntent);
		notificationManager.notify(info.id, notification);
		notifications.remove(Integer.valueOf(info.id));
		KasLog.info("WebViewDownloadNotify", "download failed");
	}
	
	@Override
	public void cancelNotificationById(int id) 
	{
		if(null != notificationManager)
		{
			notificationManager.cancel(id);
		}
	}
}
