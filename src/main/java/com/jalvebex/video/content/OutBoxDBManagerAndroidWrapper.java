/*
 * Stores outgoing shares in the SQLite table shares and turns its rows into VideoNode objects. A
 * row is linked to a video through share_source_db_id, which holds a "myvideo:" prefix plus an id;
 * generateNode loads that video from the MyVideoManager's database and lays the share columns over
 * it. getNodeById keeps what it reads in nodeCache; updateNode replaces entries there, removeNode
 * drops them and search clears the whole cache. Results leave through callbacks registered with
 * registerCallback: search reports each matching row id and then a done signal, removeNode sends
 * onInfo(null), and checkUnfinishedShares hands unfinished shares on as share tasks.
 * checkFileUploaded and updateRemotePath keep upload results per local file path.
 */
package com.jalvebex.video.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvebex.video.config.Inst;
import com.jalvebex.video.config.SettingConfig;
import com.jalvebex.video.consts.AndroidUtil;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.engine.MyVideoManager;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.interfaces.IVideoCallback;
import com.jalvebex.video.log.Alog;
import com.jalvebex.video.sns.SharesImp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Package-private, so only code in this package creates it; its database helper is built from the
 * context in the Inst config.
 */
final class OutBoxDBManagerAndroidWrapper extends OutBoxDBManager  {
    public final  static  String logTag = Alog.makeTag("OutBoxDBManagerAndroidWrapper");
    /**
     * Keyed by the random id that registerCallback returns, so the same listener can be registered
     * more than once under different ids.
     */
    protected HashMap<String, IVideoCallback> callbacks = new HashMap<String, IVideoCallback>();
    /**
     * Keyed by share row id. A null value records a row that was looked up but not found or not
     * linked, and getNodeById returns that null without going back to the database.
     */
    protected HashMap<Integer, VideoNode> nodeCache = new HashMap<Integer, VideoNode>();
    AndroidDatabaseShareHelper dbHelper;
    /**
     * Counts searches; search returns the value before incrementing it, so the first search
     * returns 0 and the next one returns 1.
     */
    int searchCount = 0;

    /**
     * Inst's config context must be set before the first instance is made.
     */
    protected OutBoxDBManagerAndroidWrapper(){
        dbHelper = new AndroidDatabaseShareHelper(Inst.getInstance().config.context);
    }

    /**
     * Reads the cursor's current row, so the cursor must already be positioned on it. Only rows
     * whose source id contains "myvideo:" produce a node. Any other row gives null, and so does a
     * video id that the MyVideoManager database does not know.
     */
    public VideoNode generateNode(Cursor cur) {
        VideoNode vNode = null;
        if (cur == null)
        {
            Alog.info(logTag, "exit generateNode because of cur is null");
            return vNode;
        }
        int indexID = cur.getColumnIndex("_id");
        int indexShareSrcDbId = cur.getColumnIndex("share_source_db_id");
        int indexCurrentBytes = cur.getColumnIndex("current_bytes");
        int indexPlayUri = cur.getColumnIndex("play_uri");
        int indexStatus = cur.getColumnIndex("status");
        int indexSendTo = cur.getColumnIndex("send_to");
        int indexFlag = cur.getColumnIndex("flag");

        String  strSrcDbId = cur.getString(indexShareSrcDbId);
        if (strSrcDbId != null && strSrcDbId.contains("myvideo:")){
            // Takes everything after the prefix length. For example, "myvideo:42" gives "42", and
            // the video with id 42 is loaded.
            String strLid = strSrcDbId.substring("myvideo:".length());
            Alog.debug(logTag,strSrcDbId + "====" + strLid + "+++++++++" + strLid);

            // The video manager's database manager must be a MyVideoDBManager, or this cast
            // throws.
            vNode = ((MyVideoDBManager) MyVideoManager.getInstance().getDbManager()).getNodeById(AndroidUtil.parseIntSafe(strLid));
            if (vNode != null){
                // From here on the node carries the share row's id, not the video's. It also takes
                // the share row's status, progress, play uri, recipient and flag.
                vNode.id = cur.getInt(indexID);
                vNode.source = strSrcDbId;
                vNode.status = cur.getInt(indexStatus);
                vNode.currentBytes = cur.getLong(indexCurrentBytes);
                vNode.playUri = cur.getString(indexPlayUri);
                vNode.sendTo = cur.getString(indexSendTo);
                vNode.flag = cur.getInt(indexFlag);
            }
        }
        return vNode;
    }

    /**
     * vindex is used as a row id, not as a position in a search result.
     */
    @Override
    public VideoNode getNode(int vindex) {
        return this.getNodeById(vindex);
    }

    /**
     * A cache hit skips both the database and the id check. On a miss, a negative id returns null
     * without caching anything. Otherwise the row is read, and the result is cached whether it was
     * found or is null.
     */
    @Override
    public VideoNode getNodeById(int id) {
        VideoNode vNode = null;
        if (nodeCache.containsKey(id)){
            vNode = nodeCache.get(id);
        }
        else{
            if (id < 0)
                return vNode;
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String whereClause = "_id" + " = " + id;
            Cursor cur = null;
            cur = db.query("shares", null, whereClause, null, null, null, null);
            if (cur == null)
            {
                Alog.info(logTag, "exit generateNode because of cur is null");
            }
            else
            {
                if (cur.getCount() > 0)
                {
                    if (cur.moveToFirst())
                    {
                        vNode = generateNode(cur);
                    }
                }
            }
            if (cur != null){
                cur.close();
            }
            // Null is cached too. A missing row therefore stays null here until search,
            // clearNodeCache or clear empties the cache, or until updateNode replaces the entry.
            nodeCache.put(id, vNode);
        }

        return vNode;
    }

    /**
     * Fills ids with the _id of every share row whose source is the given video, in cursor order,
     * and returns how many it wrote. For example, srcId 7 matches rows with source "myvideo:7".
     * The array must have room for all matches, or writing past its end throws. A negative srcId
     * returns 0 without running a query.
     */
    @Override
    public int queryIds(int srcId, int[] ids) {
        Alog.info(logTag, "queryShareDbBySourceDdId");
        if (srcId < 0)
            return 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String strSrcDbId = String.format("%s%d", "myvideo:", srcId);
        Alog.info(logTag, "queryShareDbBySourceDdId" + strSrcDbId);
        String whereClause = "share_source_db_id" + " = \"" + strSrcDbId + "\"";
        Cursor cur = db.query("shares", null, whereClause, null, null, null, null);
        if (cur == null)
        {
            Alog.info(logTag, "exit generateNode because of cur is null");
            return 0;
        }
        int count = 0;
        if (cur.getCount() > 0 && cur.moveToFirst())
        {
            int indexID = cur.getColumnIndex("_id");
            do
            {
                ids[count] = cur.getInt(indexID);
                Alog.info(logTag, "idnum=" + count + ";Id=" + ids[count]);
                count++;
            }
            while (cur.moveToNext());
        }
        cur.close();
        return count;
    }

    /**
     * Changes the caller's node: its status is set to 191 before the insert and its id to the
     * insert result afterwards. Null text fields are left out of the row. flag is written as 0,
     * which lets the row pass search's flag condition. Returns the new row id, or -1 for null
     * input or a failed insert. The cache is not touched.
     */
    @Override
    public int insertNode(VideoNode vnode) {
        int iRes = -1;

        if (vnode == null)
            return iRes;

        ContentValues values = new ContentValues();
        vnode.status = 191;
        if (vnode.source != null)
            values.put("share_source_db_id", vnode.source);
        values.put("status", vnode.status);
        if (vnode.title != null)
            values.put("title", vnode.title);
        if (vnode.playUri != null)
            values.put("play_uri", vnode.playUri);
        if (vnode.sendTo != null)
            values.put("send_to", vnode.sendTo);
        if (vnode.localPath != null)
            values.put("localpath", vnode.localPath);
        values.put("flag", 0);
        values.put("current_bytes", vnode.currentBytes);
        values.put("duration", vnode.duration);
        //add the user name
        values.put("account", SettingConfig.getInstance().getUserName());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // insert returns -1 on failure, and that -1 is then stored in vnode.id as well.
        iRes = (int)db.insert("shares", null, values);
        Alog.info(logTag,"insert item to share tbale, id = "+iRes);
        vnode.id = iRes;
        return iRes;
    }

    /**
     * Draws random ids until one is not in use, so each registration gets a distinct key.
     */
    @Override
    public String registerCallback(IVideoCallback icb) {
        String rid = Global.randomId() ;
        while (callbacks.containsKey(rid))
        {
            rid = Global.randomId();
        }
        callbacks.put(rid, icb);
        return rid;
    }

    /**
     * Deletes the row and its cache entry, then calls onInfo(null) on every registered callback.
     * Returns 0 whether or not a row was deleted.
     */
    @Override
    public int removeNode(int id) {
        String whereClause = "_id" + " = " + id;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.delete("shares", whereClause,null);
        nodeCache.remove(id);
        Iterator<Map.Entry<String, IVideoCallback>> origin = callbacks.entrySet().iterator();
        while (origin.hasNext()){
            Map.Entry<String, IVideoCallback> mapItem = origin.next();
            IVideoCallback icb = mapItem.getValue();
            icb.onInfo(null);
        }

        Alog.info(logTag,"removenode index:" + id);
        return 0;
    }


    /**
     * Clears the cache, then selects the current user's rows newest first, filtered by title when
     * a keyword is given. Every callback gets onPlayStateChanged(rid, rowId, false) for each row,
     * then onPlayStateChanged(rid, 0, true) once. The done call comes even when nothing matched.
     */
    @Override
    public int search(int rid, String strKeyword, int iOrder) {
        int iRes = 0;
        nodeCache.clear();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        StringBuilder whereClause = new StringBuilder();
        // String.valueOf turns a null user name into the text "null", which then becomes the
        // account pattern.
        String strUser = String.valueOf(SettingConfig.getInstance().getUserName());
        String[] whereArgs = new String[] { strUser };
        whereClause.append("account" + " like ?");
        if(strKeyword != null && strKeyword.length() > 0) {
            String strTitle = "title" + " like ?";
            whereClause.append(" and " + strTitle);
            // Both arguments are rebuilt together so their order matches the two ? placeholders.
            // The keyword is wrapped in % so it matches anywhere in the title.
            whereArgs = new String[] { strUser, "%" + strKeyword + "%" };
        }
        // add the flag as the condition
        String strFlag = " and (" + "flag" + " = "
                + 0;
        strFlag += " or " + "status" +" < " + 200
                + " or " + "status" +" >= " + 300
                + ")";
        whereClause.append(strFlag);

        String sortBy = "_id" + " DESC";
        Cursor cur = db.query("shares", null, whereClause.toString(),
                whereArgs, null, null, sortBy);
        if (cur == null)
            Alog.info(logTag, "search none row");
        else
        {
            if (cur.moveToFirst())
            {
                int indexID = cur.getColumnIndex("_id");
                do
                {
                    // The value sent is the row's _id, which callers can pass to getNodeById.
                    int index = cur.getInt(indexID);
                    Iterator<Map.Entry<String, IVideoCallback>> origin = callbacks.entrySet().iterator();
                    while (origin.hasNext()){
                        Map.Entry<String, IVideoCallback> mapItem = origin.next();
                        IVideoCallback icb = mapItem.getValue();
                        icb.onPlayStateChanged(rid, index, false);
                    }

                }
                while (cur.moveToNext());
            }

        }
        if (cur != null)
            cur.close();

        Iterator<Map.Entry<String, IVideoCallback>> origin = callbacks.entrySet().iterator();
        while (origin.hasNext()){
            Map.Entry<String, IVideoCallback> mapItem = origin.next();
            IVideoCallback icb = mapItem.getValue();
            icb.onPlayStateChanged(rid, 0, true);
        }
        iRes = searchCount++;
        return iRes;
    }

    /**
     * Always writes status, flag and current_bytes; title, play uri and recipient are written only
     * when non-null. The row is chosen by vnode.id, but the cache entry is stored under id, and
     * the cache holds the caller's object itself. Returns the number of rows updated.
     */
    @Override
    public int updateNode(int id, VideoNode vnode) {
        int iRes = -1;
        if (vnode == null)
            return iRes;

        ContentValues values = new ContentValues();
        values.put("status", vnode.status);
        if (vnode.title != null)
            values.put("title", vnode.title);

        if (vnode.playUri != null)
            values.put("play_uri", vnode.playUri);

        if (vnode.sendTo != null)
            values.put("send_to", vnode.sendTo);

        values.put("flag", vnode.flag);
        values.put("current_bytes", vnode.currentBytes);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String whereClause  = "_id" + " = " + vnode.id;
        iRes = db.update("shares", values, whereClause, null);
        Alog.info(logTag, "update item to inbox_db, id = " + vnode.id + " iRes = " + iRes);

        nodeCache.remove(id);
        nodeCache.put(id, vnode);
        return iRes;
    }

    /**
     * Scans every share row, of any account. A row that links to a video, and whose status
     * SharesImp.isFinished rejects, is passed with the row's account to onTaskEvent as a share
     * task. A row that yields no node is only logged.
     */
    @Override
    public void checkUnfinishedShares() {
        VideoNode vNode = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cur = db.query("shares", null, null, null, null,
                null, null);
        if (cur != null){
            Alog.info(logTag, "cur Count:" + cur.getCount());
            if (cur.moveToFirst())
            {
                do{
                    vNode = generateNode(cur);
                    if (vNode != null)
                    {
                        if (SharesImp.isFinished(vNode.status))
                            Alog.info(logTag,"need not restart");
                        else
                        {
                            int indexAccount = cur.getColumnIndex("account");
                            String strAccount = cur.getString(indexAccount);
                            Alog.info(logTag,"check share");
                            Iterator<Map.Entry<String, IVideoCallback>> origin = callbacks.entrySet().iterator();
                            // This is an if, not a loop: only the first callback in HashMap
                            // iteration order gets the task, and that order is not defined.
                            if (origin.hasNext()){
                                Map.Entry<String, IVideoCallback> mapItem = origin.next();
                                IVideoCallback icb = mapItem.getValue();
                                icb.onTaskEvent(vNode, ITask.TASK_TYPE.SHARE, strAccount);
                            }
                        }

                    }
                    else
                        Alog.warn(logTag, "node null in outbox db");

                }while (cur.moveToNext());

            }
            cur.close();
        }
        else
            Alog.warn(logTag, "local dabase cur null");

    }


    @Override
    public int removeNodeByIndex(int vindex) {
        return this.removeNode(vindex);
    }

    @Override
    public int getNodeCount() {
        return 0;
    }

    @Override
    public void dropTable(String strKeyword) {

    }

    /**
     * Never returns null. An empty path gives an empty node; otherwise the node holds the remote
     * path and thumbnail uri found. Among the rows with this local path, the first one with a
     * non-empty remote path is taken.
     */
    @Override
    public VideoNode checkFileUploaded(String mfilePath) {
        VideoNode vNode = new VideoNode();
        SQLiteDatabase db = null;
        Cursor cur = null;

        if(mfilePath == null || mfilePath.length() == 0) {
            Alog.info(logTag,"OutBoxDBManagerAndroidWrapper:[fileIsUploaded] illegal parameter");
            return vNode;
        }

        db = dbHelper.getReadableDatabase();
        StringBuilder sbWhere = new StringBuilder();
        sbWhere.append("localpath").append("=?");
        String[] whereArgs = new String[] { mfilePath };

        cur = db.query("shares", null, sbWhere.toString(), whereArgs, null, null, null);
        if(cur==null) {
            Alog.info(logTag,"OutBoxDBManagerAndroidWrapper:[fileIsUploaded]can't find the item");
            return vNode;
        }

        String localPath=null;
        String remotePath = null;
        String serverThumbUri = null;

        if(cur.moveToFirst()){
            boolean found = false;
            do {
                int indexLocalPath = cur.getColumnIndex("localpath");
                int indexRemotePath = cur.getColumnIndex("remotepath");
                int indexServerThumbUri = cur.getColumnIndex("thumbnailuri");

                localPath	 = cur.getString(indexLocalPath);
                remotePath = cur.getString(indexRemotePath);
                serverThumbUri = cur.getString(indexServerThumbUri);

                if(remotePath != null && remotePath.length() != 0 && localPath.compareTo(mfilePath) ==0){
                    found = true;
                    break;
                }
            }while(cur.moveToNext());
            // no uploaded row: only the remote path is dropped, the last thumbnail uri is kept
            if (!found)
                remotePath = null;
        }
        cur.close();

        // Copies the found pair onto every row with this local path. For example, with two rows
        // for one file where one has remote path R and thumbnail T, both rows end up with R and T,
        // and the returned node holds R and T.
        if(remotePath != null && serverThumbUri != null) {
            ContentValues values = new ContentValues();
            values.put("remotepath", remotePath);
            values.put("thumbnailuri", serverThumbUri);
            int iRes = dbHelper.getWritableDatabase().update("shares", values, sbWhere.toString(), whereArgs);
            Alog.info(logTag,"OutBoxDBManagerAndroidWrapper:[fileIsUploaded] affected rows is " + iRes);
        }

        vNode.remotePath = remotePath;
        vNode.thumbnailUri = serverThumbUri;
        return vNode;
    }

    /**
     * Sets remotepath and thumbnailuri on every row whose local path equals mfilePath, writing
     * null values as well. Returns the number of rows changed.
     */
    @Override
    public int updateRemotePath(String mfilePath, String remoteFilePath , String remoteThumbUri) {

        if(mfilePath == null || mfilePath.length() == 0) {
            Alog.info(logTag,"OutBoxDBManagerAndroidWrapper:[updateRemotePath] illegal parameter");
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        StringBuilder sbWhere = new StringBuilder();
        sbWhere.append("localpath").append("=?");
        String[] whereArgs = new String[] { String.valueOf(mfilePath) };
        Cursor cur = db.query("shares", null, sbWhere.toString(), whereArgs, null, null, null);
        if(cur==null) {
            Alog.info(logTag,"OutBoxDBManagerAndroidWrapper:[updateRemotePath]can't find the item");
        }
        else {
            String localPath=null;
            if(cur.moveToFirst()){
                do {
                    int indexLocalPath = cur.getColumnIndex("localpath");
                    int indexRemotePath = cur.getColumnIndex("remotepath");

                    localPath	 = cur.getString(indexLocalPath);
                    cur.getString(indexRemotePath);
                    if((remoteFilePath != null && remoteFilePath.length() != 0) && localPath.compareTo(mfilePath) ==0){
                        break;
                    }
                }while(cur.moveToNext());
            }
        }

        cur.close();
        db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("remotepath", remoteFilePath);
        values.put("thumbnailuri", remoteThumbUri);
        return db.update("shares", values, sbWhere.toString(), whereArgs);
    }

    @Override
    public int deleteByPath(String Path){
        return 0;
    }

    /**
     * Gives every row whose flag is still 0 the new flag and returns how many rows changed. A row
     * moved off flag 0 then shows in search only if its status is outside 200 to 299.
     */
    @Override
    public int updateFlag(int mflag) {
        if(mflag == 0){
            Alog.info(logTag,"OutBoxDBManagerAndroidWrapper:[updateRemotePath] illegal parameter");
        }

        ContentValues values = new ContentValues();
        String whereClause ;
        values.put("flag", mflag);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        whereClause = "flag" +"= 0";
        int iRes = db.update("shares", values,whereClause, null);
        db.close();
        return iRes;
    }

    /**
     * After this, the next getNodeById for any id queries the database again.
     */
    @Override
    public void clearNodeCache() {
        if (nodeCache != null)
            nodeCache.clear();
    }

    @Override
    public void setTableName(String strKeyword) {

    }

    /** Forgets the nodes read since the last search. */
    @Override
    public void clear() {
        clearNodeCache();
    }
}
