package com.jalvebex.video;

import android.os.Build;
import android.os.Environment;

import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.StorageInfo;

/**
 * Every path below is fixed once, when the class is first loaded. commentActions and gotoItems
 * call KasConfigManager.application.getString during that load, so application must be set before
 * anything touches this class, or class loading fails with a NullPointerException. Rows of
 * panelMenuItems are {id, drawable, string}, but rows of shareItems are {id, string, drawable}.
 */
public class KasGlobalDef {

    public static final String logTag = KasLog.identity("Videobox.Global");
    
	/**
	 * Extensions are lowercase and include the leading dot.
	 */
	public static final String videoExtensions[] = {".mp4", ".3gp", ".3gpp", ".3g2", ".3gpp2", 
		".avi", ".mkv", ".flv", ".divx", ".f4v", ".rm", 
		".rmvb", ".rv", ".wmv", ".asf", ".mov", ".m4v"};
	
	/**
	 * Checked once at class load, not per call.
	 */
	public static final boolean sdkAtLeast8 = Build.VERSION.SDK_INT >= 8;
	
	public static boolean debugEnabled = false;
	/** Held while reading or writing the local databases, so a scan and a screen take turns. */
	public static final Object dbLock = new Object();
	/**
	 * Held while a server reply is written into the cache tables of one group (SNSManager and the
	 * SNS_* parsers), so a reply and a clear of the same tables take turns. Several names stand
	 * for one group's lock.
	 */
	public static final Object DB_LOCK = dbLock;
	public static final Object homeLock = new Object();
	public static final Object channelLock = new Object();
	public static final Object topicLock = new Object();
	public static final Object recommendLock = new Object();
	public static final Object subjectLock = new Object();
	public static final Object syncLock = new Object();
	public static final Object SHOT_DB_LOCK = new Object();
	public static final Object commentLock = new Object();
	public static final Object commentDbLock = commentLock;
	public static final Object profileLock = new Object();
	public static final Object USER_PROFILE_DB_LOCK = profileLock;
	public static final Object searchLock = new Object();
	public static final Object searchDbLock = searchLock;
	/** Held by DownloadService and the download threads while they change a download's state. */
	public static final Object downloadLock = new Object();
	/** Held while reading the local video list, so the thumbnail loader and the scanner take turns. */
	public static final Object videoLock = new Object();
	public static final class Version
	{
		public static final boolean enabled = false;
	}
	
	/**
	 * Root for appDir and videoCacheDir. If it were "/sdcard", tempPlayFile would be
	 * "/sdcard/jalvebex/videoshow/.playtmp".
	 */
	public static final String storageRoot = StorageInfo.getStoragePath();
			
	/**
	 * Ends with a slash, so children are appended without one. videoCacheDir has no trailing
	 * slash.
	 */
	public static final String appDir = storageRoot + "/jalvebex/videoshow/";
	
	public static final String tempPlayFile = appDir + ".playtmp";
    /** 视频缓存路径 */
    public static final String videoCacheDir = storageRoot + "/jalvebex/videoshow/videocache";
    
	/***
	 * 视频缩略图缓存
	 */
	public static final String thumbCacheDir = appDir + ".thumbcache/";
	/***
     * 视频缩略图缓存
     */
	public static final String thumbnailDir = thumbCacheDir;
	/***
	 * 用户头像等缓存文件夹
	 */
	public static final String accountThumbDir = appDir + ".account_thumbnail/";
	/**
	 * Same string as thumbCacheDir and thumbnailDir, so all three name one folder.
	 */
	public static final String thumbDirCopy = thumbCacheDir;
	
	/** 配置文件 ini 文件夹 */
	public static final String iniDir = Environment.getDataDirectory().toString() + "/data/com.jalvebex.video/ini/";
	
	/**
	 * Under the app's private data directory, not under storageRoot, so it does not depend on
	 * external storage.
	 */
	public static final String tempXmlPath = Environment.getDataDirectory().toString() + "/data/com.jalvebex.video/temp.xml";
	
	/***
	 * 分组图标缓存
	 */
	public static final String ctiIconDir = Environment.getDataDirectory().toString() + "/data/com.jalvebex.video/.cticon/"; 
	
	/** 头像文件路径 */
	public static final String headIconPath = accountThumbDir + "headicon.jpg";
	public static final String HEADICON_PATH = headIconPath;

	/** The names other screens read appDir and thumbnailDir by. */
	public static final String ROOT_DIR = storageRoot + "/jalvebex/videoshow";
	public static final String THUMBNAIL_PATH = thumbnailDir;

	/** Whether a download in progress can be played while it loads (P2P engine). */
	public static boolean p2pEnabled = false;

	/*** video request code */
	public static final class RequestCode{
	}
	
	/***
	 * 视频类型
	 */
	public static final String[][] liveCategories = new String[][]{
		{"23","美女直播"},{"1","新闻"},{"14","电影"},{"15","电视剧"},{"16","综艺"},{"10","动漫"},{"17","搞笑"}};

	/**
	 * PanelMenu的menuitem
	 */
	public static final Object[][] panelMenuItems = new Object[][]{
		{12, R.drawable.panel_icon_action, R.string.str_action}, // 活动
		{9, R.drawable.panel_icon_capture, R.string.str_menu_capturevideo}, // 自由拍
		{10, R.drawable.panel_icon_liveshow, R.string.show_girl_title}, // 美女直播
		{6, R.drawable.panel_icon_more5, R.string.str_menu_play_setting}, // 播放
		{7, R.drawable.panel_icon_more6, R.string.str_menu_other_setting}, // 更多设置
		{11, R.drawable.panel_icon_more8, R.string.str_exit} // 退出
	};
	
	/***
	 * 视频分享列表
	 */
	public static final Integer[][] shareItems = new Integer[][]{
		{1,R.string.str_sina_weibo,R.drawable.myinfo_sina},
		{-2,R.string.str_weixin_friends,R.drawable.myinfo_wxfriend},
		{-3,R.string.str_weixin_all,R.drawable.myinfo_wxall},
		{2,R.string.str_qq_weibo,R.drawable.myinfo_qq_weibo},
		{-4,R.string.str_qq_friend,R.drawable.myinfo_qq_friends},
		{-1,R.string.str_qq_space,R.drawable.myinfo_qq_space}
	};
	
	/***
	 * 评论item列表
	 */
	public static final Object[][] commentActions = new Object[][]{
		{KasConfigManager.application.getString(R.string.STR_REPLY),2},
		{KasConfigManager.application.getString(R.string.STR_FORWARD),4},
		{KasConfigManager.application.getString(R.string.STR_BAD),3},
		{KasConfigManager.application.getString(R.string.str_report),1}
	};
	/***
	 * 视频跳转菜单
	 */
	public static final Object[][] gotoItems = new Object[][]{
		{KasConfigManager.application.getString(R.string.str_goto_album),0},
		{KasConfigManager.application.getString(R.string.str_goto_video),1},
		{KasConfigManager.application.getString(R.string.str_goto_channel),2},
		{KasConfigManager.application.getString(R.string.str_goto_topic),3},
		{KasConfigManager.application.getString(R.string.str_goto_play),4}
	};

	/***
	 * 动态/评论弹出菜单 {label, id, icon}: 1 profile, 2 reply, 3 vote bad, 4 forward, 5 vote good
	 */
	public static final Object[][] popupMenuItems = new Object[][]{
		{KasConfigManager.application.getString(R.string.str_menu_view_profile),1,R.drawable.popup_menu_profile},
		{KasConfigManager.application.getString(R.string.STR_REPLY),2,R.drawable.dy_reply_icon},
		{KasConfigManager.application.getString(R.string.STR_BAD),3,R.drawable.popup_menu_bad},
		{KasConfigManager.application.getString(R.string.STR_FORWARD),4,R.drawable.popup_menu_forward},
		{KasConfigManager.application.getString(R.string.STR_GOOD),5,R.drawable.comment_good_icon}
	};
	/** The same menu under the names the other screens read it by. */
	public static final Object[][] POPUP_MENU_ITEMS = popupMenuItems;
	public static final Object[][] TIMELINE_POPUP_ITEMS = popupMenuItems;
	public static final Object[][] dynamicMenuItems = popupMenuItems;

	/***
	 * 时间线评论操作 {label, id}: 1 copy, 2 reply, 3 vote bad, 4 channel
	 */
	public static final Object[][] TIMELINE_OPERATIONS = new Object[][]{
		{KasConfigManager.application.getString(R.string.str_menu_copy),1},
		{KasConfigManager.application.getString(R.string.STR_REPLY),2},
		{KasConfigManager.application.getString(R.string.STR_BAD),3},
		{KasConfigManager.application.getString(R.string.str_goto_channel),4}
	};
	/** The topic comment row's menu: the operations its listener acts on. */
	public static final Object[][] moreMenuItems = TIMELINE_OPERATIONS;

	/***
	 * 截图播放方式 {label, id}: 0 source page, 1 play, 2 video page
	 */
	public static final Object[][] playChoices = new Object[][]{
		{KasConfigManager.application.getString(R.string.str_source),0},
		{KasConfigManager.application.getString(R.string.str_play),1},
		{KasConfigManager.application.getString(R.string.str_goto_video),2}
	};

	// online menu
	public static final class OnlineMenuIdofGroup
	{
	}
	
	/**消息-收件箱筛选条件 */
	public static final class InboxFilter{
	}

	/***
	 * my catalog menu
	 */
	public static final class HistoryMenuInfoGroup
	{
	}
	/***
	 * my catalog menu
	 */
	public static final class MyVideoMenuIdofGroup
	{
	}
	/***
	 * my catalog menu
	 */
	public static final class InBoxMenuIdofGroup
	{
	}
	/**  error code*/
	public static final class Errno
	{
	}

	//视频播放的错误
	public enum VideoPlayerError{
		EXCEPTION_ERROR,
		STORAGE_UNENOUGH_ERROR,
		UNSUPPORT_FILE_ERROR,
		UNSUPPORT_ONLINE_FILE_ERROR,
		NETWORK_ERROR,
		STREAMING_TIMEOUT_ERROR,
		STREAMING_SERVER_ERROR,
		VIDEOCODEC_UNSUPPORT_ERROR,
		AUDIOCODEC_UNSUPPORT_ERROR,
		GETVIDEOSOURCE_ERROR
	}
	
	/**
	 * Shared monitor objects with no meaning of their own. Code that needs one section to exclude
	 * another must use the same lock.
	 */
	public static final Object lock = new Object();
	public static final Object lock1 = new Object();
	public static final Object lock2 = new Object();
	public static final Object lock3 = new Object();
	public static final Object lock4 = new Object();
	public static final Object lock5 = new Object();
	public static final Object lock6 = new Object();
	public static final Object lock7 = new Object();
	public static final Object lock8 = new Object();
	public static final Object lock9 = new Object();
	public static final Object lock10 = new Object();
	public static final Object lock11 = new Object();
	public static final Object lock12 = new Object();
	public static final Object lock13 = new Object();
	public static final Object lock14 = new Object();
	public static final Object lock15 = new Object();
    
	public static final class VideoPageNumber{
	}
	
}
