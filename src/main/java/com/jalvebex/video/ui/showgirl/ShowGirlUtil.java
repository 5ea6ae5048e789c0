/*
 * Opens a live-show room in a separate companion app, installing or upgrading that app first when
 * needed. openShowGirl compares the installed version (-1 when absent) with a cached installer
 * whose download URL is kept in SharedPreference_Manager, then shows an upgrade dialog, launches
 * the room, or runs UpdateTask to ask UpdateManager for a newer URL. UpdateTask runs the version
 * query off the main thread and, in onPostExecute, replaces the stored URL and cached files, then
 * prompts, downloads on Wi-Fi, installs the cached file, or launches. launchRoom requires network
 * and login and picks one of three explicit activities by room type.
 */
package com.jalvebex.video.ui.showgirl;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.jalvebex.usermanager.UserManager;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.R;
import com.jalvebex.video.autoupgrade.UpdateManager;
import com.jalvebex.video.datastruct.RoomInfo;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.uimanager.ShowGirlManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.webdownload.MarketDownloadMgr;
import com.jalvebex.video.webdownload.WebDownloadUtil;
import com.jalvebex.video.widget.KasEditorDialog;

import java.io.File;

/**
 * 
 * 类名称: ShowGirlUtil <br/>
 * 功能描述:秀场工具类 <br/>
 * 修改备注： <br/>
 */
public class ShowGirlUtil
{
    /**
     * 
     * 方法名称: openShowGirl <br/>
     * 功能描述: 打开房间<br/>
     * 修改备注： <br/>
     * @param context
     * @param room
     */
    public static void openShowGirl(Context context, RoomInfo room)
    {
        if(context != null && room != null)
        {
            // API level 9 or higher is required to open a room; lower levels only get a version
            // error toast.
            if(Build.VERSION.SDK_INT < 9)
            {
                //sdk<2.3时显示版本错误
                Toast.makeText(context, context.getResources().getString(R.string.show_girl_version_error), Toast.LENGTH_SHORT).show();
            }
            else
            {
                //sdk>=2.3
                //拿到已安装应用版本
                int installed_version_code = getInstalledVersionCode(context);
                SharedPreference_Manager preference = SharedPreference_Manager.getInstance();
                //获取最新版本
                String lastUrl = preference.getLiveShowApkUrl();
                // A stored URL means an installer was offered before; its cached file, if present,
                // decides whether the installed app is outdated.
                if(lastUrl != null && !lastUrl.trim().equals(""))
                {
                    //本地存有最新版本
                    int last_apk_version = getApkVersion(lastUrl, context);
                    //检查版本
                    if(last_apk_version > installed_version_code)
                    {
                        //本地有新版本
                        //提示自动升级
                        showUpdateDialog(context, lastUrl, context.getString(R.string.show_girl_version_update));

                    }
                    else
                    {
                        //已经安装了新版本
                        launchRoom(context, room);
                    }
                }
                else
                {
                    //本地没有最新版本
                    if(installed_version_code >= 0)
                    {
                        //本地已安装
                        launchRoom(context, room);
                    }
                    else
                    {
                        //本地未安装
                        if(KasUtil.isNetworkAvailable())
                        {
                            // Nothing installed and no stored URL: the task queries the server
                            // and, with the prompt flag and the room set, ends in an install
                            // dialog, an install of a cached file, or a launch.
                            UpdateTask task = new UpdateTask(context);
                            task.setRoom(room);
                            task.setShowInstallPrompt(true);
                            task.execute();
                        }
                        else
                        {
                            Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * 
     * 方法名称: checkUpdate <br/>
     * 功能描述: 升级秀场<br/>
     * 修改备注： <br/>
     * @param context
     */
    public static void checkUpdate(Context context)
    {
        // Background check with no room and no prompt: a new URL is stored and, on Wi-Fi only,
        // downloaded without asking; this path does not launch a room or show a dialog.
        if(Build.VERSION.SDK_INT >= 9)
        {
            UpdateTask task = new UpdateTask(context);
            task.setShowInstallPrompt(false);
            task.execute();
        }
    }
    
    
    private static int getApkVersion(final String url, Context context)
    {
        // The cached installer is named by the URL's hashCode, so the same URL maps to the same
        // file; a negative hash just puts a minus sign in the name.
        File file = new File(KasGlobalDef.thumbCacheDir + url.hashCode() + ".apk");
        // 0 means no cached file; it is below any installed version code but above the -1 used for
        // not installed.
        int last_apk_version = 0;
        if(file != null && file.exists())
        {
            String filename = KasGlobalDef.thumbCacheDir + url.hashCode() + ".apk";
            //检查本地包版本号
            last_apk_version = KasUtil.getApkVersionCode(context, filename);
        }
        return last_apk_version;
    }
    
    /**
     * 
     * 方法名称: deleteLocalApk <br/>
     * 功能描述: 删除秀场安装包<br/>
     * 修改备注： <br/>
     * @param url
     */
    private static void deleteLocalApk(final String url)
    {
        // Null or blank URLs are ignored, since no file name is derived for them.
        if(url == null || url.trim().equals(""))
        {
            return;
        }
        File file = new File(KasGlobalDef.thumbCacheDir + url.hashCode() + ".apk");
        if(file != null && file.exists())
        {
            file.delete();
        }
    }
    
    /**
     * 
     * 异步类名称: UpdateTask <br/>
     * 功能描述:获取新版本异步task <br/>
     * 修改备注： <br/>
     */
    private static final class UpdateTask extends AsyncTask<String, Integer, String>
    {
    	private Context mContext = null;
    	private RoomInfo curRoom = null;
        private boolean showInstallPrompt = false; //是否根据结果提示安装
    	/**
    	 * Set in doInBackground and read in onPostExecute, which AsyncTask runs after the
    	 * background step has finished.
    	 */
    	private boolean hasLocalUpdate = false;
    	
	    public UpdateTask(Context context)
	    {
	        super();
	        mContext = context;
	    }
	    
        public void setShowInstallPrompt(boolean show)
        {
            showInstallPrompt = show;
        }
        
	    public void setRoom(RoomInfo room)
	    {
	        curRoom = room;
	    }
	    
	    @Override
	    protected String doInBackground(String... args)
	    {
	        // The version sent to the server is the newer of the installed version and the cached
	        // installer's; for example, installed 5 with a cached 7 sends 7 and sets
	        // hasLocalUpdate.
	        int installed_version_code = getInstalledVersionCode(mContext);
	        int current_version_code = installed_version_code;
	        SharedPreference_Manager preference = SharedPreference_Manager.getInstance();
	        String lastUrl = preference.getLiveShowApkUrl();
	        if(lastUrl != null && !lastUrl.trim().equals(""))
	        {
	            int last_apk_version_code = getApkVersion(lastUrl,mContext);
	            if(last_apk_version_code > installed_version_code)
	            {
	                current_version_code = last_apk_version_code;
	                hasLocalUpdate = true;
	            }
	        }
	        
	        // The result is read as a download URL; a null or blank result is treated as no update
	        // in handleUpdateResult.
	        return UpdateManager.queryNetVersion("com.jalvebex.liveshow", String.valueOf(current_version_code));
	    }

	    @Override
	    protected void onPreExecute()
	    {
	        super.onPreExecute();
	        KasLog.debug("ShowGirlUtil", "current sdk >= 2.3 check showGirl to update");
	    }

	    @Override
	    protected void onPostExecute(String result)
	    {
	        super.onPostExecute(result);	        
	        // Runs on the main thread, which the dialog, toast and activity starts reached from
	        // handleUpdateResult need.
	        handleUpdateResult(result);	        
	    }	    
	    
	    protected void handleUpdateResult(String result)
	    {
	         if(mContext != null)
	         {
	             SharedPreference_Manager preference = SharedPreference_Manager.getInstance();
	             String lastUrl = preference.getLiveShowApkUrl();
	             // A non-blank result is a new download URL: the old cached installer and any file
	             // already named for the new URL are removed and the new URL is stored, so a file
	             // left from an earlier download is not taken as the new version.
	             if(result != null && !result.trim().equals(""))
	             {
	                 //有新版本
	                 KasLog.debug("ShowGirlUtil", "version for updates");
	                 //删除本地存在的旧版本
	                 deleteLocalApk(lastUrl);
	                 //清除已下载的新版本
	                 deleteLocalApk(result);
	                 //保存新下载地址
	                 preference.setLiveShowApkUrl(result);
	                 
	                 // With the prompt the user decides through the dialog; without it the
	                 // download starts only on Wi-Fi and is otherwise left to a later check.
	                 if(showInstallPrompt) //需要显示对话框提示安装
	                 {
	                     //提示比较新的版本
	                     showUpdateDialog(mContext, result, mContext.getString(R.string.STR_KKTV_NOTINSTALLED));
	                 }
	                 else if(KasConfigManager.getInstance().wifiConnected)
	                 {
	                     //后台下载新版本
	                     MarketDownloadMgr.getInstance(KasConfigManager.appContext.getApplicationContext()).downloadApk(result, true);
	                 }
	             }
	             else
	             {
	                 //没新版本了
	                 KasLog.debug("ShowGirlUtil", "server has no update");
	                 
	                 // With no server update and with the prompt, a newer cached installer is
	                 // installed directly, otherwise the room opens; without the prompt nothing
	                 // more happens.
	                 if(showInstallPrompt)
	                 {
	                     if(hasLocalUpdate)
	                     {
	                         //本地存在新版本，直接安装
	                         KasLog.debug("ShowGirlUtil","the local apk is the lastest,start installing");
	                         // Same hashCode-based name that getApkVersion used when reading the
	                         // cached version.
	                         String filename = KasGlobalDef.thumbCacheDir + lastUrl.hashCode() + ".apk";
	                         WebDownloadUtil.installApk(new File(filename), mContext);                        
	                     }
	                     else
	                     {
	                         //没新请求直接进入房间
	                         KasLog.debug("ShowGirlUtil", "current version is the latest,start app");
	                         // curRoom stays null for checkUpdate tasks, but those have
	                         // showInstallPrompt false and do not reach this branch; launchRoom
	                         // also ignores a null room.
	                         launchRoom(mContext, curRoom);
	                     }
	                 }
	             }
	         }
	    }
	}
    
    /**
     * 
     * 方法名称:launchRoom <br/>
     * 功能描述:跳转房间 <br/>
     * 修改备注： <br/>
     * @param context
     * @param room
     */
    private static void launchRoom(Context context, RoomInfo room)
    {
        // Does nothing when the context or room is null or the network is down.
        if(context != null && room != null)
        {
            if(KasUtil.isNetworkAvailable())
            {    
                LoginManager loginManager = LoginManager.getInstance();
                if(loginManager != null)
                {
                    // When not logged in, only the login flow starts; the room is not opened in
                    // this call.
                    if(!loginManager.isLoggedIn())
                    {
                        //未登录
                        loginManager.login(false, 0, context);
                    }
                    else
                    {
                        // Room type selects the target: "1", "2" and "3" each start a different
                        // activity in the companion package, and any other value shows the
                        // str_toast_getnewversion toast. The forward request below is sent for
                        // every logged-in attempt, unknown types included.
                        if(room.type.equals("1"))
                        {
                            launchRoomLauncher(context, room);
                        }
                        else if(room.type.equals("2"))
                        {
                            launchRoomActivity(context, room);
                        }
                        else if(room.type.equals("3"))
                        {
                            launchLiveActivity(context, room);
                        }
                        else
                        {
                            Toast.makeText(context, R.string.str_toast_getnewversion, Toast.LENGTH_SHORT).show();
                        }
                        
                        //记录跳转
                        ShowGirlManager.getInstance().forwardRequest(SharedPreference_Manager.getInstance().getUid(), room.type, room.roomId);
                        
                    }
                }
            }
        }
    }
    
    /**
     * 
     * 方法名称: getInstalledVersionCode <br/>
     * 功能描述: 获取本地安装版本号<br/>
     * 修改备注： <br/>
     * @param context
     * @return
     */
    private static int getInstalledVersionCode(Context context)
    {
        PackageManager pm = context.getPackageManager();
        // -1 marks not installed; callers test >= 0 for installed and compare against cached
        // installer versions, which are at least 0.
        int local_version_code = -1;
        try
        {
            PackageInfo packageInfo = pm.getPackageInfo("com.jalvebex.liveshow", 0);
            local_version_code = packageInfo.versionCode;
        }
        catch(PackageManager.NameNotFoundException e)
        {
        }
        
        return local_version_code;
    }
    
    /**
     * 
     * 方法名称: launchRoomActivity <br/>
     * 功能描述:6 rooms <br/>
     * 修改备注： <br/>
     * @param room
     */
    private static void launchRoomActivity(Context context, RoomInfo room)
    {
        UserManager userManager = LoginManager.getInstance().getUserManager();
        //6Rooms————com.jalvebex.liveshow，cn.v6.sdk.sixrooms.ui.phone.RoomActivity
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Each launcher builds an explicit ACTION_MAIN intent for a named activity in the
        // companion package; the extras differ per target, and an ActivityNotFoundException, for
        // example when that activity is absent, becomes a toast.
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName cn = new ComponentName("com.jalvebex.liveshow", "cn.v6.sdk.sixrooms.ui.phone.RoomActivity");
        intent.setComponent(cn);
        Bundle mBundle = new Bundle();
        mBundle.putString("rid", room.roomId);// 房间号
        mBundle.putString("uid", String.valueOf(userManager.getUserId()));// 用户id
        mBundle.putString("nickname", userManager.getNickname());// 昵称
        mBundle.putString("token", userManager.getToken());// token
        
        intent.putExtras(mBundle);
        try
        {
            context.startActivity(intent);
        }
        catch(ActivityNotFoundException e)
        {
            e.printStackTrace();
            Toast.makeText(context, R.string.show_girl_start_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 
     * 方法名称: launchLiveActivity <br/>
     * 功能描述:start LiveActivity with token & room id <br/>
     * 修改备注： <br/>
     * @param context
     * @param room
     */
    private static void launchLiveActivity(Context context, RoomInfo room)
    {
        UserManager userManager = LoginManager.getInstance().getUserManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName cn = new ComponentName("com.jalvebex.liveshow", "com.memezhibo.android.activity.LiveActivity");
        intent.setComponent(cn);
        // This target takes the room id as a number parsed by KasUtil, while the other two targets
        // take it as a string.
        intent.putExtra("room_id", KasUtil.parseNumber(room.roomId));
        intent.putExtra("kas_user_id", String.valueOf(userManager.getUserId()));
        intent.putExtra("kas_token", userManager.getToken());
        intent.putExtra("room_cover", room.coverUrl);
        try
        {
            context.startActivity(intent);
        }
        catch(ActivityNotFoundException e)
        {
            e.printStackTrace();
            Toast.makeText(context, R.string.show_girl_start_error, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 
     * 方法名称: launchRoomLauncher <br/>
     * 功能描述:start RoomLauncher with token & room id <br/>
     * 修改备注： <br/>
     */
    private static void launchRoomLauncher(Context context, RoomInfo room)
    {
        UserManager userManager = LoginManager.getInstance().getUserManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName componentName = new ComponentName("com.jalvebex.liveshow", "com.melot.meshow.room.RoomLauncher");
        intent.setComponent(componentName);
        Bundle bundle = new Bundle();
        bundle.putString("appid", "YOUR_APP_ID");
        bundle.putString("appsecret", "YOUR_APP_SECRET");
        bundle.putString("userid", String.valueOf(userManager.getUserId()));
        bundle.putString("usernickname", userManager.getNickname());
        bundle.putString("usersessionid", userManager.getToken());
        bundle.putString("roomid", room.roomId);
        bundle.putString("anchorid", "");
        bundle.putString("entertime", "");
        bundle.putString("clientip", "");
        bundle.putString("imei", "");
        intent.putExtras(bundle);
        try
        {
            context.startActivity(intent);
        }
        catch(ActivityNotFoundException e)
        {
            e.printStackTrace();
            Toast.makeText(context, R.string.show_girl_start_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 
     * 方法名称:showUpdateDialog <br/>
     * 功能描述:显示更新dialog <br/>
     * 修改备注： <br/>
     * @param context
     * @param update_url
     * @param msg
     */
    private static void showUpdateDialog(Context context, final String update_url, String msg)
    {
        // A null context or URL shows nothing.
        if(context == null || update_url == null)
        {
            return;
        }
        // OK dismisses the dialog and downloads the URL through MarketDownloadMgr, obtained with
        // the application context rather than the dialog's context.
        final KasEditorDialog dialog = new KasEditorDialog(context);
        dialog.setOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
                MarketDownloadMgr.getInstance(KasConfigManager.appContext.getApplicationContext()).downloadApk(update_url);
            }
        });
        dialog.setCancelClickListener(new KasEditorDialog.OnKasEditorCancelClickListener()
        {
            @Override
            public void onClick(View view)
            {
                return;
            }
        });
        dialog.setTitle(context.getResources().getString(R.string.str_dialog_tip_title));
        dialog.showMessage(msg);
        dialog.show2();
    }
    
    
    
}
