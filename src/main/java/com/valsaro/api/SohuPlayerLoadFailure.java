package com.valsaro.api;

/*
 * 加载插件失败原因
 */
public enum SohuPlayerLoadFailure {

    APP_PERMISSION, // 由于权限问题插件APP无法调用
    IP_LIMIT,
    MOBILE_LIMIT, // 当前不是WIFI环境，是否继续播放
    UNREACHED, // 网络未连接
    PREVIOUS_NOT_EXIST, // 不存在前一个视频
    NEXT_NOT_EXIST, // 不存在后一个视频
    INSTALL_FAILED, // 安装失败

    DOWNLOADAPK_BACKGROUND, // 需要在后台下载apk

    /**
     * Catch-all for causes not listed above.
     */
    OTHER;
}
