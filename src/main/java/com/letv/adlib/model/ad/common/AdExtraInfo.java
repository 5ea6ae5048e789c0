/*
 * Carries per-ad metadata copied from parsed VAST data, and keeps the source AdData and the
 * requesting client's info with it.
 */
package com.letv.adlib.model.ad.common;

import com.letv.adlib.model.ad.vast.AdData;
import com.letv.adlib.model.video.BaseClientInfo;

/**
 * 单条广告附带的额外信息
 */
public class AdExtraInfo
{
    public String adFormat;
    public String adTypeId;
    public String adName;
    public String adTitle;
    public String clickUrl;
    public String vastId;
    public AdData adData;
    public BaseClientInfo clientInfo;

}
