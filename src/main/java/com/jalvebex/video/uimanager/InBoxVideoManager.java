/*
 * Keeps the inbox list of downloaded videos. A lazily built singleton bound to the download
 * database maps list positions, counted up from nodeCount, to database row ids in indexMap, and
 * sends a MsgManager message after each search, insert, update or removal so listeners can
 * refresh. Searches run through the base class and report each hit back through
 * onPlayStateChanged, which appends it to the map until the completion call sends the final count.
 * Download actions create or reuse a task keyed by the node's row id. revertTasks rebuilds
 * database rows from per-account .kdtask files, parsing each with loadTaskFile and writing it with
 * insertToDatabase.
 */
package com.jalvebex.video.uimanager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.TaskManager;
import com.jalvebex.video.database.DBManager_Base;
import com.jalvebex.video.database.DBManager_Download;
import com.jalvebex.video.database.SQLite_Download;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.download.DownloadManager;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Positions handed to callers are indexMap keys, not database ids; getNode, removeNodeAt,
 * removeItems and removeEntity all take positions and translate them through the map.
 */
public class InBoxVideoManager extends BaseVideoManager{

    public static final String TAG = KasLog.makeTag("InBoxVideoManager");
    private static InBoxVideoManager instance = null;
    /**
     * Mode passed to the last startQuery call, sent back as the second argument of the
     * search-completed message.
     */
    private int searchMode = 0;

    /**
     * The first call creates the instance, attaches the download database and registers the
     * instance with it, storing the returned table name; later calls return the same object.
     */
    public static InBoxVideoManager getInstance()
    {
        if (null == instance)
        {
            instance = new InBoxVideoManager();
            instance.database = DBManager_Download.getInstance();
            instance.tableName = instance.database.register(instance);
        }
        return instance;
    }

    /**
     * Reads the database through the static instance, so getInstance must have run first.
     */
    @Override
    public DBManager_Base getDatabase()
    {
        return InBoxVideoManager.instance.database;
    }


    /**
     * Any state report, whatever its text, becomes a remove-inbox message with zero arguments.
     */
    @Override
    public void onInfo(String stateInfo)
    {
        MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_REMOVE_INBOXVIDEO,0, 0,Integer.valueOf(0)));
    }

    /**
     * Search callback: each hit (onComplete false) takes the next key from nodeCount and maps it
     * to the row id nodeid, so after a reset the first hit lands at key 0 and the next at key 1.
     * The final call sends the completed message with the current count and searchMode.
     */
    @Override
    public void onPlayStateChanged(int _playState,int nodeid, boolean onComplete)
    {
        if (onComplete == false)
        {
            Integer keyint = nodeCount++;
            indexMap.put(keyint, nodeid);
        }
        else
        {
            MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_SEARCH_INBOX_COMPLETED, getCount2(), searchMode, null));
        }
    }

    /**
     * Counts mapped positions, not database rows, so removals that drop map entries shrink it
     * while nodeCount keeps growing.
     */
    @Override
    public int getCount2()
    {
        return indexMap.size();
    }

    /**
     * A position with no map entry, for example one already removed, yields null without touching
     * the database.
     */
    @Override
    public VideoNode getNode(int index) {
        Integer keyint = indexMap.get(index);
        if(keyint != null)
        {
            return this.database.getNodeAt(keyint);
        }
        return null;
    }

    /**
     * searchMode is stored first so the completion message can carry it. The start message reports
     * the count held before the search. Returns 0 whatever the base call returns.
     */
    @Override
    public int startQuery(String url, int nodeid, int justPlayview)
    {
        searchMode = justPlayview;
        MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_START_SEARCH_INBOX, getCount2(), 0, null));
        super.startQuery(url, nodeid, justPlayview);
        return 0;
    }

    /**
     * On success (row id 0 or more) the row gets the next position, an insert message carries the
     * count and that key, and the caller receives the position instead of the row id. For example,
     * with nodeCount 5 and row id 42 the map gains 5→42 and 5 is returned. A negative result is
     * passed back unchanged.
     */
    @Override
    public int saveNode(VideoNode newNode)
    {
        int  rowID  = super.saveNode(newNode);
        if(rowID >= 0)
        {
            Integer keyint = nodeCount++;
            this.indexMap.put(keyint, rowID);
            MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_INSERT_INBOX, getCount2(), keyint, keyint));
            rowID = keyint.intValue();
        }
        return rowID;
    }

    /**
     * Bulk-inserts through the download database, then reads each node's miId as its row id. Nodes
     * with a non-negative miId get new positions in list order. One insert message follows for the
     * whole batch, even for an empty list.
     */
    public void insertNodes(ArrayList<VideoNode> infos)
    {
        ((DBManager_Download) DBManager_Download.getInstance()).insertNodes(infos);
        for (VideoNode node : infos)
        {
            int rowID = node.miId;
            if(rowID >= 0)
            {
                Integer keyint = nodeCount++;
                this.indexMap.put(keyint, rowID);
            }
        }
        MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_INSERT_INBOX, getCount2(), 0, null));
    }

    @Override
    public int updateNode(int rowID, VideoNode newNode)
    {
        // The base result is returned, and the update message is sent whatever count came back.
        int cnt = super.updateNode(rowID, newNode);
        MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_UPDATE_INBOX, 0, 0, Integer.valueOf(0)));
        return cnt;
    }

    public String removeTask(String taskKey)
    {
        if(this.database != null && taskKey != null)
        {
            // The row id is the text after the first '/'. With no '/', indexOf gives -1 and the
            // whole key is parsed. For example, "x/17" removes row 17. A non-numeric tail makes
            // Integer.valueOf throw NumberFormatException.
            int itemId = Integer.valueOf(taskKey.substring(taskKey.indexOf('/') + 1));
            KasLog.info(TAG, "remove Task, index=" + itemId);
            ((DBManager_Download) this.database).removeNodeById(itemId);
        }
        // The key is returned unchanged, also when the database or key is null and nothing was
        // removed.
        return taskKey;
    }

    /**
     * Only the DOWNLOAD type asks the database to notify unfinished tasks. No rows or files are
     * removed here, and the result is always 0.
     */
    public int clearDownloads(ITask.TASK_TYPE type)
    {
        if(type == ITask.TASK_TYPE.DOWNLOAD)
        {
             ((DBManager_Download) this.database).notifyUnfinishedTasks();
        }
        return 0;
    }

    @Override
    public void onTaskAction(VideoNode node, ITask.TASK_TYPE taskType, String actionString)
    {
        // Only download actions are handled; other task types do nothing.
        if(taskType == ITask.TASK_TYPE.DOWNLOAD)
        {
            ITask task = TaskManager.getInstance().getTask(KasUtil.toTaskKey(node.miId), ITask.TASK_TYPE.DOWNLOAD);
            // With no task yet, a copy of the node goes into a new DownloadManager with
            // actionString as the save path. The task is registered under the key before
            // buildMessage and getTotalSize are called, so a repeated call finds it and takes the
            // else branch.
            if(task == null)
            {
                VideoNode cloneNode = new VideoNode(node);
                DownloadManager proto  = DownloadManager.create();
                proto.setVideoNode(cloneNode);
                proto.setSavePath(actionString);

                TaskManager.getInstance().addTask(KasUtil.toTaskKey(node.miId), proto, ITask.TASK_TYPE.DOWNLOAD);
                proto.buildMessage(this);
                proto.getTotalSize();
            }
            else
            {
               KasLog.debug(TAG, "downloading");
               // An existing task only gets getTotalSize again; actionString is not applied to it.
               task.getTotalSize();
             }
        }
    }

    /**
     * Returns the database's count of rows matching this string; loadTaskFile treats any count
     * above zero as already restored.
     */
    public int getDownloadIndex(String uriString)
    {
        return ((DBManager_Download) this.database).countDuplicateUrls(uriString);
    }

    /**
     * Takes a list position. It deletes the node's thumbnail file if present and its disk files,
     * drops the position from indexMap, then removes the database row. Returns -1 when the
     * position had no mapping and 0 otherwise. Other positions are not renumbered, so keys stay
     * stable and gaps appear.
     */
    @Override
    public int removeNodeAt(int rowID)
    {
        VideoNode node = getNode(rowID);
        if(node != null)
        {
            if(node.mstrThumbPath != null)
            {
                File file = new File(node.mstrThumbPath);
                if(file.exists())
                {
                    file.delete();
                }
            }
            removeDiskFile(node);
        }
        // The row id must be read before the mapping is removed, because the lookup gives null
        // afterwards.
        Integer keyint = this.indexMap.get(rowID);
        this.indexMap.remove(Integer.valueOf(rowID));
        int result = 0;
        if(keyint != null)
        {
            this.database.removeNodeAt(keyint);
        }
        else
        {
            KasLog.error(TAG, "failed remove");
            result = -1;
        }
        return result;

    }

    /**
     * Does the same per-item file cleanup as removeNodeAt for each position and collects the row
     * ids for a single removeNodes call. An unmapped position adds null to that list. Always
     * returns 0.
     */
    public int removeItems(ArrayList<Integer> _keyList)
    {
        ArrayList<Integer> removeKeyList = new ArrayList<Integer>();
        for (Integer keyInt : _keyList)
        {
            int key = keyInt.intValue();
            VideoNode node = getNode(key);
            if(node != null)
            {
                if(node.mstrThumbPath != null)
                {
                    File file = new File(node.mstrThumbPath);
                    if(file.exists())
                    {
                        file.delete();
                    }
                }
                removeDiskFile(node);
            }
            Integer keyint = this.indexMap.get(key);
            this.indexMap.remove(Integer.valueOf(key));
            removeKeyList.add(keyint);
        }
        ((DBManager_Download) this.database).removeNodes(removeKeyList);
        return 0;
    }

    /**
     * Removes a whole album. A node whose mAlbumID is 0 or below is removed alone through
     * removeNodeAt. Otherwise the disk files of every row in that album are deleted and all its
     * rows go in one database call. Only the given position leaves indexMap, and other positions
     * of the same album keep their mappings. An unmapped position does nothing and returns 0.
     */
    public int removeEntity(int rowID)
    {
        VideoNode node = getNode(rowID);
        if (node != null)
        {
            int entity = node.mAlbumID;
            if (entity <= 0)
            {
                return removeNodeAt(rowID);
            }

            ArrayList<VideoNode> nodes = ((DBManager_Download)this.database).getNodesByEntity(entity);
            for(VideoNode deleteNode : nodes)
            {
                removeDiskFile(deleteNode);
            }
            if (nodes != null)
            {
                nodes.clear();
            }
            this.indexMap.remove(Integer.valueOf(rowID));

            ((DBManager_Download)this.database).removeByEntity(entity);
        }

        return 0;

    }

    // Task file lines: id, sdi, page uri, title, path, thumb uri, web uri, split count,
    // duration, multi duration, mime type, followed by optional album and extra fields.
    private VideoNode loadTaskFile(String backPath, String indexFile)
    {
        // node stays null on each rejection inside the try block, and the finally block then
        // deletes the task file, so an unusable file is dropped instead of being read again on the
        // next revert.
        VideoNode node = null;
        File file = new File(backPath+File.separator+indexFile);
        // A missing file, or a directory with that name, returns null before the try, so nothing
        // is deleted.
        if(!file.exists() || !file.isFile())
        {
            return null;
        }
        // The name without its .kdtask suffix is both the duplicate-check key and the id expected
        // on the first line; "123.kdtask" gives "123". A name without the suffix makes substring
        // throw, but revertTasks only passes names ending in .kdtask.
        String filename = indexFile.substring(0, indexFile.lastIndexOf(".kdtask"));
        int curindex = getDownloadIndex(filename);
            // A row that is already present skips the file and keeps it on disk, because this
            // return comes before the try.
            if(curindex > 0)
            {
                return node;
            }
        try
        {
            FileInputStream fis;
            fis = new FileInputStream(file.getAbsolutePath());
            //initial byte array;
            byte[] buffer = new byte[fis.available()];
            // The whole file is read in one call sized by available() and decoded with the
            // platform default charset.
            fis.read(buffer);
            String content = new String(buffer);
            fis.close();
            String [] contentLines = content.split("\n");
            if(contentLines.length >= 11 && contentLines[0].equals(filename))
            {
                int mVideoID = KasUtil.parseInt(contentLines[0]);
                String mstrSdiOnServer = contentLines[1];
                String mstrRemotePageUri = contentLines[2];
                String mstrTitle = contentLines[3];
                String mstrPath = contentLines[4];
                String mstrThumbUri = contentLines[5];
                String mstrWebUri = contentLines[6];
                int splitSize = KasUtil.parseInt(contentLines[7]);
                long mlDuration = KasUtil.parseLong(contentLines[8]);
                String mstrMultiDuration = contentLines[9];
                String mstrMimeType = contentLines[10];
                // The literal text "null" marks an empty field. The id, sdi, page uri, title and
                // path must be set and the split count must be nonzero. The thumb uri, web uri and
                // mime type are kept even when they read "null".
                if( mVideoID!=0 && !mstrSdiOnServer.equals("null") && !mstrRemotePageUri.equals("null")
                        && !mstrTitle.equals("null") && !mstrPath.equals("null") && splitSize != 0)
                {
                    int miStatus = 0;
                    //check mpath;
                    String [] singlePath = mstrPath.split("\\[\\=\\]");
                    if(singlePath.length == splitSize)
                    {
                        int i=0;
                        // The loop stops at the first part that is not an existing regular file,
                        // so i reaches splitSize only when all parts are on disk. That case gets
                        // status 200; any missing part gets 194.
                        for(i=0;i<splitSize;i++)
                        {
                            File curFile = new File(singlePath[i]);
                            if(!curFile.isFile())
                            {
                                break;
                            }
                        }
                        if(i == splitSize)
                        {
                            miStatus = 200;
                        }
                        else
                        {
                            miStatus = 194;
                        }
                    }
                    else
                    {
                        return node;
                    }
                    node = new VideoNode();
                    node.mVideoID = mVideoID;
                    node.mstrSdiOnServer = mstrSdiOnServer;
                    node.mstrRemotePageUri = mstrRemotePageUri;
                    node.mstrTitle = mstrTitle;
                    node.mstrPath = mstrPath;
                    node.mstrThumbUri = mstrThumbUri;
                    node.mstrWebUri = mstrWebUri;
                    node.mlDuration = mlDuration;
                    node.mstrMultiDuration = mstrMultiDuration;
                    node.mstrMimeType = mstrMimeType;
                    node.mVideoID = mVideoID;
                    node.miStatus = miStatus;
                    // A missing multi duration is accepted only for single-part videos, where it
                    // is rebuilt as mlDuration divided by 1000; 95000 becomes "95". Multi-part
                    // files without it are rejected.
                    if(node.mstrMultiDuration.equals("null"))
                    {
                        if(splitSize > 1)
                        {
                            node = null;
                            return node;
                        }
                        else
                        {
                            node.mstrMultiDuration = Long.toString(node.mlDuration/1000);
                        }
                    }
                    // Optional fields come in pairs. Fifteen lines add album data, 17 add last
                    // update and channel id, 19 add channel name and source site, and 21 add hd
                    // and remote play uri. An in-between count such as 16 reads only the complete
                    // groups below it.
                    if(contentLines.length >= 15)
                    {
                        int mAlbumID = KasUtil.parseInt(contentLines[11]);
                        int mVideoIndex = KasUtil.parseInt(contentLines[12]);
                        String mstrAlbumTitle = contentLines[13];
                        String mAlbumThumb = contentLines[14];
                        node.mAlbumID = mAlbumID;
                        node.mVideoIndex = mVideoIndex;
                        node.mstrAlbumTitle = mstrAlbumTitle;
                        node.mAlbumThumb = mAlbumThumb;
                        if(contentLines.length >= 17)
                        {
                            String lastUpdate = contentLines[15];
                            String channelId = contentLines[16];
                            node.lastUpdate = lastUpdate;
                            node.channelId = channelId;
                            if(contentLines.length >= 19)
                            {
                                String channelName = contentLines[17];
                                String sourceSite = contentLines[18];
                                node.channelName = channelName;
                                node.sourceSite = sourceSite;
                                if(contentLines.length >= 21)
                                {
                                    String mstrHd = contentLines[19];
                                    String mstrRemotePlayUri = contentLines[20];
                                    node.mstrHd = mstrHd;
                                    node.mstrRemotePlayUri = mstrRemotePlayUri;
                                }
                            }
                        }
                    }
                    else
                    {
                        // older task files carry no album fields
                        node.mAlbumID = 0 - node.mVideoID;
                        // Together with the negated video id above, a non-positive mAlbumID makes
                        // removeEntity treat this video as a single item rather than an album.
                        node.mVideoIndex = 0;
                        node.mstrAlbumTitle = null;
                        node.mAlbumThumb = null;
                    }

                }
            }
        }
        catch (Exception e)
        {
            // Any exception ends parsing. If it came before node was built, null is returned and
            // the finally block deletes the file.
            e.printStackTrace();
        }
        finally
        {
            if(node == null)
            {
                file.delete();
            }
        }
        return node;
    }

    public void revertTasks()
    {
        MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_START_SEARCH_INBOX, getCount2(), 0, null));
        if(SharedPreference_Manager.getInstance().getAccount() == null)
        {
            KasLog.error(TAG, "SettingConfig.Instance().getAccount() is null");
        }
        else
        {
            String backPath = KasGlobalDef.videoCacheDir + File.separator + SharedPreference_Manager.getInstance().getAccount();
            String indexPath = backPath + File.separator+".index";
            File indexFile = new File(indexPath);
            boolean indexExist = indexFile.exists() && indexFile.isDirectory();
            if(indexExist)
            {
                File [] listfiles = indexFile.listFiles();
                if(listfiles != null)
                {
                    List<String> listpath = new ArrayList<String>();
                    for(int i=0;i<listfiles.length;i++)
                    {
                        String filename = listfiles[i].getName();
                        KasLog.info(TAG, "check revert database, filename="+filename);
                        // Only names ending in .kdtask are kept; other entries are logged and
                        // ignored.
                        if(filename != null && filename.endsWith(".kdtask"))
                        {
                            listpath.add(filename);
                        }
                    }
                    for(int i=0;i<listpath.size();i++)
                    {
                        VideoNode node = loadTaskFile(indexPath, listpath.get(i));
                        if(node!=null)
                        {
                            // The row id returned by the insert is not added to indexMap here.
                            insertToDatabase(node);
                        }
                    }
                    if(listpath != null)
                    {
                        listpath.clear();
                    }
                }
                SharedPreference_Manager.getInstance().setRevertDone(true);
            }
            MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_INSERT_INBOX, getCount2(), 0, null));
        }
    }

    /**
     * Writes one restored node through the content resolver and stores its row id in node.miId. An
     * existing row with the same vid_onserver is reused, and only its id is taken. Otherwise only
     * non-null strings are put, and the new id is read from the second path segment of the
     * returned uri; segments [table, 57] give 57. Returns -1 for a null node or a null insert
     * result.
     */
    private int insertToDatabase(VideoNode node)
    {
        int rowID = -1;
        ContentResolver resolver = KasConfigManager.application.getContentResolver();
        if(node != null)
        {
            boolean isRecorded = false;
             Cursor mCursor =  resolver.query(SQLite_Download.CONTENT_URI, null, "vid_onserver=?",
                     new String[]{String.valueOf(node.mVideoID)},null);
             if(mCursor != null && mCursor.moveToFirst())
             {
                 // When several rows match, only the first one's id is used.
                 rowID = mCursor.getInt(mCursor.getColumnIndex("_id"));
                 isRecorded = true;
             }
             if(mCursor != null)
             {
                 mCursor.close();
             }
             if(isRecorded == true)
             {
                     KasLog.info(TAG, "insert item to inbox_db, id = " + rowID);
                     node.miId = rowID;
             }
            else
             {
                    ContentValues insertVlues = new ContentValues();
                    if(node.mstrPath != null)
                    {
                        insertVlues.put("_data", node.mstrPath);
                    }
                    // Several node fields go into columns named for other uses: album id→entity,
                    // lastUpdate→scanned, channel id→no_system, video index→no_integrity, album
                    // title→download_db_uri, album thumb→otaupdate, channel
                    // name→notificationextras, source site→cookiedata. Code that reads these rows
                    // must use the same mapping.
                    insertVlues.put("entity", Integer.valueOf(node.mAlbumID));
                    if(node.lastUpdate != null)
                    {
                        insertVlues.put("scanned", node.lastUpdate);
                    }
                    if(node.channelId != null)
                    {
                        insertVlues.put("no_system", node.channelId);
                    }
                    insertVlues.put("no_integrity", Integer.valueOf(node.mVideoIndex));
                    insertVlues.put("total_bytes", Long.valueOf(node.mlTotal_bytes));
                    insertVlues.put("current_bytes", Long.valueOf(node.mlCurrent_bytes));
                    if(node.mstrMimeType != null)
                    {
                        insertVlues.put("mimetype", node.mstrMimeType);
                    }
                    if(node.mstrTitle != null)
                    {
                        insertVlues.put("title", node.mstrTitle);
                        insertVlues.put("hint", node.mstrTitle);
                    }
                    if(node.mstrRemotePlayUri != null)
                    {
                        insertVlues.put("uri", node.mstrRemotePlayUri);
                    }
                    if(node.mstrDescription != null)
                    {
                        insertVlues.put("description", node.mstrDescription);
                    }
                    insertVlues.put("duration", Long.valueOf(node.mlDuration));
                    if(node.mstrMultiDuration != null)
                    {
                        insertVlues.put("multi_duration", node.mstrMultiDuration);
                    }
                    if(node.mstrWebUri != null)
                    {
                        insertVlues.put("weburi", node.mstrWebUri);
                    }
                    if(node.mstrRemotePageUri != null)
                    {
                        insertVlues.put("page_uri", node.mstrRemotePageUri);
                    }
                    if(node.mstrAlbumTitle != null)
                    {
                        insertVlues.put("download_db_uri", node.mstrAlbumTitle);
                    }
                    if(node.mAlbumThumb != null)
                    {
                        insertVlues.put("otaupdate", node.mAlbumThumb);
                    }
                    if(node.mstrReceiveFrom != null)
                    {
                        insertVlues.put("receive_from", node.mstrReceiveFrom);
                    }
                    if(node.mstrThumbUri != null)
                    {
                        insertVlues.put("thumb_uri", node.mstrThumbUri);
                    }
                    if(node.mstrMultiDuration != null)
                    {
                        insertVlues.put("multi_duration", node.mstrMultiDuration);
                    }
                    // The thumbnail path is kept only when it already lies under thumbDirCopy.
                    // Otherwise, including null, a fresh .thp name there is generated and also
                    // written back into the node.
                    if(node.mstrThumbPath != null)
                    {
                        if(node.mstrThumbPath.startsWith(KasGlobalDef.thumbDirCopy))
                        {
                            insertVlues.put("thumb_path", node.mstrThumbPath);
                        }
                        else
                        {
                            node.mstrThumbPath = KasGlobalDef.thumbDirCopy + KasUtil.generateFileName() + ".thp";
                            insertVlues.put("thumb_path", node.mstrThumbPath);
                        }
                    }
                    else
                    {
                        node.mstrThumbPath = KasGlobalDef.thumbDirCopy + KasUtil.generateFileName() + ".thp";
                        insertVlues.put("thumb_path", node.mstrThumbPath);
                    }
                    if(node.mstrSdiOnServer != null)
                    {
                        insertVlues.put("sdi_on_server", node.mstrSdiOnServer);
                        insertVlues.put("receive_from", node.mstrReceiveFrom);
                    }
                    // Rows are tagged with the current account read from preferences, the same
                    // account whose folder was scanned.
                    insertVlues.put("account", SharedPreference_Manager.getInstance().getAccount());
                    if(node.mVideoID != 0)
                    {
                        insertVlues.put("vid_onserver", Integer.valueOf(node.mVideoID));
                    }
                    insertVlues.put("visibility", Integer.valueOf(1));
                    // Status is the value chosen in loadTaskFile from whether all parts exist on
                    // disk.
                    insertVlues.put("status", Integer.valueOf(node.miStatus));
                    if(node.mstrHd != null)
                    {
                        insertVlues.put("hd", node.mstrHd);
                    }
                    if(node.channelName != null)
                    {
                        insertVlues.put("notificationextras", node.channelName);
                    }
                    if(node.sourceSite != null)
                    {
                        insertVlues.put("cookiedata", node.sourceSite);
                    }
                    Uri insertitemuri = resolver.insert(SQLite_Download.CONTENT_URI, insertVlues);
                    if(insertitemuri != null)
                    {
                        rowID = KasUtil.parseInt(insertitemuri.getPathSegments().get(1));
                        KasLog.info(TAG, "insert item to inbox_db, id = " + rowID);
                        node.miId = rowID;
                    }
            }
        }
        return rowID;
    }
}
