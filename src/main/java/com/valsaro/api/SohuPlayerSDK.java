/*
 * Global SDK switches: init stores the application context that other calls read through
 * AppContext, changeDebugLog turns on debug logging, and close stops the statistics LogService and
 * marks the SDK state closed. init should run before calls needing the context.
 */
package com.valsaro.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valsaro.player.config.SdkConfig;
import com.valsaro.player.core.AppContext;
import com.valsaro.player.net.request.RequestConfig;
import com.valsaro.player.statistic.LogService;
import com.valsaro.player.util.LogUtil;
import com.valsaro.player.util.SdkStateManager;

/**
 * SohuPlayer系统级设置
 */
public class SohuPlayerSDK {

    private static final String TAG = "SohuPlayerSDK";

    /**
     * 切换日志级别为调试
     */
    public static void changeDebugLog() {
        // Sets both the request-layer flag and SdkConfig; nothing here turns them back off.
        RequestConfig.setDebugLog(true);
        SdkConfig.debugLog = true;
    }

    /**
     * SDK初始化
     * 
     * @param context
     */
    public static final void init(Context context) {
        LogUtil.info(TAG, "init");

        if (null == context) {
            Log.e(TAG, "U cannot give us a null context for initSDK, are u kidding me ?");
            // A null context ends the whole process instead of continuing without one.
            System.exit(0);
        }
        // The application context is kept, not the one given, so a passed Activity is not held.
        AppContext.setContext(context.getApplicationContext());
    }

    /**
     * SDK关闭，释放资源，目前关闭统计功能
     */
    public static final void close() {
        LogUtil.info(TAG, "close");

        // Skips stopping the service when init never ran.
        if (null != AppContext.getContext()) {
            Intent logI = new Intent(AppContext.getContext(), LogService.class);
            AppContext.getContext().stopService(logI);
        }
        
        SdkStateManager.getInstance().setClosed(true);
    }

}
