package com.letv.adlib.model.ad.types;

/**
 * The screen's quality; a high one takes an ad's high definition file.
 */
public enum ScreenQualityType {
	NORMAL, HIGH
}
