/*
 * Converts ARK ad responses in XML or JSON into lists of CommonAdItem. Each entry point takes
 * client info and DSP type from the request and parses the text into a VASTInfo. It then records
 * request ID, load time and policy in the shared AdRequestCache singleton and turns each ad that
 * has inline data into an item through buildAdItem. buildAdItem reads the first creative, and
 * applyClickAction and parseDuration then read that creative's JSON parameters to set click
 * behaviour and duration.
 */
package com.letv.adlib.model.ad.converters;

import android.text.TextUtils;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.managers.status.ad.AdRequestCache;
import com.letv.adlib.model.ad.DownloadHistory;
import com.letv.adlib.model.ad.common.AdExtraInfo;
import com.letv.adlib.model.ad.common.CommonAdItem;
import com.letv.adlib.model.ad.common.SpecialAdInfo;
import com.letv.adlib.model.ad.types.AdClickShowType;
import com.letv.adlib.model.ad.types.CuePointType;
import com.letv.adlib.model.ad.types.DSPType;
import com.letv.adlib.model.ad.types.ThirdPartyDspType;
import com.letv.adlib.model.ad.vast.AdData;
import com.letv.adlib.model.ad.vast.Creative;
import com.letv.adlib.model.ad.vast.LinearAd;
import com.letv.adlib.model.ad.vast.MediaFile;
import com.letv.adlib.model.ad.vast.NonLinearAd;
import com.letv.adlib.model.ad.vast.VASTInfo;
import com.letv.adlib.model.exceptions.ExceptionHandler;
import com.letv.adlib.model.exceptions.RequestArkException;
import com.letv.adlib.model.parsers.VASTDataJSONParser;
import com.letv.adlib.model.parsers.VASTDataXmlParser;
import com.letv.adlib.model.request.AdReqParam;
import com.letv.adlib.model.utils.AdDownloadDao;
import com.letv.adlib.model.utils.AdReqUrlUtil;
import com.letv.adlib.model.video.BaseClientInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用的广告转换类型
 */
public class CommonAdDataConverter
{

    public static ArrayList<CommonAdItem> convertXmlString(String xmlText, AdReqParam reqParam) throws Exception {
        ByteArrayInputStream input = new ByteArrayInputStream(xmlText.getBytes());
        return convertXmlStream(input, reqParam);
    }

    public static ArrayList<CommonAdItem> convertXmlStream(InputStream input, AdReqParam reqParam) throws Exception {
        BaseClientInfo info = null;
        String dspType = reqParam.dspType;
        if (reqParam.simpleParams != null && reqParam.simpleParams.clientInfo != null) {
            info = reqParam.simpleParams.clientInfo;
        }
        return convertXmlStreamWithInfo(input, info, dspType);
    }

    public static VASTInfo parseVastXml(InputStream input, String dspType) throws Exception {
        return VASTDataXmlParser.parseVast(input, dspType);
    }

    /**
     * This is the XML path: unlike the JSON path, it does not call updateEnabled or look up
     * download history.
     */
    private static ArrayList<CommonAdItem> convertXmlStreamWithInfo(InputStream input, final BaseClientInfo info,
                                                                    String dspType) throws Exception {
        VASTInfo vastInfo = null;
        try {
            vastInfo = parseVastXml(input, dspType);
            // 设置请求ID
            AdRequestCache.getInstance().setRequestId(vastInfo.errorUrl);
            // 设置请求时间
            vastInfo.loadTime = System.currentTimeMillis();
            // 设置策略
            if (vastInfo.policyData != null) {
                AdRequestCache.getInstance().setPolicy(vastInfo.policyData);
            }
        } catch (Exception ex) {
            // Any parse or cache failure in this block is rethrown as RequestArkException tagged
            // with the Page cue point value, so callers never see the raw exception.
            throw new RequestArkException(ex, CuePointType.Page.getValue());
        }
        ArrayList<CommonAdItem> rtArray = null;
        if (vastInfo != null) {
            int count = vastInfo.ads.size();
            rtArray = new ArrayList<CommonAdItem>(count);
            // Ads without inline data are skipped, so the result can be shorter than vastInfo.ads:
            // for example, three ads of which one lacks inline data give two items.
            for (int index = 0; index < count; ++index) {
                AdData data = vastInfo.ads.get(index);
                // Inline 数据，直接解析
                if (data.inline == null) {
                    ARKDebugManager.log("没有可用广告数据 ");
                    continue;
                }
                CommonAdItem item = buildAdItem(data, vastInfo, info);
                item.sessionId = vastInfo.sessionToken;
                rtArray.add(item);
            } // End For
        } // end if;
        return rtArray;
    }

    // =================JSON解析=================
    public static ArrayList<CommonAdItem> convertJsonAds(String jsonString, AdReqParam reqParam) throws Exception {
        String dspType = reqParam.dspType;
        BaseClientInfo info = null;
        if (reqParam.simpleParams != null && reqParam.simpleParams.clientInfo != null) {
            info = reqParam.simpleParams.clientInfo;
        }
        return convertJsonStream(jsonString, info, dspType);
    }

    /**
     * Offline entry point: it passes a null DSP type, logs and reports any failure, and returns
     * null instead of throwing, so a null return means the conversion failed.
     */
    public static ArrayList<CommonAdItem> convertOfflineJson(String jsonText, BaseClientInfo info) {
        ArrayList<CommonAdItem> rt = null;
        try {
            rt = convertJsonStream(jsonText, info, null);
        } catch (Exception ex) {
            ARKDebugManager.logError("转换离线JSON串失败", ex);
            ExceptionHandler.reportException(ex, info);
        }
        return rt;
    }

    public static ArrayList<CommonAdItem> convertJsonStream(String source, final BaseClientInfo info,
                                                            String dspType) throws Exception {
        VASTInfo vastInfo = null;
        try {
            vastInfo = VASTDataJSONParser.parseVastInfo(source, dspType);
            // Only the JSON path passes the VAST description to the cache's enabled switch.
            AdRequestCache.getInstance().updateEnabled(vastInfo.description);
            // 设置请求ID
            AdRequestCache.getInstance().setRequestId(vastInfo.errorUrl);
            // 设置请求时间
            vastInfo.loadTime = System.currentTimeMillis();
            if (vastInfo.policyData != null) {
                AdRequestCache.getInstance().setPolicy(vastInfo.policyData);
            }
        } catch (Exception ex) {
            throw new RequestArkException(ex, CuePointType.Page.getValue());
        }
        // vastInfo is non-null here, because a null parse result would already have failed inside
        // the try block and been rethrown.
        int count = vastInfo.ads.size();
        ArrayList<CommonAdItem> rtArray = new ArrayList<CommonAdItem>(count);
        for (int index = 0; index < count; ++index) {
            AdData data = vastInfo.ads.get(index);
            // Inline 数据，直接解析
            if (data.inline == null) {
                ARKDebugManager.log("没有可用广告数据 ");
                continue;
            }
            CommonAdItem item = buildAdItem(data, vastInfo, info);
            item.sessionId = vastInfo.sessionToken;
            // For a downloadable ad with client info, a download recorded for the same landing URL
            // supplies downloadPath.
            if (item.needDownload && info != null) {
                // 尝试获取下载列表里面的地址
                DownloadHistory history = new AdDownloadDao(info.context).getHistory(item.landingUrl);
                if (history != null) {
                    item.downloadPath = history.getPath();
                }
            }
            rtArray.add(item);
        } // End For
        return rtArray;
    }

    /**
     * Reads only the first creative, and within it the first non-linear ad or the first media
     * file; non-linear wins when both exist. In both branches adParameters.value is stored as
     * creativeId and later parsed as JSON, so it must hold a JSON object or the conversion throws.
     */
    private static CommonAdItem buildAdItem(final AdData data, VASTInfo vastInfo, BaseClientInfo info)
            throws JSONException, Exception {
        Creative one = data.inline.creatives.get(0);
        CommonAdItem rt = new CommonAdItem();
        if (one.nonLinearAds != null) {
            NonLinearAd naOne = one.nonLinearAds.nonLinearAds.get(0);
            rt.creativeId = naOne.adParameters.value;
            rt.landingUrl = AdReqUrlUtil.parseUrl(naOne.staticResource.clickUrl);
            rt.mediaType = AdReqUrlUtil.getMediaType(naOne.staticResource.url);
            rt.needDownload = naOne.staticResource.needDownload;
            rt.bootType = naOne.staticResource.resourceType;
            rt.adCategory = naOne.staticResource.category;
            // expandedWidth must be a decimal integer; otherwise a NumberFormatException escapes
            // without being wrapped, because the caller's loop is outside any try block.
            rt.width = Integer.parseInt(naOne.expandedWidth);
            rt.extraInfo = AdConverterUtil.buildExtraInfoFromNonLinear(data, naOne, vastInfo);
            if (naOne.clickThrough != null) {
                rt.clickUrlRaw = naOne.clickThrough.url;
            }
        } else if (one.linearAd != null) {
            LinearAd laOne = one.linearAd;
            rt.creativeId = laOne.adParameters.value;
            // With no media files, the linear ad gives only creativeId, and mediaType, landingUrl,
            // width and the linear extra info stay unset.
            if (laOne.mediaFiles.size() > 0) {
                MediaFile mfOne = laOne.mediaFiles.get(0);
                // 秒针广告
                if (mfOne.url.equals(ThirdPartyDspType.HPG.getValue())) {
                    rt.miaozhenAd = true;//是否为秒针广告
                    rt.dspType = DSPType.MIAOZHEN;
                }
                rt.mediaType = AdReqUrlUtil.getMediaType(mfOne.url);
                // The landing URL comes from the media file's apiFramework field, and width comes
                // first from the linear ad's title, which must parse as an integer.
                rt.landingUrl = AdReqUrlUtil.parseUrl(mfOne.apiFramework);
                rt.width = Integer.parseInt(laOne.title);
                // 视频点击报文解析
                if (laOne.videoClick != null && laOne.videoClick.clickThrough != null
                        && !TextUtils.isEmpty(laOne.videoClick.clickThrough.url)) {
                    rt.clickUrlRaw = laOne.videoClick.clickThrough.url;
                }

                try {
                    // A non-zero duration in the creative JSON overrides width and is written back
                    // into the shared linear ad's title. For example, title "15" with
                    // {"duration":"30"} leaves width 30 and title "30"; a missing or empty
                    // duration keeps the title value.
                    int tempDuration = parseDuration(rt, rt.creativeId);
                    if (tempDuration != 0) {
                        rt.width = tempDuration;
                        data.inline.creatives.get(0).linearAd.title = String.valueOf(rt.width);
                    }
                } catch (JSONException ex) {
                    throw new RequestArkException(ex, data.cuepointType);
                }
                if (rt.extraInfo == null) {
                    rt.extraInfo = AdConverterUtil.buildExtraInfoFromLinear(data, laOne, vastInfo);
                }
            }
        }
        // Makes sure extraInfo exists even when neither branch built one, so clientInfo can be
        // attached and getCuePointType has an object to read.
        if (rt.extraInfo == null) {
            rt.extraInfo = new AdExtraInfo();
        }
        rt.extraInfo.clientInfo = info;
        try {
            // Must run after clickUrlRaw is set, because the fallback click behaviour depends on
            // whether a raw click URL exists.
            applyClickAction(rt, rt.creativeId);
        } catch (JSONException ex) {
            throw new RequestArkException(ex, data.cuepointType);
        }
        rt.duration = data.duration;
        return rt;
    }

    /**
     * Picks the click behaviour from keys in the creative JSON, in this priority: vid or pid opens
     * the video player, and streamURL opens the live player. Otherwise an empty clickUrlRaw means
     * no action, and openType chooses browser, WebView or APK install. An unknown or absent
     * openType keeps the item's current clickShowType, which defaults to the external browser.
     */
    private static void applyClickAction(CommonAdItem rt, String json) throws JSONException {
        JSONObject one = new JSONObject(json);
        if (one.has("vid") || one.has("pid")) {
            // 视频点击播放信息
            SpecialAdInfo specialInfo = new SpecialAdInfo();
            // getString throws JSONException when only one of vid and pid is present, as in
            // {"vid":"1"}, and buildAdItem wraps that in RequestArkException.
            specialInfo.vid = one.getString("vid");
            specialInfo.pid = one.getString("pid");
            rt.specialInfo = specialInfo;
            rt.clickShowType = AdClickShowType.EnterVideoPlayer;
        } else if (one.has("streamURL")) {
            // 直播
            SpecialAdInfo specialInfo = new SpecialAdInfo();
            if (one.has("streamCode")) {
                specialInfo.streamCode = one.getString("streamCode");
            }
            if (one.has("streamURL")) {
                specialInfo.streamUrl = one.getString("streamURL");
            }
            rt.specialInfo = specialInfo;
            rt.clickShowType = AdClickShowType.EnterLivePlayer;
        } else {
            if (TextUtils.isEmpty(rt.clickUrlRaw)) {
                rt.clickShowType = AdClickShowType.NoAction;
                return;
            }
            //点击方式:
            //        Install - > 安装应用
            //        Browser - > 外部浏览器打开
            //        WebView - > 内嵌WebView打开
            if (one.has("openType")) {
                String openType = one.getString("openType");
                if (openType.equals("Browser")) {
                    rt.clickShowType = AdClickShowType.ExternalWebBrowser;
                } else if (openType.equals("WebView")) {
                    rt.clickShowType = AdClickShowType.InternalWebView;
                } else if (openType.equals("Install")) {
                    if (one.has("appName")) {
                        rt.appName = one.getString("appName");
                    }
                    rt.clickShowType = AdClickShowType.InstallAPK;
                }
            }// End if
        }// End else
    }

    /**
     * Returns the integer under "duration", or 0 when the key is absent or its value is empty. A
     * non-numeric value throws NumberFormatException, which the caller's JSONException handler
     * does not catch.
     */
    private static int parseDuration(CommonAdItem item, String clickUrl) throws JSONException {
        JSONObject one = new JSONObject(clickUrl);
        int rt = 0;
        if (one.has("duration")) {
            String value = one.getString("duration");
            if (!TextUtils.isEmpty(value)) {
                rt = Integer.parseInt(value);
            }
        }
        return rt;
    }
}
