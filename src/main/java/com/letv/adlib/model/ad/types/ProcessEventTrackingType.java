package com.letv.adlib.model.ad.types;

/**
 * The playing events a VAST tracking address is called on.
 */
public enum ProcessEventTrackingType {
	start, firstQuartile, midpoint, thirdQuartile, complete, pause, resume, mute, unmute, close
}
