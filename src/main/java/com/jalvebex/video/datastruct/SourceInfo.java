package com.jalvebex.video.datastruct;

/**
 * @ClassName: SourceInfo
 * @Description: 资源，相同的视频可能有多种资源
 */
public class SourceInfo {
	/**
	 * All four fields are strings, size included, and start empty.
	 */
	public String name="";
	public String url="";
	public String format="";
	public String size="";
}
