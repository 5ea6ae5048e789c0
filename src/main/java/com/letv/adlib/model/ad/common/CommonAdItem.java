/*
 * Represents one converted ad as public fields that the converters fill in. Its defaults are an
 * external-browser click, image boot type, ARK DSP and tracking off. It derives its cue point from
 * the extra info's type ID and hands click URL resolution to AdStatusManager, logging both through
 * ARKDebugManager.
 */
package com.letv.adlib.model.ad.common;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.managers.status.ad.AdStatusManager;
import com.letv.adlib.model.ad.types.AdClickShowType;
import com.letv.adlib.model.ad.types.AppBootType;
import com.letv.adlib.model.ad.types.CuePointType;
import com.letv.adlib.model.ad.types.DSPType;
import com.letv.adlib.model.ad.types.SimpleAdMediaType;

public class CommonAdItem
{
    // 广告的ID
    public String creativeId;
    // 媒体类型
    public SimpleAdMediaType mediaType;
    // 宽度或者时长
    public int width;
    public int duration;
    // 点击地址原始数据
    public String clickUrlRaw;
    // 点击显示类型
    public AdClickShowType clickShowType = AdClickShowType.ExternalWebBrowser;
    // 特殊广告类型的点击信息
    public SpecialAdInfo specialInfo;
    // 单条广告附加信息
    public AdExtraInfo extraInfo;
    public String title = "";
    public String sessionId;
    public boolean showFlag = false;
    // 应用地址
    public String landingUrl;
    // 是否需要下载
    public boolean needDownload = false;
    // 下载的文件地址
    public String downloadPath;
    // 启动屏类型
    public AppBootType bootType = AppBootType.IMAGE;
    /**
     * 进行APK安装的应用名称
     */
    public String appName;
    /**
     * 广告位分类ID
     */
    public String adCategory;

    /**
     * 是否为秒针确认的广告
     */
    public boolean miaozhenAd = false;// 默认不是秒针确认

    /**
     * 是否为dsp返回的广告
     */
    public DSPType dspType = DSPType.ARK;
    /**
     * 单条广告日志上报开关
     */
    public boolean trackingEnabled = false;

    /**
     * Parses extraInfo.adTypeId as an integer and maps it to a cue point. Any failure is logged
     * and falls back to Page, including a null extraInfo, a null ID or a non-numeric ID such as
     * "abc".
     */
    public CuePointType getCuePointType() {
        try {
            return CuePointType.fromValue(Integer.parseInt(extraInfo.adTypeId));
        } catch (Exception exp) {
            ARKDebugManager.logError("转换CuePointType失败", exp);
        }
        return CuePointType.Page;
    }

    /**
     * 广告点击后进行点击地址的解析
     */
    public String resolveClickUrl() {
        String rt = null;
        try {
            String info = "点击地址:raw:" + clickUrlRaw;
            // Returns the URL built by AdStatusManager for this item, or null if building it
            // throws. On success the raw and new URLs are logged together.
            String url = new AdStatusManager(this).getClickUrl();
            info += ",new:" + url;
            rt = url;
            ARKDebugManager.log(info);
        } catch (Exception e) {
            ARKDebugManager.logError("get click url fail", e);
            rt = null;
        }
        return rt;
    }
}
