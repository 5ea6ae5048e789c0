/*
 * Ad formats, each holding a display label set at construction.
 */
package com.norvivia.kx35;

public enum NorviViaAdType {
	BANNER("banner"),
	FULLSCREEN("IMAGE AND VIDEO AD");

	private String label;

	// 构造方法
	NorviViaAdType(String label) {
		this.label = label;
	}
}
