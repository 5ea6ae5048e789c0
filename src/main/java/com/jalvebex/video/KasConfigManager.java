package com.jalvebex.video;

import android.app.Application;

import com.jalvebex.NetworkKernel.api.NetworkEngine;
import com.jalvebex.video.datastruct.InviteData;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.events.EventManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.utils.RemoteFileStore;
import com.lenovo.sharesdk.ShareWrapper;

import java.util.ArrayList;
import java.util.HashMap;

/***
 * 
 * Jalvebex Video Configuration
 * 
 */
public class KasConfigManager
{
	/**
	 * Per-instance tag, built each time a manager is constructed.
	 */
	public final String logTag = KasLog.identity("KasConfigManager");
	
	public static Application application = null;
	
	/** The application under the names the screens read it by; VideoBoxApp sets them with application. */
	public static Application app = null;
	
	public static Application appContext = null;
	
	public static int versionCode = 1;
	
	public static int pendingCount = 0; 
	
	// Network Engine
	public static NetworkEngine networkEngine = null;
	
	public static boolean initialized = false; 
	
	public boolean wifiConnected = false;
	
	public boolean mobileConnected = false;
	
	/** wifiConnected and mobileConnected under the names the screens read; EventWifi sets both. */
	public boolean wifiAvailable = false;
	
	public boolean mobileAvailable = false;
	
	public boolean hasSdCard = true;
	
	public boolean isPlayerReady = false;
	
	public boolean isInitialized = false;
	
	public boolean isShareEnabled = false;
	
	public boolean isNotificationOn = true;
	
	public boolean largeImageMode = false;
	
	public boolean promptMobileNetwork = true;
	
	public boolean showNetworkPrompt = true;
	
	/** Votes and refresh marks the screens keep for the session, keyed by item id (and type). */
	public HashMap<String, Boolean> albumFlags = null;
	
	public HashMap<String, Boolean> videoFlags = null;
	
	public HashMap<String, Boolean> votedItems = null;
	
	public HashMap<String, Boolean> votedMap = new HashMap<String, Boolean>();
	
	public HashMap<String, Boolean> votedMatches = new HashMap<String, Boolean>();
	
	public HashMap<String, Boolean> CON_JI_LIKE_MAP = null;
	
	public HashMap<String, Boolean> CON_DYNAMIC_REFRESH_MAP = null;
	
	public HashMap<String, Boolean> refreshFlags = null;
	
	public HashMap<String, Boolean> menuFlags = null;
	
	public ArrayList<InviteData> inviteList = null;

	/** The chat room being joined, with the user's nickname in it (KasJoinRoomDialog). */
	public com.jalvebex.video.xmpp.service.Contact roomContact = null;
	
	public ArrayList<VideoNode> videoList = null;
	
	public ArrayList<VideoNode> shareList = null;
	
	public ShareWrapper shareWrapper = null;
	
	public RemoteFileStore remoteFileStore = null;

	/** The share screens' settings for received files: kept by the remote file store they attach. */
	public final ShareConfig shareConfig = new ShareConfig();

	public class ShareConfig
	{
		/** Save directory of each received file, by file name. */
		public void setSavePaths(HashMap<String, String> savePaths)
		{
			if (remoteFileStore != null)
				remoteFileStore.setSavePathMap(savePaths);
		}

		public void setStorageRoot(String root)
		{
			if (remoteFileStore != null)
				remoteFileStore.setRootPath(root);
		}

		/** The thumbnail file the last received thumbnail was written to, or null. */
		public java.io.File getThumbnailFile()
		{
			return remoteFileStore != null ? remoteFileStore.getLastFile() : null;
		}
	}
	
	public boolean cacheEnabled = false;
	
	public boolean running = false;
	
	public boolean paused = false;
	
	public EventManager	eventManager = null;
	
	public boolean stopped = false;	
		
	public HashMap<String, Boolean> switchMap = null;
		
	public HashMap<String, Boolean> optionMap = null;
	
	public HashMap<String, String> valueMap = null;
	
	public boolean enabled = true;
		
	public HashMap<Integer, ArrayList<Integer>> groupMap = null;
		
	public boolean updating = false;
		
	public String sessionId = null;
	
	private static KasConfigManager instance;
	
	/**
	 * Only eventManager, switchMap and optionMap are created here. groupMap, valueMap and
	 * sessionId stay null, so every use must check for null.
	 */
	public KasConfigManager()
	{
		KasLog.info(logTag, "Construct KasConfigManager");
		eventManager = new EventManager();
		switchMap = new HashMap<String, Boolean>();
		optionMap = new HashMap<String, Boolean>();
	}
	
	/**
	 * After release() sets instance to null, the next call builds a fresh manager with empty maps.
	 */
	public static KasConfigManager getInstance(){
		if(instance == null){
			instance = new KasConfigManager();
		}
		return instance;
	}
	
	/**
	 * Drops all maps and the event manager and resets the static pendingCount. Using this object
	 * after release will hit null fields.
	 */
	public void release()
	{
		if(switchMap!=null){
			switchMap.clear();
			switchMap = null;
		}
		if(optionMap!=null){
			optionMap.clear();
			optionMap = null;
		}
		if(eventManager!=null){
			eventManager.releaseAll();
			eventManager = null;
		}
		
		if(groupMap!=null){
			groupMap.clear();
			groupMap = null;
		}
		if(valueMap!=null){
			valueMap.clear();
			valueMap = null;
		}
		
		pendingCount = 0;
		
		KasUtil.setEnabled(false);
		instance = null;
	}
	
	public String getNetworkType(){		
		
		// Wifi wins when both flags are set: "w" for wifi, "g" for mobile only, "n" for neither.
		return wifiConnected?"w":(mobileConnected?"g":"n");		
		
	}
	
	
	/**
	 * Empties the maps but keeps them allocated, unlike release().
	 */
	public void clearCaches(){
		
		if(switchMap!=null)
		{
			switchMap.clear();
		}
		
		if(optionMap!=null)
		{
			optionMap.clear();
		}
		
		if(valueMap!=null)
		{
			valueMap.clear();
		}
		
		if(groupMap!=null)
		{
			groupMap.clear();
		}
		sessionId = null;
	}
}
