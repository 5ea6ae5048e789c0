package com.letv.ads;

import android.content.Context;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.model.ad.LocalConfig;
import com.letv.adlib.model.ad.common.CommonAdItem;
import com.letv.adlib.model.ad.types.CuePointType;
import com.letv.adlib.model.exceptions.ExceptionHandler;
import com.letv.adlib.model.request.AdReqParam;
import com.letv.adlib.model.request.SimpleAdReqParams;
import com.letv.adlib.model.services.AdDataXmlService;
import com.letv.adlib.model.services.AdMasterService;
import com.letv.adlib.model.video.MobileAppClientInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The play SDK's ads: who the client is, whether ads show (the server's switch and the viewer's VIP
 * state), and the ad requests of a video's cue points.
 */
public class AdsManager {

	/** Tells whether the viewer is a VIP, who sees no ads. */
	public interface VipCallBack {
		boolean isVip();
	}

	private static final AdsManager instance = new AdsManager();

	private MobileAppClientInfo clientInfo;
	private VipCallBack vipCallBack;
	private boolean adsEnabled = true;

	public static AdsManager getInstance() {
		return instance;
	}

	/**
	 * deviceParam and versionParam are "name=value&..." lists of the device's and the SDK's values,
	 * sent with each ad request.
	 */
	public void init(Context context, String deviceType, String os, String deviceParam, String versionParam, String pcode) {
		MobileAppClientInfo info = new MobileAppClientInfo();
		info.context = context.getApplicationContext();
		info.deviceType = deviceType;
		info.appId = pcode;
		info.extraParams = new HashMap<String, String>();
		info.extraParams.put("os", os);
		putAll(info.extraParams, deviceParam);
		putAll(info.extraParams, versionParam);
		info.extraInfo = deviceParam + (versionParam == null || versionParam.length() == 0 ? "" : "&" + versionParam);
		info.appVersion = info.extraParams.get("version");
		info.deviceId = info.extraParams.get("devid");
		clientInfo = info;
	}

	private static void putAll(Map<String, String> map, String params) {
		if (params == null) {
			return;
		}
		for (String pair : params.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
	}

	/** The partner's code for the ad server, and the key of its tracking. */
	public void initConfig(Context context, String pcode, String trackingKey) {
		LocalConfig.pCode = pcode;
		AdMasterService.getInstance().init(context, trackingKey);
	}

	public void setVipCallBack(VipCallBack vipCallBack) {
		this.vipCallBack = vipCallBack;
	}

	public void setAdsEnabled(boolean adsEnabled) {
		this.adsEnabled = adsEnabled;
	}

	/** Whether ads show now: the server's switch is on and the viewer is no VIP. */
	public boolean isAdsEnabled() {
		return adsEnabled && clientInfo != null && (vipCallBack == null || !vipCallBack.isVip());
	}

	/**
	 * The ads of a cue point of a video (blocking; call it off the main thread), null when ads are
	 * off or the request failed (the failure is reported).
	 */
	public ArrayList<CommonAdItem> fetchAds(CuePointType cuePoint, long aid, long vid, String mid) {
		if (!isAdsEnabled()) {
			return null;
		}
		AdReqParam param = new AdReqParam();
		param.cuePointType = cuePoint;
		param.platformId = LocalConfig.pCode;
		param.appId = clientInfo.appId;
		param.lc = clientInfo.getLc();
		param.extraInfo = "aid=" + aid + "&vid=" + vid + "&mid=" + (mid == null ? "" : mid);
		SimpleAdReqParams simple = new SimpleAdReqParams();
		simple.clientInfo = clientInfo;
		param.simpleParams = simple;
		try {
			return new AdDataXmlService().fetchAds(param);
		} catch (Exception e) {
			ARKDebugManager.logError("ad request failed", e);
			ExceptionHandler.reportException(e, clientInfo);
			return null;
		}
	}
}
