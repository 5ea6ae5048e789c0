package com.letv.adlib.model.ad.vast;

/**
 * One <Ad> of a VAST answer: the ad server's ids of the ad and its order, where it shows
 * (cuepointType, a CuePointType value), and its InLine content.
 */
public class AdData {
	public String id;
	public String orderId;
	public String orderItemId;
	public String cuepointType;
	/** The ad's location code, sent back in its logs. */
	public String lc;
	public String impressionId;
	/** "1" when the ad is a sub-item of another, else "0". */
	public String sub;
	/** The answer this ad came in. */
	public VASTInfo vastInfo;
	public InLine inline;
	/** The position of the ad's media among the answer's, as the parser met it. */
	public int index;
	/** The ad's name, title and click address as the answer gives them, and its length (s). */
	public String adName;
	public String adTitle;
	public String clickUrl;
	public int duration;
}
