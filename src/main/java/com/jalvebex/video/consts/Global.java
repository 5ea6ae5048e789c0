package com.jalvebex.video.consts;

import android.content.res.Configuration;
import android.os.Environment;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.config.SettingConfig;
import com.jalvebex.video.scanner.Scanner_Manager;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.utils.StorageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * The app's settings, folders and shared helpers. Every server address of the app is built on
 * getServerPath(): the system property "videobox.server" when set (runs and tests point it at the
 * replacement server, e.g. http://127.0.0.1), else the server the code names.
 */
public class Global {
	/** The one setting of the server's scheme and host; callers append ":8888/videobox/...". */
	public static final String SERVER_SETTING = "videobox.server";
	public static final String DEFAULT_SERVER = "http://www.vendor.example";

	/** Shared card folder; ends with a slash, so names are appended without one. */
	public static final String rootPath = StorageInfo.getStoragePath() + "/jalvebex/videoshow/";
	public static final String DOWNLOAD_PATH = rootPath + "download/";
	public static final String thumbnailDir = rootPath + ".thumbcache/";
	public static final String THUMB_PATH = thumbnailDir;
	public static final String onlineThumbnailDir = thumbnailDir + "online/";
	public static final String outboxThumbnailDir = thumbnailDir + "outbox/";
	/** The app's private data folder: server list, player config, playlists, category icons. */
	public static final String DATA_PATH = Environment.getDataDirectory().toString() + "/data/com.jalvebex.video/";
	public static final String configPath = DATA_PATH + "ini/";
	public static final String pluginPath = configPath;
	public static final String segmentXmlPath = DATA_PATH + "temp.xml";
	public static final String categoryIconDir = DATA_PATH + ".cticon/";

	/** Held while the local video table is written, and while the video lists are read. */
	public static final Object dbLock = new Object();
	public static final Object videoListLock = new Object();

	public enum VideoPlayerError {
		EXCEPTION_ERROR,
		STORAGE_UNENOUGH_ERROR,
		UNSUPPORT_FILE_ERROR,
		UNSUPPORT_ONLINE_FILE_ERROR,
		NETWORK_ERROR,
		STREAMING_TIMEOUT_ERROR,
		STREAMING_SERVER_ERROR,
		GETVIDEOSOURCE_ERROR
	}

	private static final SecureRandom random = new SecureRandom();
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final String NICKNAME_FORBIDDEN = "<>&'\"\\/";

	public static String getServerPath() {
		return System.getProperty(SERVER_SETTING, DEFAULT_SERVER);
	}

	public static String getServerUrl() {
		return getServerPath();
	}

	/** Where a video parsed from a server list comes from: the server the lists are read from. */
	public static String getOrigin() {
		return getServerPath();
	}

	/** The source of the album videos read back from the album table: the same server. */
	public static String getSource() {
		return getServerPath();
	}

	/**
	 * An address the code names in full (another host of the app's services): when the server
	 * setting is given, the same path on that server, else the address as named.
	 */
	public static String onServer(String url) {
		String server = System.getProperty(SERVER_SETTING);
		if (server == null || url == null)
			return url;
		int host = url.indexOf("://");
		int path = host < 0 ? -1 : url.indexOf('/', host + 3);
		String port = "";
		if (host >= 0) {
			String authority = path < 0 ? url.substring(host + 3) : url.substring(host + 3, path);
			int colon = authority.lastIndexOf(':');
			if (colon >= 0)
				port = authority.substring(colon);
		}
		return server + port + (path < 0 ? "/" : url.substring(path));
	}

	/**
	 * A random id of 16 hex digits. Callers keep drawing while the id is taken, so ids only need
	 * to be unlikely to repeat.
	 */
	public static String randomId() {
		return String.format("%016x", random.nextLong());
	}

	public static String createId() {
		return randomId();
	}

	public static String generateId() {
		return randomId();
	}

	public static String generateKey() {
		return randomId();
	}

	public static String generateTag() {
		return randomId();
	}

	public static String generateTaskId() {
		return randomId();
	}

	public static String createUniqueId() {
		return randomId();
	}

	public static String createUniqueName() {
		return randomId();
	}

	/** The folders chosen for the video scan, kept by the scanner (path to path). */
	public static HashMap<String, String> getScanPaths() {
		return Scanner_Manager.getPathCache();
	}

	public static void setScanPaths(HashMap<String, String> paths) {
		Scanner_Manager.setPathCache(paths);
	}

	public static void addScanPath(String path) {
		Scanner_Manager.setPathToCurrentMap(path);
	}

	public static void removeScanPath(String path) {
		Scanner_Manager.removePathFromCurrentMap(path);
	}

	/** Folders and video files in f; an empty array where f cannot be listed. */
	public static File[] listFiles(File f) {
		File[] files = Scanner_Manager.listFiles(f);
		return files == null ? new File[0] : files;
	}

	public static float abs(float f) {
		return Math.abs(f);
	}

	/** Milliseconds as "m:ss", or "h:mm:ss" from one hour on. */
	public static String formatDuration(int ms) {
		int total = Math.max(ms, 0) / 1000;
		int h = total / 3600, m = total / 60 % 60, s = total % 60;
		if (h > 0)
			return String.format("%d:%02d:%02d", h, m, s);
		return String.format("%d:%02d", m, s);
	}

	/**
	 * 0 for a name that may be used; 1 when empty, 2 when longer than 64 characters, 3 when it
	 * holds a blank or one of < > & ' " \ /. AndroidUtil.getEmailErrorMessage tells these apart.
	 */
	public static int checkNickname(String name) {
		if (name == null || name.trim().length() == 0)
			return 1;
		if (name.length() > 64)
			return 2;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (Character.isWhitespace(c) || NICKNAME_FORBIDDEN.indexOf(c) >= 0)
				return 3;
		}
		return 0;
	}

	/** 0 for a well-formed e-mail address, else 4 (1 when empty). */
	public static int checkEmailFormat(String address) {
		if (address == null || address.trim().length() == 0)
			return 1;
		return EMAIL.matcher(address.trim()).matches() ? 0 : 4;
	}

	/** A share address that is not an e-mail address may be a friend's nickname. */
	public static boolean isValidAddress(String address) {
		return checkNickname(address) == 0;
	}

	/**
	 * Fetches url into the file path; 0 on success, -1 when the fetch or the write fails (a
	 * partial file is removed).
	 */
	public static int downloadFile(String url, String path) {
		File file = new File(path);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return -1;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0)
					out.write(buf, 0, n);
			} finally {
				out.close();
				in.close();
			}
			return 0;
		} catch (Exception e) {
			file.delete();
			return -1;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/** Screens of the large size class get the larger thumbnails. */
	public static boolean isLargeScreen() {
		int size = KasConfigManager.application.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}




	/** The definition the user plays in ("high", ...): the player's source choice. */
	public static String getHdSetting() {
		return SharedPreference_Manager.getInstance().chooseSource;
	}

	public static String getHdMode() {
		return getHdSetting();
	}

	/** The app's state as the pages' exit prompts ask it. */
	public static class AppStatus {
		/** Busy while the engine still holds a download or a share/upload task. */
		public boolean isBusy() {
			com.jalvebex.video.interfaces.ITask[] downloads = com.jalvebex.video.engine.InBoxVideoManager
					.getInstance().getTasks(com.jalvebex.video.interfaces.ITask.TASK_TYPE.DOWNLOAD);
			com.jalvebex.video.interfaces.ITask[] shares = com.jalvebex.video.engine.OutBoxVideoManager
					.getInstance().getTasks(com.jalvebex.video.interfaces.ITask.TASK_TYPE.SHARE);
			return (downloads != null && downloads.length > 0) || (shares != null && shares.length > 0);
		}
	}

	private static final AppStatus appStatus = new AppStatus();

	public static AppStatus getAppStatus() {
		return appStatus;
	}

	public static AppStatus getAppState() {
		return appStatus;
	}

	/** The user whose videos are being read: the one in the settings. */
	public static String getCurrentUser() {
		return SettingConfig.getInstance().getUserName();
	}
}
