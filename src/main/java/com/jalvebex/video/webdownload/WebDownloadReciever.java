/*
 * Handles the broadcast sent by the cancel button on a progress notification. It writes status 125
 * for the URL into shared preferences, where the service loop and the download thread read it,
 * then removes the notification.
 */
package com.jalvebex.video.webdownload;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.utils.KasLog;

public class WebDownloadReciever extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if (intent.getAction().equals("com.jalvebex.video.intent.action.cancelthread"))
		{
			KasLog.info("WebDownloadReciever", "cancel thread");
			Bundle bundle = intent.getExtras();
			if (bundle != null)
			{
				String url = bundle.getString("webDownload.url");
				// getInt yields 0 when the key is absent, so only an explicit -1 skips cancelling
				// the notification.
				int id = bundle.getInt("webDownload.id");
				KasLog.debug("WebDownloadReciever", "onReceive url = " + url.hashCode());
				SharedPreference_Manager.getInstance().setDownloadStatus(url, 125);
				if (-1 != id)
				{
					// 取消通知栏
					NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					manager.cancel(id);
				}
			}
		}
	}
}
