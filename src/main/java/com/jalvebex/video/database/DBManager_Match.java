package com.jalvebex.video.database;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.interfaces.IVideoCallback;

import java.util.HashMap;

public class DBManager_Match extends DBManager_Base{
	/**
	 * Starts with an empty callback map and a helper backed by SQLite_Match.
	 */
	public DBManager_Match() {
		if(callbacks!=null){
			callbacks.clear();
			callbacks=null;
		}
		callbacks=new HashMap<String, IVideoCallback>();
		dbHelper=new SQLite_Match(KasConfigManager.application);
	}
}
