/*
 * Play modes, each tied to a string code that is stored in value.
 */
package com.letv.adlib.model.video.types;

public enum PlayType {
	VOD			("1"), 	// 点播
	VOD_CONTINUE("2"), // 续播播放
	LIVE		("3")	// 直播
	
	;
	
	private String value;
	
	private PlayType(String value) {
		this.value = value;
	}
}
