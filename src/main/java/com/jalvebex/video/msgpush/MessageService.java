/*
 * Runs a sticky background service that posts two kinds of status-bar notifications. A poll thread
 * is started or stopped on each start command, according to a stored preference. It wakes every
 * five minutes, and once over an hour has built up it requests one message from the server, parses
 * the XML reply into an ItemInfo and shows it. Separately, a broadcast or start command loads
 * scheduled match reminders from the database. It shows those within five minutes of their start,
 * deletes those shown or stale, and keeps a one-minute watch thread alive while later reminders
 * remain.
 */
package com.jalvebex.video.msgpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.widget.ImageView;
import android.widget.RemoteViews;

import org.apache.commons.io.output.ByteArrayOutputStream;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.database.DBManager_Match;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.datastruct.WatchingNotify;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.MD5Digest;
import com.jalvebex.video.utils.AsyncImageLoader;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MessageService extends Service {

	/**
	 * Sleep time counted since the last completed fetch; static, so it outlives a service instance
	 * within the same process, and it is reset only when fetchMessage returns without throwing.
	 */
	private static int pollElapsedMillis = 0;
	/**
	 * Milliseconds slept by the watch thread since its last scan, compared against 300000 so a
	 * scan follows five one-minute sleeps.
	 */
	private static int watchingElapsedMillis = 0;

	private NotificationManager notificationManager = null;

	private pollThread pollThread = null;

	/**
	 * userId is the id last sent to the server and itemId the id of the last item received; itemId
	 * is sent back on the next fetch and cleared when the user id changes.
	 */
	private String userId = null;
	private String itemId = null;

	private AsyncImageLoader imageLoader = null;
	private String serverUrl = null;

	/**
	 * Reused across polled messages, so each new one replaces the previous notification under tag
	 * "kasmsgnotify" and id 0.
	 */
	private Notification notification = null;

	/**
	 * Bumped after each PendingIntent so item intents get distinct request codes; the launcher
	 * fallback always uses code 3 instead.
	 */
	private int requestCode = 30;

	/**
	 * Reloaded from the database on each checkWatchingNotifies call and replaced wholesale.
	 */
	private ArrayList<WatchingNotify> watchingNotifies = null;

	private MsgServiceReciever msgReceiver = null;
	
	private watchingNotifyThread watchingThread = null;

	/**
	 * serverUrl is computed once here, so a later change to the server file needs a new service
	 * instance; the receiver registered here is the only path by which a broadcast starts the
	 * watch thread.
	 */
	public void onCreate() {
		super.onCreate();

		KasLog.info("MessageService", "MessageService create <-----");

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		imageLoader = new AsyncImageLoader();
		serverUrl = buildServerUrl();

		msgReceiver = new MsgServiceReciever();
		IntentFilter inFilter = new IntentFilter("com.jalvebex.video.watchingnotify");
		registerReceiver(msgReceiver, inFilter);

		KasLog.info("MessageService", "MessageService create ----->");
	}

	/**
	 * Threads are stopped before the loader and receiver are released; a thread only leaves its
	 * loop after seeing running turn false.
	 */
	public void onDestroy() {
		super.onDestroy();

		stopPolling();
		stopWatchingNotify();

		if (imageLoader != null) {
			imageLoader.release();
			imageLoader = null;
		}
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
			msgReceiver = null;
		}

		notification = null;
		notificationManager = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Reached on every startService call, including the boot receiver's, so the pull preference is
	 * re-read each time and reminders are re-checked on the main thread; START_STICKY asks the
	 * system to recreate the service if it is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		KasLog.debug("MessageService", "onStartCommand");
		boolean needPull = SharedPreference_Manager.getInstance().isPullMessage();
		if (needPull) {
			startPolling();
		} else {
			stopPolling();
		}
		checkWatchingNotifies();
		return Service.START_STICKY;
	}

	/**
	 * A new pollThread starts with running false and is started once; stopPolling drops the
	 * reference, so a later call builds a fresh thread instead of restarting a finished one.
	 */
	private void startPolling() {
		KasLog.debug("MessageService", "startPullMsg");
		if (pollThread == null) {
			pollThread = new pollThread();
		}
		if (!pollThread.running) {
			pollThread.running = true;
			pollThread.start();
		}
	}

	private void stopPolling() {
		KasLog.debug("MessageService", "stopPullMsg");
		// The interrupt cuts the five-minute sleep short; the InterruptedException is caught
		// inside the loop, which then exits on the false flag.
		if (pollThread != null && pollThread.running) {
			pollThread.running = false;
			pollThread.interrupt();
			pollThread = null;
		}
	}
	/**
	 * Same start-once pattern as startPolling, for the reminder thread.
	 */
	private void startWatchingNotify() {
		KasLog.debug("MessageService", "startWatchingNotify");
		if (watchingThread == null) {
			watchingThread = new watchingNotifyThread();
		}
		if (!watchingThread.running) {
			watchingThread.running = true;
			watchingThread.start();
		}
	}
	
	private void stopWatchingNotify() {
		KasLog.debug("MessageService", "stopWatchingNotify");
		if (watchingThread != null && watchingThread.running) {
			watchingThread.running = false;
			watchingThread.interrupt();
			watchingThread = null;
		}
	}

	// Polling is always allowed
	private boolean canPoll() {
		return true;
	}

	/**
	 * Polling loop; it shares userId, itemId and pollElapsedMillis with the rest of the service.
	 */
	private class pollThread extends Thread {
		public boolean running = false;

		@Override
		public void run() {
			while (running) {
				try {
					KasLog.debug("MessageService", "pollThread running!!!!!");
					// Each pass sleeps first. Trace from 0: the check sees 0, 300000, … 3600000 on
					// wakes one to thirteen and skips; on wake fourteen it sees 3900000 and
					// fetches, about 70 minutes after start.
					Thread.sleep(300000L);

					if (pollElapsedMillis <= 3600000) {
						pollElapsedMillis += 300000;	
						continue;
					}

					if (canPoll()) {
						String id = SharedPreference_Manager.getInstance().getUid4PullMsg();
						// An empty stored id clears itemId only if a user was set before; a
						// different non-empty id also clears it so the server starts over for that
						// user; the same id keeps itemId.
						if (id == null || id.length() == 0) {
							if (userId != null) {
								itemId = null;
							}
							userId = id;
						} else {
							if (userId != null) {
								if (!id.equals(userId)) {
									userId = id;
									itemId = null;
								}
							} else {
								userId = id;
							}
						}

						ItemInfo item = null;
						try {
							// On failure pollElapsedMillis stays above the threshold, so the next
							// five-minute wake retries at once.
							item = fetchMessage(userId, itemId);
						} catch (Exception e) {
							continue;
						}


						// Reset after any successful reply, even one without an item, so the next
						// fetch waits a full cycle again.
						pollElapsedMillis = 0;
						if (item == null) {
							continue;
						}
						showItemNotification(item);
					}
				} catch (InterruptedException e) {
					// stopPolling's interrupt lands here; the loop then re-checks running.
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Reminder loop, running only while checkWatchingNotifies finds reminders more than five
	 * minutes ahead.
	 */
	private class watchingNotifyThread extends Thread {
		public boolean running = false;

		@Override
		public void run() {
			while (running) {
				try {
					KasLog.debug("MessageService", "watchingNotifyThread running!!!!!");
					
					//如果已经达到5分钟则立即执行一次(到达-5~5分钟的比赛都要扫描处理)
					if (watchingElapsedMillis < 300000) {	
						// Trace from 0: five one-minute sleeps raise the counter to 300000, and
						// the sixth pass scans.
						Thread.sleep(1000 * 60); 
						watchingElapsedMillis += 1000 * 60;	
						continue;
					}
					// This call may stop this very thread when no later reminders remain; the
					// counter is still reset and the loop then ends.
					checkWatchingNotifies();
					watchingElapsedMillis= 0;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds or updates the shared message notification. item.type "1" with item id and type opens
	 * VideoBox on a page; "9" with a link opens a browser; every other case opens the launcher
	 * screen. synchronized on the service, like the reminder methods, so requestCode updates from
	 * the poll and main threads do not interleave.
	 */
	private synchronized void showItemNotification(final ItemInfo item) {
		final String thumbUrl = item.itemThumbnail;
		final String thumbCacheKey = KasUtil.encode(thumbUrl);

		final long when = System.currentTimeMillis();
		// Only the first message creates the object; later ones change ticker and time, and the
		// contentView set below replaces the old layout.
		if (notification == null) {
			notification = new Notification(R.drawable.notify_icon, item.itemTitle,
					when);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
		} else {
			notification.tickerText = item.itemTitle;
			notification.when = when;
		}

		int reqCode = requestCode;
		Intent intent = null;

		String t = item.type;
		if (t != null && t.equals("1")) {
			if (item.itemId == null || item.itemType == null || item.itemId.length() <= 0
					|| item.itemType.length() <= 0) {
				KasLog.debug("MessageService", "other message, start main screen");
				intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				reqCode = 3;
				intent.setClassName("com.jalvebex.video",
						VideoBox.class.getName());
			} else {
				KasLog.debug("MessageService", "item message, itemid="
						+ item.itemId + " itemtype=" + item.itemType);
				intent = new Intent("com.jalvebex.video.intent.notification");
				// Page numbers: itemType "1" gives 8, "0" gives 14, "5" gives 50; any other type
				// sends no page extra.
				if (item.itemType.equals("1")) {
					intent.putExtra("com.jalvebex.video.pagenumber",
							8);
				} else if (item.itemType
						.equals("0")) {
					intent.putExtra("com.jalvebex.video.pagenumber",
							14);
				} else if (item.itemType.equals("5")) {
					intent.putExtra("com.jalvebex.video.pagenumber",
							50);
				}
				intent.putExtra("com.jalvebex.video.itemid",
						item.itemId);
				intent.putExtra("com.jalvebex.video.itemtype",
						item.itemType);
				// Only the first source's option id is passed on.
				if (item.sources != null && item.sources.size() > 0) {
					String sdi = item.sources.get(0).optionId;
					intent.putExtra("com.jalvebex.video.sdi", sdi);
				}
				intent.setClassName("com.jalvebex.video",
						VideoBox.class.getName());
			}
		} else if (t != null && t.equals("9")) {
			String url = item.linkUrl;
			if (url == null || url.length() <= 0) {
				KasLog.debug("MessageService", "other message, start main screen");
				intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				reqCode = 3;
				intent.setClassName("com.jalvebex.video",
						VideoBox.class.getName());
			} else {
				// buildViewIntent returns null when no browser activity resolves; the null check
				// below then skips posting altogether.
				intent = buildViewIntent(this, url);
			}
		} else {
			KasLog.debug("MessageService", "other message, start main screen");
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			reqCode = 3;
			intent.setClassName("com.jalvebex.video",
					VideoBox.class.getName());
		}

		if (intent != null) {
			// With FLAG_UPDATE_CURRENT, distinct request codes keep earlier item intents apart,
			// while all fallback intents share code 3 and overwrite one another's extras.
			notification.contentIntent = PendingIntent.getActivity(this,
					reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			requestCode++;

			RemoteViews rv = new RemoteViews(
					"com.jalvebex.video",
					R.layout.msgnotification_item);

			rv.setTextViewText(R.id.tv_title, item.itemTitle);
			rv.setTextViewText(R.id.tv_desc, item.summary);

			// A cached image comes back at once; otherwise the callback later sets the bitmap on
			// the shared notification's current contentView and posts it again under the same tag
			// and id.
			Drawable thumb = imageLoader.loadDrawable(MessageService.this,
					thumbUrl, thumbCacheKey,
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void onImageLoaded(
								Drawable imageDrawable,
								String imageUrl,
								ImageView iv,
								Object data) {
							BitmapDrawable d = (BitmapDrawable) imageDrawable;
							Bitmap bm = d.getBitmap();
							notification.contentView
									.setImageViewBitmap(
											R.id.iv_thumb,
											bm);

							notificationManager.notify(
									"kasmsgnotify", 0,
									notification);
						}
					}, null, when);
			// With no image yet, the app icon fills the slot until the callback fires.
			if (thumb != null) {
				BitmapDrawable bd = (BitmapDrawable) thumb;
				rv.setImageViewBitmap(R.id.iv_thumb, bd.getBitmap());
			} else {
				rv.setImageViewResource(R.id.iv_thumb, R.drawable.icon);
			}

			notification.contentView = rv;

			notificationManager.notify("kasmsgnotify", 0, notification);
		}
	}

	/**
	 * Unlike message items, each reminder gets its own new notification under the id chosen by
	 * checkWatchingNotifies, so several can show at once; any itemType other than "1" maps to page
	 * 14, and sdi is always sent.
	 */
	private synchronized void showWatchingNotification(final WatchingNotify item, final int notifyId) {

		final String thumbUrl = item.thumbnail;
		final String thumbCacheKey = KasUtil.encode(thumbUrl);
		final long when = System.currentTimeMillis();
		// Kept local so the image callback updates this reminder's own view, not another one.
		final Notification notification = new Notification(R.drawable.notify_icon, item.name,
				when);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		int reqCode = requestCode;
		Context myContext = MessageService.this;
		Intent intent = null;

		if (item.itemId == null || item.itemType == null || item.itemId.length() <= 0
				|| item.itemType.length() <= 0) {
			KasLog.debug("MessageService", "other message, start main screen");
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			reqCode = 3;
			intent.setClassName("com.jalvebex.video",
					VideoBox.class.getName());
		} else {
			KasLog.debug("MessageService", "item message, itemid=" + item.itemId
					+ " itemtype=" + item.itemType);
			intent = new Intent("com.jalvebex.video.intent.notification");
			if (item.itemType.equals("1")) {
				intent.putExtra("com.jalvebex.video.pagenumber", 8);
			} else{
				intent.putExtra("com.jalvebex.video.pagenumber", 14);
			}
			intent.putExtra("com.jalvebex.video.itemid",
					item.itemId);
			intent.putExtra("com.jalvebex.video.itemtype",
					item.itemType);
			intent.putExtra("com.jalvebex.video.sdi", item.sdi);
			intent.setClassName("com.jalvebex.video",
					VideoBox.class.getName());
		}

		notification.contentIntent = PendingIntent.getActivity(myContext,
				reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		requestCode++;
		RemoteViews rv = new RemoteViews("com.jalvebex.video",
				R.layout.msgnotification_item);
		String tile = item.name;
		// The started suffix from resources is appended only to a non-empty name.
		if(tile != null && tile.length() >0)
		{
			tile = tile + getString(R.string.match_already_start2);
		}
		rv.setTextViewText(R.id.tv_title, tile);
		rv.setTextViewText(R.id.tv_desc, item.subtitle);

		Drawable thumb = imageLoader.loadDrawable(myContext, thumbUrl,
				thumbCacheKey, new AsyncImageLoader.ImageCallback() {

					@Override
					public void onImageLoaded(Drawable imageDrawable,
							String imageUrl, ImageView iv,
							Object data) {
						BitmapDrawable d = (BitmapDrawable) imageDrawable;
						Bitmap bm = d.getBitmap();
						notification.contentView
								.setImageViewBitmap(R.id.iv_thumb, bm);

						notificationManager.notify("kasmsgnotify",
								notifyId,
								notification);
					}
				}, null, when);
		if (thumb != null) {
			BitmapDrawable d = (BitmapDrawable) thumb;
			rv.setImageViewBitmap(R.id.iv_thumb, d.getBitmap());
		} else {
			rv.setImageViewResource(R.id.iv_thumb, R.drawable.icon);
		}

		notification.contentView = rv;

		notificationManager.notify("kasmsgnotify", notifyId, notification);
	}

	/**
	 * Sends one GET and returns the parsed item, or null when no response stream is obtained; a
	 * non-200 status or transport error throws. Parameters in order: method, appkey, optional
	 * userid and itemid, apksource, then appsig.
	 */
	private ItemInfo fetchMessage(String userId, String itemId)
			throws Exception {
		ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
		String url = serverUrl;

		nvps.add(new BasicNameValuePair("method", "active.message"));
		nvps.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
		if (userId != null && userId.length() > 0) {
			nvps.add(new BasicNameValuePair("userid", userId));
		}

		if (itemId != null && itemId.length() > 0) {
			nvps.add(new BasicNameValuePair("itemid", itemId));
		}
		nvps.add(new BasicNameValuePair("apksource", KasUtil.getApkSource(null)));

		// appsig is the MD5 of a constant prefix joined with the parameter string built so far, so
		// it must be appended after hashing, and any parameter added above changes it.
		String s = KasUtil.buildParamString(nvps);
		String timestamp = "YOUR_SIGNATURE_SALT";
		String sig = MD5Digest.hash(timestamp + s);
		nvps.add(new BasicNameValuePair("appsig", sig));

		KasLog.info("MessageService", "URL = " + url + s + "&appsig=" + sig);
		// serverUrl ends with "?", so the encoded query is appended directly.
		String param = URLEncodedUtils.format(nvps, "UTF-8");
		param = url + param;
		HttpGet getMethod = new HttpGet(param);
		getMethod.addHeader("Accept-Encoding",
				"gzip");

		// 20 s read timeout, 10 s connect timeout; only the http scheme on port 80 is registered
		// with this client.
		final BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setSoTimeout(params, 20000);
		HttpConnectionParams.setSocketBufferSize(params,
				16384);
		HttpConnectionParams.setConnectionTimeout(params,
				10000);

		SchemeRegistry ssRegistry = new SchemeRegistry();
		ssRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));

		ThreadSafeClientConnManager trsm = new ThreadSafeClientConnManager(
				params, ssRegistry);
		// A new client per call; its connection manager is shut down in the finally block.
		HttpClient httpClient = new DefaultHttpClient(trsm, params);

		InputStream inputStream = null;
		try {
			HttpResponse response = httpClient.execute(getMethod);
			if (200 != response.getStatusLine().getStatusCode()) {
				throw new Exception("error");
			}
			InputStream instream = response.getEntity().getContent();
			inputStream = KasUtil.getResponseStream(response, instream);

			if (inputStream != null) {
				ItemInfo item = parseMessage(inputStream);
				// Closed here and again in finally; an IOException from the second close is
				// ignored.
				inputStream.close();
				return item;
			} else {
				return null;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new Exception("error");
		} catch (IOException e) {
			e.printStackTrace();
			throw new Exception("error");
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ignored) {
				}
			}
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Reads the whole stream into a string, then walks it with a pull parser. An ItemInfo is
	 * created only at an item tag after a response tag whose rc is "0"; field tags fill it only
	 * once it exists. An XmlPullParserException returns null; an IOException returns what was
	 * filled so far.
	 */
	private ItemInfo parseMessage(InputStream stream) {
		XmlPullParser parser = null;
		ItemInfo item = null;
		String rc = null;

		if (stream != null) {
			try {
				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				parser = factory.newPullParser();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					int bt = 0;
					while ((bt = stream.read()) != -1) {
						baos.write(bt);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Bytes are turned into text with the platform default charset.
				String s = baos.toString();
				KasLog.debug("MessageService", "message str=" + s);
				StringReader sr = new StringReader(s);
				parser.setInput(sr);

				int eventType = parser.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {
					String tag = parser.getName();
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if (tag.equals("response")) {
							rc = parser.getAttributeValue(null, "rc");
							KasLog.debug("MessageService", "messagenotify RC = "
									+ rc);
						} else if (tag.equals("optionsource")) {
							SourceInfo si = new SourceInfo();
							si.optionId = parser.getAttributeValue(null,
									"optionid");
							si.optionName = parser.getAttributeValue(null,
									"optionname");
							si.optionWebUri = parser.getAttributeValue(null,
									"optionweburi");
							si.optionUri = parser.getAttributeValue(null,
									"optionuri");
							if (item != null) {
								// An optionsource seen before any item is dropped.
								item.sources.add(si);
							}

						} else if (tag.equals("item")) {
							if (rc != null && rc.equals("0")) {
								// The service field itemId is cleared, so an item lacking an
								// itemid tag does not carry the previous id into the next poll.
								itemId = "";
								item = new ItemInfo();
							}
						} else if (item == null) {
							// no item to fill in
						} else if (tag.equals("itemid")) {
							item.itemId = parser.nextText();
							// Written to the field, so the next fetchMessage call sends it back.
							itemId = item.itemId;
						} else if (tag.equals("itemtype")) {
							item.itemType = parser.nextText();
						} else if (tag.equals("itemthumbnail")) {
							item.itemThumbnail = parser.nextText();
						} else if (tag.equals("itemtitle")) {
							item.itemTitle = parser.nextText();
						} else if (tag.equals("summary")) {
							item.summary = parser.nextText();
						} else if (tag.equals("type")) {
							item.type = parser.nextText();
						} else if (tag.equals("linkurl")) {
							item.linkUrl = parser.nextText();
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					}
					eventType = parser.next();
				}
			} catch (XmlPullParserException e) {
				// Malformed XML discards any partly filled item.
				item = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return item;
	}

	/**
	 * Reads a server list from a file on external storage, split on CRLF; the first line is used
	 * only when there are at least three. Example: "a\r\nb\r\nc" gives host "a", while "a\r\nb" or
	 * a missing file gives the default host. The result is passed through Global.onServer.
	 */
	private String buildServerUrl() {
		String storageDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		String fileDir = storageDir + "/jalvebex" + "/kaixun.kas";
		File file = new File(fileDir);
		String content = null;
		if (file != null && file.exists()) {
			content = KasUtil.readFile(fileDir);
		}
		String serverUrl = null;
		if (content != null) {
			String[] servers = content.split("\r\n");
			if (servers == null || servers.length < 3) {
				serverUrl = "video.example:80";
			} else {
				serverUrl = servers[0];
			}
		} else {
			serverUrl = "video.example:80";
		}
		return Global.onServer("http://" + serverUrl + "/osm-video/osmvideo?");
	}

	/**
	 * Targets the first browser activity explicitly; returns null when none resolves.
	 */
	private static Intent buildViewIntent(Context context, String uri) {
		Intent intent = null;
		ActivityInfo ai = findBrowserActivity(context);
		if (ai != null) {
			intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(uri));
			intent.setClassName(ai.packageName, ai.name);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	private static ActivityInfo findBrowserActivity(Context context) {
		ActivityInfo ai = null;

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setDataAndType(Uri.parse("http://"), null);
		PackageManager pm = context.getPackageManager();
		int queryFlags = PackageManager.GET_INTENT_FILTERS;
		List<ResolveInfo> list = pm
				.queryIntentActivities(intent, queryFlags);
		// return a list of activities,pick the first one
		int size = list.size();
		if (size > 0) {
			ai = list.get(0).activityInfo;
			String com = ai.packageName;
			String className = ai.name;
			KasLog.info("MessageService", "packageName  " + com);
			KasLog.info("MessageService", "className  " + className);
		}
		return ai;
	}
	
	/**
	 * Registered in onCreate for a package-specific action; it only starts the watch thread, whose
	 * first scan comes after five minutes of sleep.
	 */
	private class MsgServiceReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			KasLog.debug("MessageService", "intent action" + intent.getAction());
			if (intent.getAction().equals("com.jalvebex.video.watchingnotify")) {
				startWatchingNotify();
			}
		}
	}

	/**
	 * Sorts stored reminders by start time against now, T. Start ≤ T−5 min: deleted, not shown.
	 * T−5 min < start ≤ T+5 min: deleted and shown. Later: kept and counted. Example: started 6
	 * min ago is dropped silently, started 2 min ago or due in 3 min is shown, due in 10 min stays
	 * and keeps the thread running.
	 */
	private synchronized void checkWatchingNotifies() {
		if (watchingNotifies != null) {
			watchingNotifies.clear();
			watchingNotifies = null;
		}
		DBManager_Match dbm = (DBManager_Match) DBManager_Match.getInstance();
		// With nothing stored, the watch thread is stopped and nothing is shown.
		watchingNotifies = dbm.getWatchingNotifies();
		if (watchingNotifies == null || watchingNotifies.size() == 0) {
			stopWatchingNotify();
			return;
		}
		
		int size = watchingNotifies.size();
		ArrayList<WatchingNotify> tmpWatchingNotifies = new ArrayList<WatchingNotify>();
		ArrayList<String> dbCacheIds = new ArrayList<String>();
		int laterCount=0;
		// Walks backwards, so shown reminders end up in reverse database order and get ids in that
		// order.
		for(int i=size-1;i >=0;i--)
		{
			WatchingNotify tmpWatch = watchingNotifies.get(i);
			// startTime is parsed as epoch milliseconds and compared with the current clock each
			// iteration.
			long time =KasUtil.parseLong(tmpWatch.startTime) ;

			long currenttime = System.currentTimeMillis() ;	
			//距离时间<=当前时间 则显示
			if( time <= currenttime )
			{
				//大于5分钟，直接清除,本次也不显示
				if(time <= currenttime - 5*60*1000)
				{
					dbCacheIds.add(tmpWatch.matchId);
				}
				else
				{
					dbCacheIds.add(tmpWatch.matchId);
					tmpWatchingNotifies.add(tmpWatch);
				}
			}
			else
			{
				//超过5分钟以后的暂不显示，仍然保留。
				if(time > currenttime + 5*60*1000)
				{
					laterCount++;
				}
				else
				{
					tmpWatchingNotifies.add(tmpWatch);
					dbCacheIds.add(tmpWatch.matchId);
				}
			}				
		}
				
		if(dbCacheIds.size() >0)
			dbm.deleteWatchingNotifies(dbCacheIds);
		if(tmpWatchingNotifies.size() > 0)
		{
			for (int i = 0; i < tmpWatchingNotifies.size(); i++) {
				// Ids start at 100000, so they cannot collide with the message id 0 under the same
				// tag; ids restart at 100000 each call, so a new batch replaces earlier reminders
				// at the same index.
				showWatchingNotification(tmpWatchingNotifies.get(i), 100000 + i);
			}
		}

		//如果还有将来条目，则后台不停循环
		if(laterCount >0)
		{
			// Reached from both the watch thread and the main thread; start does nothing if the
			// thread already runs, and stop makes the loop end after its current pass.
			startWatchingNotify();			
		}
		else
		{
			stopWatchingNotify();			
		}
	}
}
