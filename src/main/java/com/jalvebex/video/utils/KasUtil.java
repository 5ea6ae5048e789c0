package com.jalvebex.video.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;
import com.jalvebex.NetworkKernel.api.NetworkEngine;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.datastruct.AlbumInfo;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.datastruct.TagInfo;
import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.database.DBManager_History;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.kasbanner.KasAdNode;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.playengine.Player_Base;
import com.jalvebex.video.player.VideoPlayer;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.sns.SiteInfo;
import com.jalvebex.video.ui.Activity_AlbumVideoSummary;
import com.jalvebex.video.ui.Activity_ChuShouRoom;
import com.jalvebex.video.ui.Activity_DynamicDetail;
import com.jalvebex.video.ui.Activity_H5;
import com.jalvebex.video.ui.Activity_KKTV;
import com.jalvebex.video.ui.Activity_KasChannel;
import com.jalvebex.video.ui.Activity_NewOnlineSummary;
import com.jalvebex.video.ui.Activity_Online;
import com.jalvebex.video.ui.Activity_OnlineAlbum;
import com.jalvebex.video.ui.Activity_OnlineVideoSummery;
import com.jalvebex.video.ui.Activity_Scan;
import com.jalvebex.video.ui.Activity_ShotAlbumVideo;
import com.jalvebex.video.ui.Activity_SubjectSummary;
import com.jalvebex.video.ui.Activity_TopicDetail;
import com.jalvebex.video.ui.Activity_UserInfo;
import com.jalvebex.video.ui.Activity_UserInfoDynamic;
import com.jalvebex.video.ui.Activity_VideoBarDetail;
import com.jalvebex.video.ui.Activity_WebView;
import com.jalvebex.video.uimanager.BaseVideoManager;
import com.jalvebex.video.uimanager.DynamicManager;
import com.jalvebex.video.widget.KasEditorDialog;
import com.jalvebex.video.widget.KasReportDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * The app's shared helpers: parsing and formatting of numbers, times, dates and sizes, query
 * strings and server urls, cache and thumbnail paths, network state, screen units, and opening
 * the app's screens.
 */
public class KasUtil
{
	/** A page url that holds this mark opens in the app's H5 page instead of the browser. */
	public static final String h5UrlMark = "h5=1";

	/** Quality level of 1080p downloads (node.quality). */
	private static final int QUALITY_1080P = 4;

	/** Snapshots and shots are scaled to fit this box (ShotManager keeps 320x240 shots as is). */
	private static final int SHOT_WIDTH = 320;
	private static final int SHOT_HEIGHT = 240;

	/** Colour of @names and highlighted sources when the app has no name_green colour. */
	private static final int HIGHLIGHT_COLOR = 0xFF3DA33C;

	/** Comments voted on in this run ("itemId:commentId"), so one comment is voted once. */
	private static final HashSet<String> votedComments = new HashSet<String>();

	// ---- parameters and urls ----

	/** The parameters as the request sends them: url-encoded name=value pairs joined by '&'. */
	public static String buildParamString(List<? extends NameValuePair> params)
	{
		if (params == null)
			return "";
		return URLEncodedUtils.format(params, "UTF-8");
	}

	public static String buildQuery(List<? extends NameValuePair> params)
	{
		return buildParamString(params);
	}

	public static String buildQueryString(List<? extends NameValuePair> params)
	{
		return buildParamString(params);
	}

	public static String joinParams(List<? extends NameValuePair> params)
	{
		return buildParamString(params);
	}

	public static String encodeParams(List<? extends NameValuePair> params)
	{
		return buildParamString(params);
	}

	/** Link to a shared clip: type 3 for WeChat, 2 for QQ and Qzone. */
	public static String buildShareUrl(int type, String clipId, String clipPosition, String videoId)
	{
		return Global.getServerPath() + "/videobox/share?type=" + type + "&vid=" + encodeText(videoId) + "&cid=" + encodeText(clipId)
				+ "&pos=" + encodeText(clipPosition);
	}

	/** A transaction id for a WeChat request: the type and the current time. */
	public static String buildTransaction(String type)
	{
		return (type == null ? "" : type) + System.currentTimeMillis();
	}

	/** UTF-8 url encoding; null gives "". */
	public static String encodeText(String text)
	{
		if (text == null)
			return "";
		try
		{
			return URLEncoder.encode(text, "UTF-8");
		}
		catch (IOException e)
		{
			return text;
		}
	}

	/** The search keyword as it is sent and kept as the lookup key: trimmed and url-encoded. */
	public static String convertKeyword(String keyword)
	{
		return encodeText(normalizeKeyword(keyword));
	}

	/** Trims the keyword and folds runs of white space into one space. */
	public static String normalizeKeyword(String keyword)
	{
		if (keyword == null)
			return "";
		return keyword.trim().replaceAll("\\s+", " ");
	}

	/** The file name an image url is cached under: the MD5 of the url in hex. */
	public static String encode(String url)
	{
		return md5OrDecimalHash(url);
	}

	public static String formatUrl(String url)
	{
		return md5OrDecimalHash(url);
	}

	/** Key of a download task started from a url. */
	public static String makeTaskId(String url)
	{
		return md5OrDecimalHash(url);
	}

	/** A new random name for a file. */
	public static String newUniqueName()
	{
		return Global.createUniqueName();
	}

	// ---- numbers ----

	public static float abs(float value)
	{
		return Math.abs(value);
	}

	/** The string as an int; 0 when it is null or no number. */
	public static int parseLongAsInt(String text)
	{
		return (int) parseLong(text);
	}

	/** An item id as the int a report sends: its first run of digits, 0 when it has none. */
	public static int formatId(Object itemId)
	{
		String s = itemId == null ? "" : itemId.toString();
		int i = 0;
		while (i < s.length() && !Character.isDigit(s.charAt(i)))
			i++;
		int j = i;
		while (j < s.length() && Character.isDigit(s.charAt(j)))
			j++;
		return i == j ? 0 : (int) parseLong(s.substring(i, j));
	}

	/** 1 for an all-digit id, -1 for an id that must be hashed before it names a table. */
	public static int idKind(String id)
	{
		if (id == null || id.length() == 0)
			return -1;
		for (int i = 0; i < id.length(); i++)
		{
			if (!Character.isDigit(id.charAt(i)))
				return -1;
		}
		return 1;
	}

	/** A hash code as a table name part: its digits without sign. */
	public static String formatHash(int hash)
	{
		return String.valueOf(Math.abs((long) hash));
	}

	public static String formatHashCode(int hash)
	{
		return formatHash(hash);
	}

	/** A count for display: below 10000 as is, then in thousands (K) and millions (M) with one decimal. */
	public static String formatCount(long count)
	{
		if (count < 10000)
			return String.valueOf(count);
		if (count < 1000000L)
			return app(null).getString(R.string.str_userinfo_count_thousand, oneDecimal(count / 1000.0));
		return app(null).getString(R.string.str_userinfo_count_million, oneDecimal(count / 1000000.0));
	}

	/** A count given as text; text that is no number is shown as it is, null as "0". */
	public static String formatCount(String count)
	{
		if (count == null || count.trim().length() == 0)
			return "0";
		try
		{
			return formatCount(Long.parseLong(count.trim()));
		}
		catch (NumberFormatException e)
		{
			return count;
		}
	}

	public static String formatNumber(String count)
	{
		return formatCount(count);
	}

	/** Percent done of a download: by segments when it has several, else by bytes. */
	public static int calcPercent(int curSeg, int totalSeg, long curBytes, long totalBytes)
	{
		long percent = 0;
		if (totalSeg > 1)
			percent = curSeg * 100L / totalSeg;
		else if (totalBytes > 0)
			percent = curBytes * 100 / totalBytes;
		return (int) Math.max(0, Math.min(100, percent));
	}

	public static int calcProgress(int curSeg, int totalSeg, long curBytes, long totalBytes)
	{
		return calcPercent(curSeg, totalSeg, curBytes, totalBytes);
	}

	/** Bytes left over the reserve: available minus reserve (<= 0 means too little space). */
	public static long checkSpace(long available, long reserve)
	{
		return available - reserve;
	}

	/** Free bytes at path minus reserve; a missing path counts as no space. */
	public static long compareFreeSpace(String path, long reserve)
	{
		try
		{
			File dir = new File(path);
			while (dir != null && !dir.exists())
				dir = dir.getParentFile();
			if (dir == null)
				return -reserve;
			StatFs fs = new StatFs(dir.getPath());
			return fs.getAvailableBytes() - reserve;
		}
		catch (RuntimeException e)
		{
			return -reserve;
		}
	}

	// ---- sizes, times and dates ----

	/** A byte count for display: B, KB, MB with one decimal, GB with two. */
	public static String formatSize(long bytes)
	{
		if (bytes < 1024)
			return Math.max(0, bytes) + "B";
		if (bytes < 1024L * 1024)
			return String.format(Locale.US, "%.1fKB", bytes / 1024.0);
		if (bytes < 1024L * 1024 * 1024)
			return String.format(Locale.US, "%.1fMB", bytes / (1024.0 * 1024));
		return String.format(Locale.US, "%.2fGB", bytes / (1024.0 * 1024 * 1024));
	}

	public static String formatFileSize(int bytes)
	{
		return formatSize(bytes);
	}

	/** A length in milliseconds (as the databases store it) as "mm:ss", or "h:mm:ss" from one hour. */
	public static String formatDuration(long millis)
	{
		long s = Math.max(0, millis / 1000);
		long h = s / 3600;
		if (h > 0)
			return String.format(Locale.US, "%d:%02d:%02d", h, (s / 60) % 60, s % 60);
		return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
	}

	/** A player position in milliseconds as "mm:ss" or "h:mm:ss". */
	public static String formatTime(int millis)
	{
		return formatDuration(millis);
	}

	/** A position in milliseconds; signed puts "+" or "-" before it (a seek by that much). */
	public static String formatTime(long millis, boolean signed)
	{
		if (!signed)
			return formatDuration(millis);
		return (millis < 0 ? "-" : "+") + formatDuration(Math.abs(millis));
	}

	/** A time (milliseconds, or seconds from 1970) in the given pattern. */
	public static String formatTime(String pattern, long time)
	{
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis(time)));
	}

	/**
	 * How long ago a time (milliseconds, or seconds from 1970) was: "Just now" within a minute, minutes
	 * and hours within a day, then the date ("MM-dd HH:mm" this year, "yyyy-MM-dd" before). 0 gives "".
	 */
	public static String formatTime(long time)
	{
		if (time <= 0)
			return "";
		long t = millis(time);
		long diff = System.currentTimeMillis() - t;
		if (diff < 60000L)
			return app(null).getString(R.string.str_userinfo_just_now);
		if (diff < 3600000L)
			return app(null).getString(R.string.str_userinfo_min_ago, (int) (diff / 60000L));
		if (diff < 86400000L)
			return app(null).getString(R.string.str_userinfo_hour_ago, (int) (diff / 3600000L));
		return formatTime(sameYear(t) ? "MM-dd HH:mm" : "yyyy-MM-dd", t);
	}

	/** A chat message time: "HH:mm" today, else "yyyy-MM-dd HH:mm". */
	public static String formatMessageTime(long time)
	{
		if (time <= 0)
			return "";
		long t = millis(time);
		return formatTime(isToday(t) ? "HH:mm" : "yyyy-MM-dd HH:mm", t);
	}

	/** A list time: "HH:mm" today, "Yesterday" yesterday, "MM-dd" this year, else "yyyy-MM-dd". */
	public static String formatDate(long time)
	{
		if (time <= 0)
			return "";
		long t = millis(time);
		if (isToday(t))
			return formatTime("HH:mm", t);
		if (isToday(t + 86400000L))
			return app(null).getString(R.string.str_userinfo_yesterday);
		return formatTime(sameYear(t) ? "MM-dd" : "yyyy-MM-dd", t);
	}

	public static String formatDate(Date date)
	{
		return date == null ? "" : formatDate(date.getTime());
	}

	public static String formatDate(String pattern, long time)
	{
		return formatTime(pattern, time);
	}

	public static String formatDate(String pattern, Date date)
	{
		return date == null ? "" : formatTime(pattern, date.getTime());
	}

	/** A group header: "yyyyMMdd" keys as "yyyy-MM-dd", time keys as their date, others as they are. */
	public static String formatGroup(String key)
	{
		if (key == null)
			return "";
		String k = key.trim();
		if (k.matches("\\d{8}"))
			return k.substring(0, 4) + "-" + k.substring(4, 6) + "-" + k.substring(6);
		if (k.matches("\\d{10,13}"))
			return formatTime("yyyy-MM-dd", parseLong(k));
		return k;
	}

	/** True for a real date written as yyyy-MM-dd. */
	public static boolean isValidDate(String date)
	{
		if (date == null || !date.matches("\\d{4}-\\d{1,2}-\\d{1,2}"))
			return false;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		format.setLenient(false);
		try
		{
			format.parse(date);
			return true;
		}
		catch (ParseException e)
		{
			return false;
		}
	}

	// ---- text ----

	/** User text made safe for Html.fromHtml: markup characters escaped, line breaks as <br>. */
	public static String normalizeText(String text)
	{
		if (text == null)
			return "";
		return TextUtils.htmlEncode(text).replace("\r\n", "<br>").replace("\n", "<br>");
	}

	/** Comment text as it is sent: control characters and line breaks as spaces, runs of spaces as one. */
	public static String filterText(String text)
	{
		if (text == null)
			return "";
		return text.replaceAll("[\\p{Cntrl}\\s]+", " ").trim();
	}

	/** A nickname that Global.checkNickname accepts. */
	public static boolean isValidNickname(String nickname)
	{
		return Global.checkNickname(nickname) == 0;
	}

	/** True when the key can end a resource name (letters, digits and '_'). */
	public static boolean isValidKey(String key)
	{
		return key != null && key.matches("[A-Za-z0-9_]+");
	}

	/** A name to show for an account: the part before '@' of a mail, a phone with its middle hidden. */
	public static String formatUserName(String userName)
	{
		if (userName == null)
			return "";
		int at = userName.indexOf('@');
		if (at > 0)
			return userName.substring(0, at);
		if (userName.matches("\\d{11}"))
			return userName.substring(0, 3) + "****" + userName.substring(7);
		return userName;
	}

	/**
	 * The text with every run from begin up to and including the first end after it (to the end of
	 * the text when none follows) in the highlight colour, such as @names ended by a space.
	 */
	public static Spanned formatMentions(String text, Context context, String begin, String end)
	{
		SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
		if (text == null || begin == null || begin.length() == 0 || end == null)
			return builder;
		int color = highlightColor(context);
		int start = text.indexOf(begin);
		while (start >= 0)
		{
			int stop = end.length() == 0 ? -1 : text.indexOf(end, start + begin.length());
			stop = stop < 0 ? text.length() : stop + end.length();
			builder.setSpan(new ForegroundColorSpan(color), start, stop, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			start = stop >= text.length() ? -1 : text.indexOf(begin, stop);
		}
		return builder;
	}

	public static Spanned buildMentionText(String text, Context context, String begin, String end)
	{
		return formatMentions(text, context, begin, end);
	}

	public static Spanned formatContent(String text, Context context, String begin, String end)
	{
		return formatMentions(text, context, begin, end);
	}

	/**
	 * The names of sources, sites or tags joined by spaces; with highlightFirst the first one, the
	 * one that plays, is in the highlight colour.
	 */
	public static SpannableStringBuilder buildSourceText(Context context, List<?> items, boolean highlightFirst)
	{
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if (items == null)
			return builder;
		for (Object item : items)
		{
			String name = item instanceof SourceInfo ? ((SourceInfo) item).name
					: item instanceof TagInfo ? ((TagInfo) item).name : String.valueOf(item);
			if (name == null || name.length() == 0)
				continue;
			if (builder.length() > 0)
				builder.append(' ');
			int start = builder.length();
			builder.append(name);
			if (highlightFirst && start == 0)
				builder.setSpan(new ForegroundColorSpan(highlightColor(context)), 0, builder.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	public static SpannableStringBuilder buildSiteText(Context context, List<?> items, boolean highlightFirst)
	{
		return buildSourceText(context, items, highlightFirst);
	}

	public static SpannableStringBuilder buildComeFromText(Context context, List<?> items, boolean highlightFirst)
	{
		return buildSourceText(context, items, highlightFirst);
	}

	public static SpannableStringBuilder buildTagText(Context context, List<?> items, boolean highlightFirst)
	{
		return buildSourceText(context, items, highlightFirst);
	}

	public static ArrayList<String> keysToList(Map<String, ?> map)
	{
		return map == null ? new ArrayList<String>() : new ArrayList<String>(map.keySet());
	}

	// ---- video nodes and sources ----

	/** True for an album (a series) rather than one video. */
	public static boolean isAlbum(VideoNode node)
	{
		return node != null && node.mAlbumID > 0 && node.mVideoID <= 0;
	}

	public static boolean isAlbumNode(VideoNode node)
	{
		return isAlbum(node);
	}

	public static boolean checkNode(VideoNode node)
	{
		return isAlbum(node);
	}

	public static boolean isSummaryNode(VideoNode node)
	{
		return isAlbum(node);
	}

	public static boolean is1080p(int quality)
	{
		return quality >= QUALITY_1080P;
	}

	/** An sdi the parser must resolve (anything but a plain http url). */
	public static boolean isSpecialSdi(String sdi)
	{
		return sdi != null && sdi.length() > 0 && !sdi.startsWith("http://") && !sdi.startsWith("https://");
	}

	/** A source that the bundled Sohu or LeTV SDK plays ("sohu...", "letv..."). */
	public static boolean isSdkSource(String source)
	{
		String s = source == null ? "" : source.trim().toLowerCase(Locale.US);
		return s.startsWith("sohu") || s.startsWith("letv");
	}

	/** Nothing to download from: the node has no sdi on the server. */
	public static boolean isDownloadBlocked(String sdi)
	{
		return sdi == null || sdi.trim().length() == 0;
	}

	/** A source given by a non-empty id other than "0". */
	public static boolean isValidSource(Object source)
	{
		String s = source == null ? "" : source.toString().trim();
		return s.length() > 0 && !s.equals("0");
	}

	/** A play address on this device: a path or a file: url. */
	public static boolean isLocalVideo(String playInfo)
	{
		return playInfo != null && (playInfo.startsWith("/") || playInfo.startsWith("file:"));
	}

	/** Deletes a downloaded video's files (and their .sig files) and, with thumb, its thumbnail. */
	public static void deleteVideoFiles(VideoNode node, boolean thumb)
	{
		if (node == null)
			return;
		if (node.mstrPath != null && node.mstrPath.length() > 0)
		{
			String[] paths = node.mstrPath.split("\\[=\\]");
			if (paths.length > 1)
				deleteDir(new File(paths[0]).getParent());
			else
			{
				delete(new File(paths[0]));
				delete(new File(paths[0] + ".sig"));
			}
		}
		if (thumb && node.mstrThumbPath != null && node.mstrThumbPath.length() > 0)
			delete(new File(node.mstrThumbPath));
	}

	// ---- files and downloads ----

	public static boolean deleteDir(String path)
	{
		return path != null && delete(new File(path));
	}

	public static boolean deleteDirectory(String path)
	{
		return deleteDir(path);
	}

	public static boolean deleteFile(String path)
	{
		return deleteDir(path);
	}

	public static boolean makeDir(String path)
	{
		if (path == null)
			return false;
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	public static boolean copyFile(String src, String dst)
	{
		if (src == null || dst == null)
			return false;
		try
		{
			return copy(new FileInputStream(src), dst);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/** Fetches url into path (through a .tmp file, so a reader never sees half a file); true on success. */
	public static boolean downloadFile(String url, String path)
	{
		if (url == null || url.length() == 0 || path == null)
			return false;
		File dst = new File(path);
		if (dst.getParentFile() != null)
			dst.getParentFile().mkdirs();
		String tmp = path + ".tmp";
		if (Global.downloadFile(url, tmp) != 0)
			return false;
		dst.delete();
		return new File(tmp).renameTo(dst);
	}

	public static boolean download(String url, String path)
	{
		return downloadFile(url, path);
	}

	/** Fetches the image into path and returns it, or null. */
	public static Drawable downloadDrawable(String url, String path)
	{
		return downloadFile(url, path) ? Drawable.createFromPath(path) : null;
	}

	public static Drawable fetchDrawable(String url, String path)
	{
		return downloadDrawable(url, path);
	}

	/** Starts loading the image into the image loader's cache, where sharing picks it up. */
	public static void cacheImage(String url)
	{
		if (url != null && url.length() > 0 && ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener());
	}

	// ---- bitmaps ----

	/** A frame size scaled to fit the 320x240 shot box, keeping its aspect ratio. */
	public static int[] fitToShotBox(int width, int height)
	{
		if (width <= 0 || height <= 0)
			return new int[] { SHOT_WIDTH, SHOT_HEIGHT };
		float scale = Math.min((float) SHOT_WIDTH / width, (float) SHOT_HEIGHT / height);
		return new int[] { Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)) };
	}

	/** A copy of the frame scaled to the shot size (the caller recycles both). */
	public static Bitmap scaleToShotBox(Bitmap frame)
	{
		if (frame == null)
			return null;
		int[] size = fitToShotBox(frame.getWidth(), frame.getHeight());
		return Bitmap.createScaledBitmap(frame, size[0], size[1], true);
	}

	/**
	 * inSampleSize for decoding within maxPixels pixels (-1: no limit) and with the shorter side
	 * at least minSide (-1: no limit): a power of two up to 8, then a multiple of 8.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSide, int maxPixels)
	{
		double w = options.outWidth;
		double h = options.outHeight;
		int lower = maxPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxPixels));
		int upper = minSide == -1 ? 128 : (int) Math.min(Math.floor(w / minSide), Math.floor(h / minSide));
		int initial = upper < lower ? lower : (maxPixels == -1 && minSide == -1 ? 1 : (minSide == -1 ? lower : upper));
		if (initial <= 8)
		{
			int size = 1;
			while (size < initial)
				size <<= 1;
			return size;
		}
		return (initial + 7) / 8 * 8;
	}

	// ---- screen units and keyboard ----

	public static float applyDimension(int unit, float value, Context context)
	{
		return TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
	}

	public static float dpToPx(int unit, float value, Context context)
	{
		return applyDimension(unit, value, context);
	}

	public static int dip2px(float dip)
	{
		return (int) (dip * android.content.res.Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static int dipToPx(float dip)
	{
		return dip2px(dip);
	}

	/** Shows the status and navigation bars again before a screen sets its own full-screen flags. */
	public static void adjustSystemBars(Activity activity)
	{
		if (activity != null && activity.getWindow() != null)
			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
	}

	public static void hideSoftInput(Activity activity)
	{
		if (activity == null)
			return;
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if (view == null && activity.getWindow() != null)
			view = activity.getWindow().getDecorView();
		if (imm != null && view != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void hideKeyboard(Activity activity)
	{
		hideSoftInput(activity);
	}

	public static void hideSoftKeyboard(Activity activity)
	{
		hideSoftInput(activity);
	}

	public static void copyText(Context context, String text)
	{
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm != null)
			cm.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
	}

	public static void copyToClipboard(Context context, String text)
	{
		copyText(context, text);
	}

	/** True when the app has a bundled icon cticon_<code>. */
	public static boolean hasLocalIcon(String code)
	{
		if (code == null || !isValidKey(code))
			return false;
		try
		{
			Class.forName("com.jalvebex.video.R$drawable").getField("cticon_" + code);
			return true;
		}
		catch (ReflectiveOperationException e)
		{
			return false;
		}
	}

	// ---- network and state ----

	public static boolean isNetworkAvailable()
	{
		NetworkInfo info = activeNetwork(app(null));
		return info != null && info.isConnected();
	}

	/** True while the active network is a mobile (not Wi-Fi) one. */
	public static boolean isMobileNetwork()
	{
		NetworkInfo info = activeNetwork(app(null));
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static boolean isWifiConnected(Context context)
	{
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** The "only over Wi-Fi" setting. */
	public static boolean isWifiOnly()
	{
		return SharedPreference_Manager.getInstance().onlyWifi;
	}

	/** With the Wi-Fi-only setting on, playing over a mobile network asks first. */
	public static boolean isMobilePromptNeeded()
	{
		return isWifiOnly();
	}

	public static boolean isMobileWarningEnabled()
	{
		return isWifiOnly();
	}

	public static boolean needMobilePrompt()
	{
		return isWifiOnly();
	}

	public static boolean isLoggedIn()
	{
		String userId = SharedPreference_Manager.getInstance().getUserId();
		return userId != null && userId.length() > 0;
	}

	/** Sending videos to friends needs a signed-in user. */
	public static boolean isSendEnabled()
	{
		return isLoggedIn();
	}

	/** True while the app has a task with screens. */
	public static boolean isAppRunning(Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return am != null && !am.getAppTasks().isEmpty();
	}

	public static boolean isIntentAvailable(Context context, Intent intent)
	{
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/**
	 * False when needVote and the comment was already voted on in this run; otherwise records the
	 * vote and allows it.
	 */
	public static boolean checkVoteAllowed(Context context, boolean needVote, Object itemId, Object commentId)
	{
		String key = itemId + ":" + commentId;
		synchronized (votedComments)
		{
			if (needVote && votedComments.contains(key))
				return false;
			if (needVote)
				votedComments.add(key);
		}
		return true;
	}

	/** Local password storage: AES under the app's key, Base64. */
	public static String encryptPassword(String password) throws Exception
	{
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, passwordKey());
		return Base64.encodeToString(cipher.doFinal(password.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public static String decryptPassword(String stored) throws Exception
	{
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, passwordKey());
		return new String(cipher.doFinal(Base64.decode(stored, Base64.NO_WRAP)), "UTF-8");
	}

	// ---- screens ----

	/** Opens a user's page. */
	public static void startUserInfoActivity(Context context, String userId, Bundle extras)
	{
		Intent intent = new Intent();
		intent.setClass(context, Activity_UserInfo.class);
		if (extras != null)
			intent.putExtras(extras);
		intent.putExtra("com.jalvebex.video.userid", userId);
		startUnchecked(context, intent);
	}

	/** Brings back the main screen when a page opened from a notification or a link closes. */
	public static void backToMain(Context context)
	{
		Intent intent = new Intent();
		intent.setClass(context, VideoBox.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startUnchecked(context, intent);
	}

	public static void launchMainActivity(Context context)
	{
		backToMain(context);
	}

	public static void cancelSubmit(Context context)
	{
		backToMain(context);
	}

	public static void exitFromScheme(Context context)
	{
		backToMain(context);
	}

	public static void handleSchemeFinish(Context context)
	{
		backToMain(context);
	}

	public static void handleExit(Context context)
	{
		backToMain(context);
	}

	/** Opens an ad: its link (else its H5 or web url) in the app's H5 page. */
	public static void handleAdClick(Context context, KasAdNode node)
	{
		String url = firstNonBlank(node.linkUrl, node.h5Url, node.webUrl, node.clickUrl);
		if (url == null)
			return;
		openH5(context, url, firstNonBlank(node.advertText, node.adName));
	}

	/** A player item that only plays on its page (kind 2): opens that page. */
	public static void handleStoppedVideo(Context context, VideoNode node, int kind)
	{
		if (node == null)
			return;
		String url = firstNonBlank(node.mstrWebUri, node.mstrSdiOnServer, node.mstrRemotePageUri);
		if (url != null)
			openH5(context, url, node.mstrTitle);
	}

	// ---- private helpers: starting screens, network, colour, hashes, times, files and streams ----

	private static void openH5(Context context, String url, String title)
	{
		Intent intent = new Intent();
		intent.setClass(context, Activity_H5.class);
		intent.putExtra("com.jalvebex.video.h5url", url);
		intent.putExtra("com.jalvebex.video.videotitle", title);
		startUnchecked(context, intent);
	}

	private static void startUnchecked(Context context, Intent intent)
	{
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static String firstNonBlank(String... values)
	{
		for (String v : values)
		{
			if (v != null && v.trim().length() > 0)
				return v.trim();
		}
		return null;
	}

	private static NetworkInfo activeNetwork(Context context)
	{
		if (context == null)
			return null;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	private static int highlightColor(Context context)
	{
		if (context != null)
		{
			int id = context.getResources().getIdentifier("name_green", "color", context.getPackageName());
			if (id != 0)
				return context.getResources().getColor(id);
		}
		return HIGHLIGHT_COLOR;
	}

	private static String md5OrDecimalHash(String text)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest((text == null ? "" : text).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		}
		catch (Exception e)
		{
			return String.valueOf(Math.abs((long) String.valueOf(text).hashCode()));
		}
	}

	private static SecretKeySpec passwordKey() throws Exception
	{
		return new SecretKeySpec(MessageDigest.getInstance("MD5").digest("com.jalvebex.video".getBytes("UTF-8")), "AES");
	}

	private static String oneDecimal(double value)
	{
		String s = String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10);
		return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
	}

	/** Seconds from 1970 (values below 10^11) as milliseconds; milliseconds as they are. */
	private static long millis(long time)
	{
		return time > 0 && time < 100000000000L ? time * 1000 : time;
	}

	private static boolean isToday(long millis)
	{
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(millis);
		return now.get(Calendar.YEAR) == then.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
	}

	private static boolean sameYear(long millis)
	{
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(millis);
		return Calendar.getInstance().get(Calendar.YEAR) == then.get(Calendar.YEAR);
	}

	private static boolean delete(File file)
	{
		if (file == null || !file.exists())
			return false;
		File[] children = file.listFiles();
		if (children != null)
		{
			for (File child : children)
				delete(child);
		}
		return file.delete();
	}

	private static boolean copy(InputStream in, String dst) throws IOException
	{
		OutputStream out = null;
		try
		{
			out = new FileOutputStream(dst);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return true;
		}
		finally
		{
			close(in);
			close(out);
		}
	}

	private static void close(java.io.Closeable c)
	{
		if (c == null)
			return;
		try
		{
			c.close();
		}
		catch (IOException e)
		{
		}
	}

	// ---- cache file paths -------------------------------------------------------------------
	// Every image fetched from a url is cached as <Global.onlineThumbnailDir><md5 of url><marker>.
	// The path doubles as the loaders' save rule: "_kas_circle" makes them crop the image round
	// (head icons), "_original" keeps it near full size (large photos). One url always gives one
	// path, so every screen that shows an image shares its cached file.

	/** Marker of round head-icon cache files, read by HttpThumbnailView and AsyncImageLoader. */
	public static final String CIRCLE_MARKER = "_kas_circle";
	/** Channel given when the manifest names none (meta-data "apksource"). */
	public static final String DEFAULT_CHANNEL = "0";
	/** Separator of several file paths kept in one field. */
	public static final String PATH_SEPARATOR = "[=]";

	private static String cachePath(String url, String marker)
	{
		if (url == null || url.trim().length() == 0)
			return null;
		String dir = Global.onlineThumbnailDir;
		if (!dir.endsWith(File.separator))
			dir += File.separator;
		return dir + md5OrHexHash(url.trim()) + marker;
	}

	private static String md5OrHexHash(String s)
	{
		try
		{
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		}
		catch (Exception e)
		{
			return Integer.toHexString(s.hashCode());
		}
	}

	public static String getCacheName(String url) { return cachePath(url, ""); }
	public static String getCachePath(String url) { return cachePath(url, ""); }
	public static String getCacheFilePath(String url) { return cachePath(url, ""); }
	public static String getCacheKey(String url) { return cachePath(url, ""); }
	public static String getLocalCachePath(String url) { return cachePath(url, ""); }
	public static String getLocalPath(String url) { return cachePath(url, ""); }
	public static String getHash(String url) { return cachePath(url, ""); }
	public static String getUniqueId(String url) { return cachePath(url, ""); }
	public static String getImageUrl(String url) { return cachePath(url, ""); }
	public static String getCutUrl(String url) { return cachePath(url, ""); }
	public static String getThumbnailUrl(String url) { return cachePath(url, ""); }
	public static String getThumbPath(String url) { return cachePath(url, ""); }
	public static String getThumbKey(String url) { return cachePath(url, ""); }
	public static String getThumbCacheName(String url) { return cachePath(url, ""); }
	public static String getThumbFileName(String url) { return cachePath(url, ""); }
	public static String getLocalThumbPath(String url) { return cachePath(url, ""); }
	public static String getThumbnailKey(String url) { return cachePath(url, ""); }
	public static String getThumbnailPath(String url) { return cachePath(url, ""); }
	public static String getThumbnailCachePath(String url) { return cachePath(url, ""); }
	public static String getThumbnailCacheName(String url) { return cachePath(url, ""); }
	public static String getThumbnailName(String url) { return cachePath(url, ""); }
	public static String getThumbnailFile(String url) { return cachePath(url, ""); }
	public static String getThumbnailId(String url) { return cachePath(url, ""); }
	public static String getSelfThumbnailPath(String url) { return cachePath(url, ""); }
	public static String getPictureCacheName(String url) { return cachePath(url, ""); }
	public static String getShotCacheName(String url) { return cachePath(url, ""); }
	public static String getShotThumbPath(String url) { return cachePath(url, "_no_resize"); }
	public static String getShotThumbFileName(String url) { return cachePath(url, ""); }
	public static String getSharePath(String url) { return cachePath(url, ""); }
	public static String getIconCachePath(String url) { return cachePath(url, ""); }
	public static String getIconFile(String url) { return cachePath(url, ""); }
	public static String getChannelIconPath(String url) { return cachePath(url, ""); }
	public static String getChannelIconKey(String url) { return cachePath(url, ""); }
	public static String getChannelBgPath(String url) { return cachePath(url, ""); }
	public static String getLargeIconUrl(String url) { return cachePath(url, "_original"); }

	public static String getAvatarCacheName(String url) { return cachePath(url, CIRCLE_MARKER); }
	public static String getAvatarPath(String url) { return cachePath(url, CIRCLE_MARKER); }
	public static String getHeadIconName(String url) { return cachePath(url, CIRCLE_MARKER); }
	public static String getHeadIconPath(String url) { return cachePath(url, CIRCLE_MARKER); }
	public static String getMyHeadIconPath(String url) { return cachePath(url, CIRCLE_MARKER); }
	public static String getUserHeadIconPath(String url) { return cachePath(url, CIRCLE_MARKER); }
	public static String getUserThumbnailPath(String url) { return cachePath(url, CIRCLE_MARKER); }
	public static String getPicFileName(String url) { return cachePath(url, CIRCLE_MARKER); }
	public static String getFileName(String url) { return cachePath(url, CIRCLE_MARKER); }

	/** A new file name (no folder, no extension), unique within this process. */
	public static String generateFileName()
	{
		return System.currentTimeMillis() + "_" + (nameCounter++) + "_" + (int) (Math.random() * 10000);
	}

	private static int nameCounter = 0;

	/** Cached thumbnail of a local video, or null while it has none on disk. */
	public static String getCachedThumbPath(VideoNode node)
	{
		if (node == null || node.mstrThumbPath == null || node.mstrThumbPath.length() == 0)
			return null;
		return new File(node.mstrThumbPath).isFile() ? node.mstrThumbPath : null;
	}

	/** Folder a shared video is filed under on the receiving side: sender, then album. */
	public static String getShareDir(VideoNode node, String userName)
	{
		String dir = (userName == null || userName.length() == 0) ? "share" : userName;
		if (node != null && node.mstrAlbumTitle != null && node.mstrAlbumTitle.length() > 0)
			dir += File.separator + node.mstrAlbumTitle;
		return dir;
	}

	// ---- server urls and request parameters --------------------------------------------------

	/** The web app market, on the app's server (Global.getServerUrl(), like the help page). */
	public static String getAppCenterUrl()
	{
		return Global.getServerUrl() + ":8888/videobox/appcenter.jsp";
	}

	/** The signed parameter string: the same encoded query as buildParamString, so every request signs one way. */
	public static String getParamString(List<? extends NameValuePair> params)
	{
		return buildParamString(params);
	}

	/** The body stream, unzipped when the response says Content-Encoding: gzip. */
	public static InputStream getResponseStream(HttpResponse response, InputStream in) throws IOException
	{
		if (in == null || response == null)
			return in;
		Header enc = response.getFirstHeader("Content-Encoding");
		if (enc != null && enc.getValue() != null && enc.getValue().toLowerCase(Locale.US).contains("gzip"))
			return new GZIPInputStream(in);
		return in;
	}

	public static InputStream getUngzippedStream(HttpResponse response, InputStream in) throws IOException
	{
		return getResponseStream(response, in);
	}

	/** The definition the user plays in (Global's setting): sent as the hd parameter, stored with history rows. */
	public static String getHd() { return Global.getHdSetting(); }
	public static String getHdFlag() { return Global.getHdSetting(); }
	public static String getHdParam() { return Global.getHdSetting(); }
	public static String getHdSupport() { return Global.getHdSetting(); }
	public static String getDefaultHd() { return Global.getHdSetting(); }
	/** The current play mode, given to album videos as they load. */
	public static String getMode() { return Global.getHdMode(); }

	// ---- url kinds ----------------------------------------------------------------------------
	// 0: http(s) address, played or fetched over http (also null/empty); 1: p2p address of the
	// app's own engine; 2: qvod and 3: bdhd addresses, which the app does not download. A digit
	// 0..3 is a type code already (authors are sent as "0".."3"); other numbers are web site ids (0).

	private static int urlType(String uri)
	{
		if (uri == null)
			return 0;
		String u = uri.trim().toLowerCase(Locale.US);
		if (u.length() == 0 || u.startsWith("http://") || u.startsWith("https://"))
			return 0;
		if (u.startsWith("qvod"))
			return 2;
		if (u.startsWith("bdhd"))
			return 3;
		if (u.matches("\\d+"))
			return u.length() == 1 && u.charAt(0) <= '3' ? u.charAt(0) - '0' : 0;
		return 1;
	}

	public static int getUrlType(String uri) { return urlType(uri); }
	public static int getUriType(String uri) { return urlType(uri); }
	public static int getSourceType(String uri) { return urlType(uri); }
	public static int getVideoSourceType(String uri) { return urlType(uri); }
	public static int getDownloadType(String uri) { return urlType(uri); }
	public static int getVideoKeyType(String key) { return urlType(key); }
	public static int getSiteType(String site) { return urlType(site); }
	public static int getP2pType(String uri) { return urlType(uri); }
	public static int getP2PType(String site) { return urlType(site); }
	public static int getP2pFlag(String uri) { return urlType(uri); }

	// ---- video sites: icons and names ----------------------------------------------------------
	// {words found in a site key, name or url, drawable souce_icon_<x>, string str_<y>}

	private static final String[][] SITES = {
		{"youku", "youku", "youku"}, {"tudou", "tudou", "tudou"}, {"sohu", "sohu", "sohu"},
		{"qiyi", "qiyi", "qiyi"}, {"letv|le.com", "le", "letv"}, {"qq.com|tencent|qq", "qq", "tencent"},
		{"sina", "sina", "sina"}, {"ku6", "ku6", "ku6"}, {"pptv", "ppty", "pptv"}, {"pps", "pps", "pps"},
		{"cntv", "cntv", "cntv"}, {"1905", "m1905", "m1905"}, {"56.com|^56$", "56", "56"},
		{"funshion|fengxing", "fengxing", "funshion"}, {"hunantv", "hunantv", "hunantv"}};

	private static String[] site(String source)
	{
		if (source == null)
			return null;
		String s = source.trim().toLowerCase(Locale.US);
		for (String[] site : SITES)
			for (String w : site[0].split("\\|"))
				if (w.startsWith("^") ? s.matches(w) : s.contains(w))
					return site;
		return null;
	}

	/** The app's R id of a resource by name (0 when the app has none of that name). */
	private static int resId(String type, String name)
	{
		try
		{
			return Class.forName("com.jalvebex.video.R$" + type).getField(name).getInt(null);
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	private static int siteIcon(String source)
	{
		String[] site = site(source);
		int id = site == null ? 0 : resId("drawable", "souce_icon_" + site[1]);
		return id != 0 ? id : resId("drawable", "souce_icon_default");
	}

	private static int siteName(String source)
	{
		String[] site = site(source);
		int id = site == null ? 0 : resId("string", "str_" + site[2]);
		return id != 0 ? id : resId("string", "str_unknown");
	}

	public static int getSourceIcon(String source) { return siteIcon(source); }
	public static int getSourceIconId(String source) { return siteIcon(source); }
	public static int getSourceIconRes(String sdi) { return siteIcon(sdi); }
	public static int getSiteIconRes(String site) { return siteIcon(site); }
	public static int getSourceNameId(Object source) { return siteName(source == null ? null : String.valueOf(source)); }
	public static int getSourceNameRes(String sdi) { return siteName(sdi); }
	public static int getSourceNameResId(String sdi) { return siteName(sdi); }

	/** Each site as its icon and name; a single video (single true) shows only its first site. */
	public static SpannableStringBuilder getSiteText(Context context, List<SiteInfo> sites, boolean single)
	{
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		if (sites != null)
			for (SiteInfo s : sites)
			{
				if (s == null)
					continue;
				appendSite(context, ssb, s.sdi + " " + s.name, s.name);
				if (single)
					break;
			}
		return ssb;
	}

	public static SpannableStringBuilder getSourceText(Context context, List<SourceInfo> sources, boolean single)
	{
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		if (sources != null)
			for (SourceInfo s : sources)
			{
				if (s == null)
					continue;
				appendSite(context, ssb, s.url + " " + s.name, s.name);
				if (single)
					break;
			}
		return ssb;
	}

	private static void appendSite(Context context, SpannableStringBuilder ssb, String key, String name)
	{
		if (ssb.length() > 0)
			ssb.append("  ");
		int icon = siteIcon(key);
		Drawable d = (context == null || icon == 0) ? null : context.getResources().getDrawable(icon);
		if (d != null)
		{
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			int start = ssb.length();
			ssb.append("\uFFFC");
			ssb.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.append(' ');
		}
		if (name != null)
			ssb.append(name);
	}

	/** Drawable <prefix><key> of the app (score digits iv_score_big_5, group icons cticon_3), or 0. */
	public static int getDrawableId(Context context, String key, String prefix)
	{
		if (context == null || key == null || key.trim().length() == 0)
			return 0;
		return context.getResources().getIdentifier(prefix + key.trim(), "drawable", context.getPackageName());
	}

	public static int getResourceId(Context context, String key, String prefix) { return getDrawableId(context, key, prefix); }
	public static int getScoreIconId(Context context, String key, String prefix) { return getDrawableId(context, key, prefix); }

	// ---- app, channel, device -----------------------------------------------------------------

	/** The running application, for the callers that pass no Context. */
	private static Context app(Context context)
	{
		if (context != null)
			return context.getApplicationContext() != null ? context.getApplicationContext() : context;
		try
		{
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** The distribution channel: the manifest's application meta-data "apksource". */
	private static String channel(Context context)
	{
		Context app = app(context);
		try
		{
			ApplicationInfo ai = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null && ai.metaData.get("apksource") != null)
				return String.valueOf(ai.metaData.get("apksource"));
		}
		catch (Exception e)
		{
		}
		return DEFAULT_CHANNEL;
	}

	public static String getApkSource(Context context) { return channel(context); }
	public static String getChannelId(Context context) { return channel(context); }
	public static String getSource(Context context) { return channel(context); }
	/** Operator pre-install builds are told apart by their channel code. */
	public static String getCarrierCode(Context context) { return channel(context); }

	public static String getVersionName(Context context)
	{
		Context app = app(context);
		try
		{
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/** versionCode of an apk file, or 0 when it can't be read. */
	public static int getApkVersionCode(Context context, String apkPath)
	{
		Context app = app(context);
		if (app == null || apkPath == null)
			return 0;
		PackageInfo pi = app.getPackageManager().getPackageArchiveInfo(apkPath, 0);
		return pi == null ? 0 : pi.versionCode;
	}

	public static String getSdkVersion(Context context) { return String.valueOf(Build.VERSION.SDK_INT); }

	public static String getLanguageCode(Context context)
	{
		Context app = app(context);
		Locale l = app != null ? app.getResources().getConfiguration().locale : Locale.getDefault();
		return l.getLanguage();
	}

	public static Point getScreenSize(Context context)
	{
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	public static int getStatusBarHeight(Context context)
	{
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** Opens a user's own page (their channel and dynamics); extras go in as its extradata. */
	public static void gotoUserChannel(Context context, String userId, Bundle extras)
	{
		Intent intent = new Intent();
		intent.setClass(context, Activity_UserInfoDynamic.class);
		intent.putExtra("com.jalvebex.video.userid", userId);
		if (extras != null)
			intent.putExtra("com.jalvebex.video.extradata", extras);
		if (!(context instanceof android.app.Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// ---- sizes ----------------------------------------------------------------------------------

	/** w*h fitted, aspect kept, into a square of half the screen width (list pictures). */
	public static Point getScaledSize(int width, int height)
	{
		int box = android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels / 2;
		if (width <= 0 || height <= 0 || box <= 0)
			return new Point(Math.max(width, 0), Math.max(height, 0));
		float scale = Math.min((float) box / width, (float) box / height);
		return new Point(Math.round(width * scale), Math.round(height * scale));
	}

	public static Point getThumbnailSize(int height, int width) { return getScaledSize(width, height); }

	/** Size of a captured frame: the video's size, scaled down so its longer side is at most 640. */
	public static int[] getShotSize(int width, int height)
	{
		int longer = Math.max(width, height);
		if (longer <= 640)
			return new int[] {width, height};
		return new int[] {width * 640 / longer, height * 640 / longer};
	}

	/** Items per page ("50"); 0 when the text is no number. */
	public static int getStepSize(String size)
	{
		return parseIntStrict(size);
	}

	private static int parseIntStrict(String s)
	{
		try
		{
			return s == null ? 0 : Integer.parseInt(s.trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/** The show girl tab of a category item (its extra holds the type number). */
	public static int getItemType(String extra) { return parseIntStrict(extra); }

	public static int getLength(String s) { return s == null ? 0 : s.length(); }

	/** Share of up votes in percent (0 without votes). */
	public static int getPercent(long up, long down)
	{
		return up + down <= 0 ? 0 : (int) (up * 100 / (up + down));
	}

	public static int getVotePercent(long up, long down) { return getPercent(up, down); }

	/** Download progress 0..100 over segments: curSeg (1-based) of totalSeg, bytes of the current one. */
	public static int getProgress(int curSeg, int totalSeg, int curBytes, int totalBytes)
	{
		int segs = Math.max(totalSeg, 1);
		double done = Math.max(curSeg - 1, 0);
		if (totalBytes > 0)
			done += Math.min((double) curBytes / totalBytes, 1.0);
		return (int) Math.min(100, done * 100 / segs);
	}

	/** Day of the week of a date, in the device's language. */
	public static String getWeekDay(Date date)
	{
		return date == null ? "" : new SimpleDateFormat("EEEE", Locale.getDefault()).format(date);
	}

	public static String getWeekDay(long time) { return getWeekDay(new Date(time)); }

	// ---- files and space ------------------------------------------------------------------------

	/** The first file of a "[=]"-joined path list ("" without one). */
	public static String getFilePrefix(String paths)
	{
		ArrayList<String> l = getFileList(paths);
		return l == null || l.isEmpty() ? "" : l.get(0);
	}

	/** The files of a "[=]"-joined path list (a video saved in segments), or null for no path. */
	public static ArrayList<String> getFileList(String paths)
	{
		if (paths == null)
			return null;
		ArrayList<String> l = new ArrayList<String>();
		for (String p : paths.split("\\[=\\]"))
			if (p.trim().length() > 0)
				l.add(p.trim());
		return l;
	}

	public static long getFileSize(File file)
	{
		return file != null && file.isFile() ? file.length() : 0;
	}

	/** "1.5M"-style size of a file, or null when it is missing or empty. */
	public static String getFileSizeText(String path)
	{
		long n = path == null ? 0 : getFileSize(new File(path));
		if (n <= 0)
			return null;
		String[] units = {"B", "K", "M", "G"};
		double v = n;
		int u = 0;
		while (v >= 1024 && u < units.length - 1)
		{
			v /= 1024;
			u++;
		}
		return u == 0 ? n + units[0] : String.format(Locale.US, "%.1f%s", v, units[u]);
	}

	/** Bytes free at path (or its nearest existing parent) beyond the reserve; <= 0 means full. */
	public static long getFreeSpace(String path, long reserve)
	{
		File f = path == null ? null : new File(path);
		while (f != null && !f.exists())
			f = f.getParentFile();
		return (f == null ? 0 : f.getUsableSpace()) - reserve;
	}

	public static long getAvailableSpace(String path, long reserve) { return getFreeSpace(path, reserve); }

	/** A folder shown from the storage root on ("/Movies"), other paths as they are. */
	public static String getDisplayPath(String path)
	{
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (path != null && path.startsWith(root))
			return path.length() == root.length() ? File.separator : path.substring(root.length());
		return path;
	}

	/** The name of the folder a path ends in. */
	public static String getPathTitle(String path)
	{
		if (path == null)
			return "";
		String p = path.endsWith(File.separator) && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
		return p.substring(p.lastIndexOf(File.separatorChar) + 1);
	}

	// ---- play positions, tasks, names -----------------------------------------------------------

	/** Where a video's play resumes: its saved stop point, or 0 when none or played to the end. */
	public static long getResumePosition(VideoNode node)
	{
		if (node == null)
			return 0;
		// a row of the local list carries no position: the history keeps it
		long pos = node.mVideoResumePos > 0 ? node.mVideoResumePos
				: ((DBManager_History) DBManager_History.getInstance()).getResumePosition(node);
		if (pos <= 0 || (node.mlDuration > 0 && pos >= node.mlDuration))
			return 0;
		return pos;
	}

	public static long getSavedPosition(VideoNode node) { return getResumePosition(node); }
	public static long getStopPosition(VideoNode node) { return getResumePosition(node); }

	/** TaskManager key of the download task of a video id. */
	public static String getTaskId(long id) { return "download/" + id; }
	public static String getTaskKey(long id) { return getTaskId(id); }
	public static String getEntityId(long id) { return getTaskId(id); }
	public static String getEntityId(String id) { return "download/" + (id == null ? "" : id.trim()); }

	/** The name part of an owner id ("name@host" gives "name"), "" for none. */
	public static String getOwnerName(String ownerId)
	{
		if (ownerId == null)
			return "";
		int at = ownerId.indexOf('@');
		return (at >= 0 ? ownerId.substring(0, at) : ownerId).trim();
	}

	/** Chat name of a user who set none: "Guest" and the last four characters of the id. */
	public static String getAnonymousNickname(long userId)
	{
		String id = String.valueOf(userId);
		return app(null).getString(R.string.str_userinfo_guest, id.length() > 4 ? id.substring(id.length() - 4) : id);
	}

	/**
	 * Opens the chat connection for a room in the background (KasXmpp.connect), as the signed-in
	 * user, to register with it or else to join it; the join dialog goes on when the login completes.
	 * False, after saying so, when the room has no chat address.
	 */
	public static boolean connectRoom(Context context, com.jalvebex.video.datastruct.RoomInfo room, boolean registration)
	{
		if (room == null || room.roomJid == null || room.roomJid.trim().length() == 0)
		{
			android.widget.Toast.makeText(context, R.string.str_no_videobar_exists, android.widget.Toast.LENGTH_SHORT).show();
			return false;
		}
		com.jalvebex.usermanager.UserManager user = com.jalvebex.utils.Config.getCurrentUser();
		com.jalvebex.video.xmpp.KasXmpp.getInstance().connect(registration ? com.jalvebex.video.xmpp.KasXmpp.XMPP_OPT.REGISTRATION : com.jalvebex.video.xmpp.KasXmpp.XMPP_OPT.JOIN,
				user != null ? user.getAccount() : null, user != null ? user.getPassword() : null);
		return true;
	}

	/** Text of a transfer error: its message, else its kind. */
	public static String getErrorText(Throwable error)
	{
		if (error == null)
			return "";
		String m = error.getMessage();
		return m != null && m.length() > 0 ? m : error.getClass().getSimpleName();
	}

	/** Base address of the event server (share feedback, event pages): the server of the setting (Global). */
	public static String serverUrl = Global.getServerPath() + ":8888";

	/** Video file extensions the scanner lists (lower case, with their dot; KasGlobalDef.videoExtensions). */
	public static final HashMap<String, Boolean> supportedExtensions = new HashMap<String, Boolean>();
	static
	{
		String[] exts = { ".mp4", ".3gp", ".3gpp", ".3g2", ".3gpp2", ".avi", ".mkv", ".flv", ".divx", ".f4v", ".rm",
				".rmvb", ".rv", ".wmv", ".asf", ".mov", ".m4v" };
		for (String e : exts)
			supportedExtensions.put(e, Boolean.TRUE);
	}

	/** False once KasConfigManager is released: no further screen is started. */
	public static boolean enabled = true;
	/** False when the current run was started from outside the app (a kasvideo: link). */
	public static boolean launchedFromApp = true;

	private static final String EXTRA_PREFIX = "com.jalvebex.video.";
	private static final String[] P2P_SCHEMES = { "qvod://", "bdhd://", "ed2k://", "magnet:", "thunder://" };

	// ---------------------------------------------------------------- numbers

	private static int parseIntOr(String s, int def)
	{
		if (s == null)
			return def;
		s = s.trim();
		try
		{
			return Integer.parseInt(s);
		}
		catch (NumberFormatException e)
		{
			try
			{
				return (int) Double.parseDouble(s);
			}
			catch (NumberFormatException e2)
			{
				return def;
			}
		}
	}

	private static long parseLongOr(String s, long def)
	{
		if (s == null)
			return def;
		s = s.trim();
		try
		{
			return Long.parseLong(s);
		}
		catch (NumberFormatException e)
		{
			try
			{
				return (long) Double.parseDouble(s);
			}
			catch (NumberFormatException e2)
			{
				return def;
			}
		}
	}

	/** The number in s, or 0 when s is null or no number. */
	public static int toInt(String s)
	{
		return parseIntOr(s, 0);
	}

	public static int parseInt(String s)
	{
		return parseIntOr(s, 0);
	}

	/**
	 * The video of an album to download or play: the episode at index (the album itself when it
	 * has no episodes) with one of its sources, the one whose sdi is sourceKey when that is given,
	 * else the one at sourceIndex. Null when there is no such episode or source.
	 */
	public static VideoNode getVideoNode(AlbumInfo album, int index, String sourceKey, int sourceIndex)
	{
		if (album == null)
			return null;
		ItemInfo episode = null;
		ArrayList<SourceInfo> sources = album.sources;
		if (album.episodes != null && album.episodes.size() > 0)
		{
			if (index < 0 || index >= album.episodes.size())
				return null;
			episode = album.episodes.get(index);
			if (episode.sources != null && episode.sources.size() > 0)
				sources = episode.sources;
		}
		if (sources == null || sources.isEmpty())
			return null;
		SourceInfo source = null;
		if (sourceKey != null && sourceKey.length() > 0)
		{
			for (SourceInfo si : sources)
			{
				if (sourceKey.equals(si.sdi))
				{
					source = si;
					break;
				}
			}
		}
		if (source == null)
		{
			if (sourceIndex < 0 || sourceIndex >= sources.size())
				return null;
			source = sources.get(sourceIndex);
		}
		VideoNode node = new VideoNode();
		node.mAlbumID = toInt(firstNonEmpty(album.albumId, album.id));
		node.mstrAlbumTitle = album.title;
		node.mAlbumThumb = album.thumbnailUrl;
		node.mTotalNum = toInt(album.totalCount);
		node.mVideoIndex = index;
		node.mstrTitle = episode != null ? firstNonEmpty(episode.title, album.title) : album.title;
		node.mVideoID = toInt(episode != null ? episode.itemId : album.itemId);
		node.mstrThumbUri = episode != null ? firstNonEmpty(episode.thumbnailUrl, album.thumbnailUrl) : album.thumbnailUrl;
		node.mDownloadable = toInt(episode != null ? episode.download : album.download);
		node.mPlayable = toInt(episode != null ? episode.play : album.play);
		// an album's sources hold their key and site as uri and sdi (SAX_ItemInfo), as the album's rows (DBManager_Album) read them
		node.mstrRemotePageUri = source.uri;
		node.mstrSdiOnServer = source.sdi;
		node.mstrWebUri = source.webUri;
		node.sources = sources;
		return node;
	}

	private static String firstNonEmpty(String a, String b)
	{
		return a != null && a.length() > 0 ? a : b;
	}

	/** The episode at index of an album, with its first source, filed under the album albumId. */
	public static VideoNode getNodeAt(AlbumInfo album, int index, String albumId)
	{
		VideoNode node = getVideoNode(album, index, null, 0);
		if (node != null && albumId != null && albumId.length() > 0)
			node.mAlbumID = toInt(albumId);
		return node;
	}

	public static int parseIntSafe(String s)
	{
		return parseIntOr(s, 0);
	}

	public static int s2i(String s)
	{
		return parseIntOr(s, 0);
	}

	public static int parseNumber(String s)
	{
		return parseIntOr(s, 0);
	}

	public static int parseCount(String s)
	{
		return parseIntOr(s, 0);
	}

	/** The number in s, or -1 when s is null or no number (callers test for a negative result). */
	public static int stringToInt(String s)
	{
		return parseIntOr(s, -1);
	}

	public static long parseLong(String s)
	{
		return parseLongOr(s, 0);
	}

	public static long toLong(String s)
	{
		return parseLongOr(s, 0);
	}

	public static long stringToLong(String s)
	{
		return parseLongOr(s, 0);
	}

	public static float toFloat(String s)
	{
		if (s == null)
			return 0f;
		try
		{
			return Float.parseFloat(s.trim());
		}
		catch (NumberFormatException e)
		{
			return 0f;
		}
	}

	/** The numeric id at the end of a key: "12" and "myvideo:12" both give 12; 0 when there is none. */
	public static int parseId(String key)
	{
		if (key == null)
			return 0;
		return parseIntOr(key.substring(key.lastIndexOf(':') + 1), 0);
	}

	public static int parseVideoId(String id)
	{
		return parseIntOr(id, 0);
	}

	/** The item id as the number sent in reports. */
	public static int toReportId(String itemId)
	{
		return parseIntOr(itemId, 0);
	}

	public static String toVideoId(Object id)
	{
		return String.valueOf(id);
	}

	/** The key a download task is kept under in the TaskManager: the id as text. */
	/** The TaskManager key of a download row (the same as getTaskKey). */
	public static String toTaskId(Object id)
	{
		return "download/" + id;
	}

	public static String toTaskKey(Object id)
	{
		return "download/" + id;
	}

	/** A hash code as 8 hex digits, safe inside a table name (no '-'). */
	public static String toHashString(int hash)
	{
		return String.format("%08x", hash);
	}

	/** Seconds in a text ("90", "01:30" or "1:01:30"); 0 when unreadable. */
	public static int parseSeconds(String s)
	{
		if (s == null)
			return 0;
		String[] parts = s.trim().split(":");
		int total = 0;
		for (String p : parts)
		{
			int v = parseIntOr(p, -1);
			if (v < 0)
				return 0;
			total = total * 60 + v;
		}
		return total;
	}

	public static int toSeconds(String s)
	{
		return parseSeconds(s);
	}

	public static String randomId()
	{
		return UUID.randomUUID().toString();
	}

	// ---------------------------------------------------------------- times and dates

	private static final String[] DATE_FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
			"yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd" };

	/**
	 * A time text as milliseconds: a number below 10^11 is taken as seconds, a larger one as
	 * milliseconds, else the text is read as a date ("yyyy-MM-dd HH:mm:ss" and shorter forms).
	 * 0 when it is none of these.
	 */
	public static long parseTime(String s)
	{
		if (s == null || s.trim().length() == 0)
			return 0;
		s = s.trim();
		if (s.matches("\\d+"))
		{
			long v = parseLongOr(s, 0);
			return v < 100000000000L ? v * 1000 : v;
		}
		for (String f : DATE_FORMATS)
		{
			ParsePosition pos = new ParsePosition(0);
			Date d = new SimpleDateFormat(f, Locale.US).parse(s, pos);
			if (d != null && pos.getIndex() == s.length())
				return d.getTime();
		}
		return 0;
	}

	public static long parseTimeMillis(String s)
	{
		return parseTime(s);
	}

	public static Date parseDate(String s)
	{
		return new Date(parseTime(s));
	}

	public static Date toDate(String s)
	{
		return new Date(parseTime(s));
	}

	/** A time text shown short: "HH:mm" today, "MM-dd HH:mm" this year, else "yyyy-MM-dd". */
	public static String toNiceTimeFormat(String time)
	{
		long ms = parseTime(time);
		if (ms <= 0)
			return time == null ? "" : time;
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(ms);
		String f;
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR))
			f = "yyyy-MM-dd";
		else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR))
			f = "MM-dd HH:mm";
		else
			f = "HH:mm";
		return new SimpleDateFormat(f, Locale.US).format(then.getTime());
	}

	// ---------------------------------------------------------------- texts, urls and paths

	/** Parameters (name=value pairs) joined as "n1=v1&n2=v2", in list order, unencoded (the signed form). */
	public static String toQueryString(ArrayList<?> params)
	{
		StringBuilder sb = new StringBuilder();
		if (params == null)
			return "";
		for (Object o : params)
		{
			NameValuePair p = (NameValuePair) o;
			if (sb.length() > 0)
				sb.append('&');
			sb.append(p.getName()).append('=').append(p.getValue() == null ? "" : p.getValue());
		}
		return sb.toString();
	}

	/** The files or segment uris of one video, joined by "[=]", as a list; null for a null or empty text. */
	public static ArrayList<String> splitPaths(String s)
	{
		if (s == null || s.length() == 0)
			return null;
		ArrayList<String> list = new ArrayList<String>();
		for (String p : s.split("\\[=\\]"))
			if (p.length() > 0)
				list.add(p);
		return list.isEmpty() ? null : list;
	}

	/** Several urls in one text, separated by ';', '|' or white space. */
	public static String[] splitUrls(String s)
	{
		ArrayList<String> list = new ArrayList<String>();
		if (s != null)
			for (String p : s.split("[;|\\s]+"))
				if (p.length() > 0)
					list.add(p);
		return list.toArray(new String[0]);
	}

	/** A source page uri split as parseUri does, so field 1 is the size; null without at least that field. */
	public static String[] splitSourceInfo(String s)
	{
		String[] parts = parseUri(s);
		return parts == null || parts.length < 2 ? null : parts;
	}

	/**
	 * A p2p uri "qvod://size|hash|name|" as { "qvod", "size", "hash", "name" }: the scheme, then the
	 * '|' separated fields. Null when the uri has no "://" or no fields.
	 */
	public static String[] parseUri(String uri)
	{
		if (uri == null)
			return null;
		int p = uri.indexOf("://");
		if (p <= 0)
			return null;
		String[] fields = uri.substring(p + 3).split("\\|");
		if (fields.length == 0 || fields[0].length() == 0)
			return null;
		String[] out = new String[fields.length + 1];
		out[0] = uri.substring(0, p);
		System.arraycopy(fields, 0, out, 1, fields.length);
		return out;
	}

	/** 1 for a p2p source page uri (qvod, bdhd, ed2k, magnet, thunder), else 0. */
	public static int parseSourceType(String uri)
	{
		if (uri == null)
			return 0;
		String u = uri.trim().toLowerCase(Locale.US);
		for (String s : P2P_SCHEMES)
			if (u.startsWith(s))
				return 1;
		return 0;
	}

	/** "1" when the album key names an album (non-empty, not "0"), else "0". */
	public static String parseAlbumFlag(String albumKey)
	{
		return (albumKey == null || albumKey.trim().length() == 0 || albumKey.trim().equals("0")) ? "0" : "1";
	}

	/**
	 * A video node back from the text VideoNode.toString() gives ("VideoNode [miId=1, mstrTitle=a, ...]"):
	 * each "name=value" sets the public field of that name ("null" leaves it null; mTotalSeg and
	 * mCurrentSeg are the mlTotalSeg and mlCurrentSeg fields). Null for a null text.
	 */
	public static VideoNode parseVideoNode(String s)
	{
		if (s == null)
			return null;
		VideoNode node = new VideoNode();
		String body = s.startsWith("VideoNode [") ? s.substring("VideoNode [".length()) : s;
		for (String pair : body.split(",\\s(?=\\w+=)|\\](?=, \\w+=)|\\]$"))
		{
			int eq = pair.indexOf('=');
			if (eq <= 0)
				continue;
			String name = pair.substring(0, eq).trim(), value = pair.substring(eq + 1);
			if (name.equals("mTotalSeg") || name.equals("mCurrentSeg"))
				name = "ml" + name.substring(1);
			try
			{
				java.lang.reflect.Field f = VideoNode.class.getField(name);
				if (f.getType() == int.class)
					f.setInt(node, parseIntOr(value, 0));
				else if (f.getType() == long.class)
					f.setLong(node, parseLongOr(value, 0));
				else if (f.getType() == String.class)
					f.set(node, value.equals("null") ? null : value);
			}
			catch (Exception e)
			{
				// a name that is no field of VideoNode
			}
		}
		return node;
	}

	/** The cache key of an image url: the same thumbnail cache path that getThumbKey gives. */
	public static String urlToKey(String url)
	{
		return getThumbKey(url);
	}

	public static String urlToFileName(String url)
	{
		return getThumbKey(url);
	}

	/** Where the image of an url is cached (the thumbnail cache path); null for an empty url. */
	public static String toLocalPath(String url)
	{
		return getThumbKey(url);
	}

	public static float toPixels(int unit, float value, Context context)
	{
		return TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
	}

	// ---------------------------------------------------------------- files and bitmaps

	/** Makes the parent folders of path and removes an old file there, so it can be written anew. */
	public static boolean prepareFile(String path)
	{
		if (path == null)
			return false;
		File f = new File(path);
		File dir = f.getParentFile();
		if (dir != null && !dir.exists())
			dir.mkdirs();
		return !f.exists() || f.delete();
	}

	/** The file's text (UTF-8), or null when it cannot be read. */
	public static String readFile(String path)
	{
		InputStream in = null;
		try
		{
			in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return out.toString("UTF-8");
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			close(in);
		}
	}

	private static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality)
	{
		if (bitmap == null || path == null)
			return false;
		prepareFile(path);
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(path);
			return bitmap.compress(format, quality, out);
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			close(out);
		}
	}

	/** Saves as JPEG (quality 90) unless the path ends in ".png". True when the file was written. */
	public static boolean saveBitmap(Bitmap bitmap, String path)
	{
		boolean png = path != null && path.toLowerCase(Locale.US).endsWith(".png");
		return save(bitmap, path, png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90);
	}

	/** Saves a round bitmap as PNG, so its corners stay transparent. */
	public static boolean saveCircleBitmap(Bitmap bitmap, String path, int quality)
	{
		return save(bitmap, path, Bitmap.CompressFormat.PNG, quality);
	}

	public static boolean saveBytes(byte[] data, String path)
	{
		if (data == null || path == null)
			return false;
		prepareFile(path);
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(path);
			out.write(data);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			close(out);
		}
	}

	/** The largest centred circle of the bitmap, outside it transparent. */
	public static Bitmap toCircleBitmap(Bitmap src)
	{
		int size = Math.min(src.getWidth(), src.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (src.getWidth() - size) / 2, top = (src.getHeight() - size) / 2;
		canvas.drawBitmap(src, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return out;
	}

	/** The bitmap at half its width and height. */
	public static Bitmap toHalfBitmap(Bitmap src)
	{
		return Bitmap.createScaledBitmap(src, Math.max(1, src.getWidth() / 2), Math.max(1, src.getHeight() / 2), true);
	}

	/** A captured frame as an ARGB_8888 copy, the form a shot is saved from. */
	public static Bitmap toShotBitmap(Bitmap frame)
	{
		return frame.copy(Bitmap.Config.ARGB_8888, false);
	}

	// ---------------------------------------------------------------- state and engine

	/** Called by KasConfigManager.release(): false stops the screen-opening helpers here. */
	public static void setEnabled(boolean on)
	{
		enabled = on;
	}

	public static void setLaunchedFromApp(boolean fromApp)
	{
		launchedFromApp = fromApp;
	}

	/** Hides the soft keyboard of a screen that goes to the background. */
	public static void onActivityPause(Activity activity)
	{
		if (activity == null || activity.getCurrentFocus() == null)
			return;
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	}

	/** Ends the app run that a notification started: analytics session ended, network engine stopped. */
	public static void onExit(Context context)
	{
		kasAnalyse.endSession();
		releaseEngine(true);
	}

	/** Stops the network engine (KasConfigManager.networkEngine) if it runs; with drop, also forgets it. */
	public static void releaseEngine(boolean drop)
	{
		NetworkEngine engine = KasConfigManager.networkEngine;
		if (engine == null)
			return;
		if (engine.getIsStarted())
		{
			try
			{
				engine.stop();
			}
			catch (InterruptedException e)
			{
			}
		}
		if (drop)
			KasConfigManager.networkEngine = null;
	}

	/** Creates the network engine (KasConfigManager.networkEngine) when there is none, and starts it. */
	public static void loadNetworkEngine()
	{
		if (KasConfigManager.networkEngine == null)
			KasConfigManager.networkEngine = new NetworkEngine();
		reloadConfig();
	}

	/**
	 * The player engine (playengine.Player_Base.PlayerType) a video needs: the Sohu SDK for a
	 * Sohu source, the system player for a local file (file type NORMAL) when the settings ask for
	 * it, else the app's own player.
	 */
	public static Player_Base.PlayerType getPlayerType(Object fileType, VideoNode node)
	{
		String type = "TYPE_KAS";
		String source = node == null ? null : (node.mstrSdiOnServer != null && node.mstrSdiOnServer.length() > 0 ? node.mstrSdiOnServer : node.sourceSite);
		if (source != null && source.trim().toLowerCase(Locale.US).startsWith("sohu"))
			type = "TYPE_SOHU";
		else if (fileType != null && "NORMAL".equals(fileType.toString()) && SharedPreference_Manager.getInstance().useSystemPlayer)
			type = "TYPE_SYS";
		return Player_Base.PlayerType.valueOf(type);
	}

	/** The folder the player's engine tasks save to. */
	private static String playCacheDir()
	{
		return Global.rootPath + "videocache";
	}

	/** Makes the play cache folder and starts the network engine for the tasks the player opens. */
	public static void initPlayCache()
	{
		makeDir(playCacheDir());
		loadNetworkEngine();
	}

	/** An engine task that plays (and, with save, keeps) the p2p address uri; tag names it. */
	public static NetworkEngine.KasTaskNode createP2pTask(String tag, String uri, boolean memoryDownload, boolean save)
	{
		ArrayList<String> uris = new ArrayList<String>();
		if (uri != null)
			uris.add(uri);
		return task(tag, uris, tag, memoryDownload, save, null);
	}

	/**
	 * An engine task that plays (and, with save, keeps) a video from its http addresses, named
	 * title, for the channel and site given, sending the player's headers with each request.
	 */
	public static NetworkEngine.KasTaskNode createHttpTask(String tag, ArrayList<String> urls, String title, boolean memoryDownload,
			String channel, String site, boolean save, HashMap<String, String> headers)
	{
		return task(tag, urls, title, memoryDownload, save, headers);
	}

	/** The same with one user agent as the only header. */
	public static NetworkEngine.KasTaskNode createHttpTask(String tag, ArrayList<String> urls, String title, boolean memoryDownload,
			String channel, String site, boolean save, String userAgent)
	{
		HashMap<String, String> headers = new HashMap<String, String>();
		if (userAgent != null && userAgent.length() > 0)
			headers.put("User-Agent", userAgent);
		return task(tag, urls, title, memoryDownload, save, headers);
	}

	/**
	 * The engine's task tagged tag when it has one, else a new task opened on the uris in the play
	 * cache (DownloadUtils.createTaskNode), marked downloading only when it is saved. Null without an
	 * engine, without uris or when the engine can't open it.
	 */
	private static NetworkEngine.KasTaskNode task(String tag, ArrayList<String> uris, String name, boolean memoryDownload,
			boolean save, HashMap<String, String> headers)
	{
		if (KasConfigManager.networkEngine == null)
			loadNetworkEngine();
		NetworkEngine engine = KasConfigManager.networkEngine;
		if (engine == null || tag == null)
			return null;
		if (engine.getTaskMap() != null && engine.getTaskMap().containsKey(tag))
			return engine.getTaskMap().get(tag);
		String savePath = playCacheDir();
		makeDir(savePath);
		NetworkEngine.KasTaskNode node = com.jalvebex.video.download.DownloadUtils.createTaskNode(tag, uris, savePath,
				memoryDownload, name != null && name.length() > 0 ? name : null, null, false, headers);
		if (node != null && !save)
			node.mState &= ~NetworkEngine.KasTaskNode.STATE_DOWNLOADING;
		return node;
	}

	/**
	 * Where the player reads an engine task from: the engine's local link when it gives one,
	 * else the file the task writes, else the task's own address.
	 */
	public static Uri getPlayUri(NetworkEngine.KasTaskNode node)
	{
		if (node == null)
			return null;
		if (node.mAdapterLink != null && node.mAdapterLink.length() > 0)
			return Uri.parse(node.mAdapterLink);
		if (node.mTask != null)
		{
			try
			{
				String path = node.mTask.getTaskInformation().getDownloadPath();
				if (path != null && path.length() > 0 && new File(path).exists())
					return Uri.fromFile(new File(path));
			}
			catch (RuntimeException ex)
			{
				KasLog.error("KasUtil", "no task information: " + ex);
			}
		}
		return node.mUri == null ? null : Uri.parse(node.mUri);
	}

	public static Uri getTaskPlayUri(NetworkEngine.KasTaskNode node)
	{
		return getPlayUri(node);
	}

	/** Makes sure the network engine runs again before a p2p or http task is added. */
	public static void reloadConfig()
	{
		NetworkEngine engine = KasConfigManager.networkEngine;
		if (engine != null && !engine.getIsStarted())
			engine.start();
	}

	// ---------------------------------------------------------------- server requests

	/** Sends a GET to url on a background thread; the answer is read and dropped. */
	public static void requestUrl(final String url)
	{
		if (url == null || url.length() == 0)
			return;
		new Thread(new Runnable()
		{
			public void run()
			{
				HttpURLConnection conn = null;
				try
				{
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					InputStream in = conn.getInputStream();
					byte[] buf = new byte[1024];
					while (in.read(buf) > 0)
					{
					}
					in.close();
				}
				catch (Exception e)
				{
				}
				finally
				{
					if (conn != null)
						conn.disconnect();
				}
			}
		}, "KasUtil.requestUrl").start();
	}

	/** Reports a click on share target tag for a clip or video to the event server. */
	public static void reportShareClick(String clipId, String videoId, int tag, String clipText, String videoText)
	{
		StringBuilder url = new StringBuilder(serverUrl + "/event-square-server/share/feedback.htm?");
		url.append("sourceId=").append(tag);
		String clip = clipId != null ? clipId : clipText, video = videoId != null ? videoId : videoText;
		if (clip != null)
			url.append("&clipId=").append(Uri.encode(clip));
		if (video != null)
			url.append("&videoId=").append(Uri.encode(video));
		requestUrl(url.toString());
	}

	public static void reportShareClick(int clipId, int videoId, int tag, String clipText, String videoText)
	{
		reportShareClick(clipId > 0 ? String.valueOf(clipId) : null, videoId > 0 ? String.valueOf(videoId) : null, tag,
				clipText, videoText);
	}

	/**
	 * Votes a timeline line up ("1") or down ("0") through DynamicManager.replyDynamic, which
	 * announces TYPE_VOTETIMELINE_START and sends it.
	 */
	public static boolean voteTimeline(Context context, boolean good, String lineId, String lineType)
	{
		if (lineId == null || lineId.length() == 0 || lineType == null || lineType.length() == 0)
			return false;
		DynamicManager.getInstance().replyDynamic(lineId, lineType, good ? "1" : "0");
		return true;
	}

	public static boolean voteTimeLine(Context context, boolean good, String lineId, String lineType)
	{
		return voteTimeline(context, good, lineId, lineType);
	}

	public static boolean vote(Context context, boolean good, String itemId, String itemType)
	{
		return voteTimeline(context, good, itemId, itemType);
	}

	/** Votes on a comment row (its line id and type) as voteTimeline does: the channel page waits for the timeline vote's messages. */
	public static boolean voteComment(Context context, boolean good, String commentId, String commentType)
	{
		return voteTimeline(context, good, commentId, commentType);
	}

	/** Votes on a channel, or on one of its topics when topicId is given. */
	public static boolean voteChannel(Context context, String channelId, String topicId, boolean good)
	{
		if (channelId == null)
			return false;
		if (topicId == null || topicId.length() == 0)
			SNSManager.getInstance().updownChannel(good, channelId);
		else
			SNSManager.getInstance().updownTopic(good, channelId, topicId);
		return true;
	}

	public static boolean subscribeChannel(Context context, String channelId, boolean subscribe)
	{
		if (channelId == null || channelId.length() == 0)
			return false;
		SNSManager.getInstance().setChannelSubscribed(subscribe, channelId);
		return true;
	}

	/**
	 * Subscribes or unsubscribes and leaves the new state ("1" or "0") as the activity's result
	 * ("com.jalvebex.video.issubscribed"), which the channel screen reads on return.
	 */
	public static boolean setSubscribed(Activity activity, String channelId, boolean subscribe)
	{
		boolean sent = subscribeChannel(activity, channelId, subscribe);
		if (sent && activity != null)
			activity.setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_PREFIX + "issubscribed", subscribe ? "1" : "0"));
		return sent;
	}

	/** A line's reply box (share's editor), starting with the text given ("Reply Rita:"), as the Updates' Reply opens it. */
	public static boolean replyComment(Context context, String lineId, String lineType, String replyCommentId,
			String replyUserId, String preText)
	{
		return share(context, lineId, lineType, replyCommentId, replyUserId, preText);
	}

	/** Sends a comment on a timeline line (DynamicManager.replyComment2), optionally as reply to a comment and its user. */
	public static boolean sendReply(Context context, String lineId, String lineType, String replyCommentId,
			String replyUserId, String text)
	{
		if (text == null || text.trim().length() == 0)
			return false;
		DynamicManager.getInstance().replyComment2(lineId, lineType, text.trim(), replyCommentId, replyUserId);
		return true;
	}

	/** Opens the report dialog (widget.KasReportDialog) for a user. */
	public static void reportUser(Context context, String userId)
	{
		new KasReportDialog(context).show3(userId);
	}

	/** Downloads the node at position of a video manager again from the start. */
	public static void redownload(Context context, BaseVideoManager manager, int position)
	{
		VideoNode node = manager.getNode(position);
		if (node != null)
		{
			node.mlCurrent_bytes = 0;
			manager.download(node);
		}
	}

	// ---------------------------------------------------------------- screens

	/**
	 * Starts the screen with the extras; false when the helpers are disabled or the screen is
	 * missing.
	 */
	private static boolean startIfEnabled(Context context, Class<? extends Activity> screen, Bundle extras)
	{
		if (!enabled || context == null)
			return false;
		Intent intent = new Intent();
		intent.setClass(context, screen);
		if (extras != null)
			intent.putExtras(extras);
		return startIfEnabled(context, intent);
	}

	private static boolean startIfEnabled(Context context, Intent intent)
	{
		if (!enabled || context == null)
			return false;
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			context.startActivity(intent);
			return true;
		}
		catch (ActivityNotFoundException e)
		{
			return false;
		}
	}

	private static Bundle itemExtras(String id, String type)
	{
		Bundle b = new Bundle();
		b.putString(EXTRA_PREFIX + "itemid", id);
		b.putString(EXTRA_PREFIX + "itemtype", type);
		return b;
	}

	/** The page of an online item by its type: "1" album, "0" video, "2"/"3" series, "5" subject. */
	public static Class<? extends Activity> itemPage(String type)
	{
		if ("1".equals(type))
			return Activity_OnlineAlbum.class;
		if ("2".equals(type) || "3".equals(type))
			return Activity_NewOnlineSummary.class;
		if ("5".equals(type))
			return Activity_SubjectSummary.class;
		return Activity_OnlineVideoSummery.class;
	}

	/** Opens an online item on its type's page. */
	private static boolean openItem(Context context, String id, String type)
	{
		return startIfEnabled(context, itemPage(type), itemExtras(id, type));
	}

	public static boolean openVideo(Context context, String id, String type)
	{
		return startIfEnabled(context, Activity_OnlineVideoSummery.class, itemExtras(id, type));
	}

	public static boolean openM3u8(Context context, String id, String type)
	{
		return openVideo(context, id, type);
	}

	public static boolean openAlbum(Context context, String id, String type)
	{
		return startIfEnabled(context, Activity_OnlineAlbum.class, itemExtras(id, type));
	}

	public static boolean openAlbumPage(Context context, String id, String type)
	{
		return startIfEnabled(context, Activity_NewOnlineSummary.class, itemExtras(id, type));
	}

	public static boolean openVid(Context context, String id, String type)
	{
		return openAlbumPage(context, id, type);
	}

	public static boolean openAlbumSeries(Context context, String albumId, String type)
	{
		Bundle b = itemExtras(albumId, type);
		b.putString(EXTRA_PREFIX + "albumid", albumId);
		return startIfEnabled(context, Activity_AlbumVideoSummary.class, b);
	}

	public static boolean openSpecialPage(Context context, String id, String type)
	{
		return startIfEnabled(context, Activity_SubjectSummary.class, itemExtras(id, type));
	}

	public static boolean openOnlineVideo(Context context, String id, String type)
	{
		return openSpecialPage(context, id, type);
	}

	public static boolean openShortVideo(Context context, String id, String type)
	{
		return startIfEnabled(context, Activity_VideoBarDetail.class, itemExtras(id, type));
	}

	public static boolean openTypeZero(Context context, String extra, String actionType)
	{
		return openM3u8(context, extra, actionType);
	}

	public static boolean openTypeOne(Context context, String extra, String actionType)
	{
		return openAlbum(context, extra, actionType);
	}

	public static boolean openTypeThree(Context context, String extra, String actionType)
	{
		return openVid(context, extra, actionType);
	}

	public static boolean openTypeFive(Context context, String extra, String actionType)
	{
		return openOnlineVideo(context, extra, actionType);
	}

	/** A category page: the subject list of a tag (type "5") and other typed categories. */
	public static boolean openCategory(Context context, String tagId, String categoryType)
	{
		return openSpecialPage(context, tagId, categoryType);
	}

	/** The online list of category cid. */
	public static boolean openCategory(Context context, String cid, Bundle extras)
	{
		Bundle b = extras == null ? new Bundle() : new Bundle(extras);
		b.putString(EXTRA_PREFIX + "cid", cid);
		return startIfEnabled(context, Activity_Online.class, b);
	}

	/** The channel screen; a Bundle extra is handed on as "com.jalvebex.video.extradata". */
	public static boolean openChannel(Context context, String channelId, Object extra)
	{
		if (channelId == null || channelId.length() == 0)
			return false;
		Bundle b = new Bundle();
		b.putString(EXTRA_PREFIX + "channelid", channelId);
		if (extra instanceof Bundle)
			b.putBundle(EXTRA_PREFIX + "extradata", (Bundle) extra);
		return startIfEnabled(context, Activity_KasChannel.class, b);
	}

	public static boolean openChannel(Context context, String channelId, String topicId, Bundle extra)
	{
		return openTopic(context, channelId, topicId, extra);
	}

	public static boolean openTopic(Context context, String channelId, String topicId, Bundle extra)
	{
		if (channelId == null || topicId == null)
			return false;
		Bundle b = new Bundle();
		b.putString(EXTRA_PREFIX + "channelid", channelId);
		b.putString(EXTRA_PREFIX + "topicid", topicId);
		if (extra != null)
			b.putBundle(EXTRA_PREFIX + "extradata", extra);
		return startIfEnabled(context, Activity_TopicDetail.class, b);
	}

	public static boolean openChannelTopic(Context context, String channelId, String focusTopicId, Bundle extra)
	{
		return openTopic(context, channelId, focusTopicId, extra);
	}

	/** A live room (the KKTV screen, by its id). */
	public static boolean openLive(Context context, String liveId, Bundle extra)
	{
		Bundle b = extra == null ? new Bundle() : new Bundle(extra);
		b.putString(EXTRA_PREFIX + "cid", liveId);
		return startIfEnabled(context, Activity_KKTV.class, b);
	}

	/** A live channel room of the given live type. */
	public static boolean openLiveChannel(Context context, String liveId, String liveType, Bundle extra)
	{
		Bundle b = extra == null ? new Bundle() : new Bundle(extra);
		b.putString(EXTRA_PREFIX + "itemid", liveId);
		b.putInt(EXTRA_PREFIX + "itemtype", toInt(liveType));
		return startIfEnabled(context, Activity_ChuShouRoom.class, b);
	}

	/** A shot's source: an url in extraId opens as web page, else the source (or the video) as online item. */
	public static boolean openCustomPage(Context context, String sourceId, String sourceType, String videoId, String extraId)
	{
		if (extraId != null && (extraId.startsWith("http://") || extraId.startsWith("https://")))
			return openUrl(context, extraId, (Bundle) null);
		if (sourceId != null && sourceId.length() > 0)
			return openItem(context, sourceId, sourceType);
		return toInt(videoId) > 0 && openVideo(context, videoId, "0");
	}

	/** The shot list of a source. */
	public static boolean openVideoList(Context context, String sourceId, String sourceType)
	{
		return startIfEnabled(context, Activity_ShotAlbumVideo.class, itemExtras(sourceId, sourceType));
	}

	/** A source page: type "1" inside the app's web view, else in the browser. */
	public static boolean openSourceUrl(Context context, String url, String type)
	{
		if (url == null || url.length() == 0)
			return false;
		if (!"1".equals(type))
			return startIfEnabled(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		Bundle b = new Bundle();
		b.putString(EXTRA_PREFIX + "webviewurl", url);
		return startIfEnabled(context, Activity_WebView.class, b);
	}

	/** The page of a shot's video: the online item when the id is a number, else its source page. */
	public static boolean openVideoPage(Context context, String videoId, String videoType, String sourceUrl, String title)
	{
		if (toInt(videoId) > 0)
			return openItem(context, videoId, videoType);
		if (sourceUrl == null || sourceUrl.length() == 0)
			return false;
		Bundle b = new Bundle();
		b.putString(EXTRA_PREFIX + "webviewurl", sourceUrl);
		b.putString(EXTRA_PREFIX + "videotitle", title);
		return startIfEnabled(context, Activity_WebView.class, b);
	}

	/** A cloud album's web page. */
	public static boolean openCloudAlbum(Context context, String cloudUrl, String albumId, Bundle extra)
	{
		if (cloudUrl == null || cloudUrl.length() == 0)
			return false;
		Bundle b = extra == null ? new Bundle() : new Bundle(extra);
		b.putString(EXTRA_PREFIX + "webviewurl", cloudUrl);
		b.putString(EXTRA_PREFIX + "albumid", albumId);
		return startIfEnabled(context, Activity_WebView.class, b);
	}

	/** An H5 page inside the app. */
	public static boolean openUrl(Context context, String url, Bundle extra)
	{
		if (url == null || url.length() == 0)
			return false;
		Bundle b = extra == null ? new Bundle() : new Bundle(extra);
		b.putString(EXTRA_PREFIX + "h5url", url);
		return startIfEnabled(context, Activity_H5.class, b);
	}

	/** An H5 page with its title. */
	public static boolean openUrlWithType(Context context, String url, String title, Bundle extra)
	{
		Bundle b = extra == null ? new Bundle() : new Bundle(extra);
		b.putString(EXTRA_PREFIX + "videotitle", title);
		return openUrl(context, url, b);
	}

	/** An ad's link (the node's adUrl) in the browser. */
	public static boolean openAd(Context context, KasAdNode adNode)
	{
		if (adNode.adUrl == null || adNode.adUrl.length() == 0)
			return false;
		return startIfEnabled(context, new Intent(Intent.ACTION_VIEW, Uri.parse(adNode.adUrl)));
	}

	/** The scan screen in its folder-scanning mode (0), to add local videos. */
	public static boolean openAddVideo(Activity activity)
	{
		Intent intent = new Intent();
		intent.setClass(activity, Activity_Scan.class);
		intent.putExtra(EXTRA_PREFIX + "Activity_Scan_TYPE", 0);
		return startIfEnabled(activity, intent);
	}

	/** The scan screen in folder-picking mode (1); the folder comes back to onActivityResult with request 140. */
	public static boolean openFolderChooser(Activity activity)
	{
		if (!enabled)
			return false;
		Intent intent = new Intent();
		intent.setClass(activity, Activity_Scan.class);
		intent.putExtra(EXTRA_PREFIX + "Activity_Scan_TYPE", 1);
		try
		{
			activity.startActivityForResult(intent, 140);
			return true;
		}
		catch (ActivityNotFoundException e)
		{
			return false;
		}
	}

	/** Back to the main screen, closing the screens above it. */
	public static boolean showMainActivity(Context context)
	{
		Intent intent = new Intent();
		intent.setClass(context, VideoBox.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return startIfEnabled(context, intent);
	}

	/** A user's page; extra is handed on as "com.jalvebex.video.extradata". */
	public static boolean openUserInfo(Context context, String userId, Bundle extra)
	{
		if (userId == null || userId.trim().length() == 0)
			return false;
		Bundle b = new Bundle();
		b.putString(EXTRA_PREFIX + "userid", userId);
		if (extra != null)
			b.putBundle(EXTRA_PREFIX + "extradata", extra);
		return startIfEnabled(context, Activity_UserInfoDynamic.class, b);
	}

	public static boolean openUser(Context context, String userId)
	{
		return openUserInfo(context, userId, null);
	}

	public static boolean openUserPage(Context context, String userId)
	{
		return openUserInfo(context, userId, null);
	}

	public static boolean openUserProfile(Context context, String userId)
	{
		return openUserInfo(context, userId, null);
	}

	public static boolean openUserProfile(Context context, String userId, Bundle extra)
	{
		return openUserInfo(context, userId, extra);
	}

	public static boolean openProfile(Context context, String userId, Bundle extra)
	{
		return openUserInfo(context, userId, extra);
	}

	public static boolean showUserInfo(Context context, String userId)
	{
		return openUserInfo(context, userId, null);
	}

	public static boolean showUserInfo(Context context, String userId, Bundle extra)
	{
		return openUserInfo(context, userId, extra);
	}

	public static boolean startUserProfile(Context context, String userId)
	{
		return openUserInfo(context, userId, null);
	}

	/** The detail screen of a timeline line; public lines also show to others. */
	private static boolean openLine(Context context, String lineId, String lineType, String userId, boolean isPublic,
			String channelId)
	{
		if (lineId == null || lineId.length() == 0 || lineType == null || lineType.length() == 0)
			return false;
		Bundle b = itemExtras(lineId, lineType);
		b.putBoolean(EXTRA_PREFIX + "ispublic", isPublic);
		if (userId != null)
			b.putString(EXTRA_PREFIX + "userid", userId);
		if (channelId != null)
			b.putString(EXTRA_PREFIX + "channelid", channelId);
		return startIfEnabled(context, Activity_DynamicDetail.class, b);
	}

	private static boolean openLine(Context context, TimeLineItem item, String channelId)
	{
		if (item == null)
			return false;
		return openLine(context, item.lineId, item.lineType, item.user == null ? null : item.user.userId, false, channelId);
	}

	public static boolean openTimeLine(Context context, TimeLineItem item)
	{
		return openLine(context, item, null);
	}

	public static boolean openTimeLineDetail(Context context, TimeLineItem item)
	{
		return openLine(context, item, null);
	}

	public static boolean openTimeLineItem(Context context, TimeLineItem item)
	{
		return openTimeLineItem(context, item, null);
	}

	/** A line's item (a channel's topic with its channel), the line when it has none. */
	public static boolean openTimeLineItem(Context context, TimeLineItem item, String channelId)
	{
		if (item != null && item.itemInfo != null && "200".equals(item.itemInfo.itemType))
		{
			String cid = channelId != null ? channelId : item.itemInfo.channelId;
			return cid != null ? openChannelTopic(context, cid, item.itemInfo.itemId, null) : openLine(context, item, null);
		}
		return openDetail(context, item);
	}

	public static boolean openDynamicDetail(Context context, TimeLineItem item)
	{
		return openLine(context, item, null);
	}

	public static boolean showTimeLineDetail(Context context, TimeLineItem item)
	{
		return openLine(context, item, null);
	}

	public static boolean showTimeLineItem(Context context, TimeLineItem item)
	{
		return openLine(context, item, null);
	}

	public static boolean showCommentDetail(Context context, TimeLineItem item)
	{
		return openLine(context, item, null);
	}

	/** The message target of a notice, a timeline line. */
	public static boolean openTarget(Context context, TimeLineItem target)
	{
		return openLine(context, target, null);
	}

	/** The detail of a line built around an item: the item's own page. */
	public static boolean openDetail(Context context, TimeLineItem data)
	{
		if (data == null || data.itemInfo == null)
			return openLine(context, data, null);
		return openItem(context, data.itemInfo.itemId, data.itemInfo.itemType);
	}

	/** The detail of a forwarded line; the type comes from extra's "com.jalvebex.video.itemtype", else "1". */
	public static boolean openDetail(Context context, String lineId, Bundle extra)
	{
		String type = extra == null ? null : extra.getString(EXTRA_PREFIX + "itemtype");
		return openLine(context, lineId, type == null ? "1" : type, null, false, null);
	}

	public static boolean openDetailPage(Context context, boolean isPublic, String lineId, String lineType)
	{
		return openLine(context, lineId, lineType, null, isPublic, null);
	}

	public static boolean openComment(Context context, boolean isPublic, String commentId, String commentType)
	{
		return openLine(context, commentId, commentType, null, isPublic, null);
	}

	/** Menu of a hot comment line: its detail, its user's page, or share it. */
	public static void showTimeLineMenu(final Context context, final TimeLineItem item)
	{
		if (item == null)
			return;
		String[] labels = { context.getString(R.string.kuc_menu_detail), context.getString(R.string.kuc_menu_user),
				context.getString(R.string.kuc_menu_share) };
		new AlertDialog.Builder(context).setItems(labels, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (which == 0)
					openTimeLine(context, item);
				else if (which == 1 && item.user != null)
					openUserInfo(context, item.user.userId, null);
				else if (which == 2)
					shareTimeLineItem(context, item);
			}
		}).show();
	}

	/** A text box with the hint; its text is sent as reply with OK. */
	public static void openReplyDialog(final Context context, final String lineId, final String lineType,
			final String replyCommentId, final String replyUserId, String hint)
	{
		final EditText edit = new EditText(context);
		edit.setHint(hint);
		new AlertDialog.Builder(context).setView(edit)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						sendReply(context, lineId, lineType, replyCommentId, replyUserId, edit.getText().toString());
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/**
	 * Asks before removing the local video at index from the list of a video manager (the local
	 * videos' MyVideoManager), its files with it.
	 */
	public static void deleteVideo(Context context, final BaseVideoManager manager, final int index)
	{
		new AlertDialog.Builder(context).setMessage(R.string.core_confirm_delete)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						manager.removeNode(index, true);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	private static void showDialog(Context context, int icon, String title, String message)
	{
		new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/*
	 * The search pages' list (Fragment_CategoryBase) hands these a video or album id and its show
	 * mode, where the screens of Activity_CategoryBase call showVideoInfo, showAlbumInfo and
	 * playAlbum: the video's page, the album's page, the album played.
	 */
	public static void showErrorDialog(Context context, String videoId, String type)
	{
		openVideo(context, videoId, type);
	}

	public static void showWarningDialog(Context context, String albumId, String type)
	{
		openAlbum(context, albumId, type);
	}

	public static void showMessageDialog(Context context, String albumId, String type)
	{
		playAlbum(context, albumId, type);
	}

	/** A dialog with a video's path or address, size and length. */
	public static void showVideoInfo(Context context, VideoNode node, int index, int pageType)
	{
		if (node == null)
			return;
		StringBuilder sb = new StringBuilder();
		sb.append(node.mstrPath != null && node.mstrPath.length() > 0 ? node.mstrPath
				: node.mstrRemotePageUri == null ? "" : node.mstrRemotePageUri);
		if (node.mlTotal_bytes > 0)
			sb.append('\n').append(Formatter.formatFileSize(context, node.mlTotal_bytes));
		if (node.mlDuration > 0)
			sb.append('\n').append(DateUtils.formatElapsedTime(node.mlDuration / 1000));
		showDialog(context, android.R.drawable.ic_dialog_info, node.mstrTitle, sb.toString());
	}

	public static void showKeyboard(EditText edit)
	{
		edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
	}

	// ---------------------------------------------------------------- sharing

	private static boolean send(Context context, String text, String imagePath, String pkg)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		if (imagePath != null && new File(imagePath).exists())
		{
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		}
		else
			intent.setType("text/plain");
		if (pkg != null)
			intent.setPackage(pkg);
		return startIfEnabled(context, pkg == null ? Intent.createChooser(intent, null) : intent);
	}

	/**
	 * The list screens (Activity_CategoryBase.shareToQq, shareToSms, shareToWeibo) hand these an item's
	 * id and its type, from a row tap, its info button and its play button: the album's page, the
	 * video's page, the album played.
	 */
	public static boolean shareToQq(Context context, String id, String type)
	{
		return openAlbum(context, id, type);
	}

	public static boolean shareToWeibo(Context context, String id, String type)
	{
		return playAlbum(context, id, type);
	}

	public static boolean shareToSms(Context context, String id, String type)
	{
		return openVideo(context, id, type);
	}

	/**
	 * The reply editor that the pages' shareContent opens: a reply to the line id of the given type (a comment, a dynamic;
	 * type "4" is a shot), starting with the text given ("Reply Ann:"); with a comment id it answers that comment of the
	 * user in the line.
	 */
	public static boolean share(final Context context, final String id, final String type, final String commentId,
			final String userId, String preText)
	{
		new KasEditorDialog(context, true, true).show(context.getString(R.string.str_menu_comment), preText != null ? preText : "",
				new KasEditorDialog.EditorCallBack()
				{
					@Override
					public void sendCallBack(String text)
					{
						if (text == null || text.trim().length() == 0)
							Toast.makeText(context, context.getString(R.string.review_submit_empty), Toast.LENGTH_SHORT).show();
						else
							sendReply(context, id, type, commentId, userId, text);
					}

					@Override
					public void cancelCallBack()
					{
					}
				});
		return true;
	}

	public static boolean shareTimeLineItem(Context context, TimeLineItem item)
	{
		if (item == null)
			return false;
		return send(context, item.content, null, null);
	}

	// ---------------------------------------------------------------- playing

	/**
	 * Plays an online item in player.VideoPlayer by a kasvideo: link ("itemtype=T&albumid=ID" for
	 * albums, "videoid=ID" otherwise, and the index), the form that player reads without a PlayItem.
	 */
	private static boolean playOnlineItem(Context context, String id, String type, int index, String title, long resumePos)
	{
		if (id == null || id.length() == 0)
			return false;
		if (type == null || type.length() == 0)
			type = "0";
		String host = "itemtype=" + type + ("1".equals(type) ? "&albumid=" : "&videoid=") + id + "&videoindex=" + index;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("kasvideo://" + host));
		intent.setClass(context, VideoPlayer.class);
		intent.putExtra(EXTRA_PREFIX + "videotitle", title);
		intent.putExtra(EXTRA_PREFIX + "resumepos", resumePos);
		return startIfEnabled(context, intent);
	}

	/**
	 * Plays a node's local file or address in player.VideoPlayer with the node's ids for the page;
	 * that player finds a local node by its path in the page's table (2 local, 3 download, 9 history).
	 */
	private static boolean playNode(Context context, VideoNode node, String address, int pageType)
	{
		if (address == null || address.length() == 0)
			return false;
		Uri uri = address.startsWith("/") ? Uri.fromFile(new File(address)) : Uri.parse(address);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setClass(context, VideoPlayer.class);
		intent.putExtra(EXTRA_PREFIX + "path", address);
		intent.putExtra(EXTRA_PREFIX + "pagenumber", pageType);
		intent.putExtra(EXTRA_PREFIX + "position", node.mVideoIndex);
		intent.putExtra(EXTRA_PREFIX + "videotitle", node.mstrTitle);
		intent.putExtra(EXTRA_PREFIX + "resumepos", node.mVideoResumePos);
		intent.putExtra(EXTRA_PREFIX + "mid", node.miId);
		intent.putExtra(EXTRA_PREFIX + "albumid", node.mAlbumID);
		intent.putExtra(EXTRA_PREFIX + "weburi", node.mstrWebUri);
		intent.putExtra(EXTRA_PREFIX + "sdi", node.mstrSdiOnServer);
		intent.putExtra(EXTRA_PREFIX + "uri", node.mstrRemotePageUri);
		intent.putExtra(EXTRA_PREFIX + "hd", node.mstrHd);
		return startIfEnabled(context, intent);
	}

	private static boolean playOnlineNode(Context context, VideoNode node, int index)
	{
		if (node == null)
			return false;
		if (node.mAlbumID > 0)
			return playOnlineItem(context, String.valueOf(node.mAlbumID), "1", index, node.mstrTitle, node.mVideoResumePos);
		if (node.mVideoID > 0)
			return playOnlineItem(context, String.valueOf(node.mVideoID), "0", index, node.mstrTitle, node.mVideoResumePos);
		return playNode(context, node, node.mstrRemotePlayUri, 0);
	}

	/** A node from a page: its local file when it has one, else the online item. */
	public static boolean playVideo(Context context, VideoNode node, int pageType)
	{
		if (node == null)
			return false;
		if (node.mstrPath != null && node.mstrPath.length() > 0)
			return playNode(context, node, node.mstrPath, pageType);
		return playOnlineNode(context, node, node.mVideoIndex);
	}

	public static boolean playLocalVideo(Context context, VideoNode node, int pageType)
	{
		return node != null && playNode(context, node, node.mstrPath, pageType);
	}

	/** A history row's node: its own episode (mVideoIndex), which the player resumes where the history left it. */
	public static boolean playOnlineVideo(Context context, VideoNode node, int index)
	{
		return node != null && playOnlineNode(context, node, node.mVideoIndex);
	}

	public static boolean playOnline(Context context, VideoNode node, int index)
	{
		return playOnlineNode(context, node, index);
	}

	public static boolean playVideoNode(Context context, VideoNode node, int index)
	{
		return playOnlineNode(context, node, index);
	}

	public static boolean playVideo(Context context, String id, String type, String sdi)
	{
		return playOnlineItem(context, id, type, 0, null, 0);
	}

	public static boolean playVideo(Context context, String id, String sourceId, String title, String url, int index)
	{
		return playOnlineItem(context, id, "0", index, title, 0);
	}

	/** An item by id, or its address directly when url is given. */
	public static boolean playVideo(Context context, String id, String type, String url, int index, int resumePos)
	{
		if (url != null && url.length() > 0)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.setClass(context, VideoPlayer.class);
			intent.putExtra(EXTRA_PREFIX + "resumepos", (long) resumePos);
			return startIfEnabled(context, intent);
		}
		return playOnlineItem(context, id, type, index, null, resumePos);
	}

	public static boolean playItem(Context context, String id, String type)
	{
		return playOnlineItem(context, id, type, 0, null, 0);
	}

	public static boolean playItem(Context context, TimeLineItem item)
	{
		return item != null && item.itemInfo != null && playOnlineItem(context, item.itemInfo.itemId, item.itemInfo.itemType, 0, null, 0);
	}

	public static boolean playTimeLineItem(Context context, TimeLineItem item)
	{
		return playItem(context, item);
	}

	public static boolean openTimeLineMedia(Context context, TimeLineItem item)
	{
		return playItem(context, item);
	}

	public static boolean playAlbum(Context context, String albumId, String type)
	{
		return playOnlineItem(context, albumId, type == null ? "1" : type, 0, null, 0);
	}

	public static boolean playAlbumVideo(Context context, String albumId, String contentId, String sourceId, String title,
			int videoIndex)
	{
		return playOnlineItem(context, albumId, "1", videoIndex, title, 0);
	}

	/** The video a shot was taken from, from the shot's play time (milliseconds, as number or text). */
	public static boolean playShot(Context context, String videoId, String videoType, String title, Object playTime)
	{
		return playOnlineItem(context, videoId, videoType, 0, title, parseLongOr(String.valueOf(playTime), 0));
	}

	/** Plays the node at position of a video manager from the given (paid) address. */
	public static boolean playUri(Context context, BaseVideoManager manager, int position, String uri)
	{
		VideoNode node = manager.getNode(position);
		return node != null && playNode(context, node, uri, 0);
	}

	/** Plays the node at position with its play address authorised by the token. */
	public static boolean playPaidVideo(Context context, BaseVideoManager manager, int position, String token)
	{
		VideoNode node = manager.getNode(position);
		if (node == null || node.mstrRemotePlayUri == null)
			return false;
		String uri = node.mstrRemotePlayUri;
		uri += (uri.indexOf('?') < 0 ? "?" : "&") + "token=" + Uri.encode(token == null ? "" : token);
		return playNode(context, node, uri, 0);
	}

	/**
	 * The play position saved in the watch history for a video of this title (resume_position of
	 * its history row), 0 when it has none.
	 */
	public static int getPlayPosition(String title)
	{
		int pos = 0;
		if (title == null || com.jalvebex.video.KasConfigManager.application == null)
		{
			return pos;
		}
		com.jalvebex.video.database.SQLite_History helper = new com.jalvebex.video.database.SQLite_History(
				com.jalvebex.video.KasConfigManager.application);
		try
		{
			android.database.Cursor c = helper.getReadableDatabase().query("video",
					new String[] { "resume_position" }, "title = ?", new String[] { title }, null, null, "lastmodifytime DESC");
			if (c.moveToFirst())
			{
				pos = c.getInt(0);
			}
			c.close();
		}
		catch (Exception e)
		{
			KasLog.warning("KasUtil", "getPlayPosition: " + e);
		}
		finally
		{
			helper.close();
		}
		return pos;
	}
}
