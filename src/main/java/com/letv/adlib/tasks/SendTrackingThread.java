/*
 * Sends ad tracking pings and user-log events on a background thread. The constructor decides
 * whether click and complete URLs come from the first creative's linear ad or its non-linear ad,
 * and builds the AdTrackingService. startTracking then stores the TrackingDataModel and starts the
 * thread, so run relies on startTracking having supplied the data; calling start directly leaves
 * trackingData null, and the resulting exception is only logged. run switches on the tracking type
 * and sends each matching URL through AdTrackingService. For most types it also sends a user log
 * through AdUserTrackingService when atype parses to a custom ad service id or forceUserLog is
 * set.
 */
package com.letv.adlib.tasks;

import android.text.TextUtils;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.model.ad.TrackingDataModel;
import com.letv.adlib.model.ad.common.UserLogInfo;
import com.letv.adlib.model.ad.types.TrackingType;
import com.letv.adlib.model.ad.types.UserLogErrorType;
import com.letv.adlib.model.ad.types.UserLogType;
import com.letv.adlib.model.ad.vast.AdData;
import com.letv.adlib.model.ad.vast.Impression;
import com.letv.adlib.model.ad.vast.Tracking;
import com.letv.adlib.model.services.AdTrackingService;
import com.letv.adlib.model.services.AdUserTrackingService;
import com.letv.adlib.model.utils.AdReqUrlUtil;
import com.letv.adlib.model.video.BaseClientInfo;

import java.util.ArrayList;

/**
 * 统计监测发送线程
 */
public class SendTrackingThread extends Thread {

    private AdData adData;
    private BaseClientInfo clientInfo;
    /**
     * Package-private and set only by startTracking, just before the thread starts.
     */
    TrackingDataModel trackingData;
    /**
     * True when the first creative has a linear ad; chooses between the linear and non-linear URL
     * lists for clicks and completion.
     */
    private boolean isDirectTracking;
    private AdTrackingService trackingService;

    public SendTrackingThread(AdData adData, BaseClientInfo clientInfo) {
        this.adData = adData;
        this.clientInfo = clientInfo;
        // A null adData gives non-direct tracking; otherwise creatives.get(0) is read here, so a
        // non-null adData needs at least one creative or the constructor itself throws.
        if (this.adData == null) {
            isDirectTracking = false;
        } else {
            if (this.adData.adInfo.creatives.get(0).linearAd != null) {
                isDirectTracking = true;
            } else {
                isDirectTracking = false;
            }
        }
        // Built even when adData is null; cases in run that read adData then throw into the outer
        // catch.
        trackingService = new AdTrackingService(adData, clientInfo);
    }

    public void run() {
        try {
            TrackingType type = trackingData.trackingType;
            UserLogErrorType errorType = trackingData.errorType;
            String atype = trackingData.atype;
            AdUserTrackingService userTrackingService = new AdUserTrackingService(adData, clientInfo);
            UserLogInfo userLogInfo = null;
            // Stays -1 when atype does not parse, and -1 is what isCustomAdService then receives.
            int customADServiceId = -1;
            // 准备用户日志数据
            userLogInfo = new UserLogInfo();
            // The boolean flag is sent as the text "1" or "0".
            userLogInfo.statusFlag = trackingData.statusFlag ? "1" : "0";
            userLogInfo.typeValue = trackingData.typeInfo.getValue() + "";
            // 为true时无论atype如何都发送用户日志
            boolean forceUserLog = trackingData.forceUserLog;
            // A tracking type with no case below sends nothing, and a null type throws into the
            // outer catch.
            switch (type) {
            case Impression:
                // 频控未结束时发送曝光
                if (!adData.adInfo.frequencyControlEnd) {
                    // Each impression URL is sent once, tagged with the Impression type value.
                    ArrayList<Impression> impressions = adData.adInfo.impressions;
                    for (int i = 0; i < impressions.size(); i++) {
                        trackingService.sendTracking(impressions.get(i).url, type.getValue());
                    }
                } else {
                    ARKDebugManager.logInfo("结束频控！！！不发送");
                }
                userLogInfo.atype = atype;
                try {
                    // For example, atype "3" gives id 3, while null or "abc" raises
                    // NumberFormatException, which is logged and leaves the id at -1.
                    customADServiceId = Integer.parseInt(atype);
                } catch (NumberFormatException e) {
                    ARKDebugManager.logError("atype转换失败", e);
                }
                if (AdReqUrlUtil.isCustomAdService(customADServiceId) || forceUserLog) {
                    // 广告开始
                    userLogInfo.logType = UserLogType.EventStart;
                    userLogInfo.errorType = UserLogErrorType.NO_ERROR;
                    // Start events report the formatted total duration, while click and complete
                    // events report playDuration as plain text.
                    userLogInfo.duration = trackingService.getDurationString(adData.durationInfo.totalDuration);
                    userTrackingService.sendUserLog(userLogInfo);
                }
                break;

            case ClickTracking:
            case ClickThrough:
                ArrayList<String> ctUrls;
                if (isDirectTracking) {
                    ctUrls = adData.adInfo.creatives.get(0).linearAd.videoClicks.clickTrackings;
                } else {
                    // The non-linear path always uses the first non-linear entry of the first
                    // creative.
                    ctUrls = adData.adInfo.creatives.get(0).nonLinearAd.nonLinears.get(0).clickTrackings;
                }
                for (int i = 0; i < ctUrls.size(); i++) {
                    trackingService.sendTracking(ctUrls.get(i), type.getValue());
                }
                userLogInfo.atype = atype;
                try {
                    customADServiceId = Integer.parseInt(atype);
                } catch (NumberFormatException e) {
                    ARKDebugManager.logError("atype转换失败", e);
                }
                if (AdReqUrlUtil.isCustomAdService(customADServiceId) || forceUserLog) {
                    userLogInfo.logType = UserLogType.EventClicked;
                    userLogInfo.errorType = errorType;
                    userLogInfo.duration = adData.durationInfo.playDuration + "";
                    userTrackingService.sendUserLog(userLogInfo);
                }
                break;
            case Compalete:
                // 频控结束时在完成时补发曝光
                if (adData.adInfo.frequencyControlEnd) {
                    ArrayList<Impression> impressions = adData.adInfo.impressions;
                    for (int i = 0; i < impressions.size(); i++) {
                        trackingService.sendTracking(impressions.get(i).url, TrackingType.Impression.getValue());
                    }
                    ARKDebugManager.logInfo("结束频控！！！发送");
                }

                ArrayList<Tracking> trackings;

                if (isDirectTracking) {
                    trackings = adData.adInfo.creatives.get(0).linearAd.trackingEvents;
                } else {
                    trackings = adData.adInfo.creatives.get(0).nonLinearAd.trackingEvents;
                }
                // A missing event list becomes an empty one, so the loop below sends nothing
                // instead of throwing.
                if (null == trackings) {
                    trackings = new ArrayList<Tracking>();
                }
                for (int i = 0; i < trackings.size(); i++) {
                    // Only events named exactly "complete" (case-sensitive) are sent, and they are
                    // tagged EventTracking, not Compalete.
                    if ("complete".equals(trackings.get(i).event)) {
                        trackingService.sendTracking(trackings.get(i).url, TrackingType.EventTracking.getValue());
                    }
                }
                userLogInfo.atype = atype;
                try {
                    customADServiceId = Integer.parseInt(atype);
                } catch (NumberFormatException e) {
                    ARKDebugManager.logError("atype转换失败", e);
                }
                if (AdReqUrlUtil.isCustomAdService(customADServiceId) || forceUserLog) {
                    userLogInfo.logType = UserLogType.EventEnd;
                    userLogInfo.errorType = errorType;
                    userLogInfo.duration = adData.durationInfo.playDuration + "";
                    userTrackingService.sendUserLog(userLogInfo);
                }
                break;
            // A download failure sends no tracking URLs, only a start event that carries the error
            // detail and a duration of "0".
            case DownloadError:
                userLogInfo.atype = atype;
                try {
                    customADServiceId = Integer.parseInt(atype);
                } catch (NumberFormatException e) {
                    ARKDebugManager.logError("atype转换失败", e);
                }
                if (AdReqUrlUtil.isCustomAdService(customADServiceId) || forceUserLog) {
                    // 广告开始
                    userLogInfo.logType = UserLogType.EventStart;
                    userLogInfo.errorType = errorType;
                    userLogInfo.errorDetail = trackingData.errorDetail;
                    userLogInfo.duration = "0";
                    userTrackingService.sendUserLog(userLogInfo);
                }
                break;
            // ReachR and ReachS only send URLs and never write a user log; ReachR URLs are tagged
            // EventTracking and ReachS URLs Impression.
            case ReachR:
                ArrayList<String> rUrls = adData.adInfo.getReachRUrls();
                for (int i = 0; i < rUrls.size(); i++) {
                    trackingService.sendTracking(rUrls.get(i), TrackingType.EventTracking.getValue());
                }
                break;
            case ReachS:
                ArrayList<String> sUrls = adData.adInfo.getReachSUrls();
                for (int i = 0; i < sUrls.size(); i++) {
                    trackingService.sendTracking(sUrls.get(i), TrackingType.Impression.getValue());
                }
                break;
            case ACComplate:
                userLogInfo.atype = atype;
                try {
                    customADServiceId = Integer.parseInt(atype);
                } catch (NumberFormatException e) {
                    ARKDebugManager.logError("atype转换失败", e);
                }
                if (AdReqUrlUtil.isCustomAdService(customADServiceId) || forceUserLog) {
                    userLogInfo.errorType = errorType;
                    // An empty error code means success; any other code marks the event as a
                    // failure.
                    if (TextUtils.isEmpty(errorType.getCode())) {
                        userLogInfo.logType = UserLogType.ACSuccess;
                    } else {
                        userLogInfo.logType = UserLogType.ACFail;
                    }
                    // Zero passes through the same duration formatting used for start events.
                    userLogInfo.duration = trackingService.getDurationString(Long.parseLong("0"));
                    // 无广告时按客户端状态设置错误类型
                    if (errorType == UserLogErrorType.NO_AD) {
                        if (clientInfo.isVip) {
                            userLogInfo.errorType = UserLogErrorType.IS_VIP;
                            userLogInfo.duration = "0";
                        } else if (clientInfo.isVipMovie) {
                            userLogInfo.errorType = UserLogErrorType.IS_VIP_MOVIE;
                            userLogInfo.duration = "0";
                        } else if (clientInfo.isAdDisabled) {
                            userLogInfo.errorType = UserLogErrorType.DISABLED;
                            userLogInfo.duration = "0";
                        }
                    }
                    userTrackingService.sendUserLog(userLogInfo);
                }
                break;
            }
        } catch (Exception e) {
            ARKDebugManager.logError("发送监测异常", e);
        }
    }

    /**
     * Stores the data before start, so the new thread sees it. A second call on the same object
     * throws IllegalThreadStateException from Thread.start.
     */
    public void startTracking(TrackingDataModel trackingData) {
        this.trackingData = trackingData;
        this.start();
    }
}
