/*
 * Lists the ad events a view can post; postEvent sends these codes to listeners, and getLabel
 * returns each constant's fixed Chinese description.
 */
package com.norvivia.kx35;

/**
 * 广告事件码，广告装载成功，广告不存在，以及广告的下载等信息
 *
 */
public enum NorviViaEventCode {

	startDownloadAd("广告开始下载"), adViewHasedDestroy("AdView 不存在"), noAd("暂无广告"), downloadError(
			"广告下载失败"), networkError("网络错误"), parseError("广告解析失败"), adTypeError(
			"广告类型错误"), saveAdError("广告>缓存上限"), adDownloadFinish("广告下载完成"), unknown(
			"未知事件"), downloadRes("下载资源"),adWillDisplay("广告将要显示"),
			adPlayError("广告播放失败"),fullscreenAdPlayFinish("全屏广告播放完成"),adWillInteract("广告进入互动")
			,fullscreenAdPlayFail("视频播放失败"),fullscreenAdPlayBeClosed("视频被关闭");

	private NorviViaEventCode(String label) {
		this.label = label;
	}
	private String label;

	public final String getLabel() {
		return label;
	}

}
