package com.letv.adlib.model.ad.types;

/**
 * The kinds of address an ad is tracked through.
 */
public enum TrackingType {
	Impression, ClickThrough, EventTracking
}
