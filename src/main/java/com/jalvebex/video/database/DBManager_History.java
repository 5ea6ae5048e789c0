/*
 * Keeps a playback history in two SQLite tables, "video" and "album", through the dbHelper built
 * in the constructor, and reads resume points back from them. saveResume and insertNodes both go
 * through saveNode, which first trims both tables, creates a table if it is missing, then inserts
 * or updates an album row (only when the album id is positive) and a video row matched by videoid
 * or by path. Reads go through getResume, which picks the album or the video lookup by content
 * type, or through the two getResumePosition methods, which return just the stored position.
 * search loads the whole video table, newest first, into the inherited cursor field and reports
 * rows to a registered callback; getNode and removeNode2 index into that cursor, so search has to
 * run before them. buildNode turns a video row back into a VideoNode and splits the comma-joined
 * source columns.
 */
package com.jalvebex.video.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IVideoCallback;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * this class helps user manage the history db
 */
public class DBManager_History extends DBManager_Base {
    /**
     * Log tag passed to every KasLog call in this class.
     */
    public static final String TAG = KasLog.identity("DBManager_History");

    /**
     * Created on the first getInstance call and returned unchanged on every later call; it is
     * typed as the base class.
     */
    private static DBManager_Base instance = null;
    public static DBManager_Base getInstance() {
        if (instance == null) {
            instance = new DBManager_History();
        }

        return instance;
    }

    /**
     * Replaces any inherited callbacks map with a new empty one, so callbacks registered on the
     * base before this point are dropped. The helper is built on the application context taken
     * from KasConfigManager.
     */
    public DBManager_History() {
        if (callbacks != null) {
            callbacks.clear();
            callbacks = null;
        }
        callbacks = new HashMap<String, IVideoCallback>();
        dbHelper = new SQLite_History(KasConfigManager.application);
    }

    /**
     * A null or empty id or content type returns null without touching the database. Content type
     * "1" treats pathOrUrl as an album id and reads the album table; any other value treats it as
     * a video id and reads the video table. For example, getResume("42", "1") looks for albumid
     * 42, and getResume("42", "2") looks for videoid 42.
     */
    public ResumeInfo getResume(String pathOrUrl, String contenttype) {
        ResumeInfo resumeInfo = null;
        if (null == pathOrUrl || 0 == pathOrUrl.length() || null == contenttype
                || 0 == contenttype.length()) {
            return resumeInfo;
        }
        // album contenttype is 1
        if (contenttype.equals("1")) {
            return getAlbumResume2(pathOrUrl);
        } else {
            return getVideoResume(pathOrUrl);
        }
    }
    /**
     * Same result as getResume, under a name that calls the first argument an id.
     */
    public ResumeInfo getResumeInfo(String id, String contenttype) {
        return getResume(id, contenttype);
    }

    /**
     * Inner (non-static) holder, filled differently by the two lookups: the album lookup sets
     * every field, while the video lookup sets only videoId, resumePosition and title and leaves
     * albumId and area at 0, totalNum at 0 and cid null.
     */
    public class ResumeInfo {
        public int albumId;
        public int videoId;
        public long resumePosition;
        public String title;
        public int area;
        public int totalNum;
        public String cid;
    }
    /**
     * @return resume info of the album, or null
     * */
    private ResumeInfo getAlbumResume2(String aid) {
        // Reads only the first album row with a matching albumid. The area field comes from the
        // text "area" column that albumValues fills with String.valueOf(mVideoIndex), so it
        // carries the episode index back through KasUtil.toInt. The cid column is read as an int
        // and turned back into a string. Any exception turns the whole result into null, even if
        // some fields were already filled.
        ResumeInfo resumeInfo = null;
        try {
            KasLog.info(TAG, "getAlbumResume() <-----");
            // The album id is bound as a selection argument, so it is compared against the albumid
            // column as the string given by the caller.
            if (null != aid && aid.length() > 0 && tableExists("album")) {
                String sql = " albumid = ?";
                String[] selectionArgs = {aid};
                SQLiteDatabase dbread = dbHelper.getReadableDatabase();
                Cursor ce = dbread.query("album", null, sql, selectionArgs, null, null, null);
                // The row count is checked before moveToFirst so an empty result leaves resumeInfo
                // null and only the error log below runs.
                if (null != ce && ce.getCount() > 0 && ce.moveToFirst()) {
                    resumeInfo = new ResumeInfo();
                    int idx = ce.getColumnIndex("lastview_vid");
                    int idxPos = ce.getColumnIndex("lastview_time");
                    int idxTitle = ce.getColumnIndex("title");
                    int idxAlbumId = ce.getColumnIndex("albumid");
                    int idxArea = ce.getColumnIndex("area");
                    int idxTotal = ce.getColumnIndex("totalnum");
                    int idxCid = ce.getColumnIndex("cid");
                    resumeInfo.videoId = ce.getInt(idx);
                    resumeInfo.resumePosition = ce.getLong(idxPos);
                    resumeInfo.title = ce.getString(idxTitle);
                    resumeInfo.albumId = ce.getInt(idxAlbumId);
                    resumeInfo.area = KasUtil.toInt(ce.getString(idxArea));
                    resumeInfo.totalNum = ce.getInt(idxTotal);
                    resumeInfo.cid = String.valueOf(ce.getInt(idxCid));
                }
                // The cursor is closed on both the found and the not-found paths before logging.
                if (null != ce) {
                    ce.close();
                    ce = null;
                }
            }

            if (null != resumeInfo) {
                KasLog.debug(TAG, "AlbumResume info==== vid=" + resumeInfo.videoId
                        + " pos=" + resumeInfo.resumePosition + " aid=" + resumeInfo.albumId);
            } else {
                KasLog.error(TAG, "albumresume is null!");
            }

            KasLog.info(TAG, "getAlbumResume() ----->");
        } catch (Exception e) {
            resumeInfo = null;
        }

        return resumeInfo;
    }

    /**
     * get video resume pos
     * @param node
     * @return position,else 0
     */
    public long getResumePosition(VideoNode node) {
        long pos = 0;

        try {
            if (null == node || !tableExists("video")) {
                return pos;
            }

            Cursor cursor = null;
            SQLiteDatabase dbread = dbHelper.getReadableDatabase();

            // video resume
            if (node.mVideoID > 0) {
                // The id is an int, so it is concatenated into the clause directly, while the path
                // below goes through a placeholder.
                String sql = "videoid = " + node.mVideoID;
                cursor = dbread.query("video", null, sql, null, null, null, null);
            } else if (null != node.mstrPath) {
                String sql = "path = ?";
                String[] selectionArgs = {node.mstrPath};
                cursor = dbread.query("video", null, sql, selectionArgs, null, null, null);
            }

            // Only the first matching row is used, even if several rows share the key.
            if (null != cursor && cursor.getCount() > 0) {
                boolean bnext = cursor.moveToFirst();
                if (bnext) {
                    // resume position
                    int idx = cursor.getColumnIndex("resume_position");
                    pos = cursor.getLong(idx);
                }
            }

            // The cursor is closed whether or not a position was read.
            if (null != cursor) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
        }
        return pos;
    }

    /**
     * get video resume pos
     * @param node
     * @return position,else -1
     */
    public long getResumePositionOrDefault(VideoNode node) {
        long pos = -1;

        try {
            if (null == node || !tableExists("video")) {
                return pos;
            }

            Cursor cursor = null;
            SQLiteDatabase dbread = dbHelper.getReadableDatabase();

            // video resume
            if (node.mVideoID > 0) {
                String sql = "videoid = " + node.mVideoID;
                cursor = dbread.query("video", null, sql, null, null, null, null);
            } else if (null != node.mstrPath) {
                String sql = "path = ?";
                String[] selectionArgs = {node.mstrPath};
                cursor = dbread.query("video", null, sql, selectionArgs, null, null, null);
            }

            if (null != cursor && cursor.getCount() > 0) {
                boolean bnext = cursor.moveToFirst();
                if (bnext) {
                    // resume position
                    int idx = cursor.getColumnIndex("resume_position");
                    // A found row overwrites the -1 default with the stored value, which may
                    // legitimately be 0.
                    pos = cursor.getLong(idx);
                }
            }

            if (null != cursor) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
        }
        return pos;
    }
    /**
     * Looks up by videoid only, with the id bound as a string argument; a path is never used here.
     * albumId and area are set to 0 because the video table is not joined with the album table.
     */
    private ResumeInfo getVideoResume(String vid) {
        ResumeInfo resumeInfo = null;

        try {
            if (null == vid || vid.length() <= 0 || !tableExists("video")) {
                return resumeInfo;
            }

            Cursor cursor = null;
            SQLiteDatabase dbread = dbHelper.getReadableDatabase();

            // video resume
            String sql = "videoid = ?";
            String[] selectionArgs = {vid};
            cursor = dbread.query("video", null, sql, selectionArgs, null, null, null);
            // A row is turned into ResumeInfo only after the count check and moveToFirst both
            // succeed; otherwise null comes back.
            if (null != cursor && cursor.getCount() > 0) {
                boolean bnext = cursor.moveToFirst();
                if (bnext) {
                    // resume position
                    resumeInfo = new ResumeInfo();
                    int idx = cursor.getColumnIndex("videoid");
                    int idxResume = cursor.getColumnIndex("resume_position");
                    int idxTitle = cursor.getColumnIndex("title");
                    resumeInfo.videoId = cursor.getInt(idx);
                    resumeInfo.resumePosition = cursor.getLong(idxResume);
                    resumeInfo.title = cursor.getString(idxTitle);
                    resumeInfo.albumId = 0;
                    resumeInfo.area = 0;
                }
            }

            if (null != cursor) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            // A failed read resets the result so callers only see null or a fully read entry.
            resumeInfo = null;
        }

        return resumeInfo;
    }

    /**
     * save video or album, position
     * @param node video or album
     * @param pos resume position
     * @param fps memid
     * @return
     */
    private int saveNode(VideoNode node, long pos, String fps) {
        int lRet = -1;
        if (null == node) {
            return lRet;
        }

        // delete expire items at first
        trimAlbumTable();
        trimVideoTable();
        // insert resume info
        SQLiteDatabase dbread = dbHelper.getReadableDatabase();
        // album for album table
        if (node.mAlbumID > 0) {

            // A table that had to be created is empty, so the node is inserted straight away
            // without a lookup.
            if (!tableExists("album")) {
                createTable("album");
                insertAlbum(dbread, node, pos, fps);
            } else {
                Cursor cursor = null;
                // query album by id
                String strsql = "albumid = " + node.mAlbumID;
                // The album is matched only by its numeric id, never by path.
                cursor = dbread.query("album", null, strsql, null, null, null, null);
                // if album is not exist,insert album
                if (null == cursor || cursor.getCount() == 0) {
                    insertAlbum(dbread, node, pos, fps);
                } else {
                    updateAlbum(dbread, node, pos, fps);
                }

                if (null != cursor) {
                    cursor.close();
                    cursor = null;
                }
            }

        }

        // video
        if (!tableExists("video")) {
            // create video table if table is not exist
            createTable("video");
            // insert into video table
            lRet = insertVideo(dbread, node, pos, fps);
        } else {
            // query video
            Cursor cursor = null;
            // Same key order as getResumePosition: videoid when positive, else path. If the node
            // has neither, the cursor stays null and a new video row is inserted.
            if (node.mVideoID > 0) {
                String strsql = "videoid = " + node.mVideoID;
                cursor =
                        dbread.query("video", null, strsql, null, null, null,
                                null);
            } else if (null != node.mstrPath) {
                String strsql = "path = ?";
                String[] selectionArgs = new String[] {node.mstrPath};
                cursor =
                        dbread.query("video", null, strsql, selectionArgs, null,
                                null, null);
            }

            // An existing row is updated in place, so each video keeps one row rather than gaining
            // a new one per save.
            if (null == cursor || cursor.getCount() == 0) {
                // insert video
                lRet = insertVideo(dbread, node, pos, fps);
            } else {
                // update video
                lRet = updateVideo(dbread, node, pos, fps);
            }

            if (null != cursor) {
                cursor.close();
                cursor = null;
            }
        }

        return lRet;
    }

    /**
     * save resume info
     * @param node
     * @param pos
     * @return
     */
    public synchronized int saveResume(VideoNode node, long pos) {
        String fps = null;
        if (LoginManager.getInstance().isLoggedIn()) {
            fps = SharedPreference_Manager.getInstance().getUserId();
        }

        int lRet = saveNode(node, pos, fps);
        // The remote report depends only on the user id and video id, not on whether the local
        // save returned -1.
        if (null != fps && fps.length() > 0 && node.mVideoID > 0) {
            String loc = "0";
            if (null != node.mstrPath && node.mstrPath.length() > 0) {
                loc = "1";
            }
            SNSManager.getInstance().addPlayHistory2(fps, String.valueOf(node.mVideoID),
                    String.valueOf(node.mAlbumID), String.valueOf(pos), String.valueOf(node.mNodePageNum),
                    String.valueOf(node.mVideoIndex), loc, node.mstrSdiOnServer);
        }
        
        return lRet;
    }


    /**
     * insert local video/album into history
     * @param nodes
     * @param fps
     */
    public synchronized void insertNodes(ArrayList<VideoNode> nodes, String fps) {
        KasLog.debug(TAG, "insertTransaction <-----");
        if(null == nodes || nodes.size() <= 0){
            KasLog.error(TAG, "nodelist is empty");
            KasLog.debug(TAG, "insertTransaction ----->");
            return;
        }
        try {
            // Starts the transaction that saveNode's writes in the loop run inside.
            dbHelper.getReadableDatabase().beginTransaction();
            for (int i = nodes.size() - 1; i >= 0; i--) {
                VideoNode node = nodes.get(i);
                // The thumbnail path is rebuilt from the thumbnail URI before saving, so any path
                // the node already had is replaced.
                node.mstrThumbPath = KasUtil.getThumbnailPath(node.mstrThumbUri);
                saveNode(node, node.mVideoResumePos, fps);
                try {
                    // Pauses about a millisecond between saves so that the
                    // System.currentTimeMillis values written to lastmodifytime differ, keeping
                    // the list order when sorted later.
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Reached only when every node in the loop was saved without an SQLException.
            dbHelper.getReadableDatabase().setTransactionSuccessful();
            
        } catch (SQLException sql_e) {
            
        } finally {
            // Always ends the transaction, committing only if it was marked successful above.
            dbHelper.getReadableDatabase().endTransaction();
        }
        
        KasLog.debug(TAG, "insertTransaction ----->");
    }

    @Override
    public VideoNode getNode(int position) {
        KasLog.info(TAG, "[getNode]");
        VideoNode node = null;
        if (position < 0) {
            return node;
        }

        if (null != cursor) {
            if (cursor.moveToPosition(position)) {
                node = buildNode(cursor);
            }
        }
        return node;
    }
    
    /**
     * Looks up a video row by exact path and builds a node from the first match only; a null or
     * empty path returns null without a query.
     */
    public VideoNode getNodeByPath(String path) {
        VideoNode node = null;
        if (null == path || path.length() == 0) {
            return node;
        }
        
        Cursor cr = null;
        String sql = "path=?";
        String[] selectionArgs = { path };
        SQLiteDatabase dbread = dbHelper.getReadableDatabase();
        cr = dbread.query("video", null, sql, selectionArgs, null, null, null);
        if (null != cr) {
            boolean bnext = cr.moveToFirst();
            if (bnext) {
                node = buildNode(cr);
            }
        }
        
        
        if (null != cr) {
            cr.close();
            cr = null;
        }
        
        return node;
    }

    /**
     * removeNode
     */
    @Override
    public int removeNode2(int position) {
        KasLog.info(TAG, "removeNode() <-----");

        long lid = 0;
        if (cursor.moveToPosition(position)) {
            int idx = cursor.getColumnIndex("ID");
            lid = cursor.getInt(idx);
            // Only a positive row ID leads to a delete.
            if (0 < lid) {
                SQLiteDatabase dbWrite = dbHelper.getWritableDatabase();
                dbWrite.delete("video", "ID = " + lid, null);
            }
        }

        KasLog.info(TAG, "removeNode() ----->");
        return 0;
    }
    
    /**
     * Removes one user's rows from both tables, matching the video table's fps column and the
     * album table's mid column, which are the columns videoValues and albumValues fill with the
     * user id. A null or empty id deletes nothing.
     */
    public void deleteByFps(String fps) {
        if (null != fps && fps.length() > 0) {
            SQLiteDatabase dbWrite = dbHelper.getWritableDatabase();
            dbWrite.delete("video", "fps = ?", new String[] {fps});
            dbWrite.delete("album", "mid = ?", new String[] {fps});
        }
    }

    @Override
    public int search(int playerState, String whereClause, int maxItems) {
        KasLog.info(TAG, "[search]");

        tableName = "video";

        int total = 0;
        if (tableExists(tableName)) {
            // The previous search cursor is closed before being replaced, since getNode and
            // removeNode2 read only the newest one.
            if (null != cursor) {
                cursor.close();
                cursor = null;
            }

            SQLiteDatabase dbread = dbHelper.getReadableDatabase();
            cursor =
                    dbread.query(tableName, null, null, null, null, null,
                            "lastmodifytime DESC");

            if (null == cursor) {
                KasLog.error(TAG, "[search]search none row in the db  " + tableName);
            } else {
                if (cursor.moveToFirst()) {
                    total = cursor.getCount();

                    KasLog.info(TAG, "[search] the current table name is " + tableName);
                    KasLog.info(TAG, "[search] the searched total item is " + total);
                    int i = 0;
                    int nid = 0;
                    // i grows only when a callback exists, so with an empty map the loop walks
                    // every row without a cap.
                    do {
                        for (Map.Entry<String, IVideoCallback> entry : callbacks.entrySet()) {
                            entry.getValue().onPlayStateChanged(playerState,
                                    cursor.getPosition(), false);
                            i++;
                            break;
                        }
                        nid = cursor.getInt(cursor.getColumnIndex("ID"));
                        KasLog.info(TAG, "the node id is" + nid);
                    } while (cursor.moveToNext() && (i <= 1000)); // limit the number of callbacks
                    for (Map.Entry<String, IVideoCallback> entry : callbacks.entrySet()) {
                        entry.getValue().onPlayStateChanged(playerState, 0, true);
                        break;
                    }
                } else {
                    for (Map.Entry<String, IVideoCallback> entry : callbacks.entrySet()) {
                        entry.getValue().onPlayStateChanged(playerState, 0, true);
                        break;
                    }
                }
            }
        } else {
            KasLog.info(TAG, "[search] " + tableName + "doesn't exist");
        }

        return total;
    }

    /**
     * insert album
     * @param dbwrite datebase
     * @param album
     * @param pos resume position
     * @return row id
     */
    private int insertAlbum(SQLiteDatabase dbwrite,
            VideoNode album, long pos, String memID) {
        int lRet = -1;
        if (null == dbwrite || null == album) {
            return lRet;
        }
        ContentValues newitem = albumValues(album, pos, memID);
        lRet = (int) dbwrite.insert("album", null, newitem);

        return lRet;
    }

    /**
     * insert video
     * @param dbwrite
     * @param video
     * @param pos resume position
     * @param fps memid
     * @return row id
     */
    private int insertVideo(SQLiteDatabase dbwrite, VideoNode video, long pos,
            String fps) {
        int lRet = -1;
        if (null == dbwrite || null == video) {
            return lRet;
        }
        ContentValues newitem = videoValues(video, pos, fps);
        lRet = (int) dbwrite.insert("video", null, newitem);

        return lRet;
    }


    /**
     * updateAlbum
     * @param dbwrite
     * @param album
     * @param pos resume position
     * @param fps memid
     * @return
     */
    private int updateAlbum(SQLiteDatabase dbwrite,VideoNode album, long pos, String fps) {
        int lRet = -1;
        if (null == dbwrite || null == album) {
            return lRet;
        }
        String where = "albumid = " + album.mAlbumID;
        ContentValues newitem = albumValues(album, pos, fps);
        lRet = dbwrite.update("album", newitem, where, null);

        return lRet;
    }

    /**
     * updateVideo
     * @param dbwrite
     * @param video
     * @param pos resume position
     * @param fps memid
     * @return
     */
    private int updateVideo(SQLiteDatabase dbwrite,VideoNode video, long pos, String fps) {
        int lRet = -1;
        if (null == dbwrite || null == video) {
            return lRet;
        }
        String strtmp = null;
        String[] selectionArgs = null;

        ContentValues newitem = videoValues(video, pos, fps);
        if (video.mVideoID > 0) {
            strtmp = "videoid = " + video.mVideoID;
            lRet = dbwrite.update("video", newitem, strtmp, selectionArgs);
        } else if (null != video.mstrPath) {
            strtmp = "path = ?";
            selectionArgs = new String[] {video.mstrPath};
            lRet = dbwrite.update("video", newitem, strtmp, selectionArgs);
        }

        return lRet;

    }

    /**
     * delete expired items when the album table is full
     */
    private void trimAlbumTable() {
        if (!tableExists("album")) {
            return;
        }
        Cursor cursor = null;
        int albumid = 0;

        SQLiteDatabase dbread = dbHelper.getReadableDatabase();
        cursor =
                dbread.query("album", null, null, null, null, null, null);
        if (null == cursor) {
            //error,do nothing.
        } else {
            if (cursor.moveToFirst()) {
                int nums = cursor.getCount();
                if (nums >= 1000) {
                    int n = 0;
                    for (int i = 0; i < nums - 1; i++) {
                        albumid = cursor.getInt(cursor.getColumnIndex("ID"));
                        // n caps the deletes at 500 even though the loop bound allows nums - 1
                        // steps.
                        if (n < 500) {
                            dbread.delete("album", "ID="
                                    + albumid, null);
                            n++;
                            cursor.moveToNext();
                        } else {
                            break;
                        }
                    }
                }
            }
        }
        if (null != cursor) {
            cursor.close();
            cursor = null;
        }
    }
    /**
     * delete expired items when the video table is full
     */
    private void trimVideoTable() {
        if (!tableExists("video")) {
            return;
        }
        Cursor cursor = null;
        int albumid = 0;
        SQLiteDatabase dbread = dbHelper.getReadableDatabase();
        cursor =
                dbread.query("video", null, null, null, null, null, null);

        if (null == cursor) {
            //error, do nothing
        } else {
            if (cursor.moveToFirst()) {
                int nums = cursor.getCount();
                if (nums >= 1000) {
                    int n = 0;
                    for (int i = 0; i < nums - 1; i++) {
                        albumid = cursor.getInt((cursor.getColumnIndex("ID")));
                        if (n < 500) {
                            dbread.delete("video", "ID="
                                    + albumid, null);
                            n++;
                            cursor.moveToNext();
                        } else {
                            break;
                        }
                    }
                }
            }
        }
        if (null != cursor) {
            cursor.close();
            cursor = null;
        }
    }

    /**
     * Builds the album row. Zero or null node fields are left out, so an update keeps whatever
     * those columns already held. The cid column holds actors, releasedate holds mNodePageNum as
     * text, and area holds mVideoIndex as text, which getAlbumResume2 reads back.
     */
    private ContentValues albumValues(VideoNode value, long pos, String memid) {
        ContentValues values = new ContentValues();
        // The user id goes into the album table's mid column; deleteByFps relies on this.
        if (null != memid && 0 < memid.length()) {
            values.put(("mid"), memid);
        }

        if (value.mAlbumID > 0) {
            values.put(("albumid"), value.mAlbumID);
        }
        if (value.mActualNum > 0) {
            values.put(("totalnum"), value.mActualNum);
        }
        if (value.mViewCount > 0) {
            values.put(("viewcount"), value.mViewCount);
        }
        if (value.mVideoID > 0) {
            values.put(("lastview_vid"), value.mVideoID);
        }

        // Always written, so saving with position 0 overwrites an earlier resume point.
        values.put(("lastview_time"), pos);

        if (null != value.mstrTitle) {
            values.put(("title"), value.mstrTitle);
        }
        if (null != value.mstrWebUri) {
            values.put(("weburi"), value.mstrWebUri);
        }
        if (null != value.mstrRemotePageUri) {
            values.put(("uri"), value.mstrRemotePageUri);
        }
        if (null != value.mstrSdiOnServer) {
            values.put(("sdi"), value.mstrSdiOnServer);
        }

        values.put(("hd"), KasUtil.getHd());

        if (null != value.mstrDescription) {
            values.put(("description"), value.mstrDescription);
        }
        if (null != value.mstrThumbUri) {
            values.put(("thumbnailuri"), value.mstrThumbUri);
        }
        if (null != value.mstrThumbPath) {
            values.put(("thumbnailpath"), value.mstrThumbPath);
        }
        if (null != value.actors) {
            values.put("cid", value.actors);
        }
        // Refreshed on every insert and update; search orders by this column.
        values.put(("lastmodifytime"),
                        System.currentTimeMillis());
        values.put("releasedate", String.valueOf(value.mNodePageNum));
        values.put("area", String.valueOf(value.mVideoIndex));

        return values;

    }

    /**
     * Make one ContentValues from one VideoNode
     */
    private ContentValues videoValues(VideoNode value, long pos, String memid) {
        // Builds the video row with the same rule: zero or null fields are omitted so updates keep
        // older values. channelName is stored in the bitrate column and mstrMultiDuration in the
        // format column; buildNode reads them back from those same columns.
        ContentValues values = new ContentValues();
        if (value.mVideoID > 0) {
            values.put("videoid", value.mVideoID);
        }
        if (null != value.mstrPath) {
            values.put("path", value.mstrPath);
        }
        if (null != value.mstrTitle) {
            values.put("title", value.mstrTitle);
        }
        if (0 != value.mlDuration) {
            values.put("duration", value.mlDuration);
        }

        // Always written, so a save at position 0 resets the resume point.
        values.put(("resume_position"), pos);
        if (null != value.mstrRemotePageUri) {
            values.put("uri", value.mstrRemotePageUri);
        }
        if (null != value.mstrWebUri) {
            values.put("weburi", value.mstrWebUri);
        }
        values.put("hd", KasUtil.getHd());
        if (null != value.mstrThumbPath) {
            values.put("thumbnailpath", value.mstrThumbPath);
        }
        if (null != value.mstrThumbUri) {
            values.put("thumbnailuri", value.mstrThumbUri);
        }
        if (value.mViewCount > 0) {
            values.put("viewcount", value.mViewCount);
        }
        if (value.mAlbumID > 0) {
            values.put("albumid", value.mAlbumID);
        }
        if (null != value.mstrSdiOnServer) {
            values.put("sdi", value.mstrSdiOnServer);
        }
        // The mid column here holds the node's own miId, while the user id goes into fps below,
        // unlike the album table.
        if (value.miId > 0) {
            values.put("mid", value.miId);
        }

        values.put("lastmodifytime",
                System.currentTimeMillis());


        if (0 < value.mlTotal_bytes) {
            values.put("file_size", value.mlTotal_bytes);
        }
        if (0 < value.mlAddDate) {
            values.put("date_modified", value.mlAddDate);
        }

        if (0 < value.miVideoHeight) {
            values.put("height", value.miVideoHeight);
        }
        if (0 < value.miVideoWidth) {
            values.put("width", value.miVideoWidth);
        }

        // Only a non-empty user id is stored, so rows saved while logged out have no fps value and
        // deleteByFps never matches them.
        if (null != memid && 0 < memid.length()) {
            values.put("fps", memid);
        }

        if (null != value.channelName) {
            values.put("bitrate", value.channelName);
        }

        if (null != value.mstrMultiDuration) {
            values.put("format", value.mstrMultiDuration);
        }
        if (0 < value.miBucketId) {
            values.put("bucket_id", value.miBucketId);
        }
        if (null != value.actors) {
            values.put("cid", value.actors);
        }
        values.put("releasedate", String.valueOf(value.mNodePageNum));
        values.put("area", String.valueOf(value.mVideoIndex));


        return values;

    }

    /**
     * build a VideoNode from a cursor
     * @param cursor
     */
    private VideoNode buildNode(Cursor cursor) {
        KasLog.info(TAG, "[buildNode]");

        VideoNode node = null;

        if (null == cursor) {
            KasLog.info(TAG, "[buildNode] illegal parameter");
            return node;
        }

        int id = cursor.getColumnIndex("ID");
        int title_index = cursor.getColumnIndex("title");
        int duration_index = cursor.getColumnIndex("duration");
        int sdi_index = cursor.getColumnIndex("sdi");
        int thumb_uri_index = cursor.getColumnIndex("thumbnailuri");
        int thumb_path_index = cursor.getColumnIndex("thumbnailpath");
        int remote_page_uri_index = cursor.getColumnIndex("uri");
        int web_uri_index = cursor.getColumnIndex("weburi");
        int hd_index = cursor.getColumnIndex("hd");
        int albumid_index = cursor.getColumnIndex("albumid");
        int videoid_index = cursor.getColumnIndex("videoid");
        int viewCount_index = cursor.getColumnIndex("viewcount");
        int path_index = cursor.getColumnIndex("path");
        int libid_index = cursor.getColumnIndex("mid");
        int pos_index = cursor.getColumnIndex("resume_position");

        int total_bytes_index = cursor.getColumnIndex("file_size");
        int addDate_index = cursor.getColumnIndex("date_modified");
        int width_index = cursor.getColumnIndex("width");
        int height_index = cursor.getColumnIndex("height");
        int channelname_index = cursor.getColumnIndex("bitrate");
        int duration_multi_index = cursor.getColumnIndex("format");
        int bucket_id_index = cursor.getColumnIndex("bucket_id");
        int releasedate_index = cursor.getColumnIndex("releasedate");
        int actors_index = cursor.getColumnIndex("cid");
        int area_index = cursor.getColumnIndex("area");


        node = new VideoNode();

        // Copy the data values from the the cursor into a VideoNode
        node.miId = cursor.getInt(id);
        node.mstrTitle = cursor.getString(title_index);
        node.mlDuration = cursor.getLong(duration_index);
        node.mstrThumbUri = cursor.getString(thumb_uri_index);
        node.mstrThumbPath = cursor.getString(thumb_path_index);
        node.mstrHd = cursor.getString(hd_index);
        node.mAlbumID = cursor.getInt(albumid_index);
        node.mVideoID = cursor.getInt(videoid_index);
        node.mViewCount = cursor.getInt(viewCount_index);
        node.mstrPath = cursor.getString(path_index);
        node.miId = cursor.getInt(libid_index);
        node.mVideoResumePos = cursor.getLong(pos_index);

        node.mlTotal_bytes = cursor.getLong(total_bytes_index);
        node.miVideoHeight = cursor.getInt(height_index);
        node.miVideoWidth = cursor.getInt(width_index);
        node.channelName = cursor.getString(channelname_index);

        node.mstrMultiDuration = cursor.getString(duration_multi_index);
        node.miBucketId = cursor.getInt(bucket_id_index);
        node.mlAddDate = cursor.getLong(addDate_index);
        // releasedate and area were written as text by videoValues, so they are parsed back into
        // ints.
        node.mNodePageNum = KasUtil.toInt(cursor.getString(releasedate_index));
        // author is always set to "0" rather than read from the row.
        node.author = "0";
        node.actors = cursor.getString(actors_index);
        node.mVideoIndex = KasUtil.toInt(cursor.getString(area_index));

        // sdi, weburi and uri hold comma-joined lists that are read in parallel by index.
        String sdis      = cursor.getString(sdi_index);
        String weburis   = cursor.getString(web_uri_index);
        String remoteuri = cursor.getString(remote_page_uri_index);
        // Sources are built only when sdi is non-null; each sdi entry yields one SourceInfo, and
        // weburi or uri are used only when those columns are non-null. For example, sdi "a,b" and
        // weburi "w1,w2" give two sources.
        if(null != sdis){
            String[] sdiarr   = sdis.split(",");
            String[] weburiarr = null != weburis ? weburis.split(",") : null; 
            String[] remoteuriarr = null != remoteuri ? remoteuri.split(",") : null;
            int count = sdiarr.length;
            node.sources = new ArrayList<SourceInfo>();
            for(int i=0; i<count; i++){
                SourceInfo info = new SourceInfo();
                info.sdi = sdiarr[i];
                info.webUri = null != weburiarr ? weburiarr[i] : null;
                info.uri = null != remoteuriarr ? remoteuriarr[i] : null;
                node.sources.add(info);
                //default set value
                if(0 == i){
                    node.mstrSdiOnServer = info.sdi;
                    node.mstrWebUri = info.webUri;
                    node.mstrRemotePageUri = info.uri;
                }
            }
        }

        return node;
    }

}
