package com.letv.adlib.model.request;

import com.letv.adlib.model.ad.types.CuePointType;
import com.letv.adlib.model.ad.types.ResourceType;

/**
 * One ad request as AdReqUrlUtil sends it: where the ad shows, for which platform, client and
 * content, in which answer format, and how the answer is taken.
 */
public class AdReqParam {
	/** The caller's request, with its client. */
	public SimpleAdReqParams simpleParams;
	public CuePointType cuePointType;
	public String platformId;
	public String contentType;
	public String videoType;
	public String playType;
	/** The position from the ad policy, for cue points that need one. */
	public String position;
	/** The client's location code. */
	public String lc;
	public String appId;
	/** The request address; the ad server's when null. */
	public String serverUrl;
	/** The client's extra values, sent as they are. */
	public String extraInfo;
	public ResourceType resourceType = ResourceType.XML;
	public Boolean allowTracking = false;
	public Boolean enableSkip = true;
	/** Whether more than one pre-roll ad is taken from an answer. */
	public boolean allowMultipleAds = false;
	/** The request follows an earlier one of the same play. */
	public boolean isNextStep = false;
	/** The address the answer's tracking is attributed to. */
	public String dspType;
}
