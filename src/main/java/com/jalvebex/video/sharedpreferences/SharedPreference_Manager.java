/*
 * Keeps the app's settings and account data in one private preferences file, behind a single
 * shared instance that getInstance builds and fills on first use. Values reach the file in one of
 * three ways. Mirrored fields are loaded once by initialize, and their setters write through.
 * Public fields are changed directly by callers and reach the file only when saveSettings or save
 * runs. Other keys are read and written straight from the file on each call. Many setters take an
 * optional Editor so that several writes can share one commit.
 */
package com.jalvebex.video.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.StorageInfo;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.utils.Config;
import com.jalvebex.video.consts.AndroidUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Singleton that mirrors settings from the private preferences file "com_jalvebex_videoshow_prefs"
 * into fields, and reads or writes that file directly for other keys. Some getters return the
 * in-memory copy, while others reread the file on every call.
 */
public class SharedPreference_Manager {
	/**
	 * The one shared instance; volatile so that a thread which sees it non-null also sees every
	 * field that initialize filled in before it was assigned.
	 */
	private static volatile SharedPreference_Manager This = null;
	private final static String logTag = KasLog.identity("SharedPreference_Manager");
	/**
	 * These three flags are loaded from "first_scan", "camera_first_scan" and "sdcard_avaliable";
	 * setFirstScan and setSdcardAvailable change only memory, so those two reach the file only
	 * when saveSettings runs.
	 */
	private boolean firstScan = true;
	private boolean cameraFirstScan = true;
	private boolean sdcardAvailable = true;
	/**
	 * Account fields, loaded by initialize; each setter below updates the field and then writes
	 * the key at once or into a caller's editor. password holds the plain text in memory, while
	 * the file holds only the encrypted form.
	 */
	private String userName = null;
	private String userId = null;
	private String password = null;
	private int loginType = 0;
	private String headIconUrl = null;
	private String orgHeadIconUrl = null;
	private String nickName = null;
	private String signature = null; 
	private String gender = null;
	private String age = null;
	private String hometown = null;
	private String birthday = null;
	/**
	 * The bond flags have memory-only setters; they are persisted under "sinaweibobond" and
	 * "qqbond" by saveSettings.
	 */
	private boolean sinaWeiboBond = false;
	private boolean qqBond = false;

	/**
	 * Round-trips between the "descend" key and memory through initialize and saveSettings.
	 */
	private boolean descend = false;

	/**
	 * Public settings that callers assign directly; a change is lost on restart unless
	 * saveSettings runs afterwards. These initializers are the values seen only when initialize
	 * could not read the file.
	 */
	public boolean onlyWifi = true;
	public boolean onlyUseSwCodec = false;
	public boolean use32bit = false;
	public boolean continuePlay = true;
	public boolean autoRotate = true;
	public boolean showBarrage = false;
	/**
	 * getTouchseekMax rereads "touchseek_max" from the file instead of returning this field, so a
	 * new value set here shows there only after saveSettings.
	 */
	public String touchseekMax = "60"; // 进度条手势拖动范围(秒)
	public String chooseSource = "high";
	public String chooseDownloadSource = "high";
	/**
	 * Cache filled lazily by getDownloadFolder; null means the file has not been read yet.
	 */
	public String downloadFolder = null;
	public boolean playExitNotify = true;
	/**
	 * initialize clamps this to at least 1.
	 */
	public int downloadMax = 1; // 下载最多一个

	public boolean featureFlag = false;

	/**
	 * Mirrors "pull_message"; setPullMessage writes it through, and saveSettings writes it too.
	 */
	private boolean pullMessage = true;
	/**
	 * Loaded from "last_notify_time" and updated by setLastNotifyTime; 0 when nothing was saved.
	 */
	private long lastNotifyTime = 0;
	private String uid4PullMsg = null;

	/**
	 * Mirrors "p2pso_version"; -1 when no value was saved.
	 */
	private int p2psoVersion = -1;

	/**
	 * Loaded from "max_recommenindex", -1 when absent; the fields after it are loaded from their
	 * own keys in initialize as well.
	 */
	public int maxRecommendIndex = -1;
	public boolean needCopySo = false;//是否需要拷贝so库
	public String useLocalEngine = null;//启用的本地引擎名称
	public boolean useSystemPlayer = false;//本地文件不用系统播放器
	public boolean transparentSurface = false;//播放画面半透明
	
	/**
	 * Only logs; fields keep their declared defaults until initialize runs, which getInstance
	 * does, so an object made with new directly does not see the file's values.
	 */
	public SharedPreference_Manager()
	{
		KasLog.info(logTag, "Construct PageConfig");
	}
	/**
	 * Double-checked locking: after the first call, callers return without taking the class lock.
	 */
	public static SharedPreference_Manager getInstance()
	{
		if(This == null)
		{
			synchronized (SharedPreference_Manager.class) {
				if(This == null)
				{
					// The object is loaded fully before it is assigned to This, so no other thread
					// can pick up an instance with defaults in place of saved values.
					SharedPreference_Manager instance = new SharedPreference_Manager();
					instance.initialize();
					This = instance;
				}
			}
		}
		return This;
	}

	/**
	 * 判断第一次扫描
	 * @return
	 */
	public boolean isFirstScan()
	{
		// Returns the in-memory flag, not a fresh read of "first_scan".
		return firstScan;
	}
	public void setFirstScan(boolean fScan)
	{
		firstScan = fScan;
		return;
	}
	public boolean isSdcardAvailable()
	{
		return sdcardAvailable;
	}
	/**
	 * 是否能找到SD卡
	 */
	public void setSdcardAvailable(boolean mounted)
	{
		sdcardAvailable = mounted;
		return;
	}
	/**
	 * 获取本地保存的用户名
	 * @return
	 */
	public String getUserName()
	{
		return userName;
	}
	/**
	 * A null name removes "usr_name" rather than storing an empty value.
	 */
	public void setUserName(String name,SharedPreferences.Editor editor)
	{
		userName = name;
		boolean commit=false;
		// With no editor given, the method opens and commits its own; a caller's editor is left
		// uncommitted, so several setters can share one commit through getEditor and commit.
		if(editor==null)
		{
			editor = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE).edit();
			commit=true;
		}
		if(userName!=null)
		{
			editor.putString("usr_name", userName);
		}
		else
		{
			editor.remove("usr_name");
		}
		if(commit)
		{
			editor.commit();
		}
		return;
	}
	/**
	 * 获取本地保存的用户id 
	 * @return
	 */
	/** The account the user is signed in with: the user id saved at login. */
	public String getAccount()
	{
		return getUserId();
	}

	/** Records that the downloads were rebuilt from the task index files (InBoxVideoManager.revertTasks). */
	public void setRevertDone(boolean done)
	{
		KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs", Context.MODE_PRIVATE).edit()
				.putBoolean("revert_done", done).commit();
	}

	/** Saves the status of a web download (webdownload.WebDownloadInfo) under its url. */
	public void setDownloadStatus(String url, int status)
	{
		// The key is "webdownload_" plus the full url, unlike setWebDownloadUrlStatus, which keys
		// by the url's hash code, so the two pairs of methods never read each other's values.
		KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs", Context.MODE_PRIVATE).edit()
				.putInt("webdownload_" + url, status).commit();
	}

	/** Saves the ad config's sflag (kasAd.AdControl): "0" until a config names another. */
	public void setSFlag(String flag)
	{
		KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs", Context.MODE_PRIVATE).edit()
				.putString("ad_sflag", flag).commit();
	}

	/** The saved status of the web download of this url, 0 when none was saved. */
	public int getDownloadStatus(String url)
	{
		// Reads the same "webdownload_" + url key that setDownloadStatus writes.
		return KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs", Context.MODE_PRIVATE)
				.getInt("webdownload_" + url, 0);
	}

	/** The storage the app keeps its folders on. */
	public String getStoragePath()
	{
		return StorageInfo.getStoragePath();
	}

	public String getUserId()
	{
		return userId;
	}
	/**
	 * Same editor rule as setUserName; a null id removes "user_id".
	 */
	public void setUserId(String id,SharedPreferences.Editor editor)
	{
		userId = id;
		boolean commit=false;
		if(editor==null)
		{
			editor = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE).edit();
			commit=true;
		}
		if(userId!=null)
		{
			editor.putString("user_id", userId);
		}
		else
		{
			editor.remove("user_id");
		}
		if(commit)
		{
			editor.commit();
		}
		return;
	}
	/**
	 * 获取本地保存的密码  
	 * @return
	 */
	public String getPassword()
	{
		return password;
	}
	/**
	 * Stores only the output of KasUtil.encryptPassword under "password"; initialize reverses it
	 * with decryptPassword.
	 */
	public void setPassword(String pwd,SharedPreferences.Editor editor)
	{
		password = pwd;
		boolean commit=false;
		if(editor==null)
		{
			editor = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE).edit();
			commit=true;
		}
		//加密保存在本地
		if(password!=null)
		{
			// If encryption throws or returns null, nothing is put, so any older encrypted value
			// stays in the file while memory already holds the new password.
			String temp = null;//加密密码
			try {
				temp = KasUtil.encryptPassword(password);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(temp!=null)
			{
				editor.putString("password", temp);
			}
		}
		else
		{
			editor.remove("password");
		}
		if(commit)
		{
			editor.commit();
		}
	}
	/**
	 * 获取本地保存的用户头像  
	 * @return
	 */
	public String getHeadIconUrl()
	{
		return headIconUrl;
	}
	/**
	 * Differs from its siblings because it always calls putString, but Android's putString with a
	 * null value acts as a remove, so a null url still drops "headicon_url".
	 */
	public void setHeadIconUrl(String url,SharedPreferences.Editor editor)
	{
		headIconUrl = url;
		boolean commit=false;
		if(editor==null)
		{
			editor = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE).edit();
			commit=true;
		}
		editor.putString("headicon_url", this.headIconUrl);
		if(commit)
		{
			editor.commit();
		}
		return;
	}
	/**
	 * 获取本地保存的用户原头像  
	 * @return
	 */
	public String getOrgHeadIconUrl()
	{
		return orgHeadIconUrl;
	}
	public void setOrgHeadIconUrl(String url,SharedPreferences.Editor editor)
	{
		orgHeadIconUrl = url;
		boolean commit=false;
		if(editor==null)
		{
			editor = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE).edit();
			commit=true;
		}
		if(orgHeadIconUrl!=null)
		{
			editor.putString("orgheadicon_url", orgHeadIconUrl);
		}
		else
		{
			editor.remove("orgheadicon_url");
		}
		if(commit)
		{
			editor.commit();
		}
		return;
	}
	/**
	 * 获取用户登录后的昵称
	 * @return
	 */
	public String getNickName()
	{
		return nickName;
	}
	/**
	 * Blank names are normalized to null and remove the key. For example, "" or " " gives null,
	 * while "  " (two spaces) is stored as it is, because only the empty string and one space are
	 * matched.
	 */
	public void setNickName(String strName,SharedPreferences.Editor editor)
	{
		if(strName!=null && (strName.length()==0 || strName.equalsIgnoreCase(" ")))
		{
			strName=null;
		}
		nickName = strName;
		boolean commit=false;
		if(editor==null)
		{
			editor = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE).edit();
			commit=true;
		}
		if(nickName!=null)
		{
			editor.putString("nick_name", nickName);
		}
		else
		{
			editor.remove("nick_name");
		}
		if(commit)
		{
			editor.commit();
		}
		return;
	}
	public String getSignature()
	{
		return signature;
	}
	
	/**
	 * Uses the same blank rule as setNickName; the key is spelled "signnature" here and in
	 * initialize, so both must change together.
	 */
	public void setSignature(String strName,SharedPreferences.Editor editor)
	{
		if(strName!=null && (strName.length()==0 || strName.equalsIgnoreCase(" ")))
		{
			strName=null;
		}
		signature = strName;
		boolean commit=false;
		if(editor==null)
		{
			editor = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE).edit();
			commit=true;
		}
		if(signature!=null)
		{
			editor.putString("signnature", signature);
		}
		else
		{
			editor.remove("signnature");
		}
		if(commit)
		{
			editor.commit();
		}
		return;
	}
	
	/**
	 * 获取用户登录类型
	 * @return
	 */
	public int getLoginType()
	{
		return loginType;
	}
	/**
	 * Always opens and commits its own editor, so it cannot join a caller's batch.
	 */
	public void setLoginType(int type)
	{
		loginType = type;
		SharedPreferences.Editor editor = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE).edit();
		editor.putInt("logintype", loginType);
		editor.commit();
		return;
	}

	/**
	 * 获取用户性别
	 * @return
	 */
	public String getGender()
	{
		return gender;
	}
	/**
	 * A null or empty value is saved as "m". Before any call, getGender still returns whatever
	 * initialize read, which may be null.
	 */
	public void setGender(String strGender,SharedPreferences.Editor editor)
	{
		if(strGender!=null && strGender.length()>0)
		{
			gender = strGender;
		}
		else
		{
			gender = "m";
		}
		boolean commit=false;
		if(editor==null)
		{
			editor = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE).edit();
			commit=true;
		}
		editor.putString("gender", gender);
		if(commit)
		{
			editor.commit();
		}
		return;
	}
	public String getBirthday()
	{
		return birthday;
	}
	/** The user's home town and birthday as the profile gives them; null removes the key. */
	public void setHometown(String strHometown,SharedPreferences.Editor editor)
	{
		hometown = strHometown;
		putOrRemove("hometown", hometown, editor);
	}
	public void setBirthday(String strBirthday,SharedPreferences.Editor editor)
	{
		birthday = strBirthday;
		putOrRemove("birthday", birthday, editor);
	}
	/**
	 * Shared put-or-remove step for setHometown and setBirthday. It commits only when it opened
	 * the editor itself.
	 */
	private void putOrRemove(String key, String value, SharedPreferences.Editor editor)
	{
		boolean commit = editor == null;
		if(commit)
		{
			editor = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE).edit();
		}
		if(value != null)
		{
			editor.putString(key, value);
		}
		else
		{
			editor.remove(key);
		}
		if(commit)
		{
			editor.commit();
		}
	}
	/**
	 * 设置用户年龄
	 * @param strAge
	 */
	public void setAge(String strAge,SharedPreferences.Editor editor)
	{
		// A null age removes "age"; otherwise the string is stored unchanged.
		age = strAge;
		boolean commit=false;
		if(editor==null)
		{
			editor = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE).edit();
			commit=true;
		}
		if(age!=null)
		{
			editor.putString("age", age);
		}
		else
		{
			editor.remove("age");
		}
		if(commit)
		{
			editor.commit();
		}
		return;
	}
	
	public boolean isSinaWeiboBond() {
		return sinaWeiboBond;
	}
	/**
	 * Memory only; persisted by saveSettings.
	 */
	public void setSinaWeiboBond(boolean bSinaWeiboBond) {
		this.sinaWeiboBond = bSinaWeiboBond;
	}
	public boolean isQqBond() {
		return qqBond;
	}
	
	public void setQqBond(boolean bQqBond) {
		this.qqBond = bQqBond;
	}
	/**
	 * KasConfigManager.application must be set before the first getInstance. Otherwise this whole
	 * load is skipped, and because getInstance never initializes again, the instance keeps its
	 * defaults for the rest of the process.
	 */
	private void initialize()
	{
		if(KasConfigManager.application != null)
		{
			SharedPreferences prefSettings = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
			//用户名
			userName =  prefSettings.getString("usr_name", null);
			//用户ID
			userId = prefSettings.getString("user_id", null);
			//密码
			password = null;
			// An empty or missing stored password stays null; a decryption exception is printed
			// and also leaves it null.
			String temp = prefSettings.getString("password", null);
			if(temp!=null && temp.length()>0)
			{
				try {
					password = KasUtil.decryptPassword(temp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			//是否第一次扫描
			firstScan = prefSettings.getBoolean("first_scan", true);
			//摄像头是否第一次扫描
			cameraFirstScan = prefSettings.getBoolean("camera_first_scan", true);
			//是否找到SD卡
			sdcardAvailable = prefSettings.getBoolean("sdcard_avaliable", true);
			//获取头像地址
			headIconUrl =  prefSettings.getString("headicon_url", null);
			orgHeadIconUrl = prefSettings.getString("orgheadicon_url", null);
			//从sharedPreferences获取昵称
			nickName = prefSettings.getString("nick_name", null);
			//从sharedPreferences获取签名
			signature = prefSettings.getString("signnature", null);
			//获取登录方式
			loginType = prefSettings.getInt("logintype", 0);
			//性别
			gender =  prefSettings.getString("gender", null);
			//年龄
			age =  prefSettings.getString("age", null);
			hometown = prefSettings.getString("hometown", null);
			birthday = prefSettings.getString("birthday", null);
			
			sinaWeiboBond =prefSettings.getBoolean("sinaweibobond",false);
			qqBond =prefSettings.getBoolean("qqbond",false);
			
			descend = prefSettings.getBoolean("descend", false);
			onlyWifi = prefSettings.getBoolean("only_wifi", true);
			onlyUseSwCodec = prefSettings.getBoolean("only_useswcodec", false);
			use32bit = prefSettings.getBoolean("use32bit", false);
			continuePlay = prefSettings.getBoolean("continue_play", true);
			autoRotate = prefSettings.getBoolean("auto_rotate", true);
			showBarrage = prefSettings.getBoolean("show_barrage", true);
			pullMessage = prefSettings.getBoolean("pull_message", true);
			touchseekMax = prefSettings.getString("touchseek_max", "60");
			chooseSource = prefSettings.getString("choose_source", "high");
			// The default is whatever chooseSource just got, so a file holding only
			// "choose_source" gives both fields that same value, not "high".
			chooseDownloadSource = prefSettings.getString("choose_download_source", chooseSource);
			// For the two listed channel ids, the default for a missing "download_max" is 3; for
			// any other channel it is 1. A saved value wins in either case.
			if(KasUtil.getChannelId(KasConfigManager.application).equals("202") || KasUtil.getChannelId(KasConfigManager.application).equals("207"))//默认允许3个任务同时下载
			{
				downloadMax = prefSettings.getInt("download_max", 3);
			}
			else
			{
				downloadMax = prefSettings.getInt("download_max", 1);
			}
			// A stored 0 or a negative value becomes 1, so at least one download can always run.
			if(downloadMax < 1)
			{
				downloadMax = 1;
			}
			playExitNotify = prefSettings.getBoolean("play_exit_notify", true);
			lastNotifyTime = prefSettings.getLong("last_notify_time",0);
			
			uid4PullMsg = prefSettings.getString("uid4pullmsg", null);
			p2psoVersion = prefSettings.getInt("p2pso_version", -1);
			
			maxRecommendIndex = prefSettings.getInt("max_recommenindex", -1);
			needCopySo = prefSettings.getBoolean("need_copyso", false);
			useLocalEngine = prefSettings.getString("use_localengine", null);
			useSystemPlayer = prefSettings.getBoolean("use_system_player", false);
			transparentSurface = prefSettings.getBoolean("transparent_surface", false);
			// These two fields are declared further down, but field initializers run before the
			// constructor, so they already hold their defaults when these lines replace them.
			lastSourceTag = prefSettings.getString("last_source_tag", null);
			newEngineFlag = prefSettings.getString("new_engine", "0");
		}
	}
	/**
	 * Writes one fixed set of the in-memory fields in a single commit, including the public ones
	 * callers change directly; the account fields are not in that set. It returns 0 no matter what
	 * commit reports.
	 */
	public int saveSettings()
	{
		SharedPreferences prefSettings = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefSettings.edit();
		edit.putBoolean("only_wifi", onlyWifi);
		edit.putBoolean("first_scan", firstScan);
		edit.putBoolean("camera_first_scan", cameraFirstScan);
		edit.putBoolean("sdcard_avaliable", sdcardAvailable);
		edit.putBoolean("only_useswcodec", onlyUseSwCodec);
		edit.putBoolean("use32bit", use32bit);
		edit.putBoolean("continue_play", continuePlay);
		edit.putBoolean("auto_rotate", autoRotate);
		edit.putBoolean("show_barrage", showBarrage);
		edit.putBoolean("pull_message", pullMessage);
		edit.putString("touchseek_max", touchseekMax);
		edit.putString("choose_source", chooseSource);
		edit.putString("choose_download_source", chooseDownloadSource);
		edit.putBoolean("sinaweibobond", sinaWeiboBond);
		edit.putBoolean("qqbond", qqBond);

		edit.putBoolean("descend", descend);
		
		edit.putInt("download_max", downloadMax);
		edit.putBoolean("play_exit_notify", playExitNotify);
		// A null lastSourceTag passes through putString, which Android treats as removing
		// "last_source_tag".
		edit.putString("last_source_tag", lastSourceTag);
		edit.commit();
		return 0;
	}
	
	/**
	 * 记录搜索的path
	 * @param list
	 */
	public void setScanPaths(ArrayList<String> list)
	{
		// Joins the paths with ':' and drops the final separator. For example, ["/a", "/b"] builds
		// "/a:/b:" and then stores "/a:/b". The paths are expected to hold no colon, since
		// getScanPaths splits on it.
		StringBuilder sb = new StringBuilder();
		String temppath = "";
		if(list!=null)
		{
			int iCount = list.size();
			for(int i=0; i<iCount; i++)
			{
				temppath = list.get(i);
				sb.append(temppath);
				sb.append(":");
			}
		}
		temppath = sb.toString();
		KasLog.debug(logTag, "------path--" + temppath);
		// A null or empty list leaves the builder empty, so "" is stored, and getScanPaths then
		// returns an empty map.
		int lenth = temppath.length();
		if(lenth > 0)
		{
			temppath = temppath.substring(0, (lenth - 1));
		}
		SharedPreferences prefSettings = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefSettings.edit();
		edit.putString("scan_path", temppath);
		edit.commit();
	}
	
	/**
	 * 获取搜索的目录
	 * @param context
	 * @return
	 */
	public HashMap<String, String> getScanPaths(Context context)
	{
		// This reads through the given context, not the application. When "scan_path" is missing,
		// the single default folder KasGlobalDef.storageRoot is used.
		String defaultFolder = KasGlobalDef.storageRoot;
		HashMap<String, String> map = new HashMap<String, String>();
		SharedPreferences prefSettings = context.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
		String strScanFolder = prefSettings.getString("scan_path", defaultFolder);
		map.clear();
		if(strScanFolder != null)
		{
			// Only the map's keys carry data, and every value is null. Pieces that are blank after
			// trimming are skipped and duplicates collapse, so "/a::/b:/a" yields the keys "/a"
			// and "/b". Kept pieces are stored untrimmed.
			String[] strPaths = strScanFolder.split(":");
			int iSize = strPaths.length;
			for(int i=0; i<iSize; i++)
			{
				if(strPaths[i].trim().length()>0)
				{
					map.put(strPaths[i], null);
				}
			}
		}
		else
		{
			KasLog.error(logTag, "map = null");
		}
		return map;
	}
	
	public void setBrightness(Context context,float brightness)
	{
		SharedPreferences prefSettings = context.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefSettings.edit();
		edit.putFloat("brightness", brightness);
		edit.commit();
	}
	/**
	 * Returns the saved "brightness", or 0.5 when no value has been saved.
	 */
	public float getBrightness(Context context)
	{
		float brightness = 0.8f;
		SharedPreferences prefSettings = context.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
		if(prefSettings!=null)
		{
			brightness = prefSettings.getFloat("brightness", 0.5f);
		}
		KasLog.info(logTag, "brightness:" + brightness);
		return brightness;
	}
	/**
	 * 记录上次的Android版本和apk版本名
	 * @param AndroidVer
	 * @param apkVer
	 */
	public void setAndroidVersionInfo(int AndroidVer,String apkVer)
	{
		// Records the values that isAndroidVersionChanged compares against on the next start.
		SharedPreferences prefSettings = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefSettings.edit();
		edit.putInt("last_Android_Ver", AndroidVer);
		edit.putString("last_Apk_Ver_NAME", apkVer);
		edit.commit();
	}
	public boolean isAndroidVersionChanged(int AndroidVer,String apkVer)
	{
		SharedPreferences prefSettings = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
		int old_AndroidVer = prefSettings.getInt("last_Android_Ver", 0);
		String old_apkVer = prefSettings.getString("last_Apk_Ver_NAME", "");
		// True when either part differs. On a first run the stored values are 0 and "", so any
		// nonzero SDK level reports a change, and a null apkVer also reports one.
		return AndroidVer!=old_AndroidVer ||!old_apkVer.equals(apkVer);
		
	}
	public boolean isInboxNeedScan()
	{
		boolean ret = false;
		SharedPreferences prefSettings = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
		// The key ends with the current userName, so each user name has its own flag, and a change
		// of userName switches which flag is read.
		ret = prefSettings.getBoolean("inbox_needscan"+userName, false);
		return ret;
	}
	public void setInboxNeedScan(boolean needScan)
	{
		SharedPreferences prefSettings = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefSettings.edit();
		edit.putBoolean("inbox_needscan"+userName, needScan);
		edit.commit();		
	}
	
	public String getTouchseekMax()
	{
		// Rereads the file on each call, independent of the touchseekMax field.
		SharedPreferences prefSettings = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
		return prefSettings.getString("touchseek_max", "60");
	}
	
	public int getFileSortMethod()
	{
		SharedPreferences prefSettings = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
		// 0 when no sort method has been saved.
		return prefSettings.getInt("file_sort_method", 0);
	}
	
	public void setFileSortMethod(int sortMethod)
	{
		SharedPreferences prefSettings = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefSettings.edit();
		edit.putInt("file_sort_method", sortMethod);
		edit.commit();
	}
	
	/**
	 * 保存播放界面状态
	 * @param state
	 */
	public void setVideoViewState(int state)
	{
		SharedPreferences prefSettings = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefSettings.edit();
		edit.putInt("video_view_state", state);
		edit.commit();
	}
	
	/**
	 * @return 播放界面状态，默认1
	 */
	public int getVideoViewState()
	{
		SharedPreferences prefSettings = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
		return prefSettings.getInt("video_view_state", 1);
	}
	
	/**
	 * Commits only when the value differs from the in-memory field, so a repeated call writes
	 * nothing.
	 */
	public void setShowBarrage(boolean barrage)
	{
		if(showBarrage!=barrage)
		{
			showBarrage = barrage;
			SharedPreferences prefSettings = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefSettings.edit();
			edit.putBoolean("show_barrage", showBarrage);
			edit.commit();			
		}
	}
	
	public boolean isPullMessage() {
		return pullMessage;
	}
	
	public void setPullMessage(boolean pullMessage) {
		// As with setShowBarrage, the file is written only on a change.
		if(this.pullMessage!=pullMessage)
		{
			this.pullMessage = pullMessage;
			SharedPreferences prefSettings = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefSettings.edit();
			edit.putBoolean("pull_message", pullMessage);
			edit.commit();
		}
	}
	/**************************************新浪微博操作*****************************************/
	/**
	 * 读取新浪授权信息
	 * @return
	 */
	public String[] getSinaAuth()
	{
		// Returns the user id, access token and expiry in that order, each null when not saved.
		String[] ay = new String[3];
		SharedPreferences prefSettings = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
		String[] ids = new String[]{
				"sina_user_id",
				"sina_access_token",
				"sina_expiresin"
		};
		for(int i=0;i<ids.length;i++)
		{
			ay[i]=prefSettings.getString(ids[i], null);
		}

		return ay;
	}
	/**
	 * 写入新浪授权信息
	 * @param ay
	 * @param editor
	 */
	public void setSinaAuth(String[] ay,SharedPreferences.Editor editor)
	{
		// ay must hold at least three entries in the same order as getSinaAuth returns them; a
		// shorter array throws ArrayIndexOutOfBoundsException. A null entry removes its key.
		boolean commit = false;
		if(editor==null)
		{
			editor = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE).edit();
			commit=true;
		}
		String[] ids = new String[]{
				"sina_user_id",
				"sina_access_token",
				"sina_expiresin"
		};
		for(int i=0;i<ids.length;i++)
		{
			editor.putString(ids[i], ay[i]);
		}
		if(commit)
		{
			editor.commit();
		}
		return;
	}
	/**************************************QQ空间******************************************/
	/**
	 * 读取QQ空间授权信息
	 * @return
	 */
	public String[] getQqAuth()
	{
		// Same layout as getSinaAuth, using the qq_ keys.
		String[] ay = new String[3];
		SharedPreferences prefSettings = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
		String[] ids = new String[]{
				"qq_user_id",
				"qq_access_token",
				"qq_expiresin"
		};
		for(int i=0;i<ids.length;i++)
		{
			ay[i]=prefSettings.getString(ids[i], null);
		}
		
		return ay;
	}
	/**
	 * 保存QQ空间授权信息
	 * @param ay
	 * @param editor
	 */
	public void setQqAuth(String[] ay,SharedPreferences.Editor editor)
	{
		// Same rules as setSinaAuth: three entries in order, and null entries remove their keys.
		boolean commit = false;
		if(editor==null)
		{
			editor = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE).edit();
			commit=true;
		}
		String[] ids = new String[]{
				"qq_user_id",
				"qq_access_token",
				"qq_expiresin"
		};
		for(int i=0;i<ids.length;i++)
		{
			editor.putString(ids[i], ay[i]);
		}
		if(commit)
		{
			editor.commit();
		}
		return;
	}
	/**
	 * 读取下载目录
	 * @return
	 */
	public String getDownloadFolder()
	{
		// On the first call it reads "download_folder", falling back to KasGlobalDef.storageRoot;
		// later calls return the cached field without reading the file.
		String ret = null;
		if(downloadFolder!=null)
		{
			ret = downloadFolder;
		}
		else
		{
			SharedPreferences prefSettings = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
			String temp = prefSettings.getString("download_folder", null);
			if(temp==null)
			{
				temp = KasGlobalDef.storageRoot;
			}
			// Once cached, only setDownloadFolder changes this value for the rest of the process.
			downloadFolder = temp;
			ret = downloadFolder;
		}
		return ret;
	}
	
	public void setDownloadFolder(String folder)
	{
		// A null folder is ignored. The file is committed before the cache is updated.
		if(folder!=null)
		{
			SharedPreferences prefSettings = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefSettings.edit();
			editor.putString("download_folder", folder);
			editor.commit();
			downloadFolder = folder;
		}
		return;
	}
	public void setUid4PullMsg(String uid)
	{
		// Unlike the field-only setters, this writes through at once; a null uid removes
		// "uid4pullmsg".
		uid4PullMsg = uid;
		SharedPreferences prefSettings = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefSettings.edit();
		editor.putString("uid4pullmsg", uid4PullMsg);
		editor.commit();
	}
	/**
	 * 保存网页下载地址的状态，以地址的hashCode为键
	 * @param url
	 * @param status
	 */
	public void setWebDownloadUrlStatus(String url, int status)
	{
		SharedPreferences prefSettings = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefSettings.edit();
		// The key is the decimal hash code of the url. For example, "abc".hashCode() is 96354, so
		// its status is kept under "96354". url must not be null.
		editor.putInt(String.valueOf(url.hashCode()), status);
		editor.commit();
		KasLog.info(logTag, "writeWebDownloadUrlStatus status = " + status + " , url = " + url.hashCode());
	}
	
	/**
	 * 获取网页下载地址的状态
	 * @param url
	 * @return 状态，默认0
	 */
	public int getWebDownloadUrlStatus(String url)
	{
		int iStatus = 0;
		SharedPreferences preferences = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
		if(preferences != null)
		{
			// Reads the same hash-code key, with 0 when absent; a null url throws
			// NullPointerException.
			iStatus = preferences.getInt(String.valueOf(url.hashCode()), 0);
		}
		KasLog.info(logTag, "getWebDownloadUrlStatus status = " + iStatus + " , url = " + url.hashCode());
		return iStatus;
	}
	
	/** The time of the last "new" notice the user was told of (the notify count's type 9). */
	public long getLastNotifyTime(Context context)
	{
		// Ignores the context and returns the value loaded by initialize or last set by
		// setLastNotifyTime.
		return lastNotifyTime;
	}

	public void setLastNotifyTime(Context context, long time)
	{
		lastNotifyTime = time;
		// Writes through the given context's copy of the same preferences file.
		context.getSharedPreferences("com_jalvebex_videoshow_prefs", Context.MODE_PRIVATE).edit()
				.putLong("last_notify_time", time).commit();
	}

	public int getP2psoVersion()
	{
		return p2psoVersion;
	}
	public void setP2psoVersion(int p2psoVersion)
	{
		// Updates memory first, then commits "p2pso_version".
		this.p2psoVersion = p2psoVersion;
		SharedPreferences prefSettings = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefSettings.edit();
		editor.putInt("p2pso_version", p2psoVersion);
		editor.commit();
	}
	public SharedPreferences.Editor getEditor() {
		// Each call returns a new editor. A caller keeps one, passes it to the two-argument
		// setters, and then calls commit(editor); nothing in it reaches the file before that.
		return KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE).edit();
	}
	
	public void commit(SharedPreferences.Editor editor) {
		// A null editor is ignored.
		if(editor != null)
		{
			editor.commit();
		}
	}
	public boolean getPreferenceBoolean(Context context,String key)
	{
		// A missing key reads as true, so any flag read here stays on until it is explicitly set
		// false.
		SharedPreferences prefs = context.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
		if(prefs != null)
			return prefs.getBoolean(key, true);
		return false;
	}
	public void setPreferenceBoolean(Context context,String key,boolean value)
	{
		SharedPreferences.Editor edit = context.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE).edit();
		edit.putBoolean(key, value);
		edit.commit();
	}
	public void setNeedCopySo(Context context,boolean needCopySo)
	{
		// Updates the public field and commits "need_copyso" in the same call.
		this.needCopySo = needCopySo;
		SharedPreferences.Editor edit = context.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE).edit();
		edit.putBoolean("need_copyso", needCopySo);
		edit.commit();
	}
	public void setUseLocalEngine(Context context,String useLocalEngine)
	{
		// A null engine name is ignored, leaving both the field and the key unchanged.
		if(useLocalEngine != null)
		{
			this.useLocalEngine = useLocalEngine;
			SharedPreferences.Editor edit = context.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE).edit();
			edit.putString("use_localengine", useLocalEngine);
			edit.commit();
		}
	}
	public void setAutoRotate(Context context,boolean autoRotate)
	{
		// Writes through at once; saveSettings also writes "auto_rotate" from the same field.
		this.autoRotate = autoRotate;
		SharedPreferences.Editor edit = context.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE).edit();
		edit.putBoolean("auto_rotate", autoRotate);
		edit.commit();
	}
	
	public void setBarrageTextSize(int textSize)
	{
		// The barrage style values have no in-memory copy; each setter commits its key and each
		// getter rereads it.
		SharedPreferences prefSettings = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefSettings.edit();
		edit.putInt("barrage_text_size", textSize);
		edit.commit();
	}
	
	public void setBarrageTextColor(int color)
	{
		SharedPreferences prefSettings = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefSettings.edit();
		edit.putInt("barrage_text_color", color);
		edit.commit();
	}
	
	public int getBarrageTextSize()
	{
		SharedPreferences prefSettings = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
		// Size defaults to 1, color to 0, and speed and gravity to 1 when nothing has been saved.
		return prefSettings.getInt("barrage_text_size",1);
	}
	
	public int getBarrageTextColor()
	{
		SharedPreferences prefSettings = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
		return prefSettings.getInt("barrage_text_color", 0);
	}
	
	public void setBarrageTextSpeed(int speed)
	{
		SharedPreferences prefSettings = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefSettings.edit();
		edit.putInt("barrage_text_speed", speed);
		edit.commit();
	}
	
	public void setBarrageTextGravity(int gravity)
	{
		SharedPreferences prefSettings = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefSettings.edit();
		edit.putInt("barrage_text_gravity", gravity);
		edit.commit();
	}
	
	public int getBarrageTextSpeed()
	{
		SharedPreferences prefSettings = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
		return prefSettings.getInt("barrage_text_speed", 1);
	}
	
	public int getBarrageTextGravity()
	{
		SharedPreferences prefSettings = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
		return prefSettings.getInt("barrage_text_gravity", 1);
	}
	
	public void setSgVersionUrl(String url)
	{
		SharedPreferences prefSettings = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefSettings.edit();
		editor.putString("sg_version_url", url);
		editor.commit();
	}
	public String getSgVersionUrl()
	{
		SharedPreferences prefSettings = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
		// Returns "" when no url has been saved.
		return prefSettings.getString("sg_version_url", "");
	}
	
	/**
	 * 保存启动页类型
	 * @param type
	 */
	public void setSplashType(String type)
	{
		SharedPreferences prefSettings = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefSettings.edit();
		editor.putString("splashtype", type);
		editor.commit();
	}
	
	public boolean isEmojiRebuild()
	{
		SharedPreferences prefSettings = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
		// false until setEmojiRebuild stores a value.
		return prefSettings.getBoolean("EMOJI_REBUILD", false);
	}
	public void setEmojiRebuild(boolean needRebuild)
	{
		SharedPreferences prefSettings = KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefSettings.edit();
		editor.putBoolean("EMOJI_REBUILD", needRebuild);
		editor.commit();
	}
	/**
	 * 获取最新更新时间
	 * @param context
	 */
	public long getActionUpdatedTime(Context context)
	{
		// 0 when no update time has been saved.
		return context.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE).getLong("action_updatedtime", 0);
	}
	public void setActionUpdatedTime(Context context,long lu){
		SharedPreferences.Editor edit = context.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE).edit();
		edit.putLong("action_updatedtime", lu);
		edit.commit();
	}

	/*
	 * The names the screens, players and services use for the settings and account values above.
	 */
	/** The source tag of the last video the full-screen player played; saved by save(). */
	public String lastSourceTag = null;
	/** "1" when the new play engine is chosen in the settings, else "0". */
	public String newEngineFlag = "0";
	/** A play url kept for the embedded player to start again; null until one is kept. */
	public String savedUrl = null;
	/** Whether the player shows its hint once a comment is sent. */
	public boolean showHintOnPlay = false;

	private SharedPreferences prefs()
	{
		// Shortcut used by the methods below for the same file that the rest of the class opens
		// inline.
		return KasConfigManager.application.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE);
	}

	public String getUid4PullMsg()
	{
		return uid4PullMsg;
	}

	public int save()
	{
		// Same write, same fixed return value.
		return saveSettings();
	}

	public String getAccountName()
	{
		// These one-line getters forward to the accessors above, so they return the in-memory
		// values, not fresh reads.
		return getUserName();
	}

	public String getAccountNick()
	{
		return getNickName();
	}

	public String getNickname()
	{
		return getNickName();
	}

	/** The name this device shows to the phone it shares with: the user's nickname. */
	public String getDeviceName()
	{
		return getNickName();
	}

	public String getAccountSignature()
	{
		return getSignature();
	}

	public String getAge()
	{
		return age;
	}

	public String getUid()
	{
		return getUserId();
	}

	public String getUserFolder()
	{
		return getAccount();
	}

	public String getStorageRoot()
	{
		return getStoragePath();
	}

	/** The session token of the signed-in user, empty when nobody is signed in. */
	public String getToken()
	{
		// Comes from Config, not from this preferences file.
		return Config.getToken();
	}

	public String getAuthorizationCode()
	{
		return Config.getToken();
	}

	public void setUserId(String id)
	{
		// Passes no editor, so the id is committed immediately.
		setUserId(id, null);
	}

	public void saveUserInfo(String id, SharedPreferences.Editor editor)
	{
		// Sets only the user id, into the caller's editor, which the caller must commit.
		setUserId(id, editor);
	}

	/**
	 * These one-argument setters pass a null editor, so each commits on its own.
	 */
	public void setAge(String strAge)
	{
		setAge(strAge, null);
	}

	public void setGender(String strGender)
	{
		setGender(strGender, null);
	}

	public void setHeadIconUrl(String url)
	{
		setHeadIconUrl(url, null);
	}

	public void setNickName(String strName)
	{
		setNickName(strName, null);
	}

	public void setSignature(String strName)
	{
		setSignature(strName, null);
	}

	public String getFansCount()
	{
		// Kept only in the file; null when no count has been saved.
		return prefs().getString("fans_count", null);
	}

	public void setFansCount(String count)
	{
		prefs().edit().putString("fans_count", count).commit();
	}

	public void setAccountExtra(String extra)
	{
		prefs().edit().putString("account_extra", extra).commit();
	}

	public String getDownloadPath()
	{
		return getDownloadFolder();
	}

	public void setDownloadPath(String folder)
	{
		setDownloadFolder(folder);
	}

	/** Free bytes on the download folder's storage. */
	public long getAvailableSpace()
	{
		// Measures the storage of getDownloadFolder, so it also triggers that method's lazy read.
		return KasUtil.getFreeSpace(getDownloadFolder(), 0);
	}

	/** The touch-seek range in seconds, as the settings keep it. */
	public String getMaxSeekTime()
	{
		// These three getters all return the same "touchseek_max" value.
		return getTouchseekMax();
	}

	public String getMaxDuration()
	{
		return getTouchseekMax();
	}

	public String getSeekStepSetting()
	{
		return getTouchseekMax();
	}

	/**
	 * Aliases for the barrage getters; each rereads the file.
	 */
	public int getBarrageColorIndex()
	{
		return getBarrageTextColor();
	}

	public int getBarrageTextSizeIndex()
	{
		return getBarrageTextSize();
	}

	public int getBarrageSpeedIndex()
	{
		return getBarrageTextSpeed();
	}

	public int getBarrageModeIndex()
	{
		return getBarrageTextGravity();
	}

	/**
	 * Writes only when the value changes, as setShowBarrage does.
	 */
	public void saveBarrageEnabled(boolean enabled)
	{
		setShowBarrage(enabled);
	}

	public void setBarrageEnabled(boolean enabled)
	{
		setShowBarrage(enabled);
	}

	public void saveBrightness(Context context, float brightness)
	{
		setBrightness(context, brightness);
	}

	/** The barrage time offset the player keeps, in milliseconds; 0 until one is saved. */
	public int getPlayOffset()
	{
		// 0 until saveVideoOffset stores a value.
		return prefs().getInt("video_offset", 0);
	}

	public void saveVideoOffset(int offset)
	{
		prefs().edit().putInt("video_offset", offset).commit();
	}

	/** The player's screen mode (its size/ratio choice), kept as the video view state. */
	public int getScreenMode()
	{
		// Screen mode, display ratio and the saved index all share "video_view_state", so
		// saveIndex also changes what getScreenMode and getDisplayRatio return.
		return getVideoViewState();
	}

	public int getDisplayRatio()
	{
		return getVideoViewState();
	}

	public int getSavedIndex()
	{
		return getVideoViewState();
	}

	public void saveIndex(int index)
	{
		setVideoViewState(index);
	}

	public boolean isPushMessage()
	{
		// Same flag as pullMessage, with the same write-only-on-change rule.
		return isPullMessage();
	}

	public void setPushMessage(boolean on)
	{
		setPullMessage(on);
	}

	public void setNewEngine(Context context, String flag)
	{
		// Updates the field and commits "new_engine" through the given context.
		newEngineFlag = flag;
		context.getSharedPreferences("com_jalvebex_videoshow_prefs",Context.MODE_PRIVATE).edit().putString("new_engine", flag).commit();
	}

	public boolean isMyVideoRescanNeeded()
	{
		// Reads the in-memory first-scan flag; setMyVideoRescanNeeded changes only memory.
		return isFirstScan();
	}

	public void setMyVideoRescanNeeded(boolean needed)
	{
		setFirstScan(needed);
	}

	public boolean isCameraRescanNeeded()
	{
		return cameraFirstScan;
	}

	public void setCameraRescanNeeded(boolean needed)
	{
		// Unlike setFirstScan, this writes through at once.
		cameraFirstScan = needed;
		prefs().edit().putBoolean("camera_first_scan", needed).commit();
	}

	/** Whether the app's start-up finished the last time the local videos were shown. */
	public boolean getSavedInitialized()
	{
		// false until setSavedInitialized stores a value.
		return prefs().getBoolean("is_initialized", false);
	}

	public void setSavedInitialized(boolean initialized)
	{
		prefs().edit().putBoolean("is_initialized", initialized).commit();
	}

	/** True once the inbox has all its videos from the server, so it needs no new scan. */
	public boolean hasGetAllVideosFromServer()
	{
		// Inverse of the per-user inbox flag, so it depends on the current userName.
		return !isInboxNeedScan();
	}

	public boolean getBoolean(Context context, String key)
	{
		// The same default applies: a missing key reads as true.
		return getPreferenceBoolean(context, key);
	}

	public void putBoolean(Context context, String key, boolean value)
	{
		setPreferenceBoolean(context, key, value);
	}

	public void setBoolean(Context context, String key, boolean value)
	{
		setPreferenceBoolean(context, key, value);
	}

	public boolean isShowSearchNotify(Context context)
	{
		// true until set false, following getPreferenceBoolean's default.
		return getPreferenceBoolean(context, "show_search_notify");
	}

	public void setShowSearchNotify(Context context, boolean show)
	{
		setPreferenceBoolean(context, "show_search_notify", show);
	}

	/** Whether the send/receive entry shows its "new" icon. */
	public void setShowNewIcon(Context context, boolean show)
	{
		// Stored under "show_new_icon"; setNewFlag writes the same key.
		setPreferenceBoolean(context, "show_new_icon", show);
	}

	public void setNewFlag(Context context, boolean show)
	{
		setShowNewIcon(context, show);
	}

	/** The search history, kept where the search screens of the engine keep it. */
	public ArrayList<String> getSearchKeywords(Context context)
	{
		// Delegates to AndroidUtil, which keeps this list outside this file's keys.
		return AndroidUtil.loadSearchHistory(context);
	}

	public void saveSearchKeywords(Context context, ArrayList<String> keywords)
	{
		// A null list is saved as an empty list.
		AndroidUtil.storeSearchHistory(context, keywords == null ? new ArrayList<String>() : keywords);
	}

	public HashMap<String, String> loadPathCache(Context context)
	{
		// Same map as getScanPaths, including its default folder.
		return getScanPaths(context);
	}

	public void savePathList(ArrayList<String> list)
	{
		setScanPaths(list);
	}

	public String getLiveShowApkUrl()
	{
		// Shares the "sg_version_url" key, so both names read and write one value.
		return getSgVersionUrl();
	}

	public void setLiveShowApkUrl(String url)
	{
		setSgVersionUrl(url);
	}
}
