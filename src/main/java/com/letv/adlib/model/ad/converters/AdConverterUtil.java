/*
 * Builds AdExtraInfo objects from a parsed VAST ad for either creative kind. Both builders copy
 * the same AdData fields and the VAST ad ID, and keep a reference to the AdData. They differ only
 * in adFormat, which takes the non-linear ad's text or the linear ad's duration string. clientInfo
 * is left unset for the caller to fill.
 */
package com.letv.adlib.model.ad.converters;

import com.letv.adlib.model.ad.common.AdExtraInfo;
import com.letv.adlib.model.ad.vast.AdData;
import com.letv.adlib.model.ad.vast.LinearAd;
import com.letv.adlib.model.ad.vast.NonLinearAd;
import com.letv.adlib.model.ad.vast.VASTInfo;

public class AdConverterUtil
{

    public static AdExtraInfo buildExtraInfoFromNonLinear(AdData adData, NonLinearAd one, VASTInfo vastInfo) {
        AdExtraInfo rt = new AdExtraInfo();
        rt.adFormat = one.text;
        rt.adTypeId = adData.cuepointType;
        rt.adName = adData.adName;
        rt.adTitle = adData.adTitle;
        rt.clickUrl = adData.clickUrl;
        rt.vastId = vastInfo.adId;
        rt.adData = adData;
        return rt;
    }

    public static AdExtraInfo buildExtraInfoFromLinear(AdData adData, LinearAd one, VASTInfo vastInfo) {
        AdExtraInfo rt = new AdExtraInfo();
        rt.adFormat = one.duration;
        rt.adTypeId = adData.cuepointType;
        rt.adName = adData.adName;
        rt.adTitle = adData.adTitle;
        rt.clickUrl = adData.clickUrl;
        rt.vastId = vastInfo.adId;
        rt.adData = adData;
        return rt;
    }

}
