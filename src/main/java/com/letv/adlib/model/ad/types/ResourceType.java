package com.letv.adlib.model.ad.types;

/**
 * The format an ad request asks its answer in.
 */
public enum ResourceType {
	XML, JSON
}
