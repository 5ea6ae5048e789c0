/*
 * Abstract base for the search-table managers: it adds table and upload operations to IDBManager
 * and hands out one shared instance.
 */
package com.jalvebex.video.content;

import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.interfaces.IDBManager;

/**
 * 
 * 该封装是对数据库操作的封装，具体对数据的处理交由android实现
 */
public abstract class SearchDBManager implements IDBManager {
    private static IDBManager _instance = null;

    /**
     * Creates the instance on the first call whose osname is exactly "Android"; any other name
     * leaves it null. Once the instance is set, it is returned for any osname.
     */
    public static IDBManager getInstance(String osname) {

        if (_instance == null) {
            if (osname.compareTo("Android") == 0) {
                _instance = new SearchDBManagerAndroidWrapper();
            }
        }
        return _instance;
    }

    protected SearchDBManager() {
    }

	// The members each platform wrapper implements beside IDBManager.
	public abstract void checkUnfinishedShares();
	public abstract int deleteByPath(String sdi);
	public abstract VideoNode getNodeById(int id);
	public abstract int removeNodeByIndex(int vindex);
	public abstract int getNodeCount();
	public abstract void setTableName(String mtableName);
	public abstract void dropTable(String mTableName);
	public abstract VideoNode checkFileUploaded(String mSdi);
	public abstract int updateRemotePath(String mSdi, String remoteFilePath  , String remoteThumbUri);
	public abstract int updateFlag(int mflag);
	public abstract void clearNodeCache();
	public abstract int queryIds(int mrid, int[] mIds);
}
