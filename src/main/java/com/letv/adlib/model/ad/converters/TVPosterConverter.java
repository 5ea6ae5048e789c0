/*
 * Converts a JSON ad response into TV poster items, one per ad, by reading the first non-linear ad
 * of each ad's first creative. The ad parameter value becomes the description, the non-linear text
 * the link URL, and the ad name the image URL. Extra info is built the same way as for common
 * non-linear items. Ads are not skipped and the request cache is not touched, so an ad without
 * inline data or non-linear ads throws NullPointerException.
 */
package com.letv.adlib.model.ad.converters;

import com.letv.adlib.model.ad.tv.PosterAdItem;
import com.letv.adlib.model.ad.vast.AdData;
import com.letv.adlib.model.ad.vast.NonLinearAd;
import com.letv.adlib.model.ad.vast.VASTInfo;
import com.letv.adlib.model.parsers.VASTDataJSONParser;
import com.letv.adlib.model.request.AdReqParam;

import java.util.ArrayList;

/**
 * TV端海报内容解析工具
 */
public class TVPosterConverter
{
    public static ArrayList<PosterAdItem> convertPosterJson(String json, AdReqParam reqParam) throws Exception {
        VASTInfo vastInfo = VASTDataJSONParser.parseVastInfo(json, reqParam.dspType);
        return convertPosters(vastInfo);
    }

    public static ArrayList<PosterAdItem> convertPosters(VASTInfo vastInfo) throws Exception {
        int count = vastInfo.ads.size();
        ArrayList<PosterAdItem> rtArray = new ArrayList<PosterAdItem>(count);
        for (int index = 0; index < count; ++index) {
            AdData data = vastInfo.ads.get(index);
            PosterAdItem item = new PosterAdItem();
            NonLinearAd nonLine = data.inline.creatives.get(0).nonLinearAds.nonLinearAds.get(0);
            item.description = nonLine.adParameters.value;
            item.linkUrl = nonLine.text;
            item.imageUrl = data.adName;
            item.extraInfo = AdConverterUtil.buildExtraInfoFromNonLinear(data, nonLine, vastInfo);
            rtArray.add(item);
        }
        return rtArray;
    }
}
