package com.letv.adlib.model.ad.types;

/**
 * What an ad item shows.
 */
public enum SimpleAdMediaType {
	VIDEO, IMAGE, HTML
}
