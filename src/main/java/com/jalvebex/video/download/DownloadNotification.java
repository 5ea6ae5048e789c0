package com.jalvebex.video.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;

import com.jalvebex.video.R;
import com.jalvebex.video.database.SQLite_Download;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.utils.KasUtil;

/**
 * The status bar entries of DownloadService: one ongoing entry with progress per running row of
 * the signed-in account, keyed by the row id, and a done or failed entry when a row finishes.
 * Tapping either opens the download list.
 */
public class DownloadNotification
{
	private static final String CHANNEL = "downloads";

	public NotificationManager notificationManager;
	private final Context context;

	public DownloadNotification(Context context)
	{
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26)
		{
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL,
					context.getString(R.string.str_downloading), NotificationManager.IMPORTANCE_LOW));
		}
	}

	private Notification.Builder builder(int icon, String title)
	{
		Notification.Builder b = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, CHANNEL)
				: new Notification.Builder(context);
		Intent intent = new Intent().setClassName(context, "com.jalvebex.video.ui.Activity_InBox");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		b.setSmallIcon(icon).setContentTitle(title)
				.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
		return b;
	}

	/** Shows the rows with status 190 to 193 (pending, running, waiting) with their progress. */
	public void updateNotification()
	{
		String account = SharedPreference_Manager.getInstance().getAccount();
		if (account == null)
		{
			return;
		}
		Cursor c = context.getContentResolver().query(SQLite_Download.CONTENT_URI,
				new String[] { "_id", "hint", "status", "current_seg", "total_seg", "current_bytes", "total_bytes" },
				"account = ? AND status >= 190 AND status <= 193", new String[] { account }, "_id");
		if (c == null)
		{
			return;
		}
		while (c.moveToNext())
		{
			int id = c.getInt(0);
			int progress = KasUtil.getProgress(c.getInt(3), c.getInt(4), c.getInt(5), c.getInt(6));
			Notification.Builder b = builder(android.R.drawable.stat_sys_download, c.getString(1));
			b.setOngoing(true).setProgress(100, progress, false).setContentText(progress + "%");
			notificationManager.notify(id, b.build());
		}
		c.close();
	}

	/** Replaces the row's entry with a done entry (status 200) or a failed one. */
	public void showFinishedNotification(int id)
	{
		Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(SQLite_Download.CONTENT_URI, id),
				new String[] { "hint", "status" }, null, null, null);
		if (c == null)
		{
			return;
		}
		if (c.moveToFirst())
		{
			boolean ok = DownloadUtils.isStatusOk(c.getInt(1));
			Notification.Builder b = builder(android.R.drawable.stat_sys_download_done, c.getString(0));
			b.setAutoCancel(true).setContentText(
					context.getString(ok ? R.string.str_downloaded : R.string.str_download_failed));
			notificationManager.notify(id, b.build());
		}
		c.close();
	}
}
