package com.jalvebex.video.content;

import com.jalvebex.video.interfaces.IDBManager;

/**
 * 
 * 该封装是对数据库操作的封装，具体对数据的处理交由android实现
 */
public abstract class SearchDBManager implements IDBManager {
    private static IDBManager _instance = null;

    /**
     * Creates the shared instance on the first "Android" call. Later calls return it whatever name
     * is given.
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
}
