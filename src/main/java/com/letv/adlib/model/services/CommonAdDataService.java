package com.letv.adlib.model.services;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.model.ad.common.CommonAdItem;
import com.letv.adlib.model.exceptions.ExceptionHandler;
import com.letv.adlib.model.request.SimpleAdReqParams;

import java.util.ArrayList;

/**
 * The ads of a simple request in the ad server's JSON answer.
 */
public class CommonAdDataService {

	/** The ads; null when the request failed (the failure is reported with the client). */
	public ArrayList<CommonAdItem> fetchCommonAds(SimpleAdReqParams params) {
		try {
			return new AppAdDataService<CommonAdItem>().fetchAds(params, new AdDataService());
		} catch (Exception e) {
			ARKDebugManager.logError("ad request failed", e);
			ExceptionHandler.reportException(e, params.clientInfo);
			return null;
		}
	}
}
