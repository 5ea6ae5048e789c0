/*
 * Holds the client-side context, identifiers and app details as public mutable fields, with no
 * logic of its own.
 */
package com.letv.adlib.model.video;

import android.content.Context;

import com.letv.adlib.apps.types.LetvAppsType;
import com.letv.adlib.devices.types.DeviceType;
import com.letv.adlib.managers.status.ad.IPlayerStatusDelegate;

public class BaseClientInfo {
	/**客户端上下文**/
	public Context context = null;
	
	/**播放器状态回调类**/
	public IPlayerStatusDelegate playerStatusDelegate = null;
	
	/**设备ID**/
	public String deviceId;
	
	/**用户ID**/
	public String userId;
	
	/**
	 * The boxed flags start as Boolean.FALSE rather than null, so unboxing them before they are
	 * set does not fail.
	 */
	public Boolean flagH = false;
	
	/**udid版本**/
	public String udidv;
	
	public String appKey;
	
	public LetvAppsType appsType;
	
	public Boolean flagI = false;
	
	public Boolean flagJ = false;
	
	public Boolean flagK = false;
	
	public Boolean flagL = false;
	
	public Boolean flagM = false;
	
	/**
	 * Starts as an empty string, not null, unlike the other String fields here.
	 */
	public String extraInfo = "";
	
	/** 渠道 */
	public String channel;
	
	public String appId;

	/**app的版本号**/
	public String appVersion;
	
	/** 设备类型 */
	public String deviceType = DeviceType.MOBILE.getValue();
}
