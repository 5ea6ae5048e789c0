package com.jalvebex.video.consts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvebex.video.R;
import com.jalvebex.video.config.Inst;
import com.jalvebex.video.datastruct.PlayItem;
import com.jalvebex.video.interfaces.IVideoManager;
import com.jalvebex.video.scanner.Scanner_Manager;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SiteInfo;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Android-side helpers of the video screens: storage and scanning, search history, network
 * state, number and time text, task keys, and opening, sharing and deleting videos.
 */
public class AndroidUtil {
	private static final String PREFS = "com_jalvebex_videoshow_prefs";
	private static final String KEY_SEARCH_HISTORY = "search_history";
	/** Several files of one video are kept in one field, joined by this mark. */
	private static final String SOURCE_SEPARATOR = "[=]";

	/** Set by the folder chooser before a scan it asks for; handed to the scanner. */
	public static boolean enabled = false;

	private static Context appContext() {
		return Inst.getInstance().config.application;
	}

	// ---- numbers and text ----

	/** The integer in s, or 0 when s is null or no integer. */
	public static int parseIntSafe(String s) {
		try {
			return s == null ? 0 : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The key of a list of video ids as the task tables keep it: the integers in the text joined
	 * by commas, so "12, 7,x" gives "12,7". Null or no integer gives "".
	 */
	public static String parseIntList(String s) {
		StringBuilder sb = new StringBuilder();
		if (s != null) {
			for (String part : s.split("[,;\\s]+")) {
				try {
					int v = Integer.parseInt(part.trim());
					if (sb.length() > 0)
						sb.append(',');
					sb.append(v);
				} catch (NumberFormatException e) {
					// not an id
				}
			}
		}
		return sb.toString();
	}

	public static long parseLongSafe(String s) {
		try {
			return s == null ? 0L : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	public static int toInt(String s) {
		return parseIntSafe(s);
	}

	public static long toLong(String s) {
		return parseLongSafe(s);
	}

	/** A number that may carry decimals ("12.5"), cut to its whole part; 0 when none. */
	public static long parseNumber(String s) {
		try {
			return s == null ? 0L : (long) Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	/**
	 * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on. With signed, a "+" or "-" goes in
	 * front, for seek offsets.
	 */
	public static String formatTime(long ms, boolean signed) {
		String sign = signed ? (ms < 0 ? "-" : "+") : "";
		long total = Math.abs(ms) / 1000;
		long h = total / 3600, m = total / 60 % 60, s = total % 60;
		if (h > 0)
			return sign + String.format("%d:%02d:%02d", h, m, s);
		return sign + String.format("%02d:%02d", m, s);
	}

	public static void setTextOrDefault(TextView view, String text) {
		if (text == null || text.length() == 0)
			view.setText(R.string.core_unknown);
		else
			view.setText(text);
	}

	/** The file paths kept in one field, in order; empty for an empty field. */
	public static ArrayList<String> splitVideoSources(String data) {
		ArrayList<String> list = new ArrayList<String>();
		if (data == null)
			return list;
		for (String s : data.split("\\[\\=\\]")) {
			if (s.length() > 0)
				list.add(s);
		}
		return list;
	}

	public static <V> ArrayList<String> keySetToList(HashMap<String, V> map) {
		ArrayList<String> list = new ArrayList<String>();
		if (map != null)
			list.addAll(map.keySet());
		Collections.sort(list);
		return list;
	}

	// ---- task keys ----

	/**
	 * The key a video's download and share tasks are kept under: its download path, which ends in
	 * "/" and the id, so the id can be read back from the key.
	 */
	public static String getVideoSavePath(int id) {
		return Global.DOWNLOAD_PATH + id;
	}

	public static String getTaskKey(int id) {
		return getVideoSavePath(id);
	}

	public static String toTaskId(int id) {
		return getVideoSavePath(id);
	}

	// ---- error text ----

	/** 0 is no error, 1001 data the app could not read, a negative code no network. */
	public static String getErrorMessage(int code) {
		Context c = appContext();
		if (code == 0)
			return "";
		if (code == 1001)
			return c.getString(R.string.core_err_data);
		if (code < 0)
			return c.getString(R.string.core_err_network);
		return c.getString(R.string.core_err_server, code);
	}

	public static String getErrorString(int code) {
		return getErrorMessage(code);
	}

	/** The text of a Global.checkNickname or checkEmailFormat code. */
	public static String getEmailErrorMessage(int code) {
		Context c = appContext();
		switch (code) {
		case 0:
			return "";
		case 1:
			return c.getString(R.string.core_err_name_empty);
		case 2:
			return c.getString(R.string.core_err_name_long);
		case 3:
			return c.getString(R.string.core_err_name_chars);
		default:
			return c.getString(R.string.core_err_email);
		}
	}

	// ---- storage and scanning ----

	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Mounted storage volumes: path to the name the system shows for it. */
	public static HashMap<String, String> getStorageVolumes(Context context) {
		HashMap<String, String> volumes = new HashMap<String, String>();
		StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		if (sm != null) {
			for (StorageVolume v : sm.getStorageVolumes()) {
				File dir = v.getDirectory();
				if (dir != null && Environment.MEDIA_MOUNTED.equals(v.getState()))
					volumes.put(dir.getAbsolutePath(), v.getDescription(context));
			}
		}
		if (volumes.isEmpty() && isExternalStorageAvailable())
			volumes.put(Environment.getExternalStorageDirectory().getAbsolutePath(), "sdcard");
		return volumes;
	}

	/** The folders to scan on the given volumes: their roots. */
	public static ArrayList<String> getScanPaths(HashMap<String, String> volumes) {
		return keySetToList(volumes);
	}

	/** The folders the user chose to scan (the card's root until a choice is saved). */
	public static HashMap<String, String> getScanPaths(Context context) {
		return SharedPreference_Manager.getInstance().getScanPaths(context);
	}

	/** Scans the folders the user chose, and keeps them as the folders to scan from now on. */
	public static void startScan(Context context, List<String> dirs) {
		SharedPreference_Manager.getInstance().setScanPaths(new ArrayList<String>(dirs));
		startMediaScan(context, dirs);
	}

	/** Scans the given folders for videos, leaving the saved choice as it is. */
	public static void startMediaScan(Context context, List<String> dirs) {
		Scanner_Manager.enabled = enabled;
		Scanner_Manager.startScan(context, new ArrayList<String>(dirs));
	}

	public static void stopMediaScan() {
		Scanner_Manager.stopScan();
	}

	public static boolean isScanning() {
		return Scanner_Manager.isScanning();
	}

	/** Deletes a file or a folder with all it holds; true when nothing is left. */
	public static boolean deleteRecursive(String path) {
		if (path == null)
			return false;
		File f = new File(path);
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children)
				deleteRecursive(child.getAbsolutePath());
		}
		return f.delete() || !f.exists();
	}

	/** Writes the bitmap as a JPEG at path; false when it cannot be written. */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null || path == null)
			return false;
		File file = new File(path);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	/** The node's thumbnail, made from the video when it is not on disk yet; null when none. */
	public static String getThumbnailPath(VideoNode node) {
		if (node.thumbnailPath != null && LocalVideoInfoManager.thumbnailExists(node.thumbnailPath))
			return node.thumbnailPath;
		return LocalVideoInfoManager.createThumbnail(node);
	}

	/**
	 * Where the video plays from: its local file when present (the local list's path, a download's
	 * file), else its address; null when neither.
	 */
	public static String getPlayPath(VideoNode node) {
		for (String file : new String[] { node.localPath, node.path, node.filePath })
			if (file != null && new File(file).exists())
				return file;
		if (node.uri != null && node.uri.length() > 0)
			return node.uri;
		return null;
	}

	// ---- settings ----

	/** The last searches, oldest first. */
	public static ArrayList<String> loadSearchHistory(Context context) {
		ArrayList<String> list = new ArrayList<String>();
		String saved = prefs(context).getString(KEY_SEARCH_HISTORY, null);
		if (saved == null)
			return list;
		try {
			JSONArray array = new JSONArray(saved);
			for (int i = 0; i < array.length(); i++)
				list.add(array.getString(i));
		} catch (JSONException e) {
			// A damaged entry gives an empty history.
		}
		return list;
	}

	public static void storeSearchHistory(Context context, List<String> history) {
		JSONArray array = new JSONArray();
		for (String s : history)
			array.put(s);
		prefs(context).edit().putString(KEY_SEARCH_HISTORY, array.toString()).commit();
	}

	public static void saveBrightness(Context context, float brightness) {
		SharedPreference_Manager.getInstance().setBrightness(context, brightness);
	}

	public static float loadBrightness(Context context) {
		return SharedPreference_Manager.getInstance().getBrightness(context);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	// ---- network and sites ----

	public static NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) appContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static NetworkInfo getActiveNetwork() {
		return getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The device's first IPv4 address other than loopback; null when it has none. */
	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address)
						return addr.getHostAddress();
				}
			}
		} catch (Exception e) {
			// No interfaces readable: no address.
		}
		return null;
	}

	/** The name of the site with id site, as the site list gives it; the id while it is unknown. */
	public static String getWebSiteDisplayName(String site) {
		Map<String, SiteInfo> sites = Inst.getInstance().config.siteInfos;
		SiteInfo info = (sites == null || site == null) ? null : sites.get(site);
		if (info != null && info.name != null && info.name.length() > 0)
			return info.name;
		return site;
	}

	public static String getLocalizedWebName(Context context, String site) {
		return getWebSiteDisplayName(site);
	}

	/** The site a video page is on: the name before the top-level domain of its host. */
	public static String getSiteName(String uri) {
		if (uri == null)
			return null;
		String host = Uri.parse(uri).getHost();
		if (host == null)
			return null;
		String[] parts = host.split("\\.");
		return parts.length >= 2 ? parts[parts.length - 2] : host;
	}

	/** The place of a category id in the search page's category list (SNSManager's), -1 if none. */
	public static int getCategoryIndex(String categoryId) {
		List<com.jalvebex.video.sns.Category> categories = com.jalvebex.video.sns.SNSManager.getInstance().getCategories();
		if (categoryId == null || categories == null)
			return -1;
		for (int i = 0; i < categories.size(); i++) {
			if (categoryId.equals(categories.get(i).getId()))
				return i;
		}
		return -1;
	}

	// ---- opening, sharing, deleting ----

	/**
	 * Plays the video at position of the manager's list in player.VideoPlayer: a local file by its
	 * path in the page's table (2 local, 3 download, 9 history), else the online item by its ids.
	 */
	public static void playVideo(Context context, IVideoManager manager, int position, int page) {
		VideoNode node = manager.getNode(position);
		if (node == null)
			return;
		String path = getPlayPath(node);
		if (path == null)
			path = node.webUri;
		if (path == null)
			return;
		boolean local = path.startsWith("/");
		Intent intent = new Intent(Intent.ACTION_VIEW, local ? Uri.fromFile(new File(path)) : Uri.parse(path));
		intent.setClassName(context, "com.jalvebex.video.player.VideoPlayer");
		intent.putExtra("com.jalvebex.video.path", path);
		intent.putExtra("com.jalvebex.video.pagenumber", page);
		if (!local) {
			PlayItem item = new PlayItem();
			item.itemType = node.albumId > 0 ? "1" : "0";
			item.id = String.valueOf(node.albumId > 0 ? node.albumId : node.videoId);
			item.sdi = node.sdi;
			item.webUri = node.webUri;
			item.pageUri = node.pageUri;
			intent.putExtra("com.jalvebex.video.playitem", item);
		}
		intent.putExtra("com.jalvebex.video.position", position);
		intent.putExtra("com.jalvebex.video.videotitle", node.title);
		intent.putExtra("com.jalvebex.video.resumepos", node.resumePos);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void playOnlineVideo(Context context, IVideoManager manager, int position, int page) {
		playVideo(context, manager, position, page);
	}

	/** Opens the video's file with whatever video app the system has. */
	public static void openVideo(Context context, IVideoManager manager, int position) {
		VideoNode node = manager.getNode(position);
		String path = node == null ? null : getPlayPath(node);
		if (path == null)
			return;
		Uri uri = path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "video/*");
		context.startActivity(intent);
	}

	public static void shareVideo(Context context, String title, String link) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, title == null ? link : title + " " + link);
		context.startActivity(Intent.createChooser(intent, title));
	}

	/** Adding videos is choosing the folders the library is scanned from. */
	public static void addVideo(Activity activity) {
		activity.startActivity(new Intent().setClassName(activity, "com.jalvebex.video.ScanFolderList"));
	}

	/** Removes the video from the list, its files with it. */
	public static void deleteVideo(Context context, IVideoManager manager, int position) {
		manager.removeNode(position);
	}

	public static void confirmDelete(final Context context, final IVideoManager manager, final int position) {
		new AlertDialog.Builder(context).setMessage(R.string.core_confirm_delete)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteVideo(context, manager, position);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/** Title, length, size and place of the video. */
	public static void showVideoInfo(Context context, IVideoManager manager, int position, int page) {
		VideoNode node = manager.getNode(position);
		if (node == null)
			return;
		String where = getPlayPath(node);
		String text = context.getString(R.string.core_video_info, node.title, formatTime(node.duration, false),
				node.fileSize / 1024, where == null ? "" : where);
		new AlertDialog.Builder(context).setTitle(node.title).setMessage(text)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static void showVideoInfoDialog(Context context, IVideoManager manager, int position, int page) {
		showVideoInfo(context, manager, position, page);
	}

	/** Asks for a new title and keeps it in the list's table. */
	public static void showRenameDialog(Context context, final IVideoManager manager, final int position, int page) {
		final VideoNode node = manager.getNode(position);
		if (node == null)
			return;
		final EditText input = new EditText(context);
		input.setText(node.title);
		new AlertDialog.Builder(context).setTitle(R.string.core_rename).setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String title = input.getText().toString().trim();
						if (title.length() > 0) {
							node.title = title;
							manager.updateNode(position, node);
						}
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}
