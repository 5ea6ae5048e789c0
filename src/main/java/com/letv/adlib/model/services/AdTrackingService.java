/*
 * Builds click and tracking reports for one ad shown to one client. The constructor stores the ad
 * data and client info and records whether the first creative is linear. Later methods read the
 * pid and click-through from either the linear part or the first non-linear ad, based on that
 * record. buildArkModel collects ad, client and timing values into a keyed parameter map, which
 * AdMasterService uses to send an event or to rewrite a click URL. The static buildTrackingUrl
 * reads those same keys back out to build a verified tracking URL.
 */
package com.letv.adlib.model.services;

import android.text.TextUtils;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.model.ad.types.TrackingType;
import com.letv.adlib.model.ad.vast.AdData;
import com.letv.adlib.model.ad.vast.ClickThrough;
import com.letv.adlib.model.request.TrackingReqArkInfo;
import com.letv.adlib.model.request.TrackingReqParam;
import com.letv.adlib.model.utils.AdReqUrlUtil;
import com.letv.adlib.model.utils.TrackingVerifyUtil;
import com.letv.adlib.model.video.BaseClientInfo;
import com.letv.adlib.model.video.CommonClientInfo;
import com.letv.adlib.model.video.MobileAppClientInfo;
import com.letv.adlib.tasks.SendHttpRequest;
import com.letv.mma.mobile.tracking.bean.ArkModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AdTrackingService {
	private AdData adData;
	private BaseClientInfo clientInfo;
    private boolean hasCreativeLink;
    public AdTrackingService(){}
    
    public AdTrackingService(AdData adData, BaseClientInfo clientInfo){
        super();
        this.adData = adData;
        this.clientInfo = clientInfo;
        if(clientInfo != null && adData != null){
        	// Reads the first creative, so a non-null adData must hold at least one creative.
        	hasCreativeLink = adData.inline.creatives.get(0).linear != null;
        }else{
        	hasCreativeLink = false;
        }
    }
    
    /**
     * 发送TRACKING事件
     * @param urlWithMacros
     */
    public void reportTracking(String urlWithMacros, String eventTag){
        // Null or empty URLs are dropped without sending anything.
        if(TextUtils.isEmpty(urlWithMacros)){
            return ;
        }
        SendHttpRequest httpTask = new SendHttpRequest(adData, clientInfo);
        httpTask.send(urlWithMacros, eventTag);
    }
    /**
     * 埋点RUL
     * ClickEvent需要调用此方法,此方法完成替换获取ai后链接
     * ai链接，此链接是返回链接
     * 第三方url
     */
    public String getClickThroughUrl(String thirdUrl){
    	try{
	    	String ai = "";
	    	// With no third-party URL given, the ad's own click-through is used: the linear video
	    	// click for a linear creative, or the first non-linear ad's click.
	    	if(thirdUrl == null || TextUtils.isEmpty(thirdUrl)){
	    		
	    		ClickThrough clickThrough;
	    		if(hasCreativeLink){
	    			clickThrough = adData.inline.creatives.get(0).linear.videoClicks.clickThrough;
	    		}else{
	    			clickThrough = adData.inline.creatives.get(0).nonLinearAds.nonLinears.get(0).clickThrough;
	    		}
	    		if(clickThrough == null){
	    			return null;
	    		}
	    		ai = clickThrough.url;
	    	}else{
	    		ai = thirdUrl;
	    	}
	    	// thirdUrl is replaced only when this query returns, so after an exception the caller
	    	// gets back the URL it passed in.
	    	thirdUrl = AdMasterService.getInstance().queryEvent(ai, buildArkModel(TrackingType.ClickThrough.getValue()));
    	}catch(Exception e){
    		ARKDebugManager.logError("获取点击地址出错", e);
    	}
        return thirdUrl;
    }
    
    /**
     * The URL is returned unchanged, and the event is only reported.
     */
    public String sendClickEvent(String thirdUrl,String eventTag){
    	AdMasterService.getInstance().sendEvent(thirdUrl, buildArkModel(eventTag));
    	return thirdUrl;
    }
    /**
     * 构建上报用的ArkModel
     */
    private ArkModel buildArkModel(String eventTag){
    	ArkModel arkModel = new ArkModel();
    	arkModel.eventType = eventTag;
    	arkModel.params.put("LE_RT", eventTag);
    	arkModel.params.put("ADID", adData.adId);
    	if(hasCreativeLink){
    		// Linear ads report their 1-based position, so index 0 gives "1". Non-linear ads
    		// always report "0".
    		arkModel.params.put("LE_ORD", String.valueOf(adData.index+1));
    	}else{
    		arkModel.params.put("LE_ORD", "0");
    	}
    	arkModel.params.put("LE_IM", "1");
    	String muc = "";
    	// clientInfo must be a MobileAppClientInfo or a CommonClientInfo, because any other type
    	// fails the cast.
    	if(clientInfo instanceof MobileAppClientInfo){
    		muc = ((MobileAppClientInfo)clientInfo).getLc();
    		arkModel.params.put("MUID", muc);
    		arkModel.params.put("LE_UID",muc);
    	}else{
    		muc = ((CommonClientInfo)clientInfo).getLc();
    		arkModel.params.put("MUID", muc);
    		arkModel.params.put("LE_UID", muc);
    	}
    	// Passing 0 makes the timestamp start from the server time the ad was served with.
    	arkModel.params.put("LE_TS",getTimestamp(0));
    	arkModel.params.put("LE_AREA",adData.arkInfo.area);
    	String pid = "";
    	if(hasCreativeLink){
    		pid = adData.inline.creatives.get(0).linear.pid;
    	}else{
    		pid = adData.inline.creatives.get(0).nonLinearAds.nonLinears.get(0).pid;
    	}
    	arkModel.params.put("LE_PID",pid);
    	String uci = "";
    	String pcode = "";
    	if(clientInfo instanceof  CommonClientInfo){
    		uci = ((CommonClientInfo)clientInfo).uuid;
    	}
    	else{
    		uci = ((MobileAppClientInfo)clientInfo).getUuid();
    		// pcode exists only for mobile app clients; for CommonClientInfo, CID stays the empty
    		// string.
    		pcode = ((MobileAppClientInfo)clientInfo).params.get("pcode");
    	}
    	
    	arkModel.params.put("LE_UUID", uci);
    	arkModel.params.put("MUDS", adData.muds);
    	arkModel.params.put("LE_ARK",adData.arkInfo.ark);
    	arkModel.params.put("LE_VID", clientInfo.appId);
    	arkModel.params.put("LE_AID", clientInfo.channel);
    	arkModel.params.put("LE_CID", clientInfo.appVersion);
    	arkModel.params.put("CID", pcode);
    	arkModel.params.put("LE_RT",eventTag);
    	arkModel.params.put("LE_LC", adData.lc);
    	arkModel.params.put("LE_CT", adData.ct);
    	arkModel.params.put("LE_SID", AdReqUrlUtil.getSid(clientInfo));
    	arkModel.params.put("IP", adData.arkInfo.ip);
    	// If the first creative's id can't be read, CRID is left out and the model is still
    	// returned.
    	try{
    	arkModel.params.put("CRID", adData.inline.creatives.get(0).id);
    	}catch(Exception e){}
    	arkModel.adData = adData;
    	arkModel.clientInfo = clientInfo;
    	return arkModel;
    }
	/**
	 * 返回距showTime（为0时距请求时间）经过的毫秒数
	 */
	public String getElapsedTime(long showTime){
		
		long endTime = System.currentTimeMillis();
		String elapsedTime = "";

		// Without ad data, the elapsed time is "0".
		if(adData == null){
			elapsedTime = "0";
		} else {
			long cTimeStap = adData.arkInfo.requestTime;
			// For example, at now 10500 with requestTime 10000 and showTime 0, the result is
			// "500".
			elapsedTime = showTime == 0 ? String.valueOf(endTime - cTimeStap) : String.valueOf(endTime - showTime);
		}

		return elapsedTime;
	}

	/**
	 * 事件时间（为0时取服务器时间）加上请求后经过的时间，最多取前10位
	 */
	public String getTimestamp(long eventTime){
		long endTime = System.currentTimeMillis();
		long cTimeStap = adData.arkInfo.requestTime;
		if(eventTime == 0){
			// serverTime is in seconds, so it is scaled to milliseconds to match the elapsed-time
			// term.
			eventTime = Long.parseLong(adData.arkInfo.serverTime)*1000L;
		}
		String timestamp = String.valueOf(Math.abs((endTime - cTimeStap)) + eventTime);
		// Keeping the first 10 digits turns a 13-digit millisecond sum into seconds. With
		// serverTime "1000000000" and 2500 ms elapsed, 1000000002500 becomes "1000000002".
		return !TextUtils.isEmpty(timestamp) && timestamp.length() > 10 ? timestamp.substring(0, 10) : timestamp;
	}
	
	// 数据店回传
	public static String buildTrackingUrl(String bastUrl, ArkModel am){
		// A null model leaves the base URL as it is.
		if(am == null){
			return bastUrl;
		}
		TrackingReqParam trp = new TrackingReqParam();
		trp.baseUrl = bastUrl;
		TrackingReqArkInfo ta = new TrackingReqArkInfo();
		ta.rt = am.getParam("LE_RT");
		ta.adId = am.getParam("ADID");
		ta.im = am.getParam("LE_IM");
		ta.muid = am.getParam("MUID");
		// Whole seconds since ArkModel.startTime.
		ta.ts = String.valueOf((System.currentTimeMillis()-ArkModel.startTime)/1000);
		String area = am.getParam("LE_AREA");
		String pid = am.getParam("LE_PID");
		
		String le_uuid = am.getParam("LE_UUID");
		String ark = am.getParam("LE_ARK");
		String muds = am.getParam("MUDS");
		String vid = am.getParam("LE_VID");
		String aid = am.getParam("LE_AID");
		String cid = am.getParam("LE_CID");
		String le_lc=am.getParam("LE_LC");
		String le_ct=am.getParam("LE_CT");
		String cdi=am.getParam("CID");
		String le_sid=am.getParam("LE_SID");
		String le_ord=am.getParam("LE_ORD");
		
		// There are thirteen values joined by commas in a fixed order, and the reader on the other
		// end depends on that order.
		ta.content = pid + "," + area + "," + ark + "," + le_uuid + "," + muds
				+ "," + vid + "," + aid + "," + cid +","+le_lc+","+le_ct+","+cdi+","+le_sid+","+ le_ord;
		// The verify code is computed from the raw content, before it is URL-encoded below.
		ta.verifyCode = TrackingVerifyUtil.getVerifyCode(ta);
		try {
			ta.content=URLEncoder.encode(ta.content, "utf-8");
		} catch (UnsupportedEncodingException e) {
			ARKDebugManager.logError("Tracking error", e);
			// If encoding fails, an empty string is returned instead of a URL.
			return "";
		} catch (Exception e){
			ARKDebugManager.logError("Tracking error", e);
			return "";
		}
		trp.arkInfo = ta;
		return AdReqUrlUtil.buildTrackingUrl(trp);
	}
}
