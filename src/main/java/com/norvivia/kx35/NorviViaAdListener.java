package com.norvivia.kx35;

/**
 * 广告事件接口
 */
public abstract interface NorviViaAdListener {
	/**
	 * 广告事件
	 * 
	 * @param adView
	 *            产生事件的广告管理器
	 * @param eventCode
	 *            事件代码
	 */
	public abstract void onAdEvent(AdView adView, NorviViaEventCode eventCode);
}
