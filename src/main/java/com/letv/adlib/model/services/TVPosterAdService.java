/*
 * Supplies the parsing step for BaseAdService for TV poster ads by passing the joined response
 * body and request parameters to TVPosterConverter.
 */
package com.letv.adlib.model.services;

import com.letv.adlib.model.ad.converters.TVPosterConverter;
import com.letv.adlib.model.ad.tv.PosterAdItem;
import com.letv.adlib.model.request.AdReqParam;

import java.util.ArrayList;

public class TVPosterAdService extends BaseAdService<PosterAdItem> {

	@Override
	ArrayList<PosterAdItem> parseAds(String json, AdReqParam requestParam) throws Exception {
		return TVPosterConverter.convertPosterJson(json, requestParam);
	}

}
