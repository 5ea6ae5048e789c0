/*
 * One creative of an ad: its id plus linear or non-linear content.
 */
package com.letv.adlib.model.ad.vast;

public class Creative {

	/** 广告ID */
	public String adId;
	public LinearAd linearAd;
	public NonLinearAdsDef nonLinearAds;

}
