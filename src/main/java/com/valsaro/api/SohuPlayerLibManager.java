/*
 * Static front over the PlayerLibManager singleton for the decoder library: support and readiness
 * queries, path setup, and a download flow. initSohuPlayer stores the singleton and wires it to a
 * LibLoadHandler around the caller's listener. onDownloadLibComfirm and cancelDownloadLib act only
 * through that stored reference and clear it on refusal or cancel, so initSohuPlayer must run
 * again before they take effect. The query and path methods call the singleton directly and need
 * no init.
 */
package com.valsaro.api;

import com.valsaro.player.solib.LibLoadCallback;
import com.valsaro.player.solib.PlayerLibManager;
import com.valsaro.player.util.LogUtil;

/**
 * 搜狐视频高清解码器管理接口
 */
public class SohuPlayerLibManager {

    public final static String TAG = "SohuPlayerLibManager";

    /**
     * Null means confirm and cancel calls do nothing.
     */
    private static PlayerLibManager mSohuPlayerlibManager;

    /**
     * 停止下载解码器
     */
    public static void cancelDownloadLib() {
        LogUtil.info(TAG, "cancelDownloadLib");

        if (mSohuPlayerlibManager != null) {
            mSohuPlayerlibManager.cancelDownload();
            mSohuPlayerlibManager = null;
        }
    }

    /**
     * 初始化解码器对象
     * 
     * @param listener
     */
    public static void initSohuPlayer(SohuPlayerLibLoadListener listener) {
        LogUtil.info(TAG, "initSohuPlayer");

        // The handler is created on the calling thread, so listener callbacks run there; call this
        // from a thread with a Looper, such as the main thread.
        LibLoadHandler handler = new LibLoadHandler(listener);
        mSohuPlayerlibManager = PlayerLibManager.getInstance();
        mSohuPlayerlibManager.setCallback(new LibLoadCallback(handler));
    }

    /**
     * 查询是否需要下载解码so库
     * 
     * @return true-需要下载，false-不需要下载
     */
    public static boolean isNeedDownLoadSo() {
        LogUtil.info(TAG, "isNeedDownLoadSo");

        return !PlayerLibManager.getInstance().isLibReady();
    }

    /**
     * 查询当前设备是否支持高清解码
     * 
     * @return true-支持，false-不支持
     */
    public static boolean isSupportSohuPlayer() {
        LogUtil.info(TAG, "isSupportSohuPlayer");

        return PlayerLibManager.getInstance().isSupported();
    }

    /**
     * 用户对是否下载解码下载确认
     * 
     * @param confirm
     */
    public static void onDownloadLibComfirm(boolean confirm) {
        LogUtil.info(TAG, "onDownloadLibComfirm");

        if (mSohuPlayerlibManager != null) {
            mSohuPlayerlibManager.confirmDownload(confirm);
        }

        // Cleared on refusal even if nothing was stored.
        if (!confirm) {
            mSohuPlayerlibManager = null;
        }
    }

    /**
     * 设置外部SD的解码下载路径
     * 
     * @param decdir
     */
    public static void setMyDecdir(String decdir) {
        LogUtil.info(TAG, "setMyDecdir, path=" + decdir);

        PlayerLibManager.getInstance().setDecDir(decdir);
    }

    /**
     * 设置外部SD的解码包路径
     * 
     * @param libPath
     */
    public static void setMylibPath(String libPath, String libName) {
        LogUtil.info(TAG, "setMylibPath, path = " + libPath + "; fileName=" + libName);
        
        PlayerLibManager.getInstance().setLibPath(libPath, libName);
    }

}
