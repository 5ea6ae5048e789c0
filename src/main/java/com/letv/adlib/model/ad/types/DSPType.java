package com.letv.adlib.model.ad.types;

/**
 * Who served an ad: the ad server itself, or a third party whose impressions it verifies.
 */
public enum DSPType {
	ARK, MIAOZHEN
}
