/*
 * Static helpers for the download pipeline. They choose and prepare the local files a download
 * writes to, free cached space, check connectivity, classify status codes, save a per-video task
 * file, and create task nodes in the shared network engine. prepareDownloadFile runs the file
 * path: it builds a cleaned base name and picks an extension from the MIME type. It then checks
 * free space on the chosen storage, evicting cached downloads through freeCacheSpace on the
 * internal cache, and resolveDownloadPath clears or creates the target files. The two
 * createTaskNode overloads share the engine in KasConfigManager.networkEngine and its task map, so
 * a repeated itemId returns the node already there instead of a new task.
 */
package com.jalvebex.video.download;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.webkit.MimeTypeMap;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.database.SQLite_Download;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class DownloadUtils {
    private static Random random = new Random(SystemClock.uptimeMillis());
    private static final Pattern CONTENT_DISPOSITION_PATTERN = Pattern.compile("attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");

    /**
     * Private constructor so callers can't instantiate a class that has only static members.
     */
    private DownloadUtils() {
    }

    /**
     * Returns the number of free bytes at the given path, creating the directory if needed.
     */
    public static long getAvailableBytes(String path) {
        File dir = new File(path);
        // StatFs needs an existing path, so the directory is created first.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        StatFs statFs = new StatFs(path);
        // Before API 18 only the int getters exist, so the block count is cast to long before
        // multiplying. For example, 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes, which
        // is past the int range.
        return Build.VERSION.SDK_INT < 18 ? (long) statFs.getAvailableBlocks() * statFs.getBlockSize()
                : statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
    }

    /**
     * Builds the target path or paths for a download and checks there is room. It returns a
     * DownloadFileInfo holding the path string, the base name and status 0, or null fields with
     * status 492 or 497 on failure. Destinations 1, 2 and 3 use the system download cache
     * directory; any other value uses a folder named by note under the configured storage path.
     */
    public static DownloadFileInfo prepareDownloadFile(Context context, String title, String fileName, String description, String uri, String mimeType,
            int destination, int contentLength, String note, int totalBlocks, int numFiles, String displayName) {
        // Base name without extension: fileName "a.b" with displayName "x" gives "ab_x".
        String strFileNameNoExt = buildFileName(title, fileName, totalBlocks, displayName);
        String strFileExt = getFileExtension(mimeType);
        File base;
        if (destination == 1 || destination == 2 || destination == 3) {
            base = Environment.getDownloadCacheDirectory();
            // Check for space in the download directory
            StatFs statFsDir = new StatFs(base.getPath());
            // The block size is cast to int, but the 4L constant below widens the space product to
            // long.
            int iBlockSize = (int) getBlockSize(statFsDir);
            // Loops until enough room remains or freeCacheSpace frees nothing. Progress depends on
            // each pass deleting files and then re-reading the stats.
            while (true) {
                int iBlocks = (int) getAvailableBlockCount(statFsDir);
                // Four blocks are held back: with 4096-byte blocks and 10 free, (10 - 4) * 4096 =
                // 24576 bytes count, so a 30000-byte download does not fit yet.
                if (iBlockSize * (iBlocks - 4L) >= contentLength) {
                    break;
                }
                // Try to clear out some cached files and check again
                if (!freeCacheSpace(context, contentLength - (iBlocks - 4L) * iBlockSize)) {
                    KasLog.debug("Download", "download aborted - not enough free space in internal storage");
                    return new DownloadFileInfo(null, null, 492);
                }
                // restat re-reads the filesystem after deletions; without it the loop would keep
                // comparing the old counts.
                statFsDir.restat(base.getPath());
            }
        }
        else {
            // External destinations need mounted shared storage; any other state ends with status
            // 492 before any directory is touched.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                KasLog.debug("Download", "download aborted - no external storage");
                return new DownloadFileInfo(null, null, 492);
            }
            // String concatenation turns a null note into a folder literally named "null".
            base = new File(
                    SharedPreference_Manager.getInstance().getStoragePath() + "/jalvebex/videoshow/videocache" + File.separator + note);

            // Create the download directory if needed
            if (!base.isDirectory() && !base.mkdirs()) {
                KasLog.debug("Download", "download aborted - can't create base directory "
                        + base.getPath());
                return new DownloadFileInfo(null, null, 492);
            }
            StatFs statFsDir = new StatFs(base.getPath());
            // Adds a .nomedia entry to the download folder, made with mkdirs so it is a directory,
            // only when nothing of that name exists yet.
            String nomediaName = base.getPath() + File.separator + ".nomedia";
            File backPic = new File(nomediaName);
            if (!backPic.exists()) {
                backPic.mkdirs();
            }
            // Check for space in the download directory
            if (getBlockSize(statFsDir) * (getAvailableBlockCount(statFsDir) - 4) < contentLength) {
                KasLog.debug("Download", "download aborted - not enough free space");
                return new DownloadFileInfo(null, null, 497);
            }
        }
        boolean is_recovery = "recovery".equalsIgnoreCase(new StringBuilder(String.valueOf(strFileNameNoExt)).append(strFileExt).toString());
        // Full path without extension; resolveDownloadPath either appends the extension or uses
        // this path as a folder for the parts.
        String sFileFullName = new StringBuilder(String.valueOf(base.getPath())).append(File.separator).append(strFileNameNoExt).toString();
        String fileLists = resolveDownloadPath(destination, sFileFullName, strFileExt, is_recovery, numFiles, totalBlocks);
        // A null path means the multi-part folder could not be made, and that is reported as
        // status 492.
        return fileLists != null ? new DownloadFileInfo(fileLists, strFileNameNoExt, 0) : new DownloadFileInfo(null, null,
                492);
    }

    /**
     * Uses whichever getter the running API level offers, as getAvailableBytes does.
     */
    private static long getBlockSize(StatFs statFs) {
        return Build.VERSION.SDK_INT < 18 ? statFs.getBlockSize() : statFs.getBlockSizeLong();
    }

    private static long getAvailableBlockCount(StatFs statFs) {
        return Build.VERSION.SDK_INT < 18 ? statFs.getAvailableBlocks() : statFs.getAvailableBlocksLong();

    }

    /**
     * fileName is used when given; otherwise the current date is used as two-digit day, two-digit
     * month, then the year. The result is stripped of path, quote, shell and dot characters, and
     * "_" plus displayName is appended.
     */
    private static String buildFileName(String title, String fileName, int totalBlocks, String displayName) {
        String strFilename = fileName;
        if (fileName == null || fileName.equals("")) {
            Calendar time = Calendar.getInstance();
            int nYear = time.get(Calendar.YEAR);
            int nMonth = time.get(Calendar.MONTH) + 1;
            int nDay = time.get(Calendar.DATE);
            strFilename = String.format("%02d%02d%d", new Object[] { Integer.valueOf(nDay), Integer.valueOf(nMonth), Integer.valueOf(nYear) })
                    .toString();
            KasLog.error("Helper", strFilename);
        }
        if (strFilename != null) {
            // Each replace removes every occurrence of one literal string. Dots go too, so an
            // extension in fileName never survives. The "[=]" sequence removed here is also the
            // separator resolveDownloadPath puts between part paths.
            strFilename = strFilename.replace("\\", "").replace("/", "").replace(":", "").replace("\"", "").replace("'", "").replace("<", "")
                    .replace(">", "").replace(";", "").replace("?", "").replace("|", "").replace("*", "").replace(".", "").replace("[=]", "")
                    .replace("&", "");
        }
        // displayName is appended even when null, which gives a "_null" suffix.
        return new StringBuffer().append(strFilename).append("_" + displayName).toString();
    }

    /**
     * Maps a MIME type to a dotted extension through the platform MimeTypeMap, falling back to
     * ".flv" whenever none is found, including for a null type.
     */
    public static String getFileExtension(String mimeType) {
        String extension = null;
        if (mimeType != null) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (extension != null) {
                KasLog.info("Download", "extension is" + extension);
                extension = "." + extension;
            }
            else if ("video/x-flv, video/flv".indexOf(mimeType) >= 0) {
                extension = ".flv";
            }
            else if ("video/x-f4v, video/f4v".indexOf(mimeType) >= 0) {
                extension = ".f4v";
            }
        }
        if (extension == null) {
            extension = ".flv";
        }
        return extension;
    }

    /**
     * Turns the extension-less path into the download's path string. For one file it is the path
     * plus extension, with any existing file deleted. For several, a folder is recreated at the
     * path and path/1.ext through path/n.ext are joined by "[=]". It returns null only when that
     * folder can't be made.
     */
    private static String resolveDownloadPath(int m_nFlag, String file, String strFileExt, boolean specialPath, int nFiles, int totalBlocks) {
        String filename = null;
        if (nFiles > 1) {
            File metaDir = new File(file);
            // Whatever is already at this path goes to KasUtil.deleteFile first, because mkdir
            // returns false if the path exists.
            if (metaDir.exists()) {
                KasUtil.deleteFile(file);
            }
            if (metaDir.mkdir()) {
                // Multi-part downloads: paths joined with "[=]"
                for (int i = 1; i <= nFiles; i++) {
                    // For file "/c/v", nFiles 3 and ".mp4" the result is
                    // "/c/v/1.mp4[=]/c/v/2.mp4[=]/c/v/3.mp4".
                    if (filename == null) {
                        filename = new StringBuilder(String.valueOf(file)).append(File.separator).append(i).append(strFileExt).toString();
                    }
                    else {
                        filename = new StringBuilder(String.valueOf(filename)).append("[=]").append(file).append(File.separator).append(i)
                                .append(strFileExt).toString();
                    }
                }
            }
            else {
                // filename is still null here, which prepareDownloadFile turns into status 492.
                return filename;
            }
        }
        else {
            // An nFiles of 1 or less, 0 included, takes this single-file branch.
            filename = new StringBuilder(String.valueOf(file)).append(strFileExt).toString();
            File fileNew = new File(filename);
            // If file exist,delete it.
            if (fileNew.exists()) {
                KasUtil.deleteFile(filename);
            }
        }
        return filename;

    }

    /**
     * Deletes completed cached downloads, oldest first, until the given number
     * of bytes is freed, and returns whether any space was freed.
     */
    public static final boolean freeCacheSpace(Context context, long bytes) {
        // Only rows with status 200 and destination 2 are eligible, so downloads kept elsewhere
        // are never evicted.
        Cursor cur = context.getContentResolver().query(SQLite_Download.CONTENT_URI, null,
                "( status = 200 AND destination = 2 )", null, "lastmod");
        if (cur == null) {
            return false;
        }
        long available = 0;
        try {
            cur.moveToFirst();
            // Stops once the running total reaches bytes, so it may free more than asked. Needing
            // 5424 bytes when the oldest file is 1 MB removes just that one file.
            while (!cur.isAfterLast() && available < bytes) {
                // A null _data path throws here, and the catch below then ends the scan with
                // whatever was freed so far.
                File file = new File(cur.getString(cur.getColumnIndex("_data")));
                // Length is read before delete; a missing file adds 0, yet its row is still
                // removed.
                available += file.length();
                file.delete();
                long id = cur.getLong(cur.getColumnIndex("_id"));
                // The database row goes too, so a later query won't return the deleted file again.
                context.getContentResolver().delete(ContentUris.withAppendedId(SQLite_Download.CONTENT_URI, id), null, null);
                cur.moveToNext();
            }
        }
        catch (Exception ex) {

        }
        finally {
            // Closed in finally so the cursor is released even when the loop throws.
            cur.close();
        }
        // True when any bytes were counted, not necessarily as many as requested;
        // prepareDownloadFile re-checks the space and calls again if needed.
        return available > 0;
    }

    /**
     * Return if network is available
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            KasLog.warning("Download", "couldn't get connectivity manager");
            return false;
        }
        // With the wifi-only setting, only a connected Wi-Fi network counts, so a connected mobile
        // network gives false.
        boolean bWifiOnly = KasUtil.isWifiOnly();
        KasLog.debug("Download", "bWifiOnly=" + bWifiOnly);
        if (bWifiOnly) {
            NetworkInfo activeInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (activeInfo != null && activeInfo.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        else {
            // Otherwise any network of any type in the CONNECTED state is enough.
            NetworkInfo[] infos = connectivity.getAllNetworkInfo();
            if (infos != null) {
                for (int i = 0; i < infos.length; i++) {

                    if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }

        }
        return false;
    }

    /**
     * Checks whether the status is 194.
     */
    public static boolean signal194(int status) {
        return status == 194;
    }

    /**
     * Paused: by the list (194) or marked inactive by the service (193).
     */
    public static boolean isPaused(int status) {
        return status == 193 || status == 194;
    }

    /**
     * Only exactly 200 passes, unlike isSuccessOrError, which accepts the whole 2xx range.
     */
    public static boolean isStatusOk(int status) {
        return status == 200;
    }

    public static boolean isClientOrServerError(int status) {
        // Covers 400 through 599 inclusive.
        return (400 <= status && status < 600);
    }

    /**
     * Checks whether the download did finish (successfully or erroneously).
     * Returns true if the download did terminate, false if it didn't finish (still running or not started yet).
     */
    public static boolean isSuccessOrError(int status) {
        // Any 2xx plus the isClientOrServerError range. For example, 206 counts as finished even
        // though isStatusOk(206) is false.
        return (200 <= status && status < 300) || (400 <= status && status < 600);
    }

    /**
     * Write the current download task information to file.
     * 
     * @param info
     * @param m3u8MD5
     * @param dispInfo
     */
    public static void writeTaskFile(DownloadInfo info, String m3u8MD5, String dispInfo) {
        // The whole method is skipped for local videos, as decided by KasUtil.isLocalVideo from
        // playInfo.
        boolean isLocalVideo = KasUtil.isLocalVideo(info.playInfo);
        if (!isLocalVideo) { // only for online video
            String videoTitleTaskName = new StringBuilder(String.valueOf(info.title)).append(".kdtask").toString();
            // Task files live in a hidden .index folder inside the video's folder under
            // KasGlobalDef.videoCacheDir, one per title, named title.kdtask. deleteTaskFile builds
            // the same path.
            String sCurrentVideoIndexDirName = new StringBuilder(String.valueOf(KasGlobalDef.videoCacheDir)).append(File.separator)
                    .append(info.folderName).append(File.separator).append(".index").toString();
            File indexDir = new File(sCurrentVideoIndexDirName);
            // A plain file holding the .index name is deleted so the folder can be made. mkdir
            // creates one level only, so the video folder itself must already exist.
            if (!(indexDir.exists() && indexDir.isDirectory())) {
                if (indexDir.isFile()) {
                    indexDir.delete();
                }
                indexDir.mkdir();
            }
            String sCurrentVideoIndexName = new StringBuilder(String.valueOf(sCurrentVideoIndexDirName)).append(File.separator).append(videoTitleTaskName).toString();
            // The old task file is removed before writing; the stream below also opens with append
            // false, which truncates.
            KasUtil.deleteFile(sCurrentVideoIndexName);

            try {
                FileOutputStream fxFile = new FileOutputStream(sCurrentVideoIndexName, false);
                if (fxFile != null) {
                    int nPosition = 0;
                    // One value per line, in a fixed order that any reader must follow: title,
                    // playInfo, source, url, m3u8MD5, thumbnail, category, totalSize,
                    // downloadedSize, mimeType, dispInfo, position, status, episode, resolution,
                    // appInfo, realUrl, sourceName, sourceId, extraInfo, note. Absent values are
                    // written as the text null.
                    StringBuilder strTotal = new StringBuilder();
                    strTotal.append(new StringBuilder(String.valueOf(info.title)).append("\n").toString());
                    if (info.playInfo != null) {
                        strTotal.append(new StringBuilder(String.valueOf(info.playInfo)).append("\n").toString());
                    }
                    else {
                        strTotal.append("null\n");
                    }
                    if (info.source != null) {
                        strTotal.append(new StringBuilder(String.valueOf(info.source)).append("\n").toString());
                    }
                    else {
                        strTotal.append("null\n");
                    }
                    if (info.url != null) {
                        strTotal.append(new StringBuilder(String.valueOf(info.url)).append("\n").toString());
                    }
                    else {
                        strTotal.append("null\n");
                    }
                    if (m3u8MD5 != null) {
                        strTotal.append(new StringBuilder(String.valueOf(m3u8MD5)).append("\n").toString());
                    }
                    else {
                        strTotal.append("null\n");
                    }
                    if (info.thumbnail != null) {
                        strTotal.append(new StringBuilder(String.valueOf(info.thumbnail)).append("\n").toString());
                    }
                    else {
                        strTotal.append("null\n");
                    }
                    if (info.category != null) {
                        strTotal.append(new StringBuilder(String.valueOf(info.category)).append("\n").toString());
                    }
                    else {
                        strTotal.append("null\n");
                    }
                    // The sizes, like status below, are written through String.valueOf with no
                    // null branch.
                    strTotal.append(new StringBuilder(String.valueOf(info.totalSize)).append("\n").toString());
                    strTotal.append(new StringBuilder(String.valueOf(info.downloadedSize)).append("\n").toString());
                    if (info.mimeType != null) {
                        strTotal.append(new StringBuilder(String.valueOf(info.mimeType)).append("\n").toString());
                    }
                    else {
                        strTotal.append("null\n");
                    }
                    if (dispInfo != null) {
                        strTotal.append(new StringBuilder(String.valueOf(dispInfo)).append("\n").toString());
                    }
                    else {
                        strTotal.append("null\n");
                    }
                    // A position of 0 means none is set on the task, so the saved play position
                    // for the title is fetched and written negated: a stored 1500 is saved as
                    // -1500. A nonzero info.position is written unchanged.
                    if (info.position == 0) {
                        nPosition = KasUtil.getPlayPosition(info.title);
                        nPosition = 0 - nPosition;
                        strTotal.append(new StringBuilder(String.valueOf(nPosition)).append("\n").toString());
                    }
                    else {
                        strTotal.append(new StringBuilder(String.valueOf(info.position)).append("\n").toString());
                    }

                    strTotal.append(new StringBuilder(String.valueOf(info.status)).append("\n").toString());

                    if (info.episode != null) {
                        strTotal.append(new StringBuilder(String.valueOf(info.episode)).append("\n").toString());
                    }
                    else {
                        strTotal.append("null\n");
                    }
                    if (info.resolution != null) {
                        strTotal.append(new StringBuilder(String.valueOf(info.resolution)).append("\n").toString());
                    }
                    else {
                        strTotal.append("null\n");
                    }

                    if (info.appInfo != null) {
                        strTotal.append(new StringBuilder(String.valueOf(info.appInfo)).append("\n").toString());
                    }
                    else {
                        strTotal.append("null\n");
                    }

                    if (info.realUrl != null) {
                        strTotal.append(new StringBuilder(String.valueOf(info.realUrl)).append("\n").toString());
                    }
                    else {
                        strTotal.append("null\n");
                    }

                    if (info.sourceName != null) {
                        strTotal.append(new StringBuilder(String.valueOf(info.sourceName)).append("\n").toString());
                    }
                    else {
                        strTotal.append("null\n");
                    }

                    if (info.sourceId != null) {
                        strTotal.append(new StringBuilder(String.valueOf(info.sourceId)).append("\n").toString());
                    }
                    else {
                        strTotal.append("null\n");
                    }

                    if (info.extraInfo != null) {
                        strTotal.append(new StringBuilder(String.valueOf(info.extraInfo)).append("\n").toString());
                    }
                    else {
                        strTotal.append("null\n");
                    }

                    if (info.note != null) {
                        strTotal.append(new StringBuilder(String.valueOf(info.note)).append("\n").toString());
                    }
                    else {
                        strTotal.append("null\n");
                    }
                    try {
                        // getBytes uses the platform default charset, which is UTF-8 on Android.
                        fxFile.write(strTotal.toString().getBytes());
                        fxFile.flush();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                    finally {
                        try {
                            // Closed in finally so the file is released even if write or flush
                            // fails.
                            fxFile.close();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            catch (FileNotFoundException e) {
                // Reached when the file can't be opened, for example when the .index folder could
                // not be made; nothing is written then.
                e.printStackTrace();
            }

        }
    }

    /**
     * Removes the title.kdtask file that writeTaskFile writes, built from the same folderName and
     * title. File.delete just returns false when there is nothing to remove.
     */
    public static void deleteTaskFile(DownloadInfo info) {
        String videoTitleTaskName = new StringBuilder(String.valueOf(info.title)).append(".kdtask").toString();
        String sCurrentVideoIndexName = new StringBuilder(String.valueOf(KasGlobalDef.videoCacheDir)).append(File.separator).append(info.folderName)
                .append(File.separator).append(".index").append(File.separator).append(videoTitleTaskName)
                .toString();
        File localVideoIndex = new File(sCurrentVideoIndexName);
        localVideoIndex.delete();
    }

    private static class Lexer {

    }

    /**
     * Trims, lowercases and drops any parameters after ';'. For example, " Text/HTML;
     * charset=UTF-8" becomes "text/html". A null input gives null through the caught
     * NullPointerException.
     */
    public static String normalizeMimeType(String type) {
        String type2;
        try {
            // Locale.ENGLISH keeps lowercasing independent of the device locale, where rules such
            // as the Turkish dotless i would change letters.
            type2 = type.trim().toLowerCase(Locale.ENGLISH);
            int semicolonIndex = type2.indexOf(';');
            if (semicolonIndex != -1) {
                type2 = type2.substring(0, semicolonIndex);
            }
        }
        catch (NullPointerException npe) {
            type2 = null;
        }
        return type2;
    }

	/** A P2P engine task for one uri, saved under the download folder, marked downloading only when active. */
    public static com.jalvebex.NetworkKernel.api.NetworkEngine.KasTaskNode createTaskNode(String itemId, String uri,
            boolean memoryDownload, boolean active)
    {
        // Wraps the single uri in a list and delegates with the configured download folder, no
        // file name, type or headers, and to-m3u8 false.
        ArrayList<String> uris = new ArrayList<String>();
        uris.add(uri);
        com.jalvebex.NetworkKernel.api.NetworkEngine.KasTaskNode node = createTaskNode(itemId, uris, SharedPreference_Manager.getInstance().getDownloadFolder(), memoryDownload,
                null, null, false, null);
        // The overload sets the downloading bit on every node it returns, new or existing. So when
        // inactive, only that bit is cleared afterwards, which also switches off a node that was
        // already registered.
        if (node != null && !active)
        {
            node.mState &= ~com.jalvebex.NetworkKernel.api.NetworkEngine.KasTaskNode.STATE_DOWNLOADING;
        }
        return node;
    }

    /**
     * The engine's task node tagged itemId: the one the engine already holds, else a new task
     * opened on the uris (its headers and m3u8 choice passed as task settings) and registered in
     * the engine's task map, marked downloading. Null without an engine or when it can't open it.
     */
    public static com.jalvebex.NetworkKernel.api.NetworkEngine.KasTaskNode createTaskNode(String itemId,
            ArrayList<String> uris, String savePath, boolean memoryDownload, String fileName, String fileType,
            boolean toM3u8, HashMap<String, String> headers)
    {
        // Without the engine, or with a null or empty uri list, nothing is created and null is
        // returned.
        com.jalvebex.NetworkKernel.api.NetworkEngine engine = KasConfigManager.networkEngine;
        if (engine == null || uris == null || uris.isEmpty())
        {
            return null;
        }
        // Lookup by itemId comes before any use of the other arguments. A repeat call returns the
        // existing node with only its downloading bit set, ignoring the new uris, savePath and
        // settings.
        if (engine.getTaskMap() != null && engine.getTaskMap().containsKey(itemId))
        {
            com.jalvebex.NetworkKernel.api.NetworkEngine.KasTaskNode node = engine.getTaskMap().get(itemId);
            node.mState |= com.jalvebex.NetworkKernel.api.NetworkEngine.KasTaskNode.STATE_DOWNLOADING;
            return node;
        }
        ArrayList<com.jalvebex.NetworkKernel.api.NetworkEngine.ConfigItem> configs = new ArrayList<com.jalvebex.NetworkKernel.api.NetworkEngine.ConfigItem>();
        // The to-m3u8 setting is always sent, as "true" or "false", ahead of any headers.
        com.jalvebex.NetworkKernel.api.NetworkEngine.ConfigItem m3u8 = new com.jalvebex.NetworkKernel.api.NetworkEngine.ConfigItem();
        m3u8.key = "to-m3u8";
        m3u8.value = String.valueOf(toM3u8);
        configs.add(m3u8);
        if (headers != null)
        {
            for (java.util.Map.Entry<String, String> h : headers.entrySet())
            {
                com.jalvebex.NetworkKernel.api.NetworkEngine.ConfigItem item = new com.jalvebex.NetworkKernel.api.NetworkEngine.ConfigItem();
                // Each header becomes a config item keyed "header-" plus its name, so User-Agent:
                // x becomes header-User-Agent = x. HashMap iteration gives these items no fixed
                // order.
                item.key = "header-" + h.getKey();
                item.value = h.getValue();
                configs.add(item);
            }
        }
        com.jalvebex.NetworkKernel.api.Task task;
        try
        {
            // Runtime failures from the factory end in a null return, the same as a null task.
            task = engine.getTaskFactory().createTask(uris.toArray(new String[0]), savePath,
                    configs.toArray(new com.jalvebex.NetworkKernel.api.NetworkEngine.ConfigItem[0]), memoryDownload);
        }
        catch (RuntimeException e)
        {
            return null;
        }
        if (task == null)
        {
            return null;
        }
        com.jalvebex.NetworkKernel.api.NetworkEngine.KasTaskNode node = new com.jalvebex.NetworkKernel.api.NetworkEngine.KasTaskNode();
        node.mTag = itemId;
        node.mTask = task;
        // mUri keeps only the first uri even when several are passed.
        node.mUri = uris.get(0);
        node.mSavePath = savePath;
        // Without a fileName the node falls back to itemId. mFileType keeps its default unless a
        // fileType is given.
        node.mFileName = fileName != null ? fileName : itemId;
        if (fileType != null)
        {
            node.mFileType = fileType;
        }
        node.mState |= com.jalvebex.NetworkKernel.api.NetworkEngine.KasTaskNode.STATE_DOWNLOADING;
        // The node is fully set up, tag included, before addTask hands it to the engine.
        engine.addTask(node);
        return node;
    }
}
