/*
 * Downloads an APK from a URL on the shared task pool, shows a progress notification, then offers
 * the file for installation. startDownload is the entry point: it refuses a URL already in
 * progress, gives each download its own notification id, and frees the URL when the task reports
 * success or failure. The background loop streams the response into a timestamp-named file and
 * updates the progress field. Progress updates and completion run on the main thread and hand
 * notification changes to the handler. Only a download that reaches exactly 100 percent counts as
 * success; success changes the file's mode and launches the package installer.
 */
package com.letv.sdk.kaixun.video.play.async;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.letv.sdk.kaixun.video.R;
import com.letv.sdk.kaixun.video.play.utils.TextUtil;
import com.letv.sdk.kaixun.video.play.utils.UIs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;

public class ApkDownloadAsyncTask extends LetvAsyncTask<Integer, Void> {

	private Activity activity;
	private String appName;
	private String saveDir;
	private String fileName;
	private String url;
	private CallBack callBack;
	private int notificationId;
	private Notification notification;

	/**
	 * Shared by all downloads and fetched once, from the first activity that creates a task.
	 */
	private static NotificationManager notificationManager;
	/**
	 * Next notification id to hand out. startDownload increments it after each start, so downloads
	 * running at once get separate notifications.
	 */
	public static int nextNotificationId = 112233;
	/**
	 * URLs currently downloading. startDownload checks and adds entries while synchronized on the
	 * set, and the task callbacks remove them.
	 */
	private static HashSet<String> runningUrls = new HashSet<String>();

	/**
	 * 进度
	 */
	public int progress;
	/**
	 * Progress value last pushed to the notification. Updates are skipped until progress has moved
	 * more than two points past it.
	 */
	private int lastProgress;

	/**
	 * Starting value of the byte total in download(). The percentage is computed from it plus the
	 * bytes read.
	 */
	public int startOffset = 0;

	/**
	 * 是否运行下载
	 */
	private boolean running = true;

	public static interface CallBack {
		void onSuccess();

		void onFailure();
	}

	/**
	 * Bound to the looper of the thread that constructs the task. Message 0 refreshes the progress
	 * bar and text; message 1 turns the notification into an install prompt and opens the
	 * installer.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				notification.contentView.setProgressBar(R.id.progress_value, 100, progress, false);
				notification.contentView.setTextViewText(R.id.progress_text, new StringBuilder().append(progress).append("%").toString());
				notificationManager.notify(notificationId, notification);
				break;
			case 1:
				Log.i("ApkDownload", "<<------------start app --------------------->>>");
				// The progress notification is cancelled before the finished one is posted under
				// the same id, so the finished one arrives as a new notification with its
				// completion ticker.
				notificationManager.cancel(notificationId);

				// 下载完成之后 把提示栏弹出来 意在直接去安装
				notification.icon = R.drawable.notification01;
				notification.tickerText = activity.getString(R.string.update_finish);
				notification.contentView.setProgressBar(R.id.progress_value, 100, 100, false);
				notification.contentView.setViewVisibility(R.id.app_name, View.GONE);
				notification.contentView.setTextViewText(R.id.progress_text, new StringBuilder().append(appName).append(" ").append(activity.getString(R.string.update_finish_install)).toString());
				notification.contentView.setViewVisibility(R.id.progress_value, View.GONE);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Points at the same saveDir/fileName path the download wrote, typed as a package
				// archive so the system's installer handles it.
				intent.setDataAndType(Uri.fromFile(new File(new StringBuilder().append(saveDir).append("/").append(fileName).toString())), "application/vnd.android.package-archive");

				PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE);
				notification.contentIntent = pendingIntent;
				notificationManager.notify(notificationId, notification);

				activity.startActivity(intent);
				break;
			}
		};
	};

	public ApkDownloadAsyncTask(Activity activity, String url, String appName, int notificationId, final CallBack callBack) {
		this.url = url;
		// 未给出名称时使用默认的软件名称
		this.appName = TextUtils.isEmpty(appName) ? "未知软件" : appName;
		this.callBack = callBack;
		this.activity = activity;
		this.notificationId = notificationId;
		// A millisecond timestamp gives each download its own file name, independent of the URL.
		fileName = new StringBuilder().append(System.currentTimeMillis()).append(".apk").toString();
		if (notificationManager == null) {
			notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		notification = new Notification();

	}

	@Override
	protected Void doInBackground() {
		return download();
	}

	protected Void download() {
		// Chooses external storage when it is mounted and an app directory otherwise. saveDir is
		// only assigned here, so code that builds the file path depends on this step having run.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 没有sd卡或已损坏 存放到应用的包名下
			saveDir = activity.getDir("updata", Context.MODE_WORLD_READABLE).getPath();
		} else {
			// 有sd卡
			// 存放到sd卡指定的位置
			saveDir = Environment.getExternalStorageDirectory().getPath();
		}

		HttpURLConnection conn = null;
		InputStream inputStream = null;
		FileOutputStream fos = null;
		try {
			System.out.println("360 url=" + url);
			URL urlObject = new URL(url);
			conn = (HttpURLConnection) urlObject.openConnection();
			conn.setAllowUserInteraction(true);

			int contentSize = conn.getContentLength();
			inputStream = conn.getInputStream();
			File file = new File(new StringBuilder().append(saveDir).append("/").append(fileName).toString());
			// Removes any file already at this path before the stream is opened.
			if (file.exists() && file.isFile()) {
				file.delete();
			}

			fos = new FileOutputStream(file);

			byte[] buffer = new byte[1024 * 1024];// 1M的缓存
			int progress = startOffset;

			while (running) {
				// Publishes the percentage from the previous chunk before each read;
				// updateProgressNotification then drops small changes.
				publishProgress(this.progress);

				int n = inputStream.read(buffer);
				if (n == -1) {
					// Without a content length no percentage can be computed, so end of stream is
					// taken as complete. With a known length, a stream that ends early leaves
					// progress below 100, and the download counts as failed.
					if (contentSize < 0) this.progress = 100;
					publishProgress(this.progress);
					break;
				}

				fos.write(buffer, 0, n);
				progress += n;

				// Example: with contentSize 2,000,000 and 500,000 bytes counted, progress becomes
				// 25.
				this.progress = (int) (progress * 100.0f / contentSize);

				// Stops as soon as the byte total equals the announced length, without waiting for
				// end of stream.
				if (progress == contentSize) {
					this.progress = 100;
					publishProgress(this.progress);
					break;
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each stream is closed in its own try, so a failure closing one still closes the
			// other and disconnects.
			try {
				if (inputStream != null) inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fos != null) fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) conn.disconnect();
		}
		return null;

	}

	@Override
	protected void onPostExecute(Void result) {
		onDownloadComplete(result);

	}

	protected void onDownloadComplete(Void result) {
		super.onPostExecute(result);
		// Only an exact 100 is success. An exception mid-download leaves a lower value and calls
		// onFailure, which frees the URL so the same download can be started again.
		if (progress == 100) {
			if (callBack != null) {
				callBack.onSuccess();
			}
			Log.i("ApkDownload", "<<-------------apk download success--------->>>");
			// Sets the file to mode 644 through a chmod process that is started but not waited on.
			String[] command = {"chmod", "644", new StringBuilder().append(saveDir).append("/").append(fileName).toString()};

			ProcessBuilder builder = new ProcessBuilder(command);
			try {
				builder.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The completion notification and the installer launch go through the handler, on its
			// looper's thread.
			handler.sendEmptyMessage(1);
		} else {
			if (callBack != null) {
				callBack.onFailure();
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		System.out.println("360 onPreExecute=");
		Intent intent = new Intent();
		PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE);

		// The notification is built and shown before the task is queued, because execute calls
		// onPreExecute first.
		notification.icon = R.anim.notification_download;
		notification.tickerText = TextUtil.getString(R.string.update_asynctask_downloading);
		// Auto-cancel removes the notification when the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		RemoteViews updatePageView = new RemoteViews(activity.getPackageName(), R.layout.notification_updata_layout);
		updatePageView.setTextViewText(R.id.app_name, new StringBuilder().append("【示例软件推荐】").append("下载 ").append(appName).toString());
		updatePageView.setTextViewText(R.id.progress_text, "0%");
		updatePageView.setProgressBar(R.id.progress_value, 100, 0, false);
		notification.contentView = updatePageView;
		notification.contentIntent = pendingIntent;
		notificationManager.notify(notificationId, notification);

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		updateProgressNotification(values);
	}

	protected void updateProgressNotification(Integer... values) {
		System.out.println("360 notification=" + notification);
		// Throttles notification redraws to rises of more than two points since the last one; for
		// example, going from 10 to 13 triggers a redraw but 10 to 12 does not.
		if (notification != null && progress > lastProgress + 2) {
			lastProgress = progress;
			handler.sendEmptyMessage(0);
		}
		super.onProgressUpdate(values);
	}

	public static void startDownload(Activity activity, final String url, String appName) {
		// An empty URL or a null activity is ignored silently, with no toast.
		if (url == null || url.length() <= 0)
			return;
		if (activity == null)
			return;

		// Checking and adding under the lock stops two calls with the same URL from both starting
		// a download.
		synchronized (runningUrls) {
			if (!runningUrls.contains(url)) {
				runningUrls.add(url);
				(new ApkDownloadAsyncTask(activity, url, appName, nextNotificationId, new CallBack() {
					@Override
					public void onSuccess() {
						runningUrls.remove(url);
					}

					@Override
					public void onFailure() {
						runningUrls.remove(url);
					}
				})).execute();
				nextNotificationId++;
				UIs.showShortToast(R.string.recommend_apk_download_info);
			} else {
				UIs.showShortToast(R.string.recommend_apk_downloading_info);
			}
		}
	}

}
