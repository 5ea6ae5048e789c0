/*
 * Builds an ad request from a caller's simple parameters and passes it to a supplied ad service,
 * returning that service's list of ads. fetchAds fills an AdReqParam from configuration,
 * AdReqUrlUtil helpers and the caller's client info. For cue points other than pre-roll that need
 * a policy, it reads a cached policy position first. It then picks the logo or regular server URL
 * and delegates the fetch. requestVastInfo only forwards a URL and name to the given service.
 */
package com.letv.adlib.model.services;

import com.letv.adlib.managers.status.ad.AdRequestCache;
import com.letv.adlib.model.ad.types.CuePointType;
import com.letv.adlib.model.ad.types.ResourceType;
import com.letv.adlib.model.ad.vast.PolicyCuePoint;
import com.letv.adlib.model.ad.vast.VASTInfo;
import com.letv.adlib.model.exceptions.AdParamsException;
import com.letv.adlib.model.exceptions.RequestArkException;
import com.letv.adlib.model.request.AdReqParam;
import com.letv.adlib.model.request.SimpleAdReqParams;
import com.letv.adlib.model.utils.AdReqUrlUtil;
import com.letv.adlib.model.utils.ConfigurationUtil;
import com.letv.adlib.model.video.BaseClientInfo;
import com.letv.adlib.model.video.CommonClientInfo;
import com.letv.adlib.model.video.MobileAppClientInfo;

import java.util.ArrayList;

/**
 * App外部请求广告
 * 
 * @param <E>
 *            广告数据类型
 */
public class AppAdDataService<E> {
	private BaseAdService<E> adService;

	/**
	 * fetch video ads for outer caller
	 */
	public ArrayList<E> fetchAds(SimpleAdReqParams adParams,
			BaseAdService<E> adService) throws Exception {
		this.adService = adService;

		AdReqParam adParam = new AdReqParam();
		adParam.platformId = ConfigurationUtil.getInstance().getPlatformId(adParams);
		// A null platform id from configuration falls back to the fixed default "272".
		adParam.platformId = (adParam.platformId == null) ? "272" : adParam.platformId;
		adParam.cuePointType = AdReqUrlUtil.getCuePointType(adParams);
		adParam.contentType = AdReqUrlUtil.getContentType(adParams);
		adParam.resourceType = ResourceType.JSON;
		adParam.allowTracking = adParams.allowTracking;
		adParam.videoType = AdReqUrlUtil.getVideoType(adParams);
		adParam.playType = AdReqUrlUtil.getPlayType(adParams);
		adParam.enableSkip = adParams.enableSkip;

		// Pre-roll never uses a policy, even if needsPolicy would accept it; for other
		// policy-driven cue points the cached position is sent with the request.
		if(adParam.cuePointType != CuePointType.PreRoll && AdReqUrlUtil.needsPolicy(adParam.cuePointType)) {
			PolicyCuePoint policy = AdRequestCache.getInstance()
					.getPolicyCuePoint(adParam.cuePointType);
			// With no cached policy the method returns null, not an empty list, before the client
			// info is checked.
			if(policy == null)
				return null;
			else
				adParam.position = String.valueOf(policy.position);
		}
		
		if (adParams.clientInfo == null)
			throw new AdParamsException("Ad Params Invalid.");

		BaseClientInfo clientInfo = adParams.clientInfo;
		// Any client info that is not a CommonClientInfo is cast to MobileAppClientInfo to read
		// lc.
		adParam.lc = (clientInfo instanceof CommonClientInfo) ? ((CommonClientInfo) clientInfo)
				.getLc() : (((MobileAppClientInfo) clientInfo).getLc());
		if (clientInfo.appId != null) {
			adParam.appId = clientInfo.appId;
		}

		if (adParams.showLogo) {
			adParam.serverUrl = ConfigurationUtil.getInstance().getLogoServerUrl();
			// Logo requests drop any policy position set above and carry the client's extra info
			// instead.
			adParam.position = null;
			adParam.extraInfo = adParams.clientInfo.extraInfo;
		} else {
			adParam.serverUrl = ConfigurationUtil.getInstance().getServerUrl();
		}
		
		adParam.simpleParams = adParams;

		try {
			return adService.fetchAds(adParam);
		} catch (Exception e) {
			// RequestArkException passes through unchanged; any other failure is wrapped with the
			// request's cue point value.
			if (e instanceof RequestArkException)
				throw e;
			else
				throw new RequestArkException(e,
						AdReqUrlUtil.getCuePointType(adParams).getValue());
		}
	}

	public VASTInfo requestVastInfo(String url, String name,
			BaseAdService<E> adService) throws Exception {
		return adService.fetchVastInfo(url, name);
	}
}
