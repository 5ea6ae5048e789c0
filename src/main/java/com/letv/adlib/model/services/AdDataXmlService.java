/*
 * Parses an XML ad response into common ad items by handing the raw string and the request
 * parameters to CommonAdDataConverter, with BaseAdService supplying the rest of the request flow.
 */
package com.letv.adlib.model.services;

import com.letv.adlib.model.ad.common.CommonAdItem;
import com.letv.adlib.model.ad.converters.CommonAdDataConverter;
import com.letv.adlib.model.request.AdReqParam;

import java.util.ArrayList;

public class AdDataXmlService extends BaseAdService<CommonAdItem> {
	@Override
	ArrayList<CommonAdItem> parseAds(String stringResponse, AdReqParam adReqParam) throws Exception {
		return CommonAdDataConverter.convertXmlString(stringResponse,adReqParam);
	}
}
