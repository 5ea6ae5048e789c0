/*
 * Keeps viewing history in the history database. saveVideoHistory records where playback stopped
 * for a video, and also for its album when it has one. queryAlbumResume and getVideoResumePosition
 * read those positions back. Each save first trims oversized tables, then looks up a row by album
 * id, video id or path to choose update or insert, creating the table when it is absent. Rows
 * carry only the fields a VideoNode actually holds, so updates leave other columns untouched. Most
 * IDBManager members here return fixed values.
 */
package com.jalvebex.video.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvebex.video.config.Inst;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.interfaces.IVideoCallback;
import com.jalvebex.video.log.Alog;

import java.util.HashMap;
import java.util.List;

public class HistoryDBManagerAndroidWrapper extends HistoryDBManager{
    /**
     * One album row as read by queryAlbumResume: the last video watched, its saved position and
     * the data needed to play it again; hd and sdi hold stored numbers as decimal strings.
     */
    public class AlbumResume {
        public String sdi;
        public String hd;
        public String uri;
        public String webUri;
        public String title;
        public int mid;
        public int albumId;
        public int lastViewVid;
        public long lastViewTime;
    }
    public static final String logTag = Alog.makeTag("HistoryDBManagerAndroidWrapper");
	/**
	 * Callbacks keyed by the task id that registerCallback hands back; each id maps to one
	 * callback.
	 */
	protected HashMap<String,IVideoCallback> callbacks=new HashMap<String,IVideoCallback>();
    private Cursor cursor=null;
    private AndroidDatabaseHistory database=null;

    /**
     * Builds the history helper from the context in the global config, so that config must be set
     * before the first getInstance call.
     */
    public HistoryDBManagerAndroidWrapper(){
    	database=new AndroidDatabaseHistory(Inst.getInstance().config.context);
    }


	/**
	 * saveVideoHistory calls this to make the album or video table on the first save.
	 */
	public void createTable(String tbName)
	{
		database.createTable(database.getWritableDb(),tbName); 
	}
	
	/**
	 * Lists the tables on every call and matches the name exactly and case-sensitively, so "Video"
	 * does not match "video"; a null name returns false.
	 */
	public boolean tableExists(String tbName)
	{
		if(tbName==null){
			return false;
		}
		boolean existed=false;
		SQLiteDatabase rdb=database.getReadableDatabase();
		List<String> tables=database.queryTables(rdb);
		for(String name:tables){
			if(name!=null&&tbName!=null&&name.compareTo(tbName)==0){
				existed=true;
				break;
			}
		}
		return existed;
	}
	
    /**
     * Returns null for a null node, a non-positive album id, a missing album table or no matching
     * row; otherwise fills an AlbumResume from the first matching row.
     */
    public AlbumResume queryAlbumResume(VideoNode videoNode){
        if (videoNode == null || videoNode.albumId <= 0) {
            return null;
        }
        if(!tableExists("album")){
            return null;
        }
        SQLiteDatabase db=database.getReadableDatabase();
        // The album id is an int joined into the WHERE text, so no bound argument is needed.
        Cursor cur = db.query("album",
                null,
                "albumid = " + videoNode.albumId,
                null,
                null,
                null,
                null);
        AlbumResume resume = null;
        if (cur != null) {
            if(cur.getCount() > 0 && cur.moveToFirst()){
                resume = new AlbumResume();
                final int vidIndex = cur.getColumnIndex("lastview_vid");
                final int posIndex = cur.getColumnIndex("lastview_time");
                final int webUriIndex = cur.getColumnIndex("weburi");
                final int sdiIndex = cur.getColumnIndex("sdi");
                final int uriIndex = cur.getColumnIndex("uri");
                final int hdIndex = cur.getColumnIndex("hd");
                final int titleIndex = cur.getColumnIndex("title");
                final int midIndex = cur.getColumnIndex("mid");
                final int albumIdIndex = cur.getColumnIndex("albumid");
                resume.lastViewVid = cur.getInt(vidIndex);
                resume.lastViewTime = cur.getLong(posIndex);
                // hd and sdi are read as integers and turned into strings, so a stored 1 becomes
                // "1".
                resume.hd = String.valueOf(cur.getInt(hdIndex));
                resume.sdi = String.valueOf(cur.getInt(sdiIndex));
                resume.uri = cur.getString(uriIndex);
                resume.webUri = cur.getString(webUriIndex);
                resume.title = cur.getString(titleIndex);
                resume.mid = cur.getInt(midIndex);
                resume.albumId = cur.getInt(albumIdIndex);
            }
            cur.close();
        }
        return resume;
    }
    /**
     * Looks the video up by id when the id is positive, otherwise by path. Returns 0 for a null
     * node, a missing table, neither key set, or no matching row.
     */
    public long getVideoResumePosition(VideoNode videoNode) {
        if(videoNode == null || ! tableExists("video")) {
            return 0;
        }
        final SQLiteDatabase db = database.getReadableDatabase();
		Cursor cur = null;
		if(videoNode.videoId > 0) {
			cur = db.query("video",
					null,
					"videoid = " + videoNode.videoId,
					null,
					null,
					null,
					null);
		} else if(videoNode.path != null){
			// The path is a bound argument, so quotes in it cannot break the WHERE text.
			cur = db.query("video",
					null,
					"path = ?",
					new String[] { videoNode.path },
					null,
					null,
					null);
		}
		long resumePos = 0;
		if (cur != null) {
			if (cur.getCount() > 0 && cur.moveToFirst()) {
				final int index = cur.getColumnIndex("resume_position");
				resumePos = cur.getLong(index);
			}
            cur.close();
		}
		return resumePos;
    }

	/**
	 * Returns -1 for a null node. The album step runs only for a positive album id, and the video
	 * step then overwrites its result. The return value is therefore the video row id from an
	 * insert, the number of rows an update changed, or -1 if the insert failed. Example: albumId
	 * 7, videoId 0 and a path first upsert album row 7, then match the video by path.
	 */
	public int saveVideoHistory(VideoNode videoNode, long resumePos)
	{
        if (videoNode == null) {
            return -1;
        }
        int ret = -1;
        // Trimming runs before the lookups, so a row inserted here cannot be deleted in the same
        // call.
        trimAlbums();
        trimVideos();
        final SQLiteDatabase db = database.getReadableDatabase();
        if (videoNode.albumId > 0) {
            if (tableExists("album")) {
                final Cursor cur = db.query("album",
                        null,
                        "albumid = " + videoNode.albumId,
                        null,
                        null,
                        null,
                        null);
                // A null cursor counts as no match, so the album row is inserted.
                if (cur == null || cur.getCount() == 0) {
                    ret = insertAlbum(db, videoNode, resumePos);
                } else {
                    ret = updateAlbum(db, videoNode, resumePos);
                }
                if (cur != null) {
                    cur.close();
                }
            } else {
                // With no album table yet, it is created and the row is inserted without a lookup.
                createTable("album");
                ret = insertAlbum(db, videoNode, resumePos);
            }
        }
        if (tableExists("video")) {
        	Cursor cur = null;
        	// Same key choice as getVideoResumePosition; with neither id nor path the cursor stays
        	// null and a new row is inserted.
        	if(videoNode.videoId > 0) {
        		cur = db.query("video",
        				null,
        				"videoid = " + videoNode.videoId,
        				null,
        				null,
        				null,
        				null);
        	} else if(videoNode.path != null) {
        		cur = db.query("video",
    					null,
    					"path = ?",
    					new String[] { videoNode.path },
    					null,
    					null,
    					null);
        	}
            if (cur == null || cur.getCount() == 0) {
                ret = insertVideo(db, videoNode, resumePos);
            } else {
                ret = updateVideo(db, videoNode, resumePos);
            }
            if (cur != null) {
                cur.close();
            }
        } else {
            createTable("video");
            ret = insertVideo(db, videoNode, resumePos);
        }
        // Closes the helper's handle after both steps; the next call to the helper opens it again.
        if(db != null) {
            db.close();
        }
		return ret;
	}


	/**
	 * insert returns the new row id or -1 on failure, and the cast narrows that long id to int.
	 */
	private int insertAlbum(SQLiteDatabase db, VideoNode videoNode, long lastViewTime) {
		if (db == null || videoNode == null) {
			return -1;
		}
		final ContentValues value = albumValues(videoNode, lastViewTime);
		return (int) db.insert("album", null, value);
	}
	
	private int insertVideo(SQLiteDatabase db, VideoNode videoNode, long resumePos) {
		if (db == null || videoNode == null) {
			return -1;
		}
		final ContentValues value = videoValues(videoNode, resumePos);
		return (int) db.insert("video", null, value);
	}
	
	/**
	 * Updates every album row with this album id and returns how many changed.
	 */
	private int updateAlbum(SQLiteDatabase db, VideoNode videoNode, long lastViewTime) {
		if (db == null || videoNode == null) {
			return -1;
		}
		final ContentValues value = albumValues(videoNode, lastViewTime);
		return db.update("album", value, "albumid = " + videoNode.albumId, null);
	}

	/**
	 * Matches the row the same way as the lookup in saveVideoHistory; with neither video id nor
	 * path it changes nothing and returns -1.
	 */
	private int updateVideo(SQLiteDatabase db, VideoNode videoNode, long resumePos) {
		if (db == null || videoNode == null) {
			return -1;
		}
		final ContentValues value = videoValues(videoNode, resumePos);
		int ret = -1;
		if(videoNode.videoId > 0) {
			ret = db.update("video", value, "videoid = " + videoNode.videoId, null);
		} else if (videoNode.path != null){
			ret = db.update("video", value, "path = ?", new String[] { videoNode.path });
		}
		return ret;
	}

    /**
     * Only positive ids and counts and non-null strings are put, so an update keeps earlier values
     * for fields the node lacks; lastview_time and the current hd setting are always written.
     */
    private ContentValues albumValues(VideoNode videoNode, long lastViewTime) {
        final ContentValues values = new ContentValues();
        if (videoNode.albumId > 0) {
            values.put("albumid", videoNode.albumId);
        }
        if (videoNode.totalNum > 0) {
            values.put("totalnum", videoNode.totalNum);
        }
        if (videoNode.area != null) {
            values.put("area", videoNode.area);
        }
        if (videoNode.actors != null) {
            values.put("actors", videoNode.actors);
        }
        if (videoNode.directors != null) {
            values.put("directors", videoNode.directors);
        }
        if (videoNode.type != null) {
            values.put("type", videoNode.type);
        }
        if (videoNode.viewCount > 0) {
            values.put("viewcount", videoNode.viewCount);
        }
        if (videoNode.videoId > 0) {
            values.put("lastview_vid", videoNode.videoId);
        }
        values.put("lastview_time", lastViewTime);
        if (videoNode.title != null) {
            values.put("title", videoNode.title);
        }
        if (videoNode.releaseDate != null) {
            values.put("releasedate", videoNode.releaseDate);
        }
        if (videoNode.webUri != null) {
            values.put("weburi", videoNode.webUri);
        }
        if (videoNode.uri != null) {
            values.put("uri", videoNode.uri);
        }
        if (videoNode.sdi != null) {
            values.put("sdi", videoNode.sdi);
        }
        values.put("hd", Global.getHdSetting());
        if (videoNode.description != null) {
            values.put("description", videoNode.description);
        }
        if (videoNode.thumbnailUri != null) {
            values.put("thumbnailuri", videoNode.thumbnailUri);
        }
        if (videoNode.thumbnailPath != null) {
            values.put("thumbnailpath", videoNode.thumbnailPath);
        }
        if (videoNode.mid > 0) {
            values.put("mid", videoNode.mid);
        }
        return values;
    }

    /**
     * Same rule as albumValues: resume_position and hd are always written, duration whenever it is
     * non-zero, and other fields only when present or positive.
     */
    private ContentValues videoValues(VideoNode videoNode, long resumePos) {
        final ContentValues values = new ContentValues();
        if (videoNode.videoId > 0) {
            values.put("videoid", videoNode.videoId);
        }
        if (videoNode.path != null) {
            values.put("path", videoNode.path);
        }
        if (videoNode.title != null) {
            values.put("title", videoNode.title);
        }
        if (0 != videoNode.duration) {
            values.put("duration", videoNode.duration);
        }
        values.put("resume_position", resumePos);
        if (videoNode.uri != null) {
            values.put("uri", videoNode.uri);
        }
        if (videoNode.webUri != null) {
            values.put("weburi", videoNode.webUri);
        }
        values.put("hd", Global.getHdSetting());
        if (videoNode.thumbnailPath != null) {
            values.put("thumbnailpath", videoNode.thumbnailPath);
        }
        if (videoNode.thumbnailUri != null) {
            values.put("thumbnailuri", videoNode.thumbnailUri);
        }
        if (videoNode.viewCount > 0) {
            values.put("viewcount", videoNode.viewCount);
        }
        if (videoNode.albumId > 0) {
            values.put("albumid", videoNode.albumId);
        }
        if (videoNode.releaseDate != null) {
            values.put("releasedate", videoNode.releaseDate);
        }
        if (videoNode.area != null) {
            values.put("area", videoNode.area);
        }
        if (videoNode.actors != null) {
            values.put("actors", videoNode.actors);
        }
        if (videoNode.directors != null) {
            values.put("directors", videoNode.directors);
        }
        if (videoNode.type != null) {
            values.put("type", videoNode.type);
        }
        if (videoNode.sdi != null) {
            values.put("sdi", videoNode.sdi);
        }
        if (videoNode.mid > 0) {
            values.put("mid", videoNode.mid);
        }
        return values;
    }

	/**
	 * Deletes rows one at a time by ID in the order the query returns them. Worked numbers: 1000
	 * rows leave 500, 1200 rows leave 700, and 999 rows are left alone.
	 */
	private void trimAlbums(){
        if (tableExists("album")) {
            final SQLiteDatabase db = database.getReadableDatabase();
            final Cursor cur = db.query("album",
                    null,
                    null,
                    null,
                    null, null, null);
            if (cur != null && cur.moveToFirst()) {
                int count = cur.getCount();
                //clear 500 records once the count reaches 1000.
                if (count >= 1000) {
                    int deleted = 0;
                    // For any count of 1000 or more, count - 1 is at least 999, so the 500-row cap
                    // always ends the loop first.
                    for (int i = 0; i < count - 1; i++){
                        final int ID = cur.getInt(cur.getColumnIndex("ID"));
                        if (deleted >= 500) {
                            break;
                        } else {
                            db.delete("album", "ID" + "=" + ID, null);
                            deleted++;
                            cur.moveToNext();
                        }
                    }
                }
            }
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Applies the same cap to the video table, reading each row's ID before deleting it and then
     * stepping the cursor.
     */
    private void trimVideos(){
        if (tableExists("video")) {
            final SQLiteDatabase db = database.getReadableDatabase();
            final Cursor cur = db.query("video",
                    null,
                    null,
                    null,
                    null, null, null);
            if (cur != null && cur.moveToFirst()) {
                final int count = cur.getCount();
                //clear 500 records once the count reaches 1000.
                if (count >= 1000) {
                    int deleted = 0;
                    for (int i = 0; i < count - 1; i++){
                        final int ID = cur.getInt(cur.getColumnIndex("ID"));
                        if (deleted >= 500) {
                            break;
                        } else {
                            db.delete("video", "ID" + "=" + ID, null);
                            deleted++;
                            cur.moveToNext();
                        }
                    }
                }
            }
            if (cur != null) {
                cur.close();
            }
        }
    }

    //---------------------IDBManager接口需要实现的实际方法---------------------
    @Override
	public void initialize() {
		
	}

    @Override
    public void dropTable(String tbName){
		database.dropTable(database.getWritableDb(),tbName); 
    }

    @Override
    public void setUserId(String strUserID) {
    	
    }

	/**
	 * This stub and those through deleteById return fixed values and never touch the database;
	 * getItemCount is the one that returns -1.
	 */
	@Override
	public int removeById(String id) {
		return 0;
	}
	@Override
	public int deleteVideos(int type, int[] videoIds) {
		return 0;
	}
	@Override
	public int getItemCount() {
		return -1;
	}
	
	@Override
	public int deleteItems(String strTableName, String strDBIDs, String strIDs) {
		return 0;
	}

	@Override
	public int setVideo(int id, VideoNode node) {
		return 0;
	}

	@Override
	public int clearByType(int type) {
		return 0;
	}

	@Override
	public int countByType(int type) {
		return 0;
	}

	@Override
	public int deleteById(int id) {
		return 0;
	}

	/**
	 * Draws task ids until one is not already in the map, so a new registration never replaces an
	 * earlier one; the same callback may be stored under several ids.
	 */
	@Override
	public String registerCallback(IVideoCallback oCallback) {
		String strTaskID=Global.generateTaskId();
		while(callbacks.containsKey(strTaskID)){
    		strTaskID=Global.generateTaskId();
    	}
		callbacks.put(strTaskID,oCallback);
		return strTaskID;
	}


	@Override
	public int addVideo(VideoNode node) {
		return -1;
	}


	@Override
	public int queryList(int iType, String orderBy, int nGetNum) {
		return -1;
	}


	@Override
	public VideoNode getVideoForFriend(int friendid) {
		return null;
	}


	@Override
	public VideoNode getNextVideoForFriend(int friendid) {
		return null;
	}


	@Override
	public VideoNode findByWebUri(String weburi) {
		return null;
	}

	/**
	 * The IDBManager members from here forward to the stubs above, so insertNode and search give
	 * -1, updateNode and removeNode give 0, and getNode gives null.
	 */
	@Override
	public int insertNode(VideoNode node) {
		return addVideo(node);
	}

	@Override
	public int updateNode(int id, VideoNode node) {
		return setVideo(id, node);
	}

	@Override
	public int removeNode(int id) {
		return deleteById(id);
	}

	@Override
	public int search(int searchId, String key, int type) {
		return queryList(type, key, 0);
	}

	@Override
	public VideoNode getNode(int id) {
		return null;
	}

	/**
	 * Clearing only releases the cursor; stored history rows stay.
	 */
	@Override
	public void clear() {
		closeCursor();
	}

	/**
	 * Closes the cursor if it is still open and drops the reference, so a second call does
	 * nothing.
	 */
	@Override
	public void closeCursor(){
        if(cursor!=null){
            if(!cursor.isClosed()){
                cursor.close();
            }
            cursor=null;
        }
    }
}
