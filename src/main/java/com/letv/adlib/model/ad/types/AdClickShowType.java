package com.letv.adlib.model.ad.types;

/**
 * 
 * 当用户点击了广告之后，广告对应的显示类型
 *
 */
public enum AdClickShowType {
	/** 无动作 */
	NoAction,
	/** 跳转到外部浏览器 */
	ExternalWebBrowser,
	/** 跳转到内部浏览器 */
	InternalWebView,
	/** 进入内部播放器 */
	EnterVideoPlayer,
	/** 进入直播 */
	EnterLivePlayer,
	/** 下载APK并安装*/
	InstallAPK
}
